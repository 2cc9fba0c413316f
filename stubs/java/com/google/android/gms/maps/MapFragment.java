// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapFragment), written for this project; only the members the app uses.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A platform fragment showing an empty view in place of the map. getMapAsync hands
 * over the GoogleMap of the current view: at once if the view exists, else posted to the main
 * looper once it is created.
 */
public class MapFragment extends Fragment
{
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pending);
                pending.clear();
                for (OnMapReadyCallback c : callbacks) {
                    c.onMapReady(map);
                }
            }
        });
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }
}
