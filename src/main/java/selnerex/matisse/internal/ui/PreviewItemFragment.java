/*
 * Keeps the item in its arguments bundle but the tap listener only in a field, and builds the page
 * in code as a single ImageView that the spec's image engine fills. Zoom changes the view's own
 * scale properties, not an image matrix.
 */
package selnerex.matisse.internal.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import selnerex.matisse.internal.entity.Item;
import selnerex.matisse.internal.entity.SelectionSpec;

/**
 * One preview page: the item's image (its edited file when there is one) fitted to the screen. A tap
 * is reported to the listener; pinching zooms, and resetView undoes the zoom.
 */
public class PreviewItemFragment extends Fragment {

    private static final String ARGS_ITEM = "args_item";

    private OnImageTapListener mListener;
    private ImageView mImage;

    public interface OnImageTapListener {
        void onImageTapConfirmed();
    }

    public static PreviewItemFragment newInstance(Item item, OnImageTapListener listener) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_ITEM, item);
        fragment.setArguments(bundle);
        // The listener is not part of the arguments, so a fragment recreated from saved state has
        // none; the tap handler checks for null.
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Item item = getArguments().getParcelable(ARGS_ITEM);
        mImage = new ImageView(getContext());
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // Requests the display's pixel size; the edited file takes precedence over the media store
        // uri.
        SelectionSpec.getInstance().imageEngine.loadImage(getContext(), screen.widthPixels, screen.heightPixels,
                mImage, item.editedUri != null ? item.editedUri : item.getContentUri());
        mImage.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onImageTapConfirmed();
            }
        });
        ScaleGestureDetector zoom = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Clamps the running scale to 1 through 4, e.g. 2 × 3 = 6 becomes 4, and a
                        // pinch below 1 stays at 1.
                        float scale = Math.max(1f, Math.min(4f, mImage.getScaleX() * detector.getScaleFactor()));
                        mImage.setScaleX(scale);
                        mImage.setScaleY(scale);
                        return true;
                    }
                });
        // Returns true only while a pinch is in progress, so plain taps fall through to the click
        // listener.
        mImage.setOnTouchListener((v, event) -> zoom.onTouchEvent(event) && zoom.isInProgress());
        return mImage;
    }

    public void resetView() {
        // The view does not exist before onCreateView has run.
        if (mImage != null) {
            mImage.setScaleX(1f);
            mImage.setScaleY(1f);
        }
    }
}
