// Stand-in for Google Play services maps (not available here): only the members the app calls; it
// draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
