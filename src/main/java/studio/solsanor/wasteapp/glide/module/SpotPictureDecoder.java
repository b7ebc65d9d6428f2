/*
 * Decodes an encrypted spot picture. It uses a key passed to the constructor when there is one,
 * and otherwise asks the getSpotImageKey cloud function.
 */
package studio.solsanor.wasteapp.glide.module;

import android.content.Context;

import java.util.Map;

public final class SpotPictureDecoder extends EncryptedBitmapDecoder {

    private String spotPictureKey;

    public SpotPictureDecoder(Context context, Map<String, Object> params) {
        super(context, params);
    }

    public SpotPictureDecoder(Context context, Map<String, Object> params, String key) {
        super(context, params);
        spotPictureKey = key;
    }

    @Override
    String getPictureKey() {
        String imageKey;
        // A null key, including the one left by the two-argument constructor, falls back to the
        // network lookup.
        if ( spotPictureKey != null) {
            imageKey = spotPictureKey;
        } else {
            imageKey = super.getPictureKey();
        }
        return imageKey;
    }

    @Override
    protected String getCloudFuncName() {
        return "getSpotImageKey";
    }
}
