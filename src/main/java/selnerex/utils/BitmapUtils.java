package selnerex.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

public class BitmapUtils {

    /** Writes the bitmap to the file as a JPEG; false when there is none or it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        // try-with-resources closes the stream even when compress fails or throws.
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 100. The result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Timber.e(e, "saveBitmap >>> %s", path);
            return false;
        }
    }
}
