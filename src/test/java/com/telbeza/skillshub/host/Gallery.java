package com.telbeza.skillshub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The device's media store: content://media/PATH stands for the file at PATH. */
public class Gallery extends ContentProvider {

    /**
     * Returning true lets the provider load.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Files.FileColumns.DATA});
        cursor.addRow(new Object[] {uri.getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as a video.
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
