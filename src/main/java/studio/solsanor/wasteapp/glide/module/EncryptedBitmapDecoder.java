/*
 * Glide decoder for encrypted images. decode first obtains a per-picture key, then reads the whole
 * source stream into memory, decrypts it with CryptoUtils and hands the plain bytes to Glide's
 * StreamBitmapDecoder. Subclasses choose how the key is found, either by overriding getPictureKey
 * or by naming the Parse Cloud function that getPictureKey calls.
 */
package studio.solsanor.wasteapp.glide.module;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import studio.solsanor.wasteapp.utils.CryptoUtils;

import timber.log.Timber;

public abstract class EncryptedBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

    private static final String TAG = "EncryptedBitmapDecoder";
    private final Context mContext;
    private final Map<String, Object> mParams;
    private final StreamBitmapDecoder mStreamBitmapDecoder;

    EncryptedBitmapDecoder(Context context, Map<String, Object> params) {
        mContext = context;
        mParams = params;

        mStreamBitmapDecoder = new StreamBitmapDecoder(mContext);
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height) throws IOException {
        // Get the image key; without it the picture cannot be decrypted
        String imageKey = getPictureKey();
        // The key is fetched before any bytes are read, so a missing key fails the load without
        // consuming the stream.
        if (imageKey == null) {
            throw new IOException("The picture key could not be fetched");
        }

        // read data
        BufferedInputStream bis = new BufferedInputStream(source);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int nRead;
        // read returns -1 only at end of stream, so the loop copies 4096-byte chunks until then.
        // The full encrypted payload sits in memory before decryption starts.
        while ((nRead = bis.read(data)) > -1) {
            buf.write(data, 0, nRead);
        }
        // Decrypt the data using the image key
        InputStream decryptedStream = CryptoUtils.decryptData(mContext, buf.toByteArray(), imageKey);
        buf.close();
        // Decode the bitmap
        Resource<Bitmap> resource = mStreamBitmapDecoder.decode(decryptedStream, width, height);
        decryptedStream.close();
        // return
        return resource;
    }

    /**
     * Blocking network call. Returns null when params are null or the cloud call fails, and decode
     * then fails with an IOException.
     */
    String getPictureKey() {
        String imageKey = null;
        // Get the image key
        if (mParams != null) {
            try {
                // Runs synchronously. The server returns the key still encoded, and it is
                // decrypted with the user's key on the next line.
                String encodeKey = (String) ParseCloud.callFunction(getCloudFuncName(), mParams);
                imageKey = CryptoUtils.decryptPictureKey(CryptoUtils.getUserKey(), encodeKey);
            } catch (ParseException e) {
                Timber.w(e, "done: ");
            }
        }
        return imageKey;
    }

    protected abstract String getCloudFuncName();

    @Override
    public String getId() {
        // Every subclass inherits this same id.
        return TAG;
    }
}
