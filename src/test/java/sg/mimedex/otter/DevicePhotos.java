/*
 * Plays the device's camera and gallery for Robolectric tests. install registers a camera activity
 * for ACTION_IMAGE_CAPTURE and a gallery activity for image GET_CONTENT, and mounts
 * MediaStoreProvider on the media store authority. When the app starts a photo intent, answer
 * unwraps a chooser and takes the test's image or a plain one. It writes that image to the
 * requested output or to a fresh media-store entry, then delivers RESULT_OK for the original
 * request, clearing the shared next and fromGallery on the way.
 */
package sg.mimedex.otter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device's camera and gallery, for the host: an app that asks for a photo (camera capture, gallery pick, or a
 * chooser of them) gets RESULT_OK and an image, written to the output Uri it passed or handed back as a content Uri.
 * A test may set the next image and whether a chooser's user takes the gallery rather than the camera (both for the
 * next photo only).
 */
public class DevicePhotos {
    /**
     * Image for the next answered request; when null, answer uses plainImage.
     */
    public static Bitmap next;
    /**
     * Only matters for a chooser that carries initial intents: true skips its first initial intent
     * in favour of the wrapped EXTRA_INTENT.
     */
    public static boolean fromGallery;
    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");
    private static final ComponentName GALLERY = new ComponentName("com.android.gallery", "com.android.gallery.Pick");

    /** The device has a camera and a gallery that the app's intents resolve to. */
    static void install() {
        // Both filters need CATEGORY_DEFAULT, which Android adds to every implicit intent passed
        // to startActivity; without it neither activity would match.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentFilter pick = IntentFilter.create(Intent.ACTION_GET_CONTENT, "image/*");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.addActivityIfNotPresent(CAMERA);
        device.addIntentFilterForActivity(CAMERA, capture);
        device.addActivityIfNotPresent(GALLERY);
        device.addIntentFilterForActivity(GALLERY, pick);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Answers a photo request as the device's camera or gallery does; false when the intent is not one. */
    static boolean answer(Activity app, Intent request) {
        // Kept for receiveResult, which needs the intent the app started, not one unwrapped from a
        // chooser.
        Intent asked = request;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction())) {
            Parcelable[] cameras = asked.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            // A chooser with a camera initial intent and a gallery EXTRA_INTENT answers the camera
            // unless fromGallery is true.
            asked = !fromGallery && cameras != null && cameras.length > 0 ? (Intent) cameras[0]
                    : (Intent) asked.getParcelableExtra(Intent.EXTRA_INTENT);
            if (asked == null) return false;
        }
        Bitmap image = next != null ? next : plainImage();
        // Cleared before the action is checked, so even an unanswered intent uses up the test's
        // settings.
        next = null;
        fromGallery = false;
        Intent result;
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
                Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // A capture with no output Uri gets only a 160x90 thumbnail back in the data
                // extra.
                if (output == null) {
                    result = new Intent().putExtra("data", Bitmap.createScaledBitmap(image, 160, 90, true));
                } else {
                    write(image, output);
                    result = null;
                }
            } else if (Intent.ACTION_GET_CONTENT.equals(asked.getAction())
                    || Intent.ACTION_PICK.equals(asked.getAction())) {
                File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "IMG_" + System.currentTimeMillis() + ".jpg");
                // add creates the Pictures folder and maps a new content Uri onto this file, so
                // writing through the Uri creates the file.
                Uri content = MediaStoreProvider.add(picture);
                write(image, content);
                result = new Intent().setData(content);
            } else {
                return false;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== (the device handed a photo to the app: " + asked.getAction() + ")");
        shadowOf(app).receiveResult(request, Activity.RESULT_OK, result);
        return true;
    }

    /**
     * File Uris are written directly; others go through the resolver, which for Uris from
     * MediaStoreProvider.add opens the mapped file. The stream closes even when compress throws.
     */
    private static void write(Bitmap image, Uri output) throws IOException {
        OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
        try {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /** The device's media store: files scanned or inserted get a content Uri that reads and writes the file. */
    public static class MediaStoreProvider extends ContentProvider {
        private static int count;

        static Uri add(File file) {
            file.getParentFile().mkdirs();
            // With count at 2 before this line, the Uri is EXTERNAL_CONTENT_URI with /3 appended.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++count);
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            // Each open makes a new stream; reading before anything was written fails with
            // FileNotFoundException wrapped as IllegalStateException.
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            resolver.registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // For scan_file the arg is a file path and the new Uri comes back under EXTRA_STREAM;
            // other methods get an empty Bundle.
            if ("scan_file".equals(method)) out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The Uri passed in is ignored; the file is DISPLAY_NAME plus .jpg in Pictures,
            // null.jpg when no display name was given.
            return add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg"));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** A plain photo, 1600x1200, as a 4:3 camera takes it. */
    private static Bitmap plainImage() {
        // The colour has red below green (120 against 170), so HostFaceDetector's skin rule finds
        // no face in it.
        Bitmap image = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(120, 170, 220));
        return image;
    }
}
