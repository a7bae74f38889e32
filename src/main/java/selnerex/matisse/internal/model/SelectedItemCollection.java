package selnerex.matisse.internal.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import selnerex.matisse.filter.Filter;
import selnerex.matisse.internal.entity.IncapableCause;
import selnerex.matisse.internal.entity.Item;
import selnerex.matisse.internal.entity.SelectionSpec;
import selnerex.matisse.internal.ui.widget.CheckView;

/** The chosen items in the order they were chosen; they travel between screens in a Bundle. */
public class SelectedItemCollection {

    public static final String STATE_SELECTION = "state_selection";

    private final Context mContext;
    /**
     * Order matters: checkedNumOf numbers items by their place in this list.
     */
    private ArrayList<Item> mItems = new ArrayList<>();

    public SelectedItemCollection(Context context) {
        mContext = context;
    }

    /** Takes the items of a bundle made by getDataWithBundle; a null bundle starts empty. */
    public void onCreate(Bundle bundle) {
        if (bundle == null) {
            mItems = new ArrayList<>();
        } else {
            // The bundle must hold STATE_SELECTION, as one from getDataWithBundle does.
            mItems = bundle.getParcelableArrayList(STATE_SELECTION);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Stores a copy, so later changes to the selection don't reach the saved bundle.
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(mItems));
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }

    public List<Item> asList() {
        return mItems;
    }

    public boolean add(Item item) {
        // Adds without checking for duplicates or the limit; isAcceptable covers the limit and the
        // filters.
        return mItems.add(item);
    }

    public boolean remove(Item item) {
        return mItems.remove(item);
    }

    /** Makes the item the whole selection. */
    public void addSingle(Item item) {
        mItems.clear();
        mItems.add(item);
    }

    /** Replaces the selected copy of the item (same image) with this one, e.g. a new description. */
    public void update(Item item) {
        // indexOf matches by uri, so the new copy takes the old one's place and keeps its number.
        int index = mItems.indexOf(item);
        if (index >= 0) {
            mItems.set(index, item);
        }
    }

    public boolean isSelected(Item item) {
        return mItems.contains(item);
    }

    public int count() {
        return mItems.size();
    }

    public boolean maxSelectableReached() {
        // Compared with ==, so this is true only at exactly maxSelectable items.
        return mItems.size() == SelectionSpec.getInstance().maxSelectable;
    }

    /** 1-based place of the item in the selection, or CheckView.UNCHECKED. */
    public int checkedNumOf(Item item) {
        int index = mItems.indexOf(item);
        return index == -1 ? CheckView.UNCHECKED : index + 1;
    }

    /** Null when the item may be added: the limit is not reached and every filter passes it. */
    public IncapableCause isAcceptable(Item item) {
        SelectionSpec spec = SelectionSpec.getInstance();
        // The limit is checked before the filters, so a full selection reports the limit even for
        // an item a filter would refuse.
        if (maxSelectableReached()) {
            return new IncapableCause(String.format(Locale.US, "最多只能选择%d张图片", spec.maxSelectable));
        }
        for (Filter filter : spec.filters) {
            IncapableCause cause = filter.filter(mContext, item);
            if (cause != null) {
                return cause;
            }
        }
        return null;
    }
}
