/*
 * Linearly interpolates a position between two coordinates by a fraction, moving latitude straight
 * and letting longitude wrap across the 180th meridian when that path is shorter.
 */
package com.niit.parentapp.MarkerAnimation;

import com.google.android.gms.maps.model.LatLng;

//This class is used for animation
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {

            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // For example, going from 170 to -170 gives a delta of -340, which becomes 20, so
                // a fraction of 0.5 gives 180.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
