package selnerex.utils;

import java.util.Locale;

public class ColorUtils {

    /** An opaque colour as "#RRGGBB" (alpha dropped), the form Color.parseColor reads back. */
    public static String getColorStringFromInt(int color) {
        // The mask drops alpha: 0x80FF8800 gives "#FF8800".
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
