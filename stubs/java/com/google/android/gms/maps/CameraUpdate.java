// Stand-in for Google Maps' CameraUpdate (the Maps library is not served here): a camera move that
// GoogleMap resolves against its current camera and size. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** A map tile is 256 dp wide; at zoom z the world is 256 * 2^z dp wide. */
    private static final double TILE_DP = 256.0;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a map of the given size in pixels. */
    CameraPosition resolve(int widthPx, int heightPx, float density) {
        if (position != null) {
            return position;
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        // Web Mercator: the vertical extent grows towards the poles.
        double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double tilePx = TILE_DP * density;
        double width = Math.max(1, widthPx - 2 * padding);
        double height = Math.max(1, heightPx - 2 * padding);
        double zoomX = lngSpan == 0 ? Double.POSITIVE_INFINITY : log2(width / tilePx * 360.0 / lngSpan);
        double zoomY = latSpan == 0 ? Double.POSITIVE_INFINITY : log2(height / tilePx * 2 * Math.PI / latSpan);
        LatLng center = bounds.getCenter();
        return CameraPosition.builder().target(center).zoom((float) Math.min(zoomX, zoomY)).bearing(0).build();
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
