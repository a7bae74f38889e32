package selnerex.print;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/**
 * A clickable icon view; the icon colour is the colour of the word shown in place of the icon.
 */
public class PrintButton extends PrintView {

    public PrintButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Takes a colour resource id and resolves it to a state list, so state-dependent colours
     * apply.
     */
    public void setIconColor(int colorRes) {
        setIconColor(getResources().getColorStateList(colorRes));
    }

    /**
     * The icon is drawn as text, so the text colour is the icon colour.
     */
    public void setIconColor(ColorStateList colors) {
        setTextColor(colors);
    }
}
