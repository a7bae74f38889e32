package selnerex.matisse.internal.ui;

import android.os.Bundle;

import java.util.List;

import selnerex.matisse.internal.entity.Item;

/** The preview of the picker's selection: one page per selected item, starting at the first. */
public class SelectedPreviewActivity extends BasePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Item> selected = mSelectedCollection.asList();
        mAdapter.addAll(selected);
        mAdapter.notifyDataSetChanged();
        // The pager reports no selection for its first page, so that page is set up here.
        Item first = selected.get(0);
        updatePageSelected(first);
        updateDesc(first);
        setButtonEditVisibility(first);
        // Records page 0 as the current page, matching the page set up above.
        mPreviousPos = 0;
        updateHeaderTitle();
    }
}
