/*
 * A full-screen pager for previewing media items and changing which of them are selected. The
 * selection lives in mSelectedCollection. It is loaded from the launching intent's bundle or from
 * saved state, and is handed back to the caller with a flag that says whether apply was pressed.
 * Moving to a new page refreshes the check view, the description widget and the edit button for
 * that item. Edits made in the description widget or in the image editor first rewrite the
 * adapter's current item, and then that item replaces its copy in the selection. updateSize and
 * onPrimaryItemSet are empty hooks here that subclasses may override.
 */
package selnerex.matisse.internal.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.calnovan.R;
import com.calnovan.utils.WBStorageUtils;

import java.io.File;
import java.util.Locale;

import selnerex.editImage.EditImageActivity;
import selnerex.matisse.internal.entity.IncapableCause;
import selnerex.matisse.internal.entity.Item;
import selnerex.matisse.internal.entity.SelectionSpec;
import selnerex.matisse.internal.model.SelectedItemCollection;
import selnerex.matisse.internal.ui.adapter.PreviewPagerAdapter;
import selnerex.matisse.internal.ui.widget.CheckView;
import selnerex.matisse.internal.ui.widget.InputEditDescWidget;
import selnerex.matisse.internal.utils.PathUtils;
import selnerex.print.PrintButton;

import timber.log.Timber;

public abstract class BasePreviewActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, PreviewPagerAdapter.OnPrimaryItemSetListener {

    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    /**
     * Request code for the image editor. onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_EDITIMAGE = 0x00019;
    /**
     * Must be filled by its onCreate call before anything reads it. onCreate below does this
     * before any view shows selection state.
     */
    protected final SelectedItemCollection mSelectedCollection = new SelectedItemCollection(this);

    protected ViewPager mPager;
    protected PreviewPagerAdapter mAdapter;
    protected CheckView mCheckView;
    protected PrintButton mButtonBack;
    protected TextView mButtonApply;
    protected TextView mHeaderTitle;
    protected View mButtonEdit;
    protected InputEditDescWidget mInputWidget;
    protected SelectionSpec mSpec;

    protected View mBottomToolbar;
    protected View mHeaderToolbar;

    /**
     * Index of the last selected page, or -1 until the first onPageSelected. It is used to reset
     * the page being left and to build the header counter.
     */
    protected int mPreviousPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(SelectionSpec.getInstance().themeId);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(getString(R.color.black)));
        }

        setContentView(R.layout.activity_media_preview);

        mSpec = SelectionSpec.getInstance();
        if (mSpec.needOrientationRestriction()) {
            setRequestedOrientation(mSpec.orientation);
        }

        // On first launch the selection comes from the intent extra. On recreation it comes from
        // the bundle written in onSaveInstanceState, so changes made on this screen survive, for
        // example, a rotation.
        if (savedInstanceState == null) {
            mSelectedCollection.onCreate(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));
        } else {
            mSelectedCollection.onCreate(savedInstanceState);
        }

        mHeaderToolbar = findViewById(R.id.header_toolbar);
        mBottomToolbar = findViewById(R.id.bottom_toolbar);
        mButtonBack = findViewById(R.id.button_back);
        mButtonApply = findViewById(R.id.button_next);

        mHeaderTitle = findViewById(R.id.header_title);
        mButtonEdit = findViewById(R.id.button_edit);

        mButtonBack.setOnClickListener(this);
        mButtonApply.setOnClickListener(this);
        mButtonEdit.setOnClickListener(this);
        mPager = findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);
        mAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mAdapter);
        mCheckView = findViewById(R.id.check_view);
        mCheckView.setCountable(mSpec.countable);

        // In single selection mode there is no check box; instead, updatePageSelected makes the
        // item being viewed the selection.
        if (!mSpec.singleSelectionModeEnabled()) {
            mCheckView.setVisibility(View.VISIBLE);
        } else {
            mCheckView.setVisibility(View.GONE);
        }

        View inputRootView = findViewById(R.id.input_edit_desc_root_view);
        if (mSpec.editdescable) {
            mInputWidget = InputEditDescWidget.newInstance(this, inputRootView, new InputEditDescWidget.WidgetCallBack() {
                @Override
                public void onInputChanged(String text, String color) {
                    // An empty description is ignored. The edited text goes into the adapter's
                    // current item first, and then that updated item replaces its copy in the
                    // selection, so the returned result carries the new description.
                    if (!TextUtils.isEmpty(text)) {
                        mAdapter.updateItem(mPager.getCurrentItem(), text, color);
                        mSelectedCollection.update(mAdapter.getMediaItem(mPager.getCurrentItem()));
                    }
                }
            });
        } else {
            inputRootView.setVisibility(View.GONE);
        }

        // In QR code mode the bottom toolbar with the apply button is hidden.
        if (mSpec.qrcodeable) {
            mBottomToolbar.setVisibility(View.GONE);
        } else {
            mBottomToolbar.setVisibility(View.VISIBLE);
        }

        if (mSpec.editImageable) {
            mButtonEdit.setVisibility(View.VISIBLE);
        } else {
            mButtonEdit.setVisibility(View.GONE);
        }

        updateApplyButton();

        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the current page's item. An add goes through only when
                // assertAddSelection accepts the item; otherwise nothing changes. The apply button
                // is refreshed in every case.
                Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
                if (mSelectedCollection.isSelected(item)) {
                    mSelectedCollection.remove(item);
                    if (mSpec.countable) {
                        // In countable mode the check view is cleared with CheckView.UNCHECKED as
                        // the number, not with setChecked(false).
                        mCheckView.setCheckedNum(CheckView.UNCHECKED);
                    } else {
                        mCheckView.setChecked(false);
                    }
                } else {
                    if (assertAddSelection(item)) {
                        mSelectedCollection.add(item);
                        if (mSpec.countable) {
                            // Shows the item's position in the selection; for example, the third
                            // item picked shows 3.
                            mCheckView.setCheckedNum(mSelectedCollection.checkedNumOf(item));
                        } else {
                            mCheckView.setChecked(true);
                        }
                    }
                }
                updateApplyButton();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mSelectedCollection.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity. The caller therefore
        // still gets the changed selection, with the apply flag false.
        sendBackResult(false);
        if (mInputWidget != null) {
            mInputWidget.hideKeyBoard();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInputWidget != null) {
            mInputWidget.hideKeyBoard();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            onBackPressed();
        } else if (v.getId() == R.id.button_next) {
            // Apply returns the same bundle as back, but with the apply flag true.
            sendBackResult(true);
            finish();
        } else if (v.getId() == R.id.button_edit) {
            editImage();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Refreshes only on a real page change. The first call, while mPreviousPos is still -1,
        // and a repeat of the same position are skipped. The fragment of the page being left is
        // fetched through the adapter and reset.
        if (mPreviousPos != -1 && mPreviousPos != position) {
            ((PreviewItemFragment) mAdapter.instantiateItem(mPager, mPreviousPos)).resetView();
            Item item = mAdapter.getMediaItem(position);
            updatePageSelected(item);
            updateSize(item);
            updateDesc(item);
            setButtonEditVisibility(item);
        }
        // updateHeaderTitle reads mPreviousPos, so the field must be assigned before that call.
        mPreviousPos = position;
        updateHeaderTitle();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDITIMAGE) {
            onEditorImageResult(data);
        }
    }

    /**
     * In single mode, viewing an item makes it the whole selection. Otherwise the check view
     * mirrors the item's state. A selected item stays enabled so that it can be unchecked. An
     * unselected item is disabled once the maximum is reached, so the limit cannot be passed from
     * this screen.
     */
    protected void updatePageSelected(Item item) {
        if (mSpec.singleSelectionModeEnabled()) {
            mSelectedCollection.addSingle(item);
        } else {
            if (mSpec.countable) {
                // A checked number above 0 means the item is selected.
                int checkedNum = mSelectedCollection.checkedNumOf(item);
                mCheckView.setCheckedNum(checkedNum);
                if (checkedNum > 0) {
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setEnabled(!mSelectedCollection.maxSelectableReached());
                }
            } else {
                boolean checked = mSelectedCollection.isSelected(item);
                mCheckView.setChecked(checked);
                if (checked) {
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setEnabled(!mSelectedCollection.maxSelectableReached());
                }
            }
        }
    }

    /**
     * RESULT_OK is used for both back and apply; only EXTRA_RESULT_APPLY tells the two apart.
     */
    protected void sendBackResult(boolean applyDone) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_BUNDLE, mSelectedCollection.getDataWithBundle());
        intent.putExtra(EXTRA_RESULT_APPLY, applyDone);
        setResult(RESULT_OK, intent);
    }

    /**
     * isAcceptable returns null when the item may be added. The cause, null or not, is passed to
     * IncapableCause.handleCause, and true is returned only for null.
     */
    private boolean assertAddSelection(Item item) {
        IncapableCause cause = mSelectedCollection.isAcceptable(item);
        IncapableCause.handleCause(this, cause);
        return cause == null;
    }

    /**
     * The second check overrides the first. In the end the button is visible only when image
     * editing is enabled and the item is neither a GIF nor a video.
     */
    protected void setButtonEditVisibility(Item item) {
        if (mSpec.editImageable) {
            mButtonEdit.setVisibility(View.VISIBLE);
        } else {
            mButtonEdit.setVisibility(View.GONE);
        }
        if (!mSpec.editImageable || item.isGif() || item.isVideo()) {
            mButtonEdit.setVisibility(View.GONE);
        } else {
            mButtonEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The change callback is switched off while the widget is loaded with the item's own text and
     * color. This keeps the loading from firing onInputChanged and writing the values back into
     * the item. The callback is switched on again after 100 ms, through a Handler on the current
     * thread's looper.
     */
    protected void updateDesc(Item item) {
        Timber.i("updateDesc >>> ");
        if (mInputWidget != null) {
            mInputWidget.setDoChangeCb(false);
            mInputWidget.reset();
            mInputWidget.setInputDescText(item.desc);
            mInputWidget.setInputDescColor(item.descColor);
            mInputWidget.setEditIconColor(item.descColor);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputWidget.setDoChangeCb(true);
                }
            }, 100);
        }
    }

    /**
     * Puts the spec's editDesc into the widget; does nothing when description editing is disabled.
     */
    protected void setInputDescText() {
        if (mInputWidget != null) {
            mInputWidget.setInputDescText(mSpec.editDesc);
        }
    }

    /**
     * Hook called on each page change with the newly shown item; empty here.
     */
    protected void updateSize(Item item) {
    }

    protected void updateHeaderTitle() {
        Timber.i("updateHeaderTitle >>> ");
        // Shows a 1-based position; for example, mPreviousPos 2 with 10 pages gives "3/10".
        mHeaderTitle.setText(String.format("%s/%s", mPreviousPos + 1, mAdapter.getCount()));
    }

    /**
     * A count of 0 disables the button; any other count enables it. The label comes from
     * getApplyBtnText.
     */
    protected void updateApplyButton() {
        Timber.i("updateApplyButton >>> ");
        int selectedCount = mSelectedCollection.count();
        if (selectedCount == 0) {
            mButtonApply.setText(getApplyBtnText(0, mSpec.maxSelectable));
            mButtonApply.setEnabled(false);
        } else if (selectedCount == 1 && mSpec.singleSelectionModeEnabled()) {
            mButtonApply.setText(getApplyBtnText(selectedCount, mSpec.maxSelectable));
            mButtonApply.setEnabled(true);
        } else {
            mButtonApply.setText(getApplyBtnText(selectedCount, mSpec.maxSelectable));
            mButtonApply.setEnabled(true);
        }
    }

    /**
     * Chooses the label from the count, the maximum and the spec flags. With count 1 and maximum
     * 1, and neither editdescable nor qrcodeable, it returns plain "完成" with no counter. With
     * count 2, maximum 9 and editdescable it returns "发送(2/9)". Locale.US keeps the digits ASCII.
     */
    private String getApplyBtnText(int count, int total) {
        String text;
        if (count > 0) {
            // Only a full single-slot selection gets a label without a counter, and only here does
            // qrcodeable pick the "扫描" label.
            if (1 == total && count == total) {
                if (mSpec.editdescable) {
                    text = String.format(Locale.US, "发送(%s/%s)", count, total);
                } else if (mSpec.qrcodeable) {
                    text = "扫描";
                } else {
                    text = "完成";
                }
            } else {
                if (mSpec.editdescable) {
                    text = String.format(Locale.US, "发送(%s/%s)", count, total);
                } else {
                    text = String.format(Locale.US, "完成(%s/%s)", count, total);
                }
            }
        } else {
            if (mSpec.editdescable) {
                text = String.format(Locale.US, "发送(%s/%s)", count, total);
            } else {
                text = String.format(Locale.US, "完成(%s/%s)", count, total);
            }
        }
        return text;
    }

    /**
     * Both bars toggle together, based on the bottom toolbar's current visibility. The keyboard is
     * hidden along with the bars.
     */
    protected void updateToolbar() {
        Timber.i("updateToolbar >>> ");
        if (mBottomToolbar.getVisibility() == View.VISIBLE) {
            mBottomToolbar.setVisibility(View.GONE);
            mBottomToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
            mHeaderToolbar.setVisibility(View.GONE);
            mHeaderToolbar.startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            if (mInputWidget != null) {
                mInputWidget.hideKeyBoard();
            }
        } else {
            mBottomToolbar.setVisibility(View.VISIBLE);
            mBottomToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
            mHeaderToolbar.setVisibility(View.VISIBLE);
            mHeaderToolbar.startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
        }
    }

    /**
     * When the color picker is open, a tap on the image closes the picker and the keyboard instead
     * of toggling the toolbars.
     */
    @Override
    public void onImageTap() {
        if (mInputWidget != null && mInputWidget.isSelectColorViewVisible()) {
            mInputWidget.hideKeyBoard();
            mInputWidget.hideSelectColorView();
        } else {
            updateToolbar();
        }
    }

    /**
     * Before Jelly Bean the window fullscreen flag is cleared; from Jelly Bean on, the decor
     * view's system UI visibility is set.
     */
    private void showStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
        }
    }

    /**
     * Before Jelly Bean the window fullscreen flag is used; from Jelly Bean on,
     * SYSTEM_UI_FLAG_FULLSCREEN is set on the decor view.
     */
    private void hideStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Called by the adapter when a page becomes primary; empty here.
     */
    @Override
    public void onPrimaryItemSet(int position) {
    }

    /**
     * Returns silently when there is no cache output file or no current item. Otherwise it passes
     * the editor the source file path resolved from the item's content URI, the output path and
     * the crop ratio. The reply arrives in onEditorImageResult.
     */
    private void editImage() {
        Timber.i("editImage >>> ");
        Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
        File file = WBStorageUtils.getDownloadsCacheFile(this);
        if (file == null || item == null) {
            return;
        }
        Intent intent = new Intent(BasePreviewActivity.this, EditImageActivity.class);
        intent.putExtra("file_path", PathUtils.getPath(this, item.getContentUri()));
        intent.putExtra("extra_output", file.getAbsolutePath());
        intent.putExtra("ratio_corp", mSpec.editCropRatio);
        startActivityForResult(intent, REQUEST_CODE_EDITIMAGE);
    }

    /**
     * Acts only when the editor reports a change and a non-empty saved path. The current item's
     * URI is replaced with that file, the pager is refreshed, and the edited item then replaces
     * its copy in the selection, so the returned result points at the edited file.
     */
    private void onEditorImageResult(Intent data) {
        Timber.i("onEditorImageResult >>> ");
        String savePath = data.getStringExtra("save_file_path");
        boolean isImageEdit = data.getBooleanExtra("image_is_edit", false);
        if (isImageEdit && !TextUtils.isEmpty(savePath)) {
            Uri uri = Uri.fromFile(new File(savePath));
            mAdapter.updateItem(mPager.getCurrentItem(), uri);
            mAdapter.notifyDataSetChanged();
            mSelectedCollection.update(mAdapter.getMediaItem(mPager.getCurrentItem()));
        }
    }
}
