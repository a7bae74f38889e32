package selnerex.matisse;

import android.app.Activity;

import java.util.Set;

/** Entry point of the picker: Matisse.from(activity).choose(...)...forResult(requestCode). */
public final class Matisse {

    /**
     * Kept only so forResult can start the picker from it; the picker's result comes back to this
     * activity.
     */
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** Starts a new selection; mediaTypeExclusive forbids mixing media types in one selection. */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        // Each call replaces the shared SelectionSpec, so settings made through an earlier creator
        // are lost.
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    Activity getActivity() {
        return mActivity;
    }
}
