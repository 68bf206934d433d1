// Stands in for OnMapReadyCallback of play-services-maps (Google Play services are not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
