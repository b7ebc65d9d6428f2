// Stand-in for glide-transformations 2.x (not served for Glide 3): keeps the bitmap only where the mask
// drawable is drawn (the bubble shape of a chat picture).
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class MaskTransformation extends BitmapTransformation {

    private final Context context;
    private final int maskId;

    public MaskTransformation(Context context, int maskId) {
        super(context);
        this.context = context.getApplicationContext();
        this.maskId = maskId;
    }

    /**
     * The BitmapPool argument is ignored and a new bitmap is always allocated, whereas the
     * library's version first takes a width-by-height bitmap from the pool when one is available.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Drawable mask = ContextCompat.getDrawable(context, maskId);
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        return "MaskTransformation(maskId=" + maskId + ")";
    }
}
