package selnerex.matisse.internal.entity;

import android.content.Context;
import android.database.Cursor;

import com.calnovan.R;

/** A media store bucket (or all images), read from a row of the picker's album cursor. */
public class Album {

    /** The id of the album of all images. */
    public static final String ALBUM_ID_ALL = "-1";
    /** The album cursor's columns: bucket id, display name, cover file path, image count. */
    public static final String[] COLUMNS = {"bucket_id", "bucket_display_name", "_data", "count"};

    private final String mId;
    private final String mDisplayName;
    private final String mCoverPath;
    private final long mCount;

    private Album(String id, String displayName, String coverPath, long count) {
        mId = id;
        mDisplayName = displayName;
        mCoverPath = coverPath;
        mCount = count;
    }

    public static Album valueOf(Cursor cursor) {
        // Columns are read by position, so the cursor must list them in COLUMNS order.
        return new Album(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
    }

    public String getId() {
        return mId;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public long getCount() {
        return mCount;
    }

    public boolean isAll() {
        // This is a string comparison: the "all" row must carry "-1" as its bucket id.
        return ALBUM_ID_ALL.equals(mId);
    }

    public String getDisplayName(Context context) {
        // The "all" album shows a localized name instead of its stored display name.
        return isAll() ? context.getString(R.string.album_name_all) : mDisplayName;
    }
}
