/*
 * Builds the picker's options by writing each choice straight into the SelectionSpec singleton,
 * then launches MatisseActivity, which reads that singleton instead of intent extras. Calls run in
 * order: Matisse.choose creates the creator, the setters chain, and forResult starts the screen.
 * Because the spec is shared, creating another creator before the picker opens replaces the
 * options this one set.
 */
package selnerex.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;

import selnerex.matisse.engine.ImageEngine;
import selnerex.matisse.filter.Filter;
import selnerex.matisse.internal.entity.SelectionSpec;
import selnerex.matisse.ui.MatisseActivity;

/** Fills a fresh SelectionSpec, then forResult opens the picker screen on it. */
public final class SelectionCreator {

    private final Matisse mMatisse;
    private final SelectionSpec mSelectionSpec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        // getCleanInstance swaps in a new singleton, so options from an earlier pick do not carry
        // over.
        mSelectionSpec = SelectionSpec.getCleanInstance();
        mSelectionSpec.mimeTypeSet = mimeTypes;
        mSelectionSpec.mediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator countable(boolean countable) {
        mSelectionSpec.countable = countable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        mSelectionSpec.capture = enable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // With countable off, a limit of 1 puts the spec in single selection mode; the apply
        // button shows the count against this limit.
        mSelectionSpec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        mSelectionSpec.spanCount = spanCount;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mSelectionSpec.orientation = orientation;
        return this;
    }

    /** Thumbnails are this share of a grid cell's width. */
    public SelectionCreator thumbnailScale(float scale) {
        mSelectionSpec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator editImageable(boolean editImageable) {
        mSelectionSpec.editImageable = editImageable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        // Filters accumulate in the order added, and isAcceptable reports the first one that
        // refuses.
        mSelectionSpec.filters.add(filter);
        return this;
    }

    /**
     * The picker screen calls the engine and selectCallBack without null checks, so both need
     * setting before forResult.
     */
    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mSelectionSpec.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator editdescable(boolean editdescable) {
        mSelectionSpec.editdescable = editdescable;
        return this;
    }

    public SelectionCreator editDesc(String editDesc) {
        mSelectionSpec.editDesc = editDesc;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mSelectionSpec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator setSelectCallBack(ImageSelectCallBack callBack) {
        mSelectionSpec.selectCallBack = callBack;
        return this;
    }

    public SelectionCreator crop(boolean crop) {
        mSelectionSpec.crop = crop;
        return this;
    }

    /** An ordinal of CropImageView.CropShape: 0 rectangle, 1 oval. */
    public SelectionCreator cropShape(int cropShape) {
        mSelectionSpec.cropShape = cropShape;
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        // The intent carries no extras; the request code comes back to the caller's
        // onActivityResult with RESULT_OK after apply.
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
