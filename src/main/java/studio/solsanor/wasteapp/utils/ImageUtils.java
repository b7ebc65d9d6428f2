/*
 * Prepares bitmaps for the app. It decodes photos from a file or a content URI with a downsampling
 * factor, then turns them upright using their EXIF orientation tag; it can also stamp a caption,
 * write a bitmap to disk, and render inflated marker layouts into bitmaps for map markers and
 * clusters. Decoding follows a fixed order: a bounds pass, the sample-size calculation, the full
 * decode, then rotation. Stamping and rotation recycle their input bitmap, so callers must keep
 * only the returned one. Glide loads profile pictures center-cropped into a circle, with a faded
 * placeholder.
 */
package studio.solsanor.wasteapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.clustering.Cluster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.cluster.SpotMarker;
import studio.solsanor.wasteapp.model.Building;
import studio.solsanor.wasteapp.model.SpotType;

import timber.log.Timber;

public final class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Target edge length in pixels that both sample-size calculations measure the image against.
     */
    private static final int MAX_SIZE = 1024;

    private ImageUtils() {
    }

    /**
     * Copies src into a new bitmap of the same size and config, then draws a semi-transparent
     * white caption ending in the current year at the top-left corner.
     */
    public static Bitmap mark(Context context, Bitmap src) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // src is recycled right after the copy is drawn, so the caller must not draw or read it
        // again.
        src.recycle();

        Paint paint = new Paint();
        // Converts 8sp to pixels for the current screen density, so the caption keeps the same
        // physical size across devices.
        int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, context.getResources().getDisplayMetrics());
        paint.setColor(Color.WHITE);
        // 179 out of 255 is roughly 70% opacity.
        paint.setAlpha(179);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        Rect textRect = new Rect();
        String date = "Copyright Example Corp " + Calendar.getInstance().get(Calendar.YEAR);
        paint.getTextBounds(date, 0, date.length(), textRect);

        // drawText positions text by its baseline, and textRect.top is negative (the height above
        // the baseline), so -top as y puts the tops of the glyphs on row 0 instead of cutting them
        // off above the bitmap.
        canvas.drawText(date, 0, -textRect.top, paint);

        return result;
    }

    /**
     * Builds a timestamped JPEG path in an app-named folder under the public Pictures directory,
     * creating the folder on demand; returns null when the folder cannot be created, and never
     * creates the file itself.
     */
    private static File getOutputMediaFile(Context context) {
        // To be safe, you should check that the SDCard is mounted using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Timber.d("failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageName = "IMG_" + timeStamp + ".jpg";

        return new File(mediaStorageDir.getPath() + File.separator + imageName);
    }

    /**
     * Decodes the file at a reduced size, then reads the orientation from is, which must carry the
     * same image; the stream is closed inside rotateImageIfRequired. If reading EXIF throws, the
     * decoded but unrotated bitmap is returned.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, InputStream is, File file) {
        Bitmap img = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
            options.inJustDecodeBounds = false;
            img = BitmapFactory.decodeFile(file.getPath(), options);

            img = rotateImageIfRequired(img, is);
        } catch (IOException e) {
            Timber.e(e, "handleSamplingAndRotationBitmap: ");
            Timber.d("handleSamplingAn...");
        }
        return img;
    }

    /**
     * Example with a 4000x3000 image and 1024x1024 requested: the ratios are round(2.93)=3 and
     * round(3.91)=4, and the minimum is 3; the budget is 2,097,152, and 12,000,000/9 is about
     * 1,333,333, which fits, so the result is 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize = 1;
        final float height = options.outHeight;
        final float width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final float totalPixels = width * height;

            // Pixel budget: twice the requested area
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;


            final int heightRatio = Math.round(height / (float) reqHeight);
            final int widthRatio = Math.round(width / (float) reqWidth);
            // The smaller ratio is taken, so the longer side may still exceed the target; the loop
            // below caps the total pixel count instead.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;


            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so this can help
            // bring down the inSampleSize.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }


    /**
     * Parses EXIF from the stream and closes it even if parsing fails. Orientations of 90, 180 and
     * 270 return a rotated copy; any other value returns img unchanged, including mirrored
     * orientations and a missing tag (which defaults to normal).
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, InputStream is) throws IOException {

        ExifInterface ei;
        try {
            ei = new ExifInterface(is);
        } finally {
            is.close();
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);

            default:
                return img;
        }
    }

    /**
     * Builds a rotated copy with bilinear filtering and recycles the source, so only the returned
     * bitmap stays usable; for 90 and 270 the width and height swap.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Handle rotation problem
     *
     * @param context  activity context
     * @param photoUri image uri
     * @return rotated bitmap
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri photoUri) {

        // The URI is opened three separate times, for bounds, for EXIF and for the real decode,
        // because each read consumes its stream; any IOException makes the method return null.
        try {
            /*
             * First decode with inJustDecodeBounds=true to check dimensions
             */
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream imageStream;
            imageStream = context.getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(imageStream, null, options);
            if (imageStream != null) {
                imageStream.close();
            }

            // Used to find the rotation to display the image correctly
            imageStream = context.getContentResolver().openInputStream(photoUri);
            ExifInterface exifInterface;
            try {
                // EXIF is read before the pixels are decoded, and only this parsed object is kept,
                // since its stream is closed right after.
                exifInterface = new ExifInterface(imageStream);
            } finally {
                imageStream.close();
            }

            /*
             * Calculate inSampleSize
             */
            // Raw height and width of image
            options.inSampleSize = calculateInSampleSize(options);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // A fresh stream is needed for the real decode, which now uses the chosen
            // inSampleSize.
            imageStream = context.getContentResolver().openInputStream(photoUri);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            if (imageStream != null) {
                imageStream.close();
            }
            // Uses the overload that takes an already-parsed ExifInterface, because the stream
            // that carried the tags is already closed.
            return rotateImageIfRequired(bitmap, exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * We used the sample size to get the minimum between the max size chosen and the image bounds.
     * In the end we are sure that the image size will be less than the default MAX_SIZE constraint in both direction.
     *
     * @param options image options {height, width}
     * @return dimension
     */

    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image

        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Calculate ratios of height and width to requested height and width

        if (height > MAX_SIZE || width > MAX_SIZE) {
            // A budget of 4,194,304 pixels, twice the budget the other overload gets from
            // 1024x1024.
            int maxSize = 4 * 1024 * 1024; //max allowed pixels
            final float totalPixels = width * height;
            final int heightRatio = Math.round(height / ((float) MAX_SIZE));
            final int widthRatio = Math.round(width / ((float) MAX_SIZE));
            // Example: 4000x3000 gives ratios 3 and 4, so 3; 12,000,000/9 is about 1,333,333,
            // within the budget, so 3 is returned.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so this can help
            // bring down the inSampleSize.

            final float totalReqPixelsCap = maxSize;
            // If a ratio rounded to 0, the float division gives Infinity, so the loop always lifts
            // the factor to at least 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) { //the actual size of the image is too big
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Uses the same orientation mapping as the stream-based overload; mirrored or unknown
     * orientations return the bitmap unchanged.
     */
    private static Bitmap rotateImageIfRequired(Bitmap bitmap, ExifInterface exifInterface) {
        int orientation = exifInterface.getAttributeInt
                (ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(bitmap, 270);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(bitmap, 90);
            default:
                return bitmap;
        }

    }

    /**
     * Compresses the bitmap into outputDir/targetFileName. The File is returned whether or not
     * opening or writing succeeded, because failures are only logged.
     */
    public static File writeBitmapToFile(String outputDir, String targetFileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File outputFile = new File(outputDir, targetFileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            // Closing in finally releases the stream on both the success path and the failure
            // path.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                Timber.e(e2, "writeBitmapToFile: ");
            }
        }
        return outputFile;
    }

    /**
     * Renders the spot marker layout into a map descriptor. The colour layer is tinted with the
     * SpotType colour looked up by type id. The badge is hidden for 0, shows the limit string
     * above 99 and shows the number otherwise; for example, 5 shows "5" and 150 shows the limit
     * text.
     */
    public static BitmapDescriptor getTreeMarkerDescriptor(Activity activity, String type, int badge) {
        // Get bitmap from view
        final View customMarkerView = activity.getLayoutInflater().inflate(R.layout.layout_map_marker_spot, null);
        ImageView markerImageColor = customMarkerView.findViewById(R.id.marker_image_color);
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        markerImageColor.setColorFilter(Color.parseColor(SpotType.findById(type).getColor()));
        if (badge == 0) {
            customMarkerView.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
        } else if (badge > 99) {
            ((TextView) customMarkerView.findViewById(R.id.badge)).setText(R.string.map_marker_badge_limit);
            customMarkerView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
        } else {
            ((TextView) customMarkerView.findViewById(R.id.badge)).setText(String.valueOf(badge));
            customMarkerView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
        }

        return BitmapDescriptorFactory.fromBitmap(ImageUtils.getBitmapFromView(customMarkerView));
    }

    /**
     * Counts the cluster's items and sums their badge counts. The label shows the item count up to
     * 10 and the limit string above that; the badge follows the single-marker rules applied to the
     * total. For example, 12 items with 10 badges each show the cluster limit and "99+"-style
     * badge limit text, since 120 exceeds 99.
     */
    public static BitmapDescriptor getClusterDescriptor(Activity activity, Cluster<SpotMarker> cluster) {
        int totalBadgeCount = 0;
        int clusterSize = 0;
        for (SpotMarker spotMarker : cluster.getItems()) {
            totalBadgeCount += spotMarker.getBadgeCount();
            clusterSize++;
        }

        final View clusterMarkerView = activity.getLayoutInflater().inflate(R.layout.layout_map_marker_cluster, null);
        TextView clusterName = clusterMarkerView.findViewById(R.id.marker_count);
        if (clusterSize > 10) {
            clusterName.setText(R.string.map_marker_cluster_limit);
        } else {
            clusterName.setText(String.valueOf((clusterSize)));
        }

        if (totalBadgeCount == 0) {
            clusterMarkerView.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
        } else if (totalBadgeCount > 99) {
            ((TextView) clusterMarkerView.findViewById(R.id.badge)).setText(R.string.map_marker_badge_limit);
            clusterMarkerView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
        } else {
            ((TextView) clusterMarkerView.findViewById(R.id.badge)).setText(String.valueOf(totalBadgeCount));
            clusterMarkerView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
        }

        return BitmapDescriptorFactory.fromBitmap(getBitmapFromView(clusterMarkerView));
    }

    /**
     * Prepares the same view as getTreeMarkerDescriptor but returns the bitmap itself instead of
     * wrapping it in a BitmapDescriptor.
     */
    public static Bitmap getTreeMarkerBitmap(Activity activity, String type, int badge) {
        // Get bitmap from view
        final View customMarkerView = activity.getLayoutInflater().inflate(R.layout.layout_map_marker_spot, null);
        ImageView markerImageColor = customMarkerView.findViewById(R.id.marker_image_color);
        markerImageColor.setColorFilter(Color.parseColor(SpotType.findById(type).getColor()));
        if (badge == 0) {
            customMarkerView.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
        } else if (badge > 99) {
            ((TextView) customMarkerView.findViewById(R.id.badge)).setText(R.string.map_marker_badge_limit);
            customMarkerView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
        } else {
            ((TextView) customMarkerView.findViewById(R.id.badge)).setText(String.valueOf(badge));
            customMarkerView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
        }
        return ImageUtils.getBitmapFromView(customMarkerView);
    }

    /**
     * The view is detached and was never laid out by a window, so it is measured with no
     * constraints (its content size), laid out at the origin with that size, and drawn into an
     * ARGB_8888 bitmap of exactly that size. Measuring must come first, because createBitmap
     * throws on a zero width or height.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    public static void glideProfilePicture(ImageView img, String url) {
        // Glide refuses to start a load for a destroyed Activity, so the call returns early;
        // contexts that are not an Activity are not checked.
        if (img.getContext() instanceof Activity) {
            if (((Activity) img.getContext()).isDestroyed()) {
                return;
            }
        }
        Drawable placeHolderDrawable = getAvatarPlaceHolder(img.getContext());
        Glide.with(img.getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .transform(new CropCircleTransformation(img.getContext()))
                .placeholder(placeHolderDrawable)
                .crossFade()
                .into(img);
    }

    public static Drawable getAvatarPlaceHolder(Context context) {
        Drawable placeHolderDrawable = ContextCompat.getDrawable(context, R.drawable.user_avatar_place_holder);
        // 180 out of 255 is roughly 70% opacity.
        placeHolderDrawable.setAlpha(180);
        return placeHolderDrawable;
    }

    public static BitmapDescriptor getBuildingMarker(Activity activity, Building building) {
        final View customMarkerView = activity.getLayoutInflater().inflate(R.layout.layout_map_marker_building, null);

        TextView buildingNumberView = customMarkerView.findViewById(R.id.textview_building_number);
        buildingNumberView.setText(building.getBuildingNumber());

        return BitmapDescriptorFactory.fromBitmap(ImageUtils.getBitmapFromView(customMarkerView));
    }
}
