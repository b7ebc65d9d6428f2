/*
 * Robolectric tests for the news feed, news detail and news editing, run against a live backend.
 * The feed is reached through MainActivity's drawer item NEWS, which carries the unread badge.
 * Writing news goes through NewsEditActivity's form rows and onSave, followed by checks on the
 * server, the local News store and the encrypted picture. The last test takes away the user's
 * canCreateNews flag and checks that the feed's add button is not visible.
 */
package studio.solsanor.wasteapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.MainActivity;
import studio.solsanor.wasteapp.activity.NewsDetailActivity;
import studio.solsanor.wasteapp.activity.NewsEditActivity;
import studio.solsanor.wasteapp.glide.module.NewsPictureDecoder;
import studio.solsanor.wasteapp.model.News;

/** Job 17: the news feed, its detail, reports, and writing news with a picture. */
public class NewsTest extends AppTest {

    /**
     * Identifier of the news item in MainActivity's drawer, used both to read its badge and to
     * select it; 4 is used elsewhere as some other drawer item to leave the feed.
     */
    private static final long NEWS = 14;

    private static Drawer drawer(MainActivity main) throws Exception {
        // Reads MainActivity's private mDrawer field through Backend.field.
        return (Drawer) Backend.field(main, "mDrawer");
    }


    @Test
    public void newsOfTheCommunityFillTheFeedAndTheBadgeClearsOnceSeen() throws Exception {
        String community = Backend.newCommunity();
        // The news is posted by another member before this user signs in, so the app first meets
        // it as unread.
        Backend.call("POST", "classes/News", new JSONObject().put("title", "Clean-up day").put("comment", "Saturday 10am")
                .put("deleted", false).put("community", Backend.pointer("Community", Backend.communityId(community))), Backend.memberSession(community));
        Backend.signedIn(community);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One unseen news item shows as the badge text "1".
        assertEquals("1", ((PrimaryDrawerItem) drawer(main).getDrawerItem(NEWS)).getBadge().getText().toString());
        drawer(main).setSelection(NEWS, true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = feed.getView().findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Clean-up day", ((TextView) Backend.row(list, 0).findViewById(R.id.title_news)).getText().toString());
        // the empty state's hint stays hidden over the rows
        assertEquals(View.GONE, feed.getView().findViewById(R.id.stateful_view).findViewById(R.id.subtitle).getVisibility());
        // Once the feed has been shown, the badge text must clear to null.
        Backend.waitFor(() -> ((PrimaryDrawerItem) drawer(main).getDrawerItem(NEWS)).getBadge().getText() == null);

        // once the feed is left, its results and its community receiver are let go, and news still arrive
        drawer(main).setSelection(4, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Baselines are taken after leaving the feed once: Realm results still observed, and
        // receivers registered with LocalBroadcastManager through its private mReceivers map.
        int observed = io.realm.RealmTesting.observedResults();
        android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(main);
        int receivers = ((Map<?, ?>) Backend.field(broadcasts, "mReceivers")).size();
        drawer(main).setSelection(NEWS, true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((android.content.BroadcastReceiver) Backend.field(again, "communityChangedReceiver")).onReceive(main, new Intent("notification.current.community.changed"));
        drawer(main).setSelection(4, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(observed, io.realm.RealmTesting.observedResults());
        // Equal counts after a second visit mean that leaving the feed released what it had
        // registered.
        assertEquals(receivers, ((Map<?, ?>) Backend.field(broadcasts, "mReceivers")).size());
        Backend.call("POST", "classes/News", new JSONObject().put("title", "Bins emptied").put("deleted", false)
                .put("community", Backend.pointer("Community", Backend.communityId(community))), Backend.memberSession(community));
        Backend.syncAll();
        shadowOf(Looper.getMainLooper()).idle();
        // News posted while the feed is closed still reaches the local store after a sync, giving
        // two items.
        assertEquals(2, News.Companion.findAll(main).size());
    }

    @Test
    public void anAllowedUserWritesNewsWithAPictureEditsItAndOthersReadAndReportIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String community = Backend.newCommunity();
        ParseUser author = Backend.signedIn(community);

        ActivityController<NewsEditActivity> controller = Robolectric.buildActivity(NewsEditActivity.class).setup().visible();
        NewsEditActivity edit = controller.get();
        RecyclerView form = edit.findViewById(R.id.sectionedRecyclerView);
        ((EditText) Backend.row(form, 2).findViewById(R.id.textInputEditText)).setText("Glass only");
        edit.onSave();
        shadowOf(Looper.getMainLooper()).idle();
        // A save without a title must show the no-title warning and write nothing to the server.
        assertTrue(Backend.showsText(edit, edit.getString(R.string.news_warning_no_title)));
        JSONObject ofCommunity = new JSONObject().put("community", Backend.pointer("Community", Backend.communityId(community)));
        assertNull(Backend.first("News", ofCommunity));

        Backend.row(form, 0).findViewById(R.id.imageView).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The activity goes through pause, stop, restart and start before the picked picture comes
        // back, as when the picker covers it; the result is delivered before resume.
        controller.pause().stop().restart().start();
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.pictureFile(edit))));
        controller.resume();
        ((EditText) Backend.row(form, 1).findViewById(R.id.textInputEditText)).setText("Bottle bank moved");
        ((EditText) Backend.row(form, 2).findViewById(R.id.textInputEditText)).setText("Glass only");
        edit.onSave();
        // onSave is asynchronous; the activity finishing is the sign that the save is done.
        Backend.waitFor(edit::isFinishing);
        JSONObject saved = Backend.first("News", ofCommunity);
        assertEquals("Bottle bank moved", saved.getString("title"));
        assertNotNull(saved);
        // As with chat pictures, the news picture's key is stored as an ImageKey row targeting the
        // news id.
        assertNotNull(Backend.first("ImageKey", new JSONObject().put("targetId", saved.getString("objectId"))));
        String newsId = saved.getString("objectId");

        // the stored picture is encrypted and reads back through the news decoder
        byte[] stored = Backend.download(saved.getJSONObject("image").getString("url"));
        Map<String, Object> params = new HashMap<>();
        params.put("uitacf", author.getObjectId());
        params.put("newsId", newsId);
        // The downloaded bytes, which are encrypted, are decoded through NewsPictureDecoder with
        // the author id and news id as the key lookup parameters. Decoding at 64 by 48 must give a
        // result.
        assertNotNull(new NewsPictureDecoder(edit, params).decode(new ByteArrayInputStream(stored), 64, 48));

        // its author edits the title
        Intent detailIntent = new Intent(edit, NewsDetailActivity.class).putExtra(NewsDetailActivity.EXTRA_NEWS_ID, newsId);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent).setup().visible().get();
        assertEquals("Bottle bank moved", ((TextView) detail.findViewById(R.id.title_news)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView_detail_news).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.menu_edit);
        // The edit screen is started from the intent fired by the detail's edit menu item, so it
        // opens on this news.
        NewsEditActivity again = Robolectric.buildActivity(NewsEditActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        ((EditText) Backend.row(again.findViewById(R.id.sectionedRecyclerView), 1).findViewById(R.id.textInputEditText)).setText("Bottle bank moved north");
        again.onSave();
        Backend.waitFor(again::isFinishing);
        assertEquals("Bottle bank moved north", Backend.master("GET", "classes/News/" + newsId, null).getString("title"));
        // The new title must reach both the server row and the local News copy.
        assertEquals("Bottle bank moved north", News.Companion.findById(newsId).getTitle());

        // another member reads it and reports it
        ParseUser.logOut();
        // After logging out, a member is signed in again through Backend.signedIn for the same
        // community, and the same detail intent is reused for them.
        Backend.signedIn(community);
        NewsDetailActivity read = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent).setup().visible().get();
        shadowOf(read).clickMenuItem(R.id.menu_report_abuse);
        MaterialDialog report = (MaterialDialog) ShadowDialog.getLatestDialog();
        report.getInputEditText().setText("Wrong place");
        report.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> Backend.first("AbuseReport", new JSONObject().put("news", Backend.pointer("News", newsId))) != null);
    }

    @Test
    public void aUserNotAllowedToWriteNewsSeesNoAddButton() throws Exception {
        String community = Backend.newCommunity();
        ParseUser user = Backend.signedIn(community);
        // The canCreateNews flag is cleared with master access, and fetch reloads the user so the
        // app sees the change before MainActivity starts.
        Backend.master("PUT", "users/" + user.getObjectId(), new JSONObject().put("canCreateNews", false));
        user.fetch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        drawer(main).setSelection(NEWS, true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FloatingActionButton add = feed.getView().findViewById(R.id.floatingActionButtonAdd);
        // The check only needs the add button not to be VISIBLE, so either GONE or INVISIBLE
        // passes.
        assertTrue(add.getVisibility() != View.VISIBLE);
    }
}
