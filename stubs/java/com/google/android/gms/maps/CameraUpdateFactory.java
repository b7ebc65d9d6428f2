// Stand-in for Google Maps (a renderer that needs Play services, which do not run here): a plain map
// model that records markers, camera and listeners; it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, maxZoom) -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, maxZoom) -> CameraPosition.fromLatLngZoom(target, Math.min(zoom, maxZoom)));
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, maxZoom) -> CameraPosition.fromLatLngZoom(target, current.zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, maxZoom) -> CameraPosition.fromLatLngZoom(current.target, Math.min(zoom, maxZoom)));
    }

    /** Centres the bounds at the largest zoom whose 256-dp world tile shows them in a 360-dp view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, maxZoom) -> {
            double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
                    bounds.northeast.latitude - bounds.southwest.latitude);
            float zoom = span <= 0 ? maxZoom : (float) Math.min(maxZoom, Math.log(360.0 * 360 / (256 * span)) / Math.log(2));
            return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
        });
    }
}
