// Stand-in for Google Play services maps (not available here): only the members the app calls; it
// draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator, with a world 256 dp wide at zoom 0 that doubles with each zoom level.
 */
public class Projection {
    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double latRad = Math.toRadians(camera.target.latitude);
        double y = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * world;

        LatLng southwest = new LatLng(latitude(y + heightDp / 2, world), (x - widthDp / 2) / world * 360 - 180);
        LatLng northeast = new LatLng(latitude(y - heightDp / 2, world), (x + widthDp / 2) / world * 360 - 180);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }
}
