/*
 * Opens a full-screen viewer for one picture and picks how Glide decodes it from the type extra.
 * The static starters pack the url, id, type and an optional key into the intent. onCreate reads
 * them back and builds a decoder for news, chat message or (by default) spot pictures. It hands
 * that decoder to Glide both for fresh downloads and for files read back from its disk cache. A
 * non-null key means no cloud parameters are built for news and spot pictures, while message
 * pictures always get parameters and take the stored message instead of the key.
 */
package studio.solsanor.wasteapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;

import java.util.Map;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.glide.module.MessagePictureDecoder;
import studio.solsanor.wasteapp.glide.module.NewsPictureDecoder;
import studio.solsanor.wasteapp.glide.module.SpotPictureDecoder;
import studio.solsanor.wasteapp.model.Message;
import studio.solsanor.wasteapp.parse.ParseCloudManager;

/**
 * Shows a spot, news or message picture full screen, decrypted with the picture key of its type (from
 * the server, or the key given for a local encrypted file).
 */
public class PhotoViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "Extra.Photo.Url";
    private static final String EXTRA_ID = "Extra.Photo.Id";
    private static final String EXTRA_TYPE = "Extra.Photo.Type";
    private static final String EXTRA_CRYPTO_KEY = "Extra.Photo.Crypto.Key";

    /**
     * Passes a null key, so onCreate builds the cloud parameters for the picture.
     */
    public static void startActivity(Context context, String url, String id, String type) {
        startActivity(context, url, id, type, null);
    }

    public static void startActivity(Context context, String url, String id, String type, String cryptoKey) {
        context.startActivity(new Intent(context, PhotoViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_CRYPTO_KEY, cryptoKey));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        initToolbar("", true);
        String id = getIntent().getStringExtra(EXTRA_ID);
        String cryptoKey = getIntent().getStringExtra(EXTRA_CRYPTO_KEY);
        // Parameters exist only when no key was given, so the news and spot decoders then receive
        // null params together with the key.
        Map<String, Object> params = cryptoKey == null ? ParseCloudManager.getDefaultParams() : null;
        ResourceDecoder<java.io.InputStream, Bitmap> decoder;
        // String.valueOf turns a missing type into the text "null", which matches no case and
        // falls to the spot decoder.
        switch (String.valueOf(getIntent().getStringExtra(EXTRA_TYPE))) {
            case "type_news":
                if (params != null) {
                    params.put("newsId", id);
                }
                decoder = new NewsPictureDecoder(this, params, cryptoKey);
                break;
            case "type_message":
                params = ParseCloudManager.getDefaultParams();
                params.put("chatMessageId", id);
                decoder = new MessagePictureDecoder(this, params, Message.findMessageById(id));
                break;
            default:
                if (params != null) {
                    params.put("spotId", id);
                }
                decoder = new SpotPictureDecoder(this, params, cryptoKey);
        }
        // SOURCE caches the downloaded bytes as fetched, so each load from the disk cache passes
        // through the same decoder again via FileToStreamDecoder.
        Glide.with(this)
                .load(getIntent().getStringExtra(EXTRA_URL))
                .asBitmap()
                .fitCenter()
                .imageDecoder(decoder)
                .cacheDecoder(new FileToStreamDecoder<>(decoder))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into((ImageView) findViewById(R.id.photo));
    }
}
