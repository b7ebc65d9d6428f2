/*
 * Encrypted-image decoder whose Parse Cloud function name comes from the caller instead of being
 * fixed, so one class can serve any picture type.
 */
package studio.solsanor.wasteapp.glide.module;

import android.content.Context;

import java.util.Map;

public final class GenericPictureDecoder extends EncryptedBitmapDecoder {
    private String mCloudFuncName = null;

    public GenericPictureDecoder(Context context, String cloudFuncName, Map<String, Object> params) {
        super(context, params);
        mCloudFuncName = cloudFuncName;
    }

    @Override
    protected String getCloudFuncName() {
        return mCloudFuncName;
    }
}
