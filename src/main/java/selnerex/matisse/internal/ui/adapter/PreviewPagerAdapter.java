/*
 * Serves one preview fragment per Item from an in-memory list to a pager and forwards image taps
 * and the current page position to one listener. addAll appends items. The updateItem methods
 * change an item's description, colour or edited Uri in place, and ignore out-of-range positions.
 * Neither addAll nor updateItem notifies the pager. getItemPosition returns POSITION_NONE, so
 * after a data set change the pager treats each existing page as gone.
 */
package selnerex.matisse.internal.ui.adapter;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import selnerex.matisse.internal.entity.Item;
import selnerex.matisse.internal.ui.PreviewItemFragment;

import timber.log.Timber;

public class PreviewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Item> items = new ArrayList<>();
    private OnPrimaryItemSetListener mListener;

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);

        void onImageTap();
    }

    public PreviewPagerAdapter(FragmentManager fm, OnPrimaryItemSetListener listener) {
        super(fm);
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Timber.i("getItem >>> position = %s", position);
        // Builds a new fragment on each call; an out-of-range position throws from ArrayList.get.
        return PreviewItemFragment.newInstance(items.get(position), new PreviewItemFragment.OnImageTapListener() {
            @Override
            public void onImageTapConfirmed() {
                if (mListener != null) {
                    mListener.onImageTap();
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The base call runs first, so the primary fragment is updated before the listener hears
        // the position. The listener may get the same position more than once.
        super.setPrimaryItem(container, position, object);
        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }

    public Item getMediaItem(int position) {
        // Throws for an out-of-range position, unlike updateItem.
        return items.get(position);
    }

    public void addAll(List<Item> items) {
        this.items.addAll(items);
    }


    public void updateItem(int position, String desc, String descColor) {
        Timber.i("updateItem >>> position = %s, desc = %s, descColor = %s", position, desc, descColor);
        // With 3 items, position 3 or -1 is ignored and leaves every item unchanged.
        if (items != null && items.size() > 0 && position >= 0 && position < items.size()) {
            items.get(position).desc = desc;
            items.get(position).descColor = descColor;
        }
    }

    public void updateItem(int position, Uri editedUri) {
        Timber.i("updateItem >>> position = %s, editedUri = %s", position, editedUri);
        if (items != null && items.size() > 0 && position >= 0 && position < items.size()) {
            items.get(position).editedUri = editedUri;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes a data set change refresh all pages, not
        // only those that moved.
        return POSITION_NONE;
    }
}
