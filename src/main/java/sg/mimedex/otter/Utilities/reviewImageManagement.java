/*
 * Lets the user look at one bitmap, rotate it, then keep it or delete it. startReview passes the
 * bitmap as an intent extra and opens this screen for a result. The result is RESULT_OK in both
 * the keep and the delete case; callers tell them apart by whether the result has a "REVIEW_IMAGE"
 * extra. Leaving through the Up button finishes without setting a result, which Android reports as
 * RESULT_CANCELED.
 */
package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import sg.mimedex.otter.R;

/* Shows a chosen photo; the user keeps it (rotated if wished) or deletes it. */
public class reviewImageManagement extends AppCompatActivity {
    Bitmap bitmap;
    ImageView imageView;

    static int requestCode = 777;
    /**
     * Callers compare this with the code in onActivityResult to recognise the review's result.
     */
    public static int getReviewRequestCode() {
        return requestCode;
    }

    public static void startReview(Context context, Bitmap bitmapToReview) {
        Intent intent = new Intent(context, reviewImageManagement.class);
        // The context must be an Activity, since it is cast to start the screen for a result; any
        // other context throws ClassCastException.
        intent.putExtra("IMAGE_TO_REVIEW", bitmapToReview);
        ((Activity) context).startActivityForResult(intent, getReviewRequestCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_image_management);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.review_image_view);
        // Read back under the same key that startReview used.
        bitmap = getIntent().getParcelableExtra("IMAGE_TO_REVIEW");
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_review_image_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.review_image_rotate) {
            // Each tap passes 90 to photoManagement.rotateBitmap and keeps its return value, so
            // successive rotations build on one another and Keep returns the latest.
            bitmap = photoManagement.rotateBitmap(bitmap, 90);
            imageView.setImageBitmap(bitmap);
            return true;
        } else if (id == R.id.review_image_keep) {
            returnResult(bitmap);
            return true;
        } else if (id == R.id.review_image_delete) {
            // no image in the result clears the photo
            returnResult(null);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnResult(Bitmap reviewedBitmap) {
        Intent returnIntent = new Intent();
        if (reviewedBitmap != null)
            returnIntent.putExtra("REVIEW_IMAGE", reviewedBitmap);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
