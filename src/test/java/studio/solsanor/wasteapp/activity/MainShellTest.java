/*
 * Drives the signed-in MainActivity under Robolectric against server data seeded through Backend.
 * Each test signs a user in, opens the activity and steers it by selecting drawer items by
 * identifier. After each UI step the main looper is idled, so queued fragment transactions and
 * callbacks run before the fragment container, badges or dialogs are inspected. Results that
 * depend on the server or on a sync are awaited with Backend.waitFor instead of being asserted at
 * once.
 */
package studio.solsanor.wasteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import studio.solsanor.android.core.widgets.statefulview.SpotStatefulView;
import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.custom.LBProfileDrawerItem;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotUserFavorite;

/** Jobs 8, 10, 11, 20, 22: the main shell's drawer, its lists and actions. */
public class MainShellTest extends AppTest {

    /**
     * Drawer item identifiers used with setSelection and getDrawerItem; they must equal the
     * identifiers MainActivity gives its drawer items, or lookups and selections miss.
     */
    private static final long SPOTS = 1, NOTIFICATIONS = 2, CHANGE_PASSWORD = 3, ABOUT = 4, TERMS = 6, LOGOUT = 7, MY_SPOTS = 11, FAVORITES = 12;

    /**
     * Reads the private mDrawer field reflectively, so renaming that field in MainActivity breaks
     * every test here.
     */
    private static Drawer drawer(MainActivity main) throws Exception {
        return (Drawer) Backend.field(main, "mDrawer");
    }

    /**
     * setup() carries the activity through create, start and resume; idling afterwards lets posted
     * work, such as the first fragment commit, finish before the caller inspects anything.
     */
    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Passing true fires the drawer's click handling as a tap would; the idle lets the resulting
     * transaction commit, so the fragment returned is the one now in fragment_container.
     */
    private static Fragment select(MainActivity main, long item) throws Exception {
        drawer(main).setSelection(item, true);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Counts adapter items rather than laid-out children, so it reflects loaded data even when
     * rows are not drawn; it throws if the fragment has no view.
     */
    private static int rows(Fragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void drawerSwitchesFragmentsShowsUnreadBadgesAndRefusesLockedCommunities() throws Exception {
        // A second member of the same community adds a spot and a chat message on it before the
        // test user signs in, so the spots item's badge is expected to read "1".
        String community = Backend.newCommunity();
        String otherSession = Backend.memberSession(community);
        String spotId = Backend.newSpot(otherSession, community, false, "Broken chair");
        Backend.call("POST", "classes/ChatMessage", new JSONObject().put("text", "Still here")
                .put("spot", Backend.pointer("Spot", spotId)).put("community", Backend.pointer("Community", Backend.communityId(community))), otherSession);
        Backend.signedIn(community);

        MainActivity main = open();
        assertEquals("1", ((PrimaryDrawerItem) drawer(main).getDrawerItem(SPOTS)).getBadge().getText().toString());
        // The map fragment is expected in the container right after start, before any drawer
        // selection.
        assertEquals("studio.solsanor.wasteapp.fragment.map.SpotMapFragment", main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass().getName());
        assertEquals("studio.solsanor.wasteapp.fragment.MySpotFragment", select(main, MY_SPOTS).getClass().getName());
        assertEquals("studio.solsanor.wasteapp.fragment.AboutFragment", select(main, ABOUT).getClass().getName());

        // a map seen again, its community reloaded, keeps one platform map and leaves no live results behind
        int observed = io.realm.RealmTesting.observedResults();
        // The baseline is taken while About is showing, so returning to About and finding the same
        // count shows the map left no extra observed results after the reload.
        Fragment map = select(main, SPOTS);
        ((studio.solsanor.wasteapp.fragment.SpotsFragment) map).dataChangedListener.onReceive(main, new Intent("notification.current.community.changed"));
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the framework fragment manager, not the support one, because the platform
        // MapFragment is counted there.
        assertEquals(1, main.getFragmentManager().getFragments().stream().filter(f -> f instanceof com.google.android.gms.maps.MapFragment).count());
        select(main, ABOUT);
        assertEquals(observed, io.realm.RealmTesting.observedResults());

        // the header's community-switch arrow is drawn with the drawer's icon font, a library asset
        assertNotNull(new com.mikepenz.materialdrawer.icons.MaterialDrawerFont().getTypeface(main));
        // Finds the header profile whose displayed name is "North Plant"; the assertNotNull fails
        // the test if no such profile was built.
        AccountHeader header = (AccountHeader) Backend.field(main, "mAccountHeader");
        LBProfileDrawerItem locked = null;
        for (IProfile profile : header.getProfiles()) {
            if ("North Plant".equals(profile.getName().getText().toString())) {
                locked = (LBProfileDrawerItem) profile;
            }
        }
        assertNotNull(locked);
        // Calls the profile's click listener directly with a null view and position 0; the lock
        // dialog must appear and the current community id must stay unchanged.
        locked.getOnDrawerItemClickListener().onItemClick(null, 0, locked);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.lock_community_title), shadowOf(dialog).getTitle().toString());
        assertEquals(Backend.communityId(community), studio.solsanor.wasteapp.manager.CurrentCommunityManager.INSTANCE.getCurrentCommunityId(main));
    }

    @Test
    public void mySpotsShowTheUsersSpotsAndFavouritesTheMarkedOnes() throws Exception {
        String community = Backend.newCommunity();
        Backend.signedIn(community);
        MainActivity main = open();
        Fragment mySpots = select(main, MY_SPOTS);
        SpotStatefulView state = mySpots.getView().findViewById(R.id.spot_stateful_view);
        // With no spots yet, the stateful view starts in EMPTY.
        assertEquals(SpotStatefulView.State.EMPTY, state.getState());

        // The spot is created on the server, then a sync is run and the test waits for one row;
        // the view must then switch to DATA.
        String spotId = Backend.newSpot(community, false, "Bottles");
        Backend.syncAll();
        Backend.waitFor(() -> rows(mySpots) == 1);
        assertEquals(SpotStatefulView.State.DATA, state.getState());

        Fragment favorites = select(main, FAVORITES);
        assertEquals(0, rows(favorites));
        // A one-element array lets the lambda write the flag; it becomes true only when the
        // callback's error is null, so a failed save keeps waitFor polling.
        boolean[] saved = new boolean[1];
        SpotUserFavorite.setAsFavorite(main, Spot.findById(spotId), true, e -> saved[0] = e == null);
        Backend.waitFor(() -> saved[0]);
        Backend.syncAll();
        Backend.waitFor(() -> rows(favorites) == 1);
    }

    @Test
    public void drawerSettingsAndActionsReachThePreferencesTheServerAndTheSplash() throws Exception {
        ParseUser user = Backend.signedIn("Green Campus");
        MainActivity main = open();

        SwitchDrawerItem notifications = (SwitchDrawerItem) drawer(main).getDrawerItem(NOTIFICATIONS);
        // The switch listener is invoked with checked false; the getBoolean default is true, so
        // the assertion also fails if nothing was written.
        notifications.getOnCheckedChangeListener().onCheckedChanged(notifications, null, false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("Prefs.Key.Notification.Enabled", true));

        // A wrong current password must show the wrong-password text; the right one must show
        // success, and a server login with the new password then checks the change there.
        changePassword(main, "not-my-password", "new-password-2");
        Backend.waitFor(() -> Backend.showsText(main, main.getString(R.string.change_password_wrong_password)));
        changePassword(main, Backend.PASSWORD, "new-password-2");
        Backend.waitFor(() -> Backend.showsText(main, main.getString(R.string.change_password_success)));
        // The username is URL-encoded because it is placed in the query string.
        Backend.master("GET", "login?username=" + java.net.URLEncoder.encode(user.getUsername(), "UTF-8") + "&password=new-password-2", null);

        // Only the action of each started intent is checked for these two identifiers.
        drawer(main).setSelection(5, true);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        drawer(main).setSelection(13, true);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        drawer(main).setSelection(LOGOUT, true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Each poll removes one recorded intent, so intents started before the splash screen are
        // discarded until one targets SplashScreenActivity. Then no user is signed in, no
        // Community rows remain in the default Realm and the activity is finishing.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null
                && SplashScreenActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertNull(ParseUser.getCurrentUser());
        assertEquals(0, Realm.getDefaultInstance().where(studio.solsanor.wasteapp.model.Community.class).findAll().size());
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the change-password dialog, fills both fields and taps the positive button without
     * waiting; callers wait for the outcome text.
     */
    private static void changePassword(MainActivity main, String current, String next) throws Exception {
        drawer(main).setSelection(CHANGE_PASSWORD, true);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.edit_text_new_password)).setText(next);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aboutShowsItsTextAndOpensThePrivacyPolicy() throws Exception {
        Backend.signedIn("Green Campus");
        // Waits until the fetched config holds the privacy PDF, so the About link has a document
        // to open.
        Backend.waitFor(() -> com.parse.ParseConfig.getCurrentConfig().getParseFile("privacyPolicyPdf_en_US") != null);
        MainActivity main = open();
        Fragment about = select(main, ABOUT);
        assertEquals(main.getString(R.string.about_description), ((TextView) about.getView().findViewById(R.id.description)).getText().toString());
        // Drains intents recorded by earlier screens, so the next one read comes from the privacy
        // link tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
        about.getView().findViewById(R.id.privacy_policy_text_view).performClick();
        assertEquals(PDFReaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
