package selnerex.editImage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calnovan.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import selnerex.matisse.internal.entity.SelectionSpec;
import selnerex.utils.BitmapUtils;

/**
 * The image editor: crops the image at extra "file_path" (at the "ratio_corp" width/height ratio when it
 * is above 0) and saves the result to "extra_output". The result carries "save_file_path" and
 * "image_is_edit", which is false when the user went back without saving.
 */
public class EditImageActivity extends AppCompatActivity implements View.OnClickListener {

    private CropImageView mCropImageView;
    private String mOutputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(SelectionSpec.getInstance().themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_apply).setOnClickListener(this);
        mOutputPath = getIntent().getStringExtra("extra_output");
        mCropImageView = findViewById(R.id.cropImageView);
        float ratio = getIntent().getFloatExtra("ratio_corp", 0);
        // A missing or zero ratio leaves the crop frame free.
        if (ratio > 0) {
            // setAspectRatio takes whole numbers, so the ratio is scaled by 1000 and kept to three
            // decimals. For example, 1.5 becomes 1500:1000.
            mCropImageView.setAspectRatio(Math.round(ratio * 1000), 1000);
        }
        mCropImageView.setImageUriAsync(Uri.fromFile(new File(getIntent().getStringExtra("file_path"))));
    }

    @Override
    public void onBackPressed() {
        // Back still returns RESULT_OK, so callers must read image_is_edit to know whether
        // anything was saved.
        setResult(RESULT_OK, new Intent().putExtra("image_is_edit", false));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            onBackPressed();
        } else if (BitmapUtils.saveBitmap(mCropImageView.getCroppedImage(), mOutputPath)) {
            setResult(RESULT_OK, new Intent().putExtra("save_file_path", mOutputPath).putExtra("image_is_edit", true));
            finish();
        }
    }
}
