package studio.solsanor.wasteapp.glide.module;

import android.content.Context;

import java.util.Map;

public final class NewsPictureDecoder extends EncryptedBitmapDecoder {

    /**
     * A key given to the constructor skips the cloud call. When it is null, the key is fetched
     * through getNewsImageKey.
     */
    private String newsPictureKey;

    public NewsPictureDecoder(Context context, Map<String, Object> params) {
        super(context, params);
    }

    public NewsPictureDecoder(Context context, Map<String, Object> params, String key) {
        super(context, params);
        newsPictureKey = key;
    }

    @Override
    String getPictureKey() {
        String imageKey;
        if ( newsPictureKey != null) {
            imageKey = newsPictureKey;
        } else {
            imageKey = super.getPictureKey();
        }
        return imageKey;
    }

    @Override
    protected String getCloudFuncName() {
        return "getNewsImageKey";
    }
}
