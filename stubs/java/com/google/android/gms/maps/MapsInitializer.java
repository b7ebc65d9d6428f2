// Stand-in for Google Maps (a renderer that needs Play services, which do not run here): a plain map
// model that records markers, camera and listeners; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
