/*
 * Drives an existing text-entry layout: an EditText, a colour button that slides a palette of ten
 * swatches in and out, and an optional send button. Each constructor sets only one of two
 * callbacks. A WidgetCallBack gets the text and colour after each edit (while mDoChangeCb is true)
 * and after each swatch pick. A WidgetOnclickCallBack gets them only when send is tapped. The
 * colour is always read back from the EditText's current text colour through ColorUtils. Setters
 * and reset use "#404040" as the default for an empty colour.
 */
package selnerex.matisse.internal.ui.widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovan.R;

import selnerex.print.PrintButton;
import selnerex.utils.ColorUtils;
import selnerex.utils.KeyBoardUtils;

import timber.log.Timber;

public class InputEditDescWidget {

    private Activity mActivity;
    private View mRootView;
    private WidgetCallBack mWidgetCallBack = null;
    private WidgetOnclickCallBack mOnclickCallBack = null;

    private PrintButton mEditColorBtn;
    private EditText mInputEdit;
    private View mInputLayout;

    private TextView mSendBtn;
    private View mSelectColorView;
    private Animation mSlideOutTopAnimation = null;
    private Animation mSlideInTopAnimation = null;
    private Boolean mShowSendButton = false;

    /**
     * Gates only the TextWatcher path. With it false, typing and setInputDescText send no
     * callback, but a swatch pick still calls onInputChanged directly.
     */
    private Boolean mDoChangeCb = true;

    /**
     * mShowSendButton stays false here, so the send button is hidden, and with no click callback a
     * tap on it would do nothing anyway.
     */
    InputEditDescWidget(Activity context, View rootView, WidgetCallBack widgetCallBack) {
        this.mActivity = context;
        this.mRootView = rootView;
        this.mWidgetCallBack = widgetCallBack;
        initView();
    }

    InputEditDescWidget(Activity context, View rootView,WidgetOnclickCallBack widgetOnclickCallBack, Boolean showSendButton) {
        this.mActivity = context;
        this.mRootView = rootView;
        this.mOnclickCallBack = widgetOnclickCallBack;
        this.mShowSendButton = showSendButton;
        initView();
    }

    public static InputEditDescWidget newInstance(Activity context, View rootView, WidgetCallBack widgetCallBack) {
        return new InputEditDescWidget(context, rootView, widgetCallBack);
    }

    public static InputEditDescWidget newInstance(Activity context, View rootView,WidgetOnclickCallBack widgetOnclickCallBack, boolean isShowSend) {
        return new InputEditDescWidget(context, rootView, widgetOnclickCallBack, isShowSend);
    }

    private void initView() {
        mEditColorBtn = mRootView.findViewById(R.id.input_edit_desc_wordcolor_btn);
        mInputEdit = mRootView.findViewById(R.id.input_edit_desc_et);
        mInputLayout = mRootView.findViewById(R.id.input_edit_desc_layout);
        mSendBtn = mRootView.findViewById(R.id.input_edit_desc_sended_btn);
        mSelectColorView = mRootView.findViewById(R.id.input_edit_desc_select_color_layout);

        // Each animation object is loaded once and started on both the root view and the palette,
        // so their listeners are shared by both.
        mSlideOutTopAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_top);
        mSlideInTopAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_top);

        if(mShowSendButton){
            mSendBtn.setVisibility(View.VISIBLE);
        }else{
            mSendBtn.setVisibility(View.GONE);
        }

        registerListener();
    }

    private void registerListener() {
        // The palette is hidden only when the slide-out ends, so it stays visible while sliding
        // away.
        mSlideOutTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectColorView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSlideInTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When the palette is visible it slides out (and goes GONE at the end). Otherwise it is
        // made VISIBLE first so the slide-in has something to draw. Either way the keyboard is
        // closed.
        mEditColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSelectColorView.getVisibility() == View.VISIBLE){
                    mRootView.startAnimation(mSlideOutTopAnimation);
                    mSelectColorView.startAnimation(mSlideOutTopAnimation);
                }
                else{
                    mSelectColorView.setVisibility(View.VISIBLE);
                    mSelectColorView.startAnimation(mSlideInTopAnimation);
                    mRootView.startAnimation(mSlideInTopAnimation);
                }
                hideKeyBoard();
            }
        });

        // Sending only happens in send-button mode. The keyboard is hidden after the callback,
        // using the send button's window token.
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnclickCallBack != null){
                    mOnclickCallBack.onSendClick(getInputDescText(),getInputDescColor());
                    KeyBoardUtils.hideKeyBoard(mActivity,mSendBtn.getWindowToken());
                }
            }
        });

        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Programmatic text changes made while mDoChangeCb is false are kept silent here.
                if(mDoChangeCb){
                    onInputChanged();
                }
            }
        });

        // The ten swatch ids, changewdc10 down to changewdc1, map to colour resources
        // record_wordc_25 down to record_wordc_11 in the order listed. Each one goes through
        // changeTextColor.
        mRootView.findViewById(R.id.input_edit_desc_changewdc10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_25); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_24); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_23); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_22); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_21); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_15); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_14); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_13); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_12); }});

        mRootView.findViewById(R.id.input_edit_desc_changewdc1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { changeTextColor(R.color.record_wordc_11); }});

    }

    /**
     * Applies the resource to both the text and the button icon, then notifies without checking
     * mDoChangeCb, so the callback receives the colour string of the newly set text colour.
     */
    private void changeTextColor(int colorRes) {
        mInputEdit.setTextColor(mActivity.getResources().getColorStateList(colorRes));
        mEditColorBtn.setIconColor(colorRes);
        onInputChanged();
    }

    private void onInputChanged() {
        Timber.i("onInputChanged >>> ");
        if(mWidgetCallBack != null){
            mWidgetCallBack.onInputChanged(getInputDescText(), getInputDescColor());
        }
    }

    private String getInputDescText() {
        if (mInputEdit != null) {
            return mInputEdit.getText().toString();
        }
        return "";
    }

    /**
     * Reflects whichever colour was applied last, whether by a swatch or by setInputDescColor.
     */
    private String getInputDescColor() {
        if (mInputEdit != null) {
            return ColorUtils.getColorStringFromInt(mInputEdit.getCurrentTextColor());
        }
        return "";
    }

    /**
     * Returns true only when it started a slide-out, so a caller can tell whether an open palette
     * was closed.
     */
    public boolean hideSelectColorView(){
        boolean hasCancel = false;
        Timber.i("hideSelectColorView >>> ");
        if(mSelectColorView.getVisibility() == View.VISIBLE){
            mRootView.startAnimation(mSlideOutTopAnimation);
            mSelectColorView.startAnimation(mSlideOutTopAnimation);
            hasCancel = true;
        }
        return hasCancel;
    }

    public boolean isSelectColorViewVisible(){
        if(mSelectColorView.getVisibility() == View.VISIBLE){
            return true;
        }
        else{
            return false;
        }
    }

    public void hideKeyBoard() {
        if (mInputEdit != null) {
            KeyBoardUtils.hideKeyBoard(mActivity, mInputEdit.getWindowToken());
        }
    }

    public void onBackPressed() {
        hideKeyBoard();
    }

    /**
     * Setting text fires the TextWatcher, so a WidgetCallBack hears of it while mDoChangeCb is
     * true. The cursor is then placed at text.length().
     */
    public void setInputDescText(String text){
        if (mInputEdit != null){
            mInputEdit.setText(text);
            mInputEdit.setSelection(text.length());//设置新文本到输入框后将光标设置到文本的最后面
        }
    }

    /**
     * An empty or null string becomes "#404040". Color.parseColor throws IllegalArgumentException
     * for a string it cannot parse.
     */
    public void setInputDescColor(String color){
        if (TextUtils.isEmpty(color)) {
            color = "#404040";
        }
        if (mInputEdit != null) {
            mInputEdit.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * The text is cleared before the colour is reset. So with mDoChangeCb true, the callback
     * receives an empty text paired with the colour that was in use before reset.
     */
    public void reset(){
        setInputDescText("");
        setInputDescColor("#404040");
        setEditIconColor("#404040");
    }

    public void setDoChangeCb(boolean changeCb){
        mDoChangeCb = changeCb;
    }

    /**
     * Only tints the icon of the colour button; the text colour is left as it was.
     */
    public void setEditIconColor(String color){
        if (TextUtils.isEmpty(color)) color = "#404040";
        if (mEditColorBtn != null) {
            mEditColorBtn.setIconColor(ColorStateList.valueOf(Color.parseColor(color)));
        }
    }

    /**
     * Disabling also blocks the colour button, so the palette cannot be toggled. The send button
     * and swatches keep their own enabled state.
     */
    public void setInputEnable(boolean enable){
        mInputEdit.setEnabled(enable);
        mEditColorBtn.setEnabled(enable);
    }

    public interface WidgetOnclickCallBack {
        void onSendClick(String text, String color);
    }

    public interface WidgetCallBack {
        void onInputChanged(String text, String color);
    }

}
