package selnerex.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.calnovan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import selnerex.matisse.ImageSelectCallBack;
import selnerex.matisse.MimeType;
import selnerex.matisse.engine.ImageEngine;
import selnerex.matisse.filter.Filter;

/** The options of the running selection; SelectionCreator fills a fresh one for each pick. */
public final class SelectionSpec {

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public int themeId = R.style.Theme_AppCompat_Light_NoActionBar;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean countable;
    /**
     * Together with countable false, the default of 1 gives single selection mode.
     */
    public int maxSelectable = 1;
    public List<Filter> filters = new ArrayList<>();
    public boolean capture;
    public int spanCount = 3;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public boolean editImageable;
    public boolean editdescable;
    /** The description the preview puts in its input box. */
    public String editDesc = "";
    /** Set for QR code scanning; the picker's callers never set it, so the bottom bar shows. */
    public boolean qrcodeable;
    /** The crop ratio handed to the image editor; 0 leaves it free. */
    public float editCropRatio;
    /** Apply crops the single chosen image first. */
    public boolean crop;
    /** An ordinal of CropImageView.CropShape. */
    public int cropShape;
    public int cropShapeX;
    public int cropShapeY;
    public ImageSelectCallBack selectCallBack;

    /**
     * One spec shared by the whole process; every screen reads it through getInstance.
     */
    private static SelectionSpec sInstance = new SelectionSpec();

    private SelectionSpec() {
    }

    /**
     * Returns the spec from the last getCleanInstance, or a default one if none has been made yet.
     */
    public static SelectionSpec getInstance() {
        return sInstance;
    }

    public static SelectionSpec getCleanInstance() {
        // Code that still holds the old object keeps seeing its old values.
        sInstance = new SelectionSpec();
        return sInstance;
    }

    public boolean needOrientationRestriction() {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** One image at a time, without numbers. */
    public boolean singleSelectionModeEnabled() {
        // A maxSelectable of 1 with countable set still shows numbers, so that is not single mode.
        return !countable && maxSelectable == 1;
    }
}
