/*
 * Turns Parse pushes into local notifications for chat messages and news. onReceive parses the
 * push JSON and drops it when there is no logged-in user or notifications are turned off in the
 * shared preferences. It then routes by the category field to handleChatMessage or handleNews.
 * Each handler first refreshes the local Realm copy of the referenced spot or news in the
 * background, then builds the intent to open. It shows the notification directly, or, when an
 * attachment URL is present, through PictureStyleNotificationBuilder, which downloads the first
 * image and calls showMessageNotification when done.
 */
package studio.solsanor.wasteapp.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.SpotApp;
import studio.solsanor.wasteapp.activity.NewsDetailActivity;
import studio.solsanor.wasteapp.activity.SpotChatActivity;
import studio.solsanor.wasteapp.activity.SpotDetailActivity;
import studio.solsanor.wasteapp.activity.SpotInfoActivity;
import studio.solsanor.wasteapp.model.News;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotLocation;
import studio.solsanor.wasteapp.parse.ParseCloudManager;
import studio.solsanor.wasteapp.utils.StringUtils;

import timber.log.Timber;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {
    /**
     * Group keys, so chat and news notifications are bundled separately.
     */
    private final static String KEY_GROUP_CHAT = "key_group_chat";
    private final static String KEY_GROUP_NEWS = "key_group_news";

    @Override
    public void onReceive(final Context context, Intent intent) {
        JSONObject data = getDataFromIntent(intent);

        // Missing or malformed push data has already been logged in getDataFromIntent, and the
        // push is dropped here.
        if (data == null) {
            return;
        }

        if (ParseUser.getCurrentUser() == null) {
            return;
        }

        // The preference defaults to true, so notifications are shown until the user turns them
        // off.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Prefs.Key.Notification.Enabled", true)) {
            return;
        }

        // Categories other than the two below are ignored without a notification.
        if (TextUtils.equals(data.optString("category"), "chatMessageReceived")) {

            String title = data.optJSONObject("alert").optString("title");
            // The alert body is passed through StringUtils.replaceFromCloudCode before it is
            // shown.
            String message = StringUtils.replaceFromCloudCode(context, data.optJSONObject("alert").optString("body"));
            String spotId = data.optString("spotId");
            JSONArray attachedUrls = data.optJSONArray("attachmentUrls");

            handleChatMessage(context, title, message, spotId, attachedUrls);

        } else if (TextUtils.equals(data.optString("category"), "newsReceived")) {
            String title = data.optJSONObject("alert").optString("title");
            String message = StringUtils.replaceFromCloudCode(context, data.optJSONObject("alert").optString("body"));
            String newsId = data.optString("newsId");
            JSONArray attachedUrls = data.optJSONArray("attachmentUrls");

            handleNews(context, title, message, newsId, attachedUrls);
        }
    }

    private JSONObject getDataFromIntent(Intent intent) {
        JSONObject data = null;
        try {
            // A missing extra makes getStringExtra return null and the JSONObject constructor
            // throw NullPointerException, which is why that is caught along with JSONException.
            data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
        } catch (JSONException | NullPointerException e) {
            Timber.e(e, "Unexpected JSONException when receiving push data: " + e.getMessage());
        }
        return data;
    }

    private void handleChatMessage(final Context context, String title, String message, String spotId, JSONArray attachedUrls) {
        if (spotId != null) {
            ParseQuery<ParseObject> query = new ParseQuery<>("Spot")
                    .include("userPublic")
                    .include("spotLocation");

            // The spot is fetched with its user and location included, so the location and the
            // spot can both be stored without further queries; both are marked in sync before
            // saving, and a failed fetch is ignored.
            query.getInBackground(spotId, (object, e) -> {
                if (object != null) {
                    SpotLocation spotLocation = new SpotLocation(object.getParseObject("spotLocation"));
                    spotLocation.setLBInSync(true);
                    SpotLocation.save(spotLocation);

                    Spot spot = new Spot(object);
                    spot.setLBInSync(true);
                    Spot.save(spot);
                }
            });
        }

        // The local refresh above still runs for a push with no body; only the notification is
        // skipped.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // No notification when the app is in the foreground on a detail, chat or info screen for
        // this same spot; those screens showing a different spot still get one.
        if (!SpotApp.Companion.isInBackground() && isCurrentActivitySpotDetail()) {
            if (TextUtils.equals(SpotApp.Companion.getCurrentSpotId(), spotId)) {
                return;
            }
        }

        Intent nextIntent = new Intent(context, SpotChatActivity.class);
        nextIntent.putExtra("Extra.Spot.Id", spotId);

        // Only the first attachment URL is used; the image loads asynchronously, so the
        // notification appears after the download.
        if (attachedUrls != null && attachedUrls.length() > 0) {
            Map<String, Object> params = ParseCloudManager.getDefaultParams();
            params.put("spotId", spotId);
            PictureStyleNotificationBuilder pictureStyleNotificationBuilder = new PictureStyleNotificationBuilder(context, title, message, spotId, attachedUrls.optString(0), "Chat", KEY_GROUP_CHAT, "getSpotImageKey", params, nextIntent);
            pictureStyleNotificationBuilder.execute();
        } else {
            showMessageNotification(context, title, message, spotId, null, "Chat", KEY_GROUP_CHAT, nextIntent);
        }
    }

    private void handleNews(final Context context, String title, String message, String newsId, JSONArray attachedUrls) {
        if (newsId != null) {
            ParseQuery<ParseObject> query = new ParseQuery<>("News").include("userPublic");
            // The news item is stored after a successful fetch and marked in sync; errors are
            // ignored.
            query.getInBackground(newsId, (object, e) -> {
                if (object != null) {
                    News news = new News(object);
                    news.setLBInSync(true);
                    News.Companion.save(news);
                }
            });
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        Intent nextIntent = new Intent(context, NewsDetailActivity.class);
        nextIntent.putExtra("extra.news.id", newsId);

        if (attachedUrls != null && attachedUrls.length() > 0) {
            Map<String, Object> params = ParseCloudManager.getDefaultParams();
            params.put("newsId", newsId);
            PictureStyleNotificationBuilder pictureStyleNotificationBuilder = new PictureStyleNotificationBuilder(context, title, message, newsId, attachedUrls.optString(0), "News", KEY_GROUP_NEWS, "getNewsImageKey", params, nextIntent);
            pictureStyleNotificationBuilder.execute();
        } else {
            showMessageNotification(context, title, message, newsId, null, "News", KEY_GROUP_NEWS, nextIntent);
        }
    }

    /**
     * True when the foreground activity is any of the three spot screens, compared by class name.
     */
    private boolean isCurrentActivitySpotDetail() {
        return TextUtils.equals(SpotApp.Companion.getCurrentActivityName(), SpotDetailActivity.class.getName())
                || TextUtils.equals(SpotApp.Companion.getCurrentActivityName(), SpotChatActivity.class.getName())
                || TextUtils.equals(SpotApp.Companion.getCurrentActivityName(), SpotInfoActivity.class.getName());
    }

    /**
     * objectId must be non-null. Its hash is the notification id, so a later push for the same
     * spot or news replaces the earlier notification instead of adding another.
     */
    public static void showMessageNotification(Context context, String title, String message, String objectId, Bitmap bitmap, String channelId, String group, Intent nextIntent) {
        // Intents to the same activity match regardless of extras, so the request code is the
        // notification id: each spot or news keeps its own extras, a new push for it updates them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, objectId.hashCode(), nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android 8 and later a notification needs a channel. The channel id doubles as its
            // visible name, and creating a channel that already exists leaves the user's settings
            // for it in place.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.tree_original)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.tree_original))
                .setContentIntent(pendingIntent)
                .setGroup(group)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(StringUtils.bbCodeToString(message));

        // With an image, the expanded view shows the picture with the message as its summary, and
        // the image replaces the app icon as the large icon.
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(StringUtils.bbCodeToString(message)))
                    .setLargeIcon(bitmap);
        } else {
            //By default, display the big text notification
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(StringUtils.bbCodeToString(message)));
        }

        //Dispatch notification
    	((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(objectId.hashCode(), builder.build());
    }
}
