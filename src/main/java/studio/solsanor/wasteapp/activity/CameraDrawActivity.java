/*
 * An activity that requests a picture in onCreate and handles it in onActivityResult. That handler
 * creates a new picture key, asks CameraUtils for the stored file, and decrypts it with that key
 * into a plain copy. With no spot type, the plain copy's path is returned as the result. With a
 * spot type, the copy is decoded into mPicture and deleted, and the picture is shown under
 * DrawView. done() then replays the strokes on a copy of the bitmap, writes it as a JPEG, encrypts
 * it with the same key, and passes both paths and the key on. The fields set in onActivityResult
 * are the only link between these two steps.
 */
package studio.solsanor.wasteapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.UUID;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.utils.CameraUtils;
import studio.solsanor.wasteapp.utils.CryptoUtils;
import studio.solsanor.wasteapp.utils.ImageUtils;

/**
 * Takes a picture with the camera or from the gallery. For a spot, the user then marks the waste by
 * drawing on it; the source and the drawn pictures are written encrypted with a new picture key and the
 * create form opens. For a profile, the picture's local path is returned at once.
 */
public class CameraDrawActivity extends BaseActivity {

    /**
     * The result extra that holds the decrypted picture path in profile mode.
     */
    public static final String RESULT_EXTRA_PICTURE = "Result.Extra.Picture";
    /**
     * Whether this extra is present decides between spot mode and profile mode.
     */
    private static final String EXTRA_SPOT_TYPE_ID = "Extra.Spot.Type.Id";
    /**
     * The code passed to CameraUtils for the picture request and permission handling, and checked
     * in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 42;

    private String mSpotTypeId;
    private String mPictureKey;
    private String mSourcePath;
    private Bitmap mPicture;
    private DrawView mDrawView;

    /**
     * Started without a result because spot mode ends by opening the create form.
     */
    public static void startActivityForSpot(Activity activity, String spotTypeId) {
        activity.startActivity(new Intent(activity, CameraDrawActivity.class).putExtra(EXTRA_SPOT_TYPE_ID, spotTypeId));
    }

    /**
     * Profile mode reports back through setResult with RESULT_EXTRA_PICTURE.
     */
    public static void startActivityForResultForProfile(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraDrawActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_draw);
        mSpotTypeId = getIntent().getStringExtra(EXTRA_SPOT_TYPE_ID);
        mDrawView = findViewById(R.id.draw_view);
        findViewById(R.id.done_button).setOnClickListener(v -> done());
        // Runs only on first creation, so a recreated activity does not ask for a picture again.
        if (savedInstanceState == null) {
            CameraUtils.updatePicture(this, REQUEST_PICTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Gives the grant results to CameraUtils along with REQUEST_PICTURE.
        CameraUtils.permissionResult(this, REQUEST_PICTURE, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        // A cancelled or failed pick closes the activity without a result, so the caller sees the
        // default RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // A new key for each picture; done() reuses it for the drawn picture, so both files open
        // with one key.
        mPictureKey = CryptoUtils.generatePictureKey();
        mSourcePath = CameraUtils.retrieveBitmapFromActivityResult(this, data, mPictureKey);
        // A null path means no picture was stored; the error shows and the activity stays open.
        if (mSourcePath == null) {
            showDrawError();
            return;
        }
        File plain = CryptoUtils.decryptFile(new File(mSourcePath), mPictureKey);
        if (mSpotTypeId == null) {
            // In profile mode, the decrypted copy is kept on disk because its path is the result.
            setResult(RESULT_OK, new Intent().putExtra(RESULT_EXTRA_PICTURE, plain.getPath()));
            finish();
            return;
        }
        // Decoding into memory lets the plain copy be deleted right away, leaving only the
        // encrypted source on disk.
        mPicture = BitmapFactory.decodeFile(plain.getPath());
        plain.delete();
        // decodeFile gives null when the file is not a readable image.
        if (mPicture == null) {
            showDrawError();
            return;
        }
        ((ImageView) findViewById(R.id.picture)).setImageBitmap(mPicture);
    }

    /** Draws the strokes on the picture at its own size, writes it encrypted, then opens the form. */
    private void done() {
        // Reached when done is pressed before a picture loaded or after decoding failed.
        if (mPicture == null) {
            showDrawError();
            return;
        }
        // A Canvas needs a mutable bitmap, so the strokes go onto an ARGB_8888 copy; copy returns
        // null when it fails.
        Bitmap drawn = mPicture.copy(Bitmap.Config.ARGB_8888, true);
        if (drawn == null) {
            showDrawError();
            return;
        }
        mDrawView.drawOn(new Canvas(drawn));
        // The UUID name keeps separate runs from overwriting each other; the file is written at
        // quality 100 into the app's files directory and then encrypted.
        File file = ImageUtils.writeBitmapToFile(getFilesDir().getPath(), UUID.randomUUID() + "-drawn.jpg", drawn,
                Bitmap.CompressFormat.JPEG, 100);
        String drawPath = CryptoUtils.encryptFile(file, mPictureKey).getPath();
        // The form receives the encrypted source path, the encrypted drawn path and the key that
        // opens both.
        CreateSpotActivityKt.startCreateSpotActivity(this, mSpotTypeId, mSourcePath, drawPath, mPictureKey);
        // Finishing means going back from the form does not return here.
        finish();
    }

    /** Finger strokes over the picture. */
    public static class DrawView extends View {

        /**
         * One Path collects every stroke; each touch-down starts a new subpath in it.
         */
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public DrawView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // An 8dp stroke; at density 3 it is 24px wide.
            mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                // ACTION_UP adds the last point of the stroke.
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Other actions, such as cancel or pointer events, are not consumed and cause
                    // no redraw.
                    return false;
            }
            invalidate();
            // Returning true on ACTION_DOWN makes the view receive the rest of the gesture.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        /** Draws the strokes on a canvas the size of the picture, scaled from this view's size. */
        void drawOn(Canvas canvas) {
            Matrix matrix = new Matrix();
            // Before layout the view's size is 0, so the identity matrix is kept to avoid dividing
            // by zero.
            if (getWidth() > 0 && getHeight() > 0) {
                // Example: a 540x960 view over a 1080x1920 picture scales by 2 on both axes, so a
                // touch at (100, 200) lands at (200, 400).
                matrix.setScale((float) canvas.getWidth() / getWidth(), (float) canvas.getHeight() / getHeight());
            }
            Path scaled = new Path();
            mPath.transform(matrix, scaled);
            canvas.drawPath(scaled, mPaint);
        }
    }
}
