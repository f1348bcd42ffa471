package sg.mimedex.otter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's face detector (android.media.FaceDetector's native library, which Robolectric lacks):
 * a plain skin-colour test. A picture counts as one face, confidence 0.5, when at least a tenth of its pixels are
 * skin-coloured (red above green above blue, the usual RGB skin rule); otherwise it has none. The host's "face"
 * photos carry such a skin-coloured face, its other photos do not. Installed by robolectric.properties.
 */
@Implements(FaceDetector.class)
public class HostFaceDetector {
    @RealObject
    private FaceDetector detector;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int skin = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Skin: red above 95, green above 40, blue above 20, red at least 16 over green,
                // and green above blue.
                if (r > 95 && g > 40 && b > 20 && r - g > 15 && g > b) skin++;
            }
        }
        // Needs at least a tenth skin: 1600x1200 is 1,920,000 pixels, so 192,000 skin pixels.
        if (skin * 10 < bitmap.getWidth() * bitmap.getHeight()) return 0;
        // Face has no public constructor, so it is built by reflection from the real detector.
        // Only faces[0] is filled, so the array needs at least one slot.
        faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ReflectionHelpers.ClassParameter.from(FaceDetector.class, detector));
        // Sets the field confidence() reads.
        ReflectionHelpers.setField(faces[0], "mConfidence", 0.5f);
        return 1;
    }
}
