/*
 * Decodes an encrypted chat-message picture. A message flagged dirty supplies its own temporary
 * key with no network call; otherwise the key comes from the getChatMessageImageKey cloud
 * function.
 */
package studio.solsanor.wasteapp.glide.module;

import android.content.Context;

import java.util.Map;

import io.realm.Realm;
import studio.solsanor.wasteapp.model.Message;
import studio.solsanor.wasteapp.realm.RealmManager;

public final class MessagePictureDecoder extends EncryptedBitmapDecoder {

    private final Message mMessage;

    public MessagePictureDecoder(Context context, Map<String, Object> params, Message message) {
        super(context, params);

        // Make an unmanaged copy of the message
        Realm realm = RealmManager.getInstance().getRealm();
        // The detached copy is a snapshot taken here, so later changes to the stored message are
        // not seen by this decoder.
        mMessage = realm.copyFromRealm(message);
    }

    @Override
    String getPictureKey() {
        String imageKey;
        if (mMessage.isDirty()) {
            imageKey = mMessage.getTempPictureKey();
        } else {
            imageKey = super.getPictureKey();
        }
        return imageKey;
    }

    @Override
    protected String getCloudFuncName() {
        return "getChatMessageImageKey";
    }
}
