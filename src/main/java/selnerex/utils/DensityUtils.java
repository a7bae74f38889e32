package selnerex.utils;

import android.content.Context;

public class DensityUtils {

    /** dp to whole pixels, rounded: 96dp at density 2.0 is 192px. */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds before truncation: 1.5dp at density 3.0 is 4.5 + 0.5, so 5px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
