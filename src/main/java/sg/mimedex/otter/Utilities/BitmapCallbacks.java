/*
 * Wraps ImageCropper's callback for callers that prefer success and failure methods. The final
 * overrides route a loaded bitmap to onBitmapReady, and every null result, which ImageCropper
 * reports as a cancel, to onFailure.
 */
package sg.mimedex.otter.Utilities;

import android.graphics.Bitmap;

public class BitmapCallbacks {

    /* An ImageCropper.CropCallback under the names onBitmapReady / onFailure. */
    public static abstract class CropCallback implements ImageCropper.CropCallback {
        public abstract void onBitmapReady(Bitmap croppedBitmap);

        public abstract void onFailure();

        @Override
        public final void onCropped(Bitmap cropped) {
            onBitmapReady(cropped);
        }

        @Override
        public final void onCropCancelled() {
            onFailure();
        }
    }
}
