// Stand-in for Google Play services Maps, written for this project: the part both map fragments share.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an empty view in place of the map. getMapAsync hands over the GoogleMap of the current
 * view: at once if the view exists, else posted to the main looper once it is created.
 */
class MapHolder
{
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

    View createView(Context context)
    {
        FrameLayout view = new FrameLayout(context);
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

    void getMapAsync(OnMapReadyCallback callback)
    {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }
}
