package sg.mimedex.otter;

import android.graphics.ImageDecoder;
import android.os.Build;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The device's image decoder for the host: Robolectric's legacy graphics decode an image from a stream but not from
 * the file descriptor that SDK 31+ opens for a file (as MediaStore.Images.Media.insertImage(..., path, ...) does),
 * so a file is read as the stream it is.
 */
@Implements(ImageDecoder.class)
public class HostImageDecoder extends ShadowImageDecoder {

    /**
     * Only SDK 31 and up reach the decoder through a file descriptor.
     */
    @Implementation(minSdk = Build.VERSION_CODES.S)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        // Decodes the descriptor as a stream through the stream overload with a 16 KiB buffer. The
        // given length is not used.
        return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, source);
    }
}
