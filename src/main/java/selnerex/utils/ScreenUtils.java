package selnerex.utils;

import android.content.Context;

public class ScreenUtils {

    /** The display's height in pixels. */
    public static int getHeight(Context context) {
        // Height in the current orientation, so it changes on rotation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
