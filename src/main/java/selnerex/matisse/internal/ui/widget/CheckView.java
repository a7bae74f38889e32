/*
 * Draws its state by changing the text and the fill of one oval GradientDrawable with a white
 * stroke: a translucent dark fill with no text when empty, the primary color with a number or
 * check mark when set.
 */
package selnerex.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.calnovan.R;

import selnerex.utils.DensityUtils;

/**
 * A round check box: empty when unchecked, filled when checked, showing the item's number in the
 * selection when countable and a check mark otherwise.
 */
public class CheckView extends TextView {

    /**
     * Integer.MIN_VALUE cannot be a 1-based place, and SelectedItemCollection.checkedNumOf returns
     * it for unselected items.
     */
    public static final int UNCHECKED = Integer.MIN_VALUE;

    private final GradientDrawable mBackground = new GradientDrawable();
    private boolean mCountable;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        mBackground.setShape(GradientDrawable.OVAL);
        mBackground.setStroke(DensityUtils.dip2px(context, 1.5f), Color.WHITE);
        setBackground(mBackground);
        // Starts in the unchecked look.
        show(null);
    }

    public void setCountable(boolean countable) {
        mCountable = countable;
    }

    public void setChecked(boolean checked) {
        show(checked ? "✓" : null);
    }

    /** A 1-based number, or UNCHECKED. */
    public void setCheckedNum(int checkedNum) {
        // E.g. 3 shows "3" when countable and a check mark otherwise.
        show(checkedNum == UNCHECKED ? null : mCountable ? String.valueOf(checkedNum) : "✓");
    }

    private void show(String text) {
        setText(text);
        mBackground.setColor(text == null ? 0x33000000 : getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled boxes are drawn at half opacity.
        setAlpha(enabled ? 1.0f : 0.5f);
    }
}
