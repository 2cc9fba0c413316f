// Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback), written for this project; only the members the app uses.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
