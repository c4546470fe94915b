/*
 * Interpolates between two map coordinates at a given fraction of the way. The nested linear
 * version moves latitude and longitude independently: with a at (10, 20), b at (20, 40) and
 * fraction 0.25, it returns (12.5, 25).
 */
package com.veldedor.ui;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearFixedLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;

            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
