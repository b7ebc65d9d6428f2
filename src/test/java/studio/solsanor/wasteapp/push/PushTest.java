/*
 * Sends Parse push broadcasts carrying chat or news data into the app under Robolectric, then
 * checks the notifications posted and the screens they open. push() broadcasts the receive intent,
 * drains the main looper so the receiver's work runs, and reads back every notification still
 * posted, so the list grows across calls within one test. The first test seeds a community, a spot
 * and a news item on the server through Backend. It then checks that each push adds one
 * notification whose content intent targets SpotChatActivity or NewsDetailActivity with the
 * matching id, and that the object reaches the local store. The second test checks that nothing is
 * posted when the notification preference is off, or while that spot's chat is open.
 */
package studio.solsanor.wasteapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.activity.NewsDetailActivity;
import studio.solsanor.wasteapp.activity.SpotChatActivity;
import studio.solsanor.wasteapp.model.News;
import studio.solsanor.wasteapp.model.Spot;

/** Job 19: a Parse push for a chat message or news becomes a notification that opens the chat or the news. */
public class PushTest extends AppTest {

    private static List<Notification> push(JSONObject data) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit to the app's own package, so the app's receiver
        // for the Parse receive action gets it; the payload travels as a JSON string in
        // com.parse.Data, the extra Parse's push receiver reads.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // Idling the main looper runs the receiver and anything it posted before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow returns every notification still posted, so counts accumulate within a test:
        // 1 after the first push, 2 after the second, 3 after the news push.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static JSONObject chatPush(String spotId) throws Exception {
        return new JSONObject().put("category", "chatMessageReceived").put("spotId", spotId)
                .put("alert", new JSONObject().put("title", "Broken chair").put("body", "Still here"));
    }

    /**
     * The content intent is a PendingIntent; its shadow gives back the Intent it was built from,
     * so the test can see which activity and extras a tap would open.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void chatAndNewsPushesNotifyAndOpenTheirScreens() throws Exception {
        String community = Backend.newCommunity();
        String otherSession = Backend.memberSession(community);
        String spotId = Backend.newSpot(otherSession, community, false, "Broken chair");
        String newsId = Backend.call("POST", "classes/News", new JSONObject().put("title", "Clean-up day").put("comment", "Saturday")
                .put("deleted", false).put("community", Backend.pointer("Community", Backend.communityId(community))), otherSession)
                .getString("objectId");
        Backend.signedIn(community);
        // Local Spot rows are removed after sign-in, so the later wait for the spot needs it to be
        // stored again after the push.
        io.realm.Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(Spot.class));

        List<Notification> posted = push(chatPush(spotId));
        assertEquals(1, posted.size());
        Intent chat = opened(posted.get(0));
        assertEquals(SpotChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(spotId, chat.getStringExtra("Extra.Spot.Id"));
        Backend.waitFor(() -> Spot.findById(spotId) != null);

        // a push for another spot leaves the first notification opening its own spot
        String secondSpotId = Backend.newSpot(otherSession, community, false, "Tyres");
        posted = push(chatPush(secondSpotId));
        assertEquals(2, posted.size());
        // Compared as sets, so the order in which the manager lists the two notifications does not
        // matter; two distinct ids show the second push did not replace the first one's extras.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(spotId, secondSpotId)), new java.util.HashSet<>(java.util.Arrays.asList(
                opened(posted.get(0)).getStringExtra("Extra.Spot.Id"), opened(posted.get(1)).getStringExtra("Extra.Spot.Id"))));

        posted = push(new JSONObject().put("category", "newsReceived").put("newsId", newsId)
                .put("alert", new JSONObject().put("title", "News").put("body", "Clean-up day")));
        assertEquals(3, posted.size());
        Intent news = null;
        // The news notification is found by its target activity rather than by its index among the
        // three.
        for (Notification notification : posted) {
            if (NewsDetailActivity.class.getName().equals(opened(notification).getComponent().getClassName())) {
                news = opened(notification);
            }
        }
        assertNotNull(news);
        assertEquals(newsId, news.getStringExtra(NewsDetailActivity.EXTRA_NEWS_ID));
        Backend.waitFor(() -> News.Companion.findById(newsId) != null);
    }

    @Test
    public void nothingIsPostedWhenSwitchedOffOrWhileOnThatSpotsChat() throws Exception {
        String community = Backend.newCommunity();
        Backend.signedIn(community);
        String spotId = Backend.newSpot(community, false, "Bags");
        Backend.syncAll();
        Context app = RuntimeEnvironment.getApplication();

        // apply() updates the in-memory preferences at once, so the receiver sees the new value on
        // the very next push even though the disk write is asynchronous.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Prefs.Key.Notification.Enabled", false).apply();
        assertTrue(push(chatPush(spotId)).isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Prefs.Key.Notification.Enabled", true).apply();
        Intent open = new Intent(app, SpotChatActivity.class).putExtra("Extra.Spot.Id", spotId);
        // setup() takes the chat through create, start and resume, so this spot's chat is in front
        // when the push arrives.
        assertNotNull(Robolectric.buildActivity(SpotChatActivity.class, open).setup().get());
        assertTrue(push(chatPush(spotId)).isEmpty());
    }
}
