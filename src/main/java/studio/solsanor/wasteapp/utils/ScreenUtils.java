/*
 * Lets an activity's content lay out behind the status bar by setting stable, fullscreen layout
 * flags on its window's decor view.
 */
package studio.solsanor.wasteapp.utils;

import android.app.Activity;
import android.view.View;

public class ScreenUtils {

    public static void setTransparentStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView(); // lay content out behind the status bar
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
