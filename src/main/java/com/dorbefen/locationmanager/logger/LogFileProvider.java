/*
 * Serves one cache file whatever URI is asked for: openFile opens it read-only, query reports its
 * name and size, getType says plain text, and insert, delete and update do nothing. TSLog.emailLog
 * writes the file at file() and puts uri() in its email intent.
 */
package com.dorbefen.locationmanager.logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/** Lends the emailed log file (the only file it serves) to the mail app, read-only. */
public final class LogFileProvider extends ContentProvider {
    public static final String FILE_NAME = "location-log.txt";

    public static File file(Context context) {
        // In the cache dir, so the system may delete it when space runs low.
        return new File(context.getCacheDir(), FILE_NAME);
    }

    public static Uri uri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".tslogs/" + FILE_NAME);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The uri and mode are ignored; if the file is absent, open throws FileNotFoundException
        // to the reader.
        return ParcelFileDescriptor.open(file(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // File.length gives 0 for a missing file, so query still returns one row.
        cursor.addRow(new Object[] {FILE_NAME, file(getContext()).length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
