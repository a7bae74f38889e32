package selnerex.print;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An icon view. Its icon font is not part of this app, so it shows the word its layout gives as
 * android:text in place of the icon.
 */
public class PrintView extends TextView {

    public PrintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centres the word where a glyph icon would sit.
        setGravity(Gravity.CENTER);
    }
}
