/*
 * Robolectric tests for a spot's chat screen, run against a live backend through the Backend
 * helper. Most tests first call ownSpot, which fills the shared community and spotId fields;
 * openChat then starts SpotChatActivity for that spot. Each test acts through the UI or through
 * direct server calls, then waits until the server rows or the local Message store reach the
 * expected state. Along the way they cover text and picture messages, day headers, read state,
 * reports, favourites and closing a spot.
 */
package studio.solsanor.wasteapp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.PhotoViewActivity;
import studio.solsanor.wasteapp.activity.SpotChatActivity;
import studio.solsanor.wasteapp.activity.SpotInfoActivity;
import studio.solsanor.wasteapp.model.Message;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotUserConversationStatus;
import studio.solsanor.wasteapp.model.UserPublic;
import studio.solsanor.wasteapp.utils.CryptoUtils;

/** Jobs 15, 16 and 18: the chat of a spot, its info and actions, and the photo viewer. */
public class SpotChatTest extends AppTest {

    /**
     * Set by ownSpot and read by openChat and the assertions, so ownSpot must run before either.
     */
    private String community;
    private String spotId;

    /**
     * Passes spotId as the "Extra.Spot.Id" extra, makes the activity visible, then drains the main
     * looper so the first load has run before the test looks at views.
     */
    private ActivityController<SpotChatActivity> openChat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotChatActivity.class).putExtra("Extra.Spot.Id", spotId);
        ActivityController<SpotChatActivity> chat = Robolectric.buildActivity(SpotChatActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /**
     * Signs the current user into a new community, creates one spot there, and syncs before any
     * screen opens, so the chat finds the spot locally.
     */
    private void ownSpot() throws Exception {
        community = Backend.newCommunity();
        Backend.signedIn(community);
        spotId = Backend.newSpot(community, false, "Broken pallets");
        Backend.syncAll();
    }

    /**
     * Queries ChatMessage rows on the server whose spot pointer matches, so checks count what was
     * really saved and not the local copy.
     */
    private static JSONArray messagesOnServer(String spotId) throws Exception {
        return Backend.find("ChatMessage", new JSONObject().put("spot", Backend.pointer("Spot", spotId)));
    }

    /**
     * Counts adapter items rather than attached views, so day headers are counted as well as
     * messages.
     */
    private static int rows(SpotChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** The shown view with this id in one of the list's rows. */
    private static View shownIn(RecyclerView list, int id) {
        // Scans every attached row and keeps the last visible match. The rows it sees are only
        // those the list has laid out, and it fails the test when no row shows the view.
        View shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View candidate = list.getChildAt(i).findViewById(id);
            if (candidate != null && candidate.getVisibility() == View.VISIBLE) {
                shown = candidate;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    @Test
    public void textMessagesAreSavedOnceAndOthersArriveLive() throws Exception {
        ownSpot();
        SpotChatActivity chat = openChat().get();
        EditText input = chat.findViewById(R.id.input_edit_text);
        input.setText("On my way");
        chat.findViewById(R.id.send).performClick();
        // The send is asynchronous, so the test goes on only once exactly one server row exists
        // for the spot.
        Backend.waitFor(() -> messagesOnServer(spotId).length() == 1);
        JSONObject saved = messagesOnServer(spotId).getJSONObject(0);
        assertEquals("On my way", saved.getString("text"));
        assertEquals(UserPublic.getMyPublic().getId(), saved.getJSONObject("senderPublic").getString("objectId"));
        // Waiting until the local copy is no longer dirty makes sure the save has come back before
        // rows are counted.
        Backend.waitFor(() -> Message.findMessagesBySpotId(spotId).size() == 1 && !Message.findMessagesBySpotId(spotId).get(0).isDirty());
        shadowOf(Looper.getMainLooper()).idle();
        // One message yields two rows: the day header and the message itself.
        assertEquals(2, rows(chat));

        // Done on the keyboard sends too, and empties the field like the send button
        input.setText("Second");
        // onEditorAction is called directly, with a null event, as the keyboard would call it.
        chat.onEditorAction(input, EditorInfo.IME_ACTION_DONE, null);
        assertEquals("", input.getText().toString());
        // This second Done arrives with the field already empty. The later count of three server
        // rows (two sent, one posted by the other member) shows that it adds nothing.
        chat.onEditorAction(input, EditorInfo.IME_ACTION_DONE, null);
        Backend.waitFor(() -> messagesOnServer(spotId).length() == 2);

        // Another member posts straight to the server with their own session, standing in for a
        // message from someone else.
        Backend.call("POST", "classes/ChatMessage", new JSONObject().put("text", "Thanks!")
                .put("spot", Backend.pointer("Spot", spotId)).put("community", Backend.pointer("Community", Backend.communityId(community))),
                Backend.memberSession(community));
        Backend.waitFor(() -> Message.findMessagesBySpotId(spotId).size() == 3);
        Message received = Message.findMessagesBySpotId(spotId).get(2);
        assertEquals("Thanks!", received.getText());
        assertNotNull(received.getSenderPublic());
        // The short pause gives the app time to wrongly save the received message back; the count
        // of three shows it stored it only locally.
        Thread.sleep(500);
        assertEquals(3, messagesOnServer(spotId).length());
    }

    @Test
    public void pictureMessagesAreStoredEncryptedAndFailedSendsAreResent() throws Exception {
        // The picture picker path is gated on these permissions, so they are granted before attach
        // is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ownSpot();
        SpotChatActivity chat = openChat().get();
        // a picked picture that cannot be opened sends nothing
        chat.findViewById(R.id.attach).performClick();
        // The returned Uri points to a cache file that was never created, so the app cannot open
        // it and no local message may appear.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gone.jpg"))));
        assertTrue(Message.findMessagesBySpotId(spotId).isEmpty());

        chat.findViewById(R.id.attach).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = Backend.pictureFile(chat);
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Backend.waitFor(() -> messagesOnServer(spotId).length() == 1);
        JSONObject saved = messagesOnServer(spotId).getJSONObject(0);
        // The picture's key is stored apart from the message as an ImageKey row targeting the
        // message id. The test waits for that row before asking the cloud function for the key.
        Backend.waitFor(() -> Backend.first("ImageKey", new JSONObject().put("targetId", saved.getString("objectId"))) != null);
        Map<String, Object> params = new HashMap<>();
        params.put("uitacf", ParseUser.getCurrentUser().getObjectId());
        params.put("chatMessageId", saved.getString("objectId"));
        // The cloud function returns the key wrapped for the user, and the user's own key from
        // CryptoUtils unwraps it.
        String key = CryptoUtils.decryptPictureKey(CryptoUtils.getUserKey(), (String) ParseCloud.callFunction("getChatMessageImageKey", params));
        File encrypted = File.createTempFile("message", ".jpg.encrypted", chat.getCacheDir());
        Files.write(encrypted.toPath(), Backend.download(saved.getJSONArray("attachments").getJSONObject(0).getString("url")));
        // The uploaded attachment must differ byte for byte from the original photo, yet decrypt
        // with the unwrapped key into a non-empty file.
        assertFalse(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(encrypted.toPath())));
        assertTrue(CryptoUtils.decryptFile(encrypted, key).length() > 0);
        // decrypting for the screen leaves no file behind; a wrong user key gives no picture key
        File filesDir = Files.createTempDirectory("files").toFile();
        // getFilesDir is overridden to point at a fresh temporary directory, so any file that
        // decryptData writes there can be seen afterwards.
        android.content.ContextWrapper withOwnFiles = new android.content.ContextWrapper(chat) {
            @Override
            public File getFilesDir() {
                return filesDir;
            }
        };
        // try-with-resources closes the stream before the directory is checked for leftovers.
        try (java.io.InputStream plain = CryptoUtils.decryptData(withOwnFiles, Files.readAllBytes(encrypted.toPath()), key)) {
            assertTrue(plain.read() != -1);
        }
        assertEquals(0, filesDir.list().length);
        // Unwrapping with any other user key must give something other than the real picture key.
        assertFalse(key.equals(CryptoUtils.decryptPictureKey("not the user key",
                (String) ParseCloud.callFunction("getChatMessageImageKey", params))));

        // the sent picture, tapped in its row, opens that saved message in the viewer
        Backend.waitFor(() -> !Message.findMessagesBySpotId(spotId).get(0).isDirty());
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Called for its effect on row 0 before shownIn scans the attached children; its return
        // value is not used here.
        Backend.row(list, 0);
        shownIn(list, R.id.image).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is told which message to show through the "Extra.Photo.Id" extra, which holds
        // the ChatMessage object id.
        assertEquals(saved.getString("objectId"), viewer.getStringExtra("Extra.Photo.Id"));

        // a message whose send failed offline shows the resend button, which sends it again
        String localId = UUID.randomUUID().toString();
        // A message is saved straight into the local store, with the same random UUID as both of
        // its ids, standing in for one whose send failed.
        Message.saveMessage(new Message(localId, localId, spotId, Backend.communityId(community), UserPublic.getMyPublic(),
                "Sent again", null, new Date(), null, false, true));
        shadowOf(Looper.getMainLooper()).idle();
        Backend.row(list, 0);
        shownIn(list, R.id.resend).performClick();
        // Tapping resend must produce a second server row holding this message's text.
        Backend.waitFor(() -> messagesOnServer(spotId).length() == 2);
        assertEquals("Sent again", messagesOnServer(spotId).getJSONObject(1).getString("text"));
    }

    @Test
    public void messagesWithoutSenderShareTheirDayHeader() throws Exception {
        ownSpot();
        long now = System.currentTimeMillis();
        // Two sender-less notices one minute apart (offsets 0 and 60,000 ms) fall on the same day
        // unless the run crosses midnight.
        for (int minute = 0; minute < 2; minute++) {
            String id = UUID.randomUUID().toString();
            Message notice = new Message(id, id, spotId, Backend.communityId(community), null, "Spot moved", null,
                    new Date(now + minute * 60_000L), null, false, false);
            // setLBInSync(true) is set before saving.
            notice.setLBInSync(true);
            Message.saveMessage(notice);
        }
        // Two messages plus one shared day header give three rows; a header per message would give
        // four.
        assertEquals(3, rows(openChat().get()));
    }

    @Test
    public void openingTheChatMarksTheSpotReadAndReportsAndFavouritesReachTheServer() throws Exception {
        ownSpot();
        Backend.call("POST", "classes/ChatMessage", new JSONObject().put("text", "Look")
                .put("spot", Backend.pointer("Spot", spotId)).put("community", Backend.pointer("Community", Backend.communityId(community))),
                Backend.memberSession(community));
        // The other member's post must reach the local conversation status as one unread message,
        // and the spot's badge must reflect it.
        Backend.waitFor(() -> SpotUserConversationStatus.findBySpotId(spotId) != null
                && SpotUserConversationStatus.findBySpotId(spotId).getUnreadMessagesCount() == 1);
        assertEquals(1, Spot.findById(spotId).getBadgeCount());

        SpotChatActivity chat = openChat().get();
        // Simply opening the chat must bring the unread count back to zero.
        Backend.waitFor(() -> SpotUserConversationStatus.findBySpotId(spotId).getUnreadMessagesCount() == 0);

        shadowOf(chat).clickMenuItem(R.id.menu_report_abuse);
        // The report menu opens a MaterialDialog with an input field; its text is sent as the
        // AbuseReport text when the positive button is pressed.
        MaterialDialog report = (MaterialDialog) ShadowDialog.getLatestDialog();
        report.getInputEditText().setText("Not a real spot");
        report.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> Backend.first("AbuseReport", new JSONObject().put("spot", Backend.pointer("Spot", spotId))) != null);
        assertEquals("Not a real spot", Backend.first("AbuseReport", new JSONObject().put("spot", Backend.pointer("Spot", spotId))).getString("text"));

        // SpotUserFavorite rows are looked up by both spot and current user, so set and unset act
        // on one row whose isFavorite flag flips.
        JSONObject where = new JSONObject().put("spot", Backend.pointer("Spot", spotId)).put("user", Backend.pointer("_User", ParseUser.getCurrentUser().getObjectId()));
        shadowOf(chat).clickMenuItem(R.id.menu_set_favorite);
        Backend.waitFor(() -> Backend.first("SpotUserFavorite", where) != null && Backend.first("SpotUserFavorite", where).getBoolean("isFavorite"));
        shadowOf(chat).clickMenuItem(R.id.menu_unset_favorite);
        Backend.waitFor(() -> !Backend.first("SpotUserFavorite", where).getBoolean("isFavorite"));
    }

    @Test
    public void theOwnerClosesTheSpotFromItsInfoAndThePictureOpensFullScreen() throws Exception {
        ownSpot();
        SpotChatActivity chat = openChat().get();
        // Before the owner closes the spot, the chat shows its prompt; after the close the same
        // view must become GONE.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.prompt).getVisibility());

        chat.findViewById(R.id.spot_picture).performClick();
        Intent photo = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // The photo intent is only checked to start PhotoViewActivity without failing.
        Robolectric.buildActivity(PhotoViewActivity.class, photo).setup();

        chat.findViewById(R.id.spot_header_layout).performClick();
        Intent infoIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(SpotInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        SpotInfoActivity info = Robolectric.buildActivity(SpotInfoActivity.class, infoIntent).setup().visible().get();
        // The close button must be visible for the spot's owner.
        assertEquals(View.VISIBLE, info.findViewById(R.id.button_close_spot).getVisibility());
        info.findViewById(R.id.button_close_spot).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The closed flag is read with master access, directly from the server's Spot row.
        Backend.waitFor(() -> Backend.master("GET", "classes/Spot/" + spotId, null).getBoolean("closed"));
        // The open chat must react to the close by itself, without being reopened.
        Backend.waitFor(() -> chat.findViewById(R.id.prompt).getVisibility() == View.GONE);
    }
}
