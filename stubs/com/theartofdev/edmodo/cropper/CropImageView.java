// Stand-in for com.theartofdev.edmodo.cropper.CropImageView of the Android Image Cropper library, which
// is not served here. It loads an image off the main thread (showing a progress bar meanwhile), shows it
// with a crop window, at first centred and as large as the image allows at the set aspect ratio (the whole
// image when free), drawn as a rectangle or an oval with optional rule-of-thirds guidelines, and crops the
// image to that window. A drag inside the window moves it; a drag that starts on a corner resizes it,
// keeping the set aspect ratio. The window stays inside the image and no smaller than a small minimum.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.util.concurrent.FutureTask;

public class CropImageView extends FrameLayout {

    /** Ordinals are what SelectionSpec.cropShape holds: 0 rectangle, 1 oval. */
    public enum CropShape { RECTANGLE, OVAL }

    /**
     * The library also has ON_TOUCH, which shows the guidelines only while the window is dragged;
     * this stub has no such value.
     */
    public enum Guidelines { OFF, ON }

    /** How far from a corner a touch still grabs it, and the least side of the window, in dp on screen. */
    private static final float CORNER_REACH_DP = 24;
    private static final float MIN_SIZE_DP = 32;

    private enum Drag { NONE, MOVE, RESIZE }

    private final ImageView mImageView;
    private final ProgressBar mProgressBar;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropShape mCropShape = CropShape.RECTANGLE;
    private Guidelines mGuidelines = Guidelines.ON;
    private int mAspectX;
    private int mAspectY;
    private boolean mShowProgressBar = true;
    private FutureTask<Bitmap> mLoading;
    /** The crop window in image pixels; null until first needed after a new image or aspect ratio. */
    private RectF mWindow;
    private Drag mDrag = Drag.NONE;
    private boolean mDragRight;
    private boolean mDragBottom;
    private final PointF mLastTouch = new PointF();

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
        mWindow = null;
        invalidate();
    }

    public void clearAspectRatio() {
        setAspectRatio(0, 0);
    }

    /** Decodes the image (content or file uri) on a worker thread and shows it when done. */
    public void setImageUriAsync(Uri uri) {
        mImageView.setImageDrawable(null);
        mProgressBar.setVisibility(mShowProgressBar ? VISIBLE : GONE);
        final FutureTask<Bitmap> task = new FutureTask<>(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Decodes at full size and ignores EXIF orientation, unlike the library, which
                // samples large images down and rotates them to their EXIF orientation.
                return BitmapFactory.decodeStream(in);
            }
        });
        mLoading = task;
        mWindow = null;
        new Thread(() -> {
            task.run();
            post(() -> {
                if (task == mLoading) {
                    mProgressBar.setVisibility(GONE);
                    Bitmap bitmap = loaded();
                    mImageView.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
                }
            });
        }).start();
    }

    /** The part of the image inside the crop window, waiting for the image to load; null without one. */
    public Bitmap getCroppedImage() {
        // Blocks until the image has decoded, unlike the library's getCroppedImage, which returns
        // null while no image is loaded yet.
        Bitmap bitmap = loaded();
        if (bitmap == null) {
            return null;
        }
        Rect window = new Rect();
        cropWindow(bitmap.getWidth(), bitmap.getHeight()).round(window);
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    private Bitmap loaded() {
        try {
            return mLoading == null ? null : mLoading.get();
        } catch (Exception e) {
            return null;
        }
    }

    private RectF cropWindow(int width, int height) {
        if (mWindow == null) {
            mWindow = new RectF(centredWindow(width, height));
        }
        return mWindow;
    }

    private Rect centredWindow(int width, int height) {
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable image = mImageView.getDrawable();
        Matrix toImage = new Matrix();
        if (image == null || !mImageView.getImageMatrix().invert(toImage)) {
            return false;
        }
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        RectF window = cropWindow(width, height);
        RectF onScreen = new RectF(window);
        mImageView.getImageMatrix().mapRect(onScreen);
        float[] touch = {event.getX(), event.getY()};
        toImage.mapPoints(touch);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragRight = Math.abs(event.getX() - onScreen.right) < Math.abs(event.getX() - onScreen.left);
                mDragBottom = Math.abs(event.getY() - onScreen.bottom) < Math.abs(event.getY() - onScreen.top);
                float cornerX = mDragRight ? onScreen.right : onScreen.left;
                float cornerY = mDragBottom ? onScreen.bottom : onScreen.top;
                float reach = CORNER_REACH_DP * getResources().getDisplayMetrics().density;
                if (Math.hypot(event.getX() - cornerX, event.getY() - cornerY) <= reach) {
                    mDrag = Drag.RESIZE;
                } else if (onScreen.contains(event.getX(), event.getY())) {
                    mDrag = Drag.MOVE;
                } else {
                    mDrag = Drag.NONE;
                    return false;
                }
                mLastTouch.set(touch[0], touch[1]);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == Drag.MOVE) {
                    window.offset(clamp(touch[0] - mLastTouch.x, -window.left, width - window.right),
                            clamp(touch[1] - mLastTouch.y, -window.top, height - window.bottom));
                    mLastTouch.set(touch[0], touch[1]);
                } else if (mDrag == Drag.RESIZE) {
                    float min = MIN_SIZE_DP * getResources().getDisplayMetrics().density
                            * window.width() / onScreen.width();
                    resize(window, touch[0], touch[1], Math.min(min, Math.min(width, height)), width, height);
                }
                invalidate();
                return true;
            default:
                mDrag = Drag.NONE;
                return true;
        }
    }

    /** Moves the dragged corner to (x, y), the opposite one staying where it is. */
    private void resize(RectF window, float x, float y, float min, int width, int height) {
        float anchorX = mDragRight ? window.left : window.right;
        float anchorY = mDragBottom ? window.top : window.bottom;
        float maxW = mDragRight ? width - anchorX : anchorX;
        float maxH = mDragBottom ? height - anchorY : anchorY;
        float w = mDragRight ? x - anchorX : anchorX - x;
        float h = mDragBottom ? y - anchorY : anchorY - y;
        if (mAspectX > 0 && mAspectY > 0) {
            float ratio = (float) mAspectX / mAspectY;
            w = clamp(Math.max(w, h * ratio), Math.max(min, min * ratio), Math.min(maxW, maxH * ratio));
            h = w / ratio;
        } else {
            w = clamp(w, min, maxW);
            h = clamp(h, min, maxH);
        }
        window.set(mDragRight ? anchorX : anchorX - w, mDragBottom ? anchorY : anchorY - h,
                mDragRight ? anchorX + w : anchorX, mDragBottom ? anchorY + h : anchorY);
    }

    /** value within [low, high]; high wins when they cross, so the window stays inside the image. */
    private static float clamp(float value, float low, float high) {
        return Math.min(Math.max(value, low), high);
    }
}
