/*
 * Resolves a Uri from a picker or camera intent to a filesystem path. Document Uris are tested
 * first and dispatched on their provider authority, because they also carry the content scheme.
 * Other content Uris are looked up through getDataColumn, and file Uris give their own path.
 */
package com.belrovik.onetouch.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileHelper {

    /**
     * The file path behind a picked Uri: a file Uri's own path, a content Uri's MediaStore data
     * column, or, for document Uris (KitKat and later) from the external storage, downloads and
     * media providers, the file they point to. Null when no path can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                // The length check keeps a document id with no colon from reaching split[1]. Ids
                // on any volume other than primary fall through to null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // "raw:/storage/emulated/0/Download/a.jpg" or a numeric download id
                if (docId.startsWith("raw:")) {
                    // Strips the four characters of "raw:", leaving the absolute path.
                    return docId.substring(4);
                }
                try {
                    // A numeric id is appended to the public downloads Uri and looked up there.
                    // Any other id makes parseLong throw, which gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "image:123" or "video:123"
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown media type, such as audio, leaves contentUri null and gives null. The
                // id is passed as a selection argument, not joined into the query text.
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Queries only the DATA column and reads the first row. No cursor, no rows or any exception
     * (which is logged) gives null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
