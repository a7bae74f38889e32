/*
 * Compares the running SDK level with the ICS and KitKat version codes.
 */
package selnerex.matisse.internal.utils;

import android.os.Build;

public class Platform {

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
