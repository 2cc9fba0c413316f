// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapFragment), written for this project; only the members the app uses.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A platform fragment showing an empty view in place of the map (see MapHolder). */
public class MapFragment extends Fragment
{
    private final MapHolder holder = new MapHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return holder.createView(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        holder.getMapAsync(callback);
    }
}
