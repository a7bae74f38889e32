package com.calnovan.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import timber.log.Timber;

/**
 * Turns a picked file Uri into the path of its file.
 */
public class FileUri {

    /**
     * The path behind a file Uri, a MediaStore content Uri or a document Uri of the external
     * storage, downloads or media providers; null when it cannot be told.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Schemes other than file and content give null.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // String.valueOf turns a null authority into "null", which goes to default instead of
        // making the switch throw.
        switch (String.valueOf(uri.getAuthority())) {
            case "com.android.externalstorage.documents": {
                // "primary:Download/a.pdf"; only the primary volume has a known root.
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                // Volumes other than "primary", such as removable cards, give null. The length
                // check guards split[1] when the ID has no colon.
                return "primary".equalsIgnoreCase(split[0]) && split.length == 2
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            case "com.android.providers.downloads.documents": {
                // "raw:/path", "msf:<media id>" or a plain download id.
                String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" ID already holds the absolute path, e.g.
                // "raw:/storage/emulated/0/Download/a.pdf" gives
                // "/storage/emulated/0/Download/a.pdf".
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                if (id.startsWith("msf:")) {
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"), id.substring(4));
                }
                return getDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null);
            }
            case "com.android.providers.media.documents": {
                // "image:42", "video:42", "audio:42" or another type of media file.
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return getDataColumn(context, contentUri, split[1]);
            }
            default:
                // Any other content Uri, such as a MediaStore one, is queried directly for its
                // DATA column.
                return getDataColumn(context, uri, null);
        }
    }

    /**
     * The DATA column of the row with the given _id in uri (of uri itself when id is null).
     */
    private static String getDataColumn(Context context, Uri uri, String id) {
        // With no ID there is no selection, so the first row of uri is read.
        String selection = id == null ? null : MediaStore.MediaColumns._ID + "=?";
        String[] selectionArgs = id == null ? null : new String[]{id};
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            // A null cursor, an empty cursor or a null DATA value gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // Providers without a DATA column (cloud documents) refuse the query.
            Timber.e(e, "getDataColumn >>> uri = %s", uri);
        }
        return null;
    }
}
