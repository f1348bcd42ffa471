/*
 * Static bitmap helpers encode, decode, scale, rotate and convert images, save them to the
 * gallery, and check a photo for a single face by trying four rotations. startImageChooser offers
 * camera apps and a gallery picker in one chooser. It stores the camera's target file in the
 * static capturedImageUri, which getImageResult and loadPickedImage read when the result comes
 * back. Because that field is static, only one pending capture is tracked at a time.
 */
package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class photoManagement extends Activity {
	/**
	 * Passed to startActivityForResult, so the caller can match the chooser's result against
	 * getCaptureRequestCode().
	 */
	private static int captureRequestCode = 2048;
	private static Uri capturedImageUri;

	public static byte[] toPngBytes(Bitmap fullImageBitmap, int qualityOfPNG) {
		// compress PNG picture to required quality
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value for this format.
		fullImageBitmap.compress(Bitmap.CompressFormat.PNG, qualityOfPNG, blob);
		return blob.toByteArray();
	}

	public static Bitmap rotateBitmap(Bitmap fullImageBitmap, int orientation) {
		Matrix matrix = new Matrix();
		// The angle is in degrees. A 90 or 270 turn swaps width and height, and filtering smooths
		// the result.
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(fullImageBitmap, 0, 0, fullImageBitmap.getWidth(), fullImageBitmap.getHeight(), matrix, true);
	}

	public static Bitmap decodeBitmap(byte[] byteArrayImage) {
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
	}

	public static Drawable scaleDrawable(Context context, Drawable drawable, int scaleTargetWidth, int scaleTargetHeight) {
		// The drawable must be a BitmapDrawable or the cast throws. The target size is used as
		// given, without keeping the aspect ratio.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, scaleTargetWidth, scaleTargetHeight, true);
		return new BitmapDrawable(context.getResources(), bitmapScaled);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int scaleTargetWidth, int scaleTargetHeight) {
		return Bitmap.createScaledBitmap(bitmap, scaleTargetWidth, scaleTargetHeight, true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}

	public static Bitmap recompressBitmap(Bitmap bitmap, int qualityOfPNG) {
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, qualityOfPNG, blob);
		// Round-trips the bitmap through PNG bytes and returns a freshly decoded copy.
		return decodeBitmap(blob.toByteArray());
	}

	public static Uri saveBitmapToGallery(Bitmap bitmap, Context context) throws IOException {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root);
		String fname = "bike_photo" + System.currentTimeMillis() + ".jpg";
		File file = new File (myDir, fname);
		OutputStream out = new FileOutputStream(file);
		// Writes a full-quality JPEG with a time-stamped name to the storage root, then copies it
		// into the media store so gallery apps list it. The returned Uri points at the file, not
		// at the media store entry.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
		MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
		return Uri.fromFile(file);
	}

	public static Bitmap convertBitmapConfig(Bitmap src, Bitmap.Config dstConfig) {
		// convert bitmap config
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), dstConfig);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Drawing onto a bitmap of the target config converts the pixels, so converting to RGB_565
		// drops alpha.
		canvas.drawBitmap(src, 0, 0, paint);
		return result;
	}

	private static boolean detectFace(Context context, Bitmap bitmap) {
		double enough_confidence = 0.4;
		FaceDetector fd;
		FaceDetector.Face [] faces = new FaceDetector.Face[1];
		// FaceDetector works on RGB_565 bitmaps. The one-slot array means at most one face is
		// reported.
		fd = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), faces.length);
		int face_count = fd.findFaces(bitmap, faces);
		double face_confidence = 0.0f;
		if (faces[0] != null)
			face_confidence = faces[0].confidence();
		Log.d("photoManagement", "Face Recognition " + String.valueOf(face_count) + " Faces, Confidence: " + String.valueOf(face_confidence));
		new AddressLookup(context).trackDebug("Face Recognition", String.valueOf(face_count) + " Faces, Confidence: " + String.valueOf(face_confidence));
		// Success needs exactly one face with a confidence of at least 0.4.
		if (face_count == 1 && face_confidence >= enough_confidence)
			return true;
		return false;
	}

	public static boolean hasFaceInAnyRotation(Context context, Bitmap fullImageBitmap) {
		// for better performance, process picture at low resolution (500px)
		int computeWidthHeight = 500;
		int scaledToWidth = computeWidthHeight;
		int scaledToHeight = computeWidthHeight;
		// Scales the shorter side to 500 and the other side in proportion. A 3000×4000 portrait
		// becomes 500 × round(4000/3000 × 500) = 500×667.
		if (fullImageBitmap.getHeight()>fullImageBitmap.getWidth())
			scaledToHeight = (int)Math.round(fullImageBitmap.getHeight() / Double.valueOf((double)fullImageBitmap.getWidth()) * computeWidthHeight);
		else
			scaledToWidth = (int)Math.round(fullImageBitmap.getWidth() / Double.valueOf((double)fullImageBitmap.getHeight())  * computeWidthHeight);
		
		// 565 color options, not passed to any decoder
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// scale down bitmap
		Bitmap bitmap = scaleBitmap(fullImageBitmap, scaledToWidth, scaledToHeight);
		// safety convert bitmap config
		bitmap = convertBitmapConfig(bitmap, Bitmap.Config.RGB_565);
		
		boolean got_face = false;
		// try to recognize faces at multiple orientations (to handle non-landscape bitmaps)
		// require exactly one face with enough confidence
		for (int i = 0; i<4; i++) {
			Log.d("photoManagement", "Rotating: " + String.valueOf(i));
			got_face = detectFace(context, bitmap);
			Log.d("photoManagement", "Got Face: " + String.valueOf(got_face));
			if (got_face) {
				Log.d("photoManagement", "Rotated");
				got_face = true;
				break;
			}
			// rotate picture in 90deg. turns
			bitmap = rotateBitmap(bitmap, 90);
		}
		
		return got_face;
	}

	public static Uri getCapturedImageUri() {
		return capturedImageUri;
	}

	public static int getCaptureRequestCode() {
		return captureRequestCode;
	}

	public static void startImageChooser(Context context, Activity activity, String title) {
		File root =
				new File(Environment.getExternalStorageDirectory() + File.separator + "Marten" + File.separator);
		// Creates the folder under external storage and names the target file by the current time
		// in milliseconds.
		root.mkdirs();
		String fname = System.currentTimeMillis() + ".jpg";
		File sdImageMainDirectory = new File(root, fname);
		capturedImageUri = Uri.fromFile(sdImageMainDirectory);

		Log.d("photoManagement", capturedImageUri.toString());

		// Camera.
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// Makes one explicit copy of the capture intent per camera app, each told to write to
		// capturedImageUri.
		for(ResolveInfo res : listCam) {
			String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, title);

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

		activity.startActivityForResult(chooserIntent, captureRequestCode);
	}

	public static Uri getImageResult(Intent data) {
		// no result intent means the camera wrote to the captured image uri
		boolean isCamera = data == null || (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
		// A null intent or a capture action means the camera wrote to capturedImageUri. Otherwise
		// the picked content's Uri is returned.
		return isCamera ? getCapturedImageUri() : data == null ? null : data.getData();
	}

	public static void loadPickedImage(Intent data, Context context, ImageCropper.CropCallback callback) throws IOException {
		boolean isCamera = data == null || (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
		Uri selectedImageUri = isCamera ? getCapturedImageUri() : data == null ? null : data.getData();
		// Resolves the Uri the same way as getImageResult and hands it to an ImageCropper, which
		// runs through execute() and reports through callback.
		new ImageCropper(context, selectedImageUri, callback).execute();
	}
}
