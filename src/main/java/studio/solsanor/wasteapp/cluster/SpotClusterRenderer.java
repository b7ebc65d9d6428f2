package studio.solsanor.wasteapp.cluster;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import studio.solsanor.wasteapp.utils.ImageUtils;

/**
 * Renders single spots with type and badge icons and clusters with the app's own icon. Icons are
 * cached and shared across spots.
 */
public class SpotClusterRenderer extends DefaultClusterRenderer<SpotMarker> {

    // Cache for the bitmaps to reduce the loading time (see getBitmapDescriptor())
    private LruCache<String, BitmapDescriptor> cache;
    private Activity mActivity;

    static {
        // Allows vector drawables from resources to be used when drawing the marker icons
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public SpotClusterRenderer(Activity mActivity, GoogleMap googleMap, ClusterManager<SpotMarker> clusterManager) {
        super(mActivity, googleMap, clusterManager);
        this.mActivity = mActivity;
        initCache();
    }

    /**
     * LruCache counts entries here, not bytes, so this is a count. With a 256 MiB heap, 268435456
     * / 1024 / 8 = 32768 icons.
     */
    private void initCache() {
        // The size is the limit of the number of icons in the cache
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

        cache = new LruCache<>(maxMemory);
    }

    /**
     * Method called before the marker is going to be displayed
     *
     * @param markerOptions settings of the icon will be displayed
     */
    @Override
    protected void onBeforeClusterItemRendered(final SpotMarker spotMarker, final MarkerOptions markerOptions) {
        // We get the icon via the method getBitmapDescriptor(Activity activity, SpotMarker spotMarker)
        markerOptions.icon(getBitmapDescriptor(mActivity, spotMarker));
    }

    /**
     * Method called before the cluster is going to be displayed
     *
     * @param cluster       a cluster is a collection of item
     * @param markerOptions a logo and description are provided for each marker
     */
    @Override
    protected void onBeforeClusterRendered(final Cluster<SpotMarker> cluster, final MarkerOptions markerOptions) {
        // super runs first so the icon set below replaces the default cluster icon; swapping the
        // order would bring the default back.
        super.onBeforeClusterRendered(cluster, markerOptions);
        // we use our own cluster descriptor instead of the one provided by Google
        markerOptions.icon(ImageUtils.getClusterDescriptor(mActivity, cluster));
    }

    /**
     * Cluster will be rendered only if there are more than 1 item
     *
     * @param cluster a cluster is a collection of item
     * @return true if there are more than 1 item in the cluster
     */
    @Override
    protected boolean shouldRenderAsCluster(final Cluster<SpotMarker> cluster) {
        // Any group of two or more items is drawn as a cluster; a lone item gets its own spot
        // marker.
        return cluster.getSize() > 1;
    }

    public BitmapDescriptor getBitmapDescriptor(Activity activity, SpotMarker spotMarker) {
        int badgeCount = spotMarker.getBadgeCount();
        // The key is built from badge count then type id, e.g. badge 3 and type "a" give "3a".
        // Spots sharing both values share one descriptor.
        String key = String.valueOf(badgeCount) + spotMarker.getTypeId();
        BitmapDescriptor bitmap = cache.get(key);
        if (bitmap == null) {
            // activity is used only on a cache miss, to draw the icon.
            bitmap = ImageUtils.getTreeMarkerDescriptor(activity, spotMarker.getTypeId(), badgeCount);
            cache.put(key, bitmap);
        }
        return bitmap;

    }
}
