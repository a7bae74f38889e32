/*
 * Applies size limits to GIF items only; any other mime type always passes.
 */
package selnerex.matisse.filter;

import android.content.Context;

import java.util.Locale;

import selnerex.matisse.internal.entity.IncapableCause;
import selnerex.matisse.internal.entity.Item;

/** Refuses a GIF narrower or lower than the minimum, or larger than maxSize bytes. */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!item.isGif()) {
            return null;
        }
        if (item.width < mMinWidth || item.height < mMinHeight || item.size > mMaxSize) {
            // Limits are inclusive, e.g. exactly the minimum width passes; the message shows
            // maxSize in whole KB by integer division, e.g. 5242880 bytes gives 5120.
            return new IncapableCause(String.format(Locale.US, "GIF图片不能小于%d×%d像素，也不能大于%dKB",
                    mMinWidth, mMinHeight, mMaxSize / 1024));
        }
        return null;
    }
}
