// Stand-in for Fabric's io.fabric.sdk.android.Fabric (a crash-report service that does not run here):
// starting it only says so in the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
