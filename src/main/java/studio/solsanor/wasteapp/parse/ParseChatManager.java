/*
 * Wraps Parse calls for a spot's chat: marking a spot read, reporting abuse, closing a spot and
 * sending a message. Cloud function calls start from ParseCloudManager.getDefaultParams, so they
 * need a logged-in user. All work runs in the background, and results come back through Parse
 * callbacks that are passed on to an optional SimpleParseCompletion.
 */
package studio.solsanor.wasteapp.parse;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import studio.solsanor.wasteapp.model.Message;
import studio.solsanor.wasteapp.utils.CryptoUtils;

import timber.log.Timber;

public final class ParseChatManager {

    private static final String TAG = "ParseChatManager";

    private ParseChatManager() {

    }

    /**
     * The callback ignores both result and error, so the caller never learns whether the spot was
     * marked read.
     */
    public static void setRead(String spotId) {
        Map<String, Object> params = ParseCloudManager.getDefaultParams();
        params.put("spotId", spotId);

        ParseCloud.callFunctionInBackground("setSpotRead", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
            }
        });
    }

    public static void reportAbuse(String spotId, String comment, final SimpleParseCompletion completion) {
        Map<String, Object> params = ParseCloudManager.getDefaultParams();
        params.put("spotId", spotId);
        params.put("text", comment);

        ParseCloud.callFunctionInBackground("reportAbuse", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // completion may be null; succeeded is true only when Parse reported no exception.
                if (completion != null)
                    completion.done(e == null, e);
            }
        });
    }

    public static void closeSpot(String spotId, final SimpleParseCompletion completion) {
        // createWithoutData makes a pointer by id without fetching it, so the save sends only the
        // "closed" field for the existing Spot.
        ParseObject spot = ParseObject.createWithoutData("Spot", spotId);

        spot.put("closed", true);
        spot.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (completion != null)
                    completion.done(e == null, e);
            }
        });
    }

    /**
     * Sends a chat message in up to two steps: it saves the ChatMessage, then, only when there is
     * an image, stores the encrypted image key against the saved object's id. The local message is
     * put in sending state before the save. Any failure sets that state back to false, and success
     * of the last step calls Message.putMessageNotDirty.
     */
    public static void sendMessage(final String spotId,
                                   String communityId,
                                   final Message message,
                                   final String imageKey) {
        final ParseObject parseObject = new ParseObject("ChatMessage");
        ParseObject spot = ParseObject.createWithoutData("Spot", spotId);

        parseObject.put("spot", spot);
        if (message.getText() != null)
            parseObject.put("text", message.getText());
        // The local id is sent as syncId, which links the server row to the local message.
        parseObject.put("syncId", message.getLocalId());
        if (message.getImageURL() != null) {
            File sourceFile = new File(message.getImageURL());
            ParseFile file = new ParseFile(sourceFile);
            // The image file is stored as a one-element attachments list.
            parseObject.put("attachments", Collections.singletonList(file));
        }
        parseObject.put("community", ParseObject.createWithoutData("Community", communityId));
        Message.putMessageInSendingState(message.getLocalId(), true);
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Timber.e(e, "done: ");
                    Message.putMessageInSendingState(message.getLocalId(), false);
                } else if (message.getImageURL() == null) {
                    Message.putMessageNotDirty(message.getLocalId());
                } else {
                    Map<String, Object> params = ParseCloudManager.getDefaultParams();
                    // This call has to wait for the save to finish, because getObjectId is only
                    // filled in once the object exists on the server.
                    params.put("key", CryptoUtils.encryptPictureKey(CryptoUtils.getUserKey(), imageKey));
                    params.put("chatMessageId", parseObject.getObjectId());

                    ParseCloud.callFunctionInBackground("saveChatMessageImageKey", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, ParseException e) {
                            if (e != null) {
                                Message.putMessageInSendingState(message.getLocalId(), false);
                            } else {
                                Message.putMessageNotDirty(message.getLocalId());
                            }
                        }
                    });
                }
            }
        });
    }
}
