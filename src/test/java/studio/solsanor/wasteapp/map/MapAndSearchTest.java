/*
 * Robolectric tests for the spot map and the spot search, using spots created on a live backend.
 * The map test reads the fragment's private cluster manager, map, adapters and dialog through
 * Backend.field. Marker titles are compared with spot ids, and started activities are searched for
 * a SpotChatActivity intent. The search test drives the query callback directly, then checks the
 * list, the empty text, and that a tap over the empty list starts nothing.
 */
package studio.solsanor.wasteapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.dialog.FastAdapterBottomSheetDialog;
import com.solsanor.lbrecyclerview.fastitem.LBSwitchItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.MainActivity;
import studio.solsanor.wasteapp.activity.SearchActivity;
import studio.solsanor.wasteapp.activity.SpotChatActivity;
import studio.solsanor.wasteapp.cluster.SpotClusterManager;
import studio.solsanor.wasteapp.fragment.map.SpotMapFragment;
import studio.solsanor.wasteapp.manager.MapFilterManager;

/** Jobs 9 and 12: the map of spots, its filter and clusters, and the spot search. */
public class MapAndSearchTest extends AppTest {

    /**
     * Marker titles are compared with the ids returned by Backend.newSpot, so the test treats each
     * single marker's title as its spot id.
     */
    private static List<String> titles(SpotClusterManager clusters) {
        List<String> titles = new ArrayList<>();
        // Only single-spot markers are read here; cluster markers live in a separate collection.
        for (Marker marker : clusters.getMarkerCollection().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Pulls started intents one by one until a SpotChatActivity intent appears and returns its
     * "Extra.Spot.Id" extra. Intents before it are consumed, and null comes back once none remain.
     */
    private static String chatSpotOf(MainActivity main) {
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && SpotChatActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent.getStringExtra("Extra.Spot.Id");
            }
        }
        return null;
    }

    @Test
    public void mapShowsMarkersAndClustersFiltersByTypeAndOpensChatsAndClusterLists() throws Exception {
        // a user of another community had the map open earlier in this run of the app, then logged out
        Backend.signedIn(Backend.newCommunity());
        // Loading spot types here leaves the MapFilterManager singleton filled for another
        // community. Both Parse and Realm are then logged out, so the map below runs after that
        // leftover state.
        MapFilterManager.INSTANCE.getSpotTypes(RuntimeEnvironment.getApplication());
        com.parse.ParseUser.logOut();
        studio.solsanor.wasteapp.realm.RealmManager.logout();

        String community = Backend.newCommunity();
        Backend.signedIn(community);
        // Boxes and Bags share one flag value and one location; the Sofa gets the other flag and
        // another place. The filter step relies on only the first two having the type labelled
        // "Litter".
        String boxes = Backend.newSpot(com.parse.ParseUser.getCurrentUser().getSessionToken(), community, false, "Boxes", 48.7100, 2.1700);
        String bags = Backend.newSpot(com.parse.ParseUser.getCurrentUser().getSessionToken(), community, false, "Bags", 48.7100, 2.1700);
        String sofa = Backend.newSpot(com.parse.ParseUser.getCurrentUser().getSessionToken(), community, true, "Sofa", 48.7200, 2.1900);
        Backend.syncAll();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        SpotMapFragment map = (SpotMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The cluster manager is set up after the map is ready, so the test waits for it before
        // reading any private field.
        Backend.waitFor(() -> Backend.field(map, "clusterManager") != null);
        SpotClusterManager clusters = (SpotClusterManager) Backend.field(map, "clusterManager");
        GoogleMap googleMap = (GoogleMap) Backend.field(map, "googleMap");
        // Expected state: the Sofa alone as a single marker, and Boxes and Bags joined as the one
        // cluster marker.
        Backend.waitFor(() -> titles(clusters).contains(sofa) && clusters.getClusterMarkerCollection().getMarkers().size() == 1);
        assertEquals(1, titles(clusters).size());

        // a marker opens the chat of its spot
        Marker sofaMarker = clusters.getMarkerCollection().getMarkers().iterator().next();
        assertTrue(clusters.onMarkerClick(sofaMarker));
        assertEquals(sofa, chatSpotOf(main));

        // at the largest zoom, a cluster of spots at one place lists them in the bottom sheet
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.71, 2.17), googleMap.getMaxZoomLevel()));
        shadowOf(Looper.getMainLooper()).idle();
        Marker cluster = clusters.getClusterMarkerCollection().getMarkers().iterator().next();
        assertTrue(clusters.onMarkerClick(cluster));
        // The sheet's adapter must hold exactly the two spots of the cluster.
        assertEquals(2, ((FastItemAdapter<?>) Backend.field(map, "fastItemAdapter")).getAdapterItemCount());
        assertTrue(((FastAdapterBottomSheetDialog<?>) Backend.field(map, "bottomSheetDialog")).isShowing());

        // switching the type of the two off leaves the sofa alone, and the filter icon shows it
        shadowOf(main).clickMenuItem(R.id.menu_filer);
        FastItemAdapter<?> filter = (FastItemAdapter<?>) Backend.field(map, "dialogAdapter");
        for (Object item : filter.getAdapterItems()) {
            // Only the switch item labelled "Litter" is turned off, through its onSwitch callback
            // as the dialog would call it.
            if (item instanceof LBSwitchItem && "Litter".equals(((LBSwitchItem) item).getLabel())) {
                ((LBSwitchItem) item).getOnSwitch().invoke(false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, titles(clusters).size());
        // With Litter hidden, the cluster goes away and only the Sofa marker is left.
        assertEquals(0, clusters.getClusterMarkerCollection().getMarkers().size());
        // The filter menu icon must now be the full variant, created from ic_filter_icon_full.
        assertEquals(R.drawable.ic_filter_icon_full, shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.menu_filer).getIcon()).getCreatedFromResId());
    }

    @Test
    public void searchListsMatchingSpotsSaysWhenNoneMatchAndOpensTheChat() throws Exception {
        String community = Backend.newCommunity();
        Backend.signedIn(community);
        String cans = Backend.newSpot(community, false, "Rusty cans near the gate");
        Backend.newSpot(community, false, "Old tyres");
        Backend.syncAll();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // An empty query lists both spots of the community.
        assertEquals(2, list.getAdapter().getItemCount());

        // The query callback is called directly; "Rusty" matches only the first spot's title.
        search.onQueryTextChange("Rusty");
        assertEquals(1, list.getAdapter().getItemCount());
        Backend.row(list, 0).performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(SpotChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(cans, chat.getStringExtra("Extra.Spot.Id"));

        search.onQueryTextChange("plastic");
        TextView empty = search.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty text is the formatted search_spot_no_spot_found_for string with the query
        // filled in.
        assertEquals(search.getString(R.string.search_spot_no_spot_found_for, "plastic"), empty.getText().toString());
        // the earlier row is gone, and the text covers the list: a tap there opens no chat
        assertEquals(0, list.getAdapter().getItemCount());
        View decor = search.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 by 1920, so the list has real bounds to
        // aim a touch at.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up are sent 20 pixels inside the list's top-left corner, through the
            // decor view so that whatever covers the list gets them first.
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 20, at[1] + 20, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
