/*
 * Lets an activity take a picture from the camera or the gallery, then stores it as an encrypted
 * file in app storage. updatePicture requests camera and storage permission if either is missing.
 * The activity must pass the permission answer to permissionResult, which opens either a chooser
 * that lists gallery and camera apps or the gallery alone. A static field keeps the camera's
 * target URI between launching the chooser and retrieveBitmapFromActivityResult. That method reads
 * the image, samples and rotates it, passes it through ImageUtils.mark, writes it, encrypts it and
 * returns the encrypted file's path.
 */
package studio.solsanor.wasteapp.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import studio.solsanor.wasteapp.R;

import timber.log.Timber;

public class CameraUtils {

	/**
	 * permissionResult matches this code to recognise the permission request made by
	 * updatePicture.
	 */
	private static final int MY_PERMISSION_REQUEST_WRITE_AND_CAMERA = 123;
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Shared between launching the chooser and reading the result, so only one camera capture can
	 * be pending; each new chooser overwrites it.
	 */
	private static Uri mPictureUri;
	/**
	 * Counter used in output file names; it lives only in memory and starts at zero in each
	 * process.
	 */
	private static int PICTURE_NUMBER;

	public static void updatePicture(AppCompatActivity activity, int requestCode) {
		int cameraPermissionCheck;
		int storagePermissionCheck;
		cameraPermissionCheck = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		storagePermissionCheck = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// If either permission is missing, both are requested; the activity gets the answer with
		// this request code and must forward it to permissionResult.
		if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED ||
				storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSION_REQUEST_WRITE_AND_CAMERA);
		} else {
			getBothPicture(activity, requestCode);
		}
	}

	private static void getBothPicture(AppCompatActivity activity, int activityRequestCode) {
		final List<Intent> cameraIntents = new ArrayList<>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = activity.getPackageManager();
		// Each app that can handle image capture gets its own explicit intent below, so the
		// chooser lists them next to gallery apps.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

		// Created before the loop so that every camera intent writes to the same file.
		mPictureUri = getOutputMediaFileUri(activity, MEDIA_TYPE_IMAGE); //we have only one uri for picture taken by camera

		for (ResolveInfo res : listCam) {
			final String sPackageName = res.activityInfo.packageName;
			final Intent sIntent = new Intent(captureIntent);
			sIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			sIntent.setPackage(sPackageName);
			sIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);
			cameraIntents.add(sIntent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// The gallery intent is the chooser's main target; the camera intents are added as extra
		// initial entries.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
		activity.startActivityForResult(chooserIntent, activityRequestCode);
	}

	private static Uri getOutputMediaFileUri(Context context, int pictureOrVideo){
		return Uri.fromFile(getOutputMediaFile(context, pictureOrVideo));
	}

	private static File getOutputMediaFile(Context context, int pictureOrVideo){
		final File storeDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
		// Pictures go to an app-named folder under the public Pictures directory; if that folder
		// can't be created, no file is returned.
		if (!storeDir.exists()){
			if (!storeDir.mkdirs()){
				Timber.d("failed to create directory");
				return null;
			}
		}
		// Names have one-second resolution, for example IMG_<date>_140509.jpg for a picture taken
		// at 14:05:09.
		final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File returnedFile;
		if(pictureOrVideo == MEDIA_TYPE_IMAGE){
			returnedFile = new File(storeDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
		} else if(pictureOrVideo == MEDIA_TYPE_VIDEO) {
			returnedFile = new File(storeDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		} else {
			return null;
		}
		return returnedFile;
	}

	public static void permissionResult(AppCompatActivity activity, int activityRequestCode, int requestCode, String permissions[], int[] grantResults) {
		// Other request codes are ignored, so the activity can forward every permission result
		// here.
		switch (requestCode) {
			case MY_PERMISSION_REQUEST_WRITE_AND_CAMERA: {
				// Both answers must be granted, in request order (camera first, storage second);
				// any refusal falls back to the gallery alone.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					getBothPicture(activity, activityRequestCode);
				} else {
					getGalleryPicture(activity, activityRequestCode);
				}
			}
		}
	}

	private static void getGalleryPicture(AppCompatActivity activity, int activityRequestCode) {
		final Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(intent, activityRequestCode);
	}

	public static String retrieveBitmapFromActivityResult(Context context, Intent data, String key) {
		boolean isCameraPicture = false;
		if (data == null || data.getData() == null) {
			isCameraPicture = true; //data are null if we specified an Uri (used for camera pictures)
		} else {
			String action = data.getAction();
			// With a data URI, only an explicit capture action counts as a camera picture;
			// otherwise the URI is a gallery pick.
			isCameraPicture = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		Bitmap sourceBitmap = null;
		Uri sourceUri = null;

		if (isCameraPicture) {
			sourceUri = mPictureUri;
			// Camera pictures are decoded straight from the file path of the stored URI.
			sourceBitmap = BitmapFactory.decodeFile(sourceUri.getPath());
		} else {
			sourceUri = data.getData();
			try {
				// Gallery pictures are read through the content resolver, which also handles
				// content URIs that have no file path.
				ParcelFileDescriptor parcelFileDescriptor =
						context.getContentResolver().openFileDescriptor(sourceUri, "r");
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				sourceBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
				parcelFileDescriptor.close();
			} catch (FileNotFoundException e) {
				// A read failure leaves sourceBitmap null, so the method returns null below.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A picture that cannot be read gives no path; callers then show an error.
		if (sourceBitmap == null) {
			return null;
		}

		//create a file to write bitmap data
		String uuid = UUID.randomUUID().toString();
		// Left-to-right evaluation adds the two numbers before joining the string: with
		// PICTURE_NUMBER at 0, the name is 45 followed by the UUID and ".jpg".
		String fileName =  PICTURE_NUMBER + 45 + uuid + ".jpg";
		PICTURE_NUMBER++;
		// This quality-30 file is passed as f to handleSamplingAndRotationBitmap and is later
		// overwritten under the same name.
		File f = ImageUtils.writeBitmapToFile(context.getFilesDir().getPath(), fileName, sourceBitmap, Bitmap.CompressFormat.JPEG, 30);
		//as we need an inputstream to rotate bitmap, convert first as jpeg without losing quality
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();
		// The result of mark replaces sourceBitmap, so the file written next holds the sampled,
		// rotated and marked image.
		sourceBitmap = ImageUtils.mark(context, ImageUtils.handleSamplingAndRotationBitmap(context, new ByteArrayInputStream(bitmapdata), f));

		//encrypt file
		f = ImageUtils.writeBitmapToFile(context.getFilesDir().getPath(), fileName, sourceBitmap, Bitmap.CompressFormat.JPEG, 100);
		// From here f is whatever file encryptFile returns, and its path is the method's result.
		f = CryptoUtils.encryptFile(f, key);
		// Only the camera's file in public storage is deleted; a gallery original is left
		// untouched.
		if (isCameraPicture) {
			File delete = new File(sourceUri.getPath());
			delete.delete();
		}
		return f.getPath();
	}
}
