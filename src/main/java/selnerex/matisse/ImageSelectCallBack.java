package selnerex.matisse;

import android.content.ContentValues;

import java.util.ArrayList;

/** Receives the applied selection: one ContentValues per image with keys path, uri and desc. */
public interface ImageSelectCallBack {
    /**
     * Implementations get the list object itself, so any change they make to it is seen by whoever
     * passed it.
     */
    void resolve(ArrayList<ContentValues> result);
}
