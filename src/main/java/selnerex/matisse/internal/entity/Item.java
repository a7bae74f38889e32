/*
 * Represents one image as the grid, selection and preview screens pass it around: read from a
 * MediaStore cursor row, or built for a camera photo or the grid's camera cell. Identity is the
 * uri alone, so copies that differ in description or edited file still count as the same selection
 * entry. Items cross screens as Parcelables, writing every field including the mutable ones.
 */
package selnerex.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import selnerex.matisse.MimeType;

/** One image of the media store (or one just taken), with the description given to it. */
public class Item implements Parcelable {

    /** The id of the grid's camera cell. */
    public static final long ITEM_ID_CAPTURE = -1;

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public final int width;
    public final int height;
    /**
     * Mutable, so a selected copy can be replaced by one carrying a new description; empty by
     * default, though a parcel can restore null.
     */
    public String desc = "";
    public String descColor;
    /** The image editor's output, when the image was edited. */
    public Uri editedUri;

    public Item(long id, String mimeType, Uri uri, long size, int width, int height) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    /** The item at the cursor's row of a MediaStore.Images query. */
    public static Item valueOf(Cursor cursor) {
        // The content uri is the Images external uri with the row id appended, e.g. id 42 ends in
        // /42.
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        return new Item(id,
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)),
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)),
                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)),
                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isCapture() {
        return id == ITEM_ID_CAPTURE;
    }

    public boolean isGif() {
        return MimeType.GIF.toString().equals(mimeType);
    }

    public boolean isVideo() {
        // A null mime type, as on the camera row, is not a video.
        return mimeType != null && mimeType.startsWith("video/");
    }

    /** The same image, whatever its description or edit. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && uri.equals(((Item) obj).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in createFromParcel, field for field.
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(desc);
        dest.writeString(descColor);
        dest.writeParcelable(editedUri, 0);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so these reads take id, mimeType, uri,
            // size, width and height in the written order; the mutable fields follow.
            Item item = new Item(source.readLong(), source.readString(),
                    source.readParcelable(Uri.class.getClassLoader()), source.readLong(),
                    source.readInt(), source.readInt());
            item.desc = source.readString();
            item.descColor = source.readString();
            item.editedUri = source.readParcelable(Uri.class.getClassLoader());
            return item;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
