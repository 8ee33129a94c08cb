// Stands in for the Google Maps SDK map view (a renderer): a plain stand-in that lays out one labelled dot per marker.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
