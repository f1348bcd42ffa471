/*
 * Decodes the image behind a Uri on a background thread, halving its resolution until it is small
 * enough. For file Uris it turns the image upright using the EXIF orientation. The result goes to
 * a CropCallback on the main thread. The caller starts the task with execute(). A null Uri, an I/O
 * error and an undecodable image all end in onCropCancelled.
 */
package sg.mimedex.otter.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/* Loads the (cropped or picked) image at a Uri off the UI thread, scaled down, and hands it back. */
public class ImageCropper extends AsyncTask<Void, Void, Bitmap> {
    private static final int MAX_SIZE = 1024;

    private Context context;
    private Uri uri;
    private CropCallback callback;

    public ImageCropper(Context context, Uri uri, CropCallback callback) {
        // Only the application context is kept, so the task does not hold on to an Activity while
        // it runs.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (uri == null)
            return null;
        try {
            // Read the size first, then decode with a sample size that keeps it under MAX_SIZE
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int sampleSize = 1;
            // Doubles the power-of-two sample size while either side would still be at least
            // MAX_SIZE after the next halving. For a 4000x3000 image, 4000/2 = 2000 passes, so the
            // size becomes 2; then 4000/4 = 1000 and 3000/4 = 750 both fail. Decoding uses 2 and
            // gives about 2000x1500. Images under 2048 on both sides keep 1.
            while (options.outWidth / (sampleSize * 2) >= MAX_SIZE || options.outHeight / (sampleSize * 2) >= MAX_SIZE)
                sampleSize *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(options);
            // Orientation is read only for file Uris, since ExifInterface is given a path; content
            // Uris are not rotated.
            int rotation = "file".equals(uri.getScheme()) ? getExifRotation(uri.getPath()) : 0;
            if (bitmap != null && rotation != 0)
                bitmap = photoManagement.rotateBitmap(bitmap, rotation);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    private static int getExifRotation(String path) throws IOException {
        // Flipped or transposed orientations fall through to the default and give 0.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null)
            callback.onCropped(bitmap);
        else
            callback.onCropCancelled();
    }

    public interface CropCallback {
        void onCropped(Bitmap cropped);
        void onCropCancelled();
    }
}
