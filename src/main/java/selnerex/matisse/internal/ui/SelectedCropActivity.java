/*
 * Crops a single image passed in EXTRA_ITEM and returns the path of the saved crop in
 * EXTRA_RESULT_CROP with RESULT_OK. The crop shape and aspect ratio come from the shared
 * SelectionSpec. The crop is taken and written on a background thread while a progress dialog
 * blocks the screen.
 */
package selnerex.matisse.internal.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calnovan.R;
import com.calnovan.utils.WBStorageUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import selnerex.matisse.internal.entity.Item;
import selnerex.matisse.internal.entity.SelectionSpec;
import selnerex.matisse.internal.utils.Platform;
import selnerex.utils.BitmapUtils;

public class SelectedCropActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "SelectedCropActivity";
    public static final String EXTRA_ITEM = "extra_item";
    /**
     * 裁剪图片结果的地址
     */
    public static final String EXTRA_RESULT_CROP = "extra_result_crop";

    private CropImageView mCropImageView;
    private SelectionSpec mSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //创建图片裁剪界面
        setTheme(SelectionSpec.getInstance().themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        // From KitKat on, the status bar is made translucent.
        if (Platform.hasKitKat()) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // 处理选择的图片
        mSpec = SelectionSpec.getInstance();
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_apply).setOnClickListener(this);
        mCropImageView = findViewById(R.id.cropImageView);
        mCropImageView.setShowProgressBar(true);

        // 图片外形设定
        if (mSpec.cropShape == CropImageView.CropShape.OVAL.ordinal()) {
            mCropImageView.setCropShape(CropImageView.CropShape.OVAL);
            mCropImageView.setAspectRatio(1, 1);
            mCropImageView.setGuidelines(CropImageView.Guidelines.OFF);
        } else {
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
            if (mSpec.cropShapeX > 0 && mSpec.cropShapeY > 0) {
                mCropImageView.setAspectRatio(mSpec.cropShapeX, mSpec.cropShapeY);
            } else {
                mCropImageView.clearAspectRatio();
            }
        }

        // The image loads asynchronously, and the progress bar enabled above is shown while it
        // loads.
        Item item = getIntent().getParcelableExtra(EXTRA_ITEM);
        // 设置要裁剪的图片
        mCropImageView.setImageUriAsync(item.getContentUri());
    }

    private void onBackClicked() {
        onBackPressed();
    }

    private void onApplyClicked() {
        // The dialog is indeterminate and cannot be cancelled, so the user waits until saving
        // finishes.
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.saving_image), true, false);
        new Thread(() -> {
            File cropFile = WBStorageUtils.getIndividualCacheFile(this);
            // On success the result is set and the activity finishes from the worker thread. On
            // failure nothing is returned and the screen stays open, with a toast.
            if (cropFile != null && BitmapUtils.saveBitmap(mCropImageView.getCroppedImage(), cropFile.getAbsolutePath())) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CROP, cropFile.getAbsolutePath()));
                dialog.dismiss();
                finish();
            } else {
                // Toasts and dialogs must be handled on the main thread
                runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(this.getBaseContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                });
            }
        }
        ).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackClicked();
                break;

            case R.id.button_apply:
                onApplyClicked();
                break;
        }
    }
}
