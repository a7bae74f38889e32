// Stand-in for com.theartofdev.edmodo.cropper.CropImageView of the Android Image Cropper library, which
// is not served here. It loads an image off the main thread (showing a progress bar meanwhile), shows it
// with a centred crop window, as large as the image allows at the set aspect ratio (the whole image when
// free), drawn as a rectangle or an oval with optional rule-of-thirds guidelines, and crops the image to
// that window. The window cannot be moved or resized by touch.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.util.concurrent.FutureTask;

public class CropImageView extends FrameLayout {

    /** Ordinals are what SelectionSpec.cropShape holds: 0 rectangle, 1 oval. */
    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON }

    private final ImageView mImageView;
    private final ProgressBar mProgressBar;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropShape mCropShape = CropShape.RECTANGLE;
    private Guidelines mGuidelines = Guidelines.ON;
    private int mAspectX;
    private int mAspectY;
    private boolean mShowProgressBar = true;
    private FutureTask<Bitmap> mLoading;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setShowProgressBar(boolean show) {
        mShowProgressBar = show;
    }

    public void setCropShape(CropShape cropShape) {
        mCropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectX = aspectRatioX;
        mAspectY = aspectRatioY;
        invalidate();
    }

    public void clearAspectRatio() {
        setAspectRatio(0, 0);
    }

    /** Decodes the image (content or file uri) on a worker thread and shows it when done. */
    public void setImageUriAsync(Uri uri) {
        mImageView.setImageBitmap(null);
        mProgressBar.setVisibility(mShowProgressBar ? VISIBLE : GONE);
        final FutureTask<Bitmap> task = new FutureTask<>(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        });
        mLoading = task;
        new Thread(() -> {
            task.run();
            post(() -> {
                if (task == mLoading) {
                    mProgressBar.setVisibility(GONE);
                    mImageView.setImageBitmap(loaded());
                }
            });
        }).start();
    }

    /** The part of the image inside the crop window, waiting for the image to load; null without one. */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = loaded();
        if (bitmap == null) {
            return null;
        }
        Rect window = cropWindow(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    private Bitmap loaded() {
        try {
            return mLoading == null ? null : mLoading.get();
        } catch (Exception e) {
            return null;
        }
    }

    private Rect cropWindow(int width, int height) {
        int w = width;
        int h = height;
        if (mAspectX > 0 && mAspectY > 0) {
            w = Math.min(width, height * mAspectX / mAspectY);
            h = Math.min(height, w * mAspectY / mAspectX);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mImageView.getDrawable() == null) {
            return;
        }
        RectF r = new RectF(cropWindow(mImageView.getDrawable().getIntrinsicWidth(),
                mImageView.getDrawable().getIntrinsicHeight()));
        mImageView.getImageMatrix().mapRect(r);
        if (mCropShape == CropShape.OVAL) {
            canvas.drawOval(r, mPaint);
        } else {
            canvas.drawRect(r, mPaint);
        }
        if (mGuidelines != Guidelines.OFF) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, mPaint);
                canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, mPaint);
            }
        }
    }
}
