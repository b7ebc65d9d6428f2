// Stand-in for Google Maps (a renderer that needs Play services, which do not run here): a plain map
// model that records markers, camera and listeners; it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, float maxZoom);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
