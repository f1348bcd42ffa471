/*
 * Provides a screen that lets the user crop an image, rotate it in quarter turns, and return the
 * result to the activity that started it. startWithBitmap or startWithUri launch it for result
 * with the shared request code and pass the image plus the RATIO_X and RATIO_Y extras. A URI is
 * first loaded through the image loader, and the fixed aspect ratio is applied once loading
 * completes. Crop_Complete saves the cropped bitmap with photoManagement.saveBitmapToGallery and
 * returns its URI string as CROPPED_IMAGE with RESULT_OK, and the caller hands that result intent
 * to loadCroppedImage.
 */
package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.edmodo.cropper.CropImageView;

import java.io.IOException;

import sg.mimedex.otter.R;

public class cropImageManagement extends AppCompatActivity {
    Intent intent;
    Bitmap bitmap;
    Uri sourceUri;
    Uri croppedUri;
    CropImageView cropImageView;
    int ratioX;
    int ratioY;

    /**
     * Both start methods pass this code to startActivityForResult, so a result from this screen
     * arrives under it.
     */
    static int requestCode = 999;
    public static int getRequestCode (){
        return requestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_management);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        intent = getIntent();
        // Missing ratio extras default to 1:1.
        ratioX = intent.getIntExtra("RATIO_X", 1);
        ratioY = intent.getIntExtra("RATIO_Y", 1);

        // A Bitmap extra takes priority; URI_TO_CROP is read only when no bitmap was passed.
        bitmap = intent.getParcelableExtra("IMAGE_TO_CROP");
        if (bitmap == null){
            sourceUri = Uri.parse(intent.getStringExtra("URI_TO_CROP"));
            // The target height keeps the requested ratio at a width of 600 using integer
            // division, so RATIO_X 4 and RATIO_Y 3 give 3 * 600 / 4 = 450; a RATIO_X of 0 makes
            // this division throw.
            ImageLoader.getInstance().loadImage(String.valueOf(sourceUri), new ImageSize(600, ratioY * 600 / ratioX), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        // Rethrowing the cause funnels every failure into one catch that logs,
                        // toasts and closes; a null cause makes throw raise a
                        // NullPointerException, which the same catch handles.
                        throw failReason.getCause();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(cropImageManagement.this, "Something went wrong: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    bitmap = loadedBitmap;
                    cropImageView.setImageBitmap(bitmap);
                    cropImageView.setFixedAspectRatio(true);
                    cropImageView.setGuidelines(2);
                    // The aspect ratio is applied 200 ms after the bitmap and fixed-ratio mode are
                    // set, through a Handler on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropImageView.setAspectRatio(ratioX, ratioY);
                        }
                    }, 200);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load closes the screen without setting a result.
                    finish();
                }
            });
        } else {
            cropImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_crop_image_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean success = false;
        if (id == R.id.Crop_Rotate_90_Right){
            // Crop_Rotate_90_Right passes 270 degrees to rotateImage and Crop_Rotate_90_Left
            // passes 90.
            cropImageView.rotateImage(270);
            success = true;
        }
        else if (id == R.id.Crop_Rotate_90_Left){
            cropImageView.rotateImage(90);
            success = true;
        }
        else if (id == R.id.Crop_Complete){
            cropAndReturn();
            success = true;

        } else if (id == android.R.id.home){
            // Up navigation finishes without setResult, so the caller gets RESULT_CANCELED;
            // success stays false, so the item also reaches the superclass.
            finish();
        }
        if (!success) success = super.onOptionsItemSelected(item);
        return success;
    }

    private void cropAndReturn() {
        try {
            // On an IOException the screen closes with no result set, so the caller sees a cancel
            // rather than a missing URI.
            croppedUri = photoManagement.saveBitmapToGallery(cropImageView.getCroppedImage(), this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent returnIntent = new Intent();
        // The URI travels as a string, and loadCroppedImage parses it back.
        returnIntent.putExtra("CROPPED_IMAGE", croppedUri.toString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The context is cast to Activity in order to start for result, so it must be an Activity; the
     * bitmap itself travels in the intent as a Parcelable.
     */
    public static void startWithBitmap(Context context, Bitmap bitmapToCrop, int ratioX, int ratioY){
        Intent intent = new Intent(context, cropImageManagement.class);
        intent.putExtra("IMAGE_TO_CROP", bitmapToCrop);
        intent.putExtra("RATIO_X", ratioX);
        intent.putExtra("RATIO_Y", ratioY);
        ((Activity)context).startActivityForResult(intent, getRequestCode());
    }

    public static void startWithUri(Context context, Uri uriToCrop, int ratioX, int ratioY){
        Intent intent = new Intent(context, cropImageManagement.class);
        intent.putExtra("URI_TO_CROP", uriToCrop.toString());
        intent.putExtra("RATIO_X", ratioX);
        intent.putExtra("RATIO_Y", ratioY);
        ((Activity)context).startActivityForResult(intent, cropImageManagement.getRequestCode());
    }

    public static void loadCroppedImage(Intent intent, Context context, ImageCropper.CropCallback callback) throws IOException {
        // Reads CROPPED_IMAGE from a result intent and runs an ImageCropper task on that URI with
        // the given callback.
        new ImageCropper(context, Uri.parse(intent.getStringExtra("CROPPED_IMAGE")), callback).execute();
    }
}
