/*
 * Downloads one attachment image off the main thread, then shows the push notification with it.
 * doInBackground blocks on a Glide request decoded by a GenericPictureDecoder built from the cloud
 * function name and parameters. onPostExecute runs on the main thread and passes the bitmap, or
 * null on failure, to PushBroadcastReceiver.showMessageNotification with the text, ids and intent
 * given to the constructor.
 */
package studio.solsanor.wasteapp.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.target.Target;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.glide.module.GenericPictureDecoder;

public class PictureStyleNotificationBuilder extends AsyncTask<String, Void, Bitmap> {
    private Context mContext;
    private Intent mNextIntent;
    private String mTitle;
    private String mMessage;
    private String mObjectId;
    private String mChannelId;
    private String mGroup;
    private String mCloudFuncName;
    /**
     * Parameters passed to the decoder along with the cloud function name; the caller fills them
     * with the spot or news id.
     */
    private final Map<String, Object> mParams;
    private String mImageUrl;

    public PictureStyleNotificationBuilder(Context context, String title, String message, String objectId, String url, String channelId, String group, String cloudFuncName, Map<String, Object> params, Intent intent) {
        mContext = context;
        mTitle = title;
        mMessage = message;
        mObjectId = objectId;
        mImageUrl = url;
        mChannelId = channelId;
        mGroup = group;
        mCloudFuncName = cloudFuncName;
        mParams = params;
        mNextIntent = intent;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap bitmap = null;
        try {
            GenericPictureDecoder genericPictureDecoder = new GenericPictureDecoder(mContext, mCloudFuncName, mParams);

            // get() waits for the load to finish, which is why this runs in doInBackground.
            // SIZE_ORIGINAL keeps the source dimensions before centerCrop, and SOURCE disk caching
            // keeps the downloaded data, which the cache decoder reads back through the same
            // decoder.
            bitmap = Glide.with(mContext)
                    .load(mImageUrl)
                    .asBitmap()
                    .centerCrop()
                    .imageDecoder(genericPictureDecoder)
                    .cacheDecoder(new FileToStreamDecoder<>(genericPictureDecoder))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.placeholder_image_other)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            // A failed or interrupted load leaves the bitmap null, so the notification falls back
            // to the big-text style.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        PushBroadcastReceiver.showMessageNotification(mContext, mTitle, mMessage, mObjectId, bitmap, mChannelId, mGroup, mNextIntent);
    }
}
