// Stand-in for the phone's media provider (authority "media"), registered by the start command and
// the tests with Robolectric.setupContentProvider. Robolectric's own provider refuses rows that
// carry _data, which this app writes and reads as apps of its era did. Rows live in memory; a row
// inserted without _data gets a file of its own, which openFile reads and writes; delete drops
// rows, as insertImage does when its write fails.
package com.dalladex.pipmagazine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.TITLE};

    /** The row with id N is at index N - 1. */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (row.getAsString(MediaStore.Images.Media.DATA) == null) {
            File file = new File(getContext().getFilesDir(), "media_" + (rows.size() + 1));
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (long id : ids(uri)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = columns[i].equals(MediaStore.Images.Media._ID) ? id : rows.get((int) id - 1).get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        for (long id : ids(uri)) {
            return rows.get((int) id - 1).getAsString(MediaStore.Images.Media.MIME_TYPE);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri);
        for (long id : ids) {
            rows.get((int) id - 1).putAll(values);
        }
        return ids.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Long> ids = ids(uri);
        for (long id : ids) {
            rows.set((int) id - 1, null);
        }
        return ids.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (long id : ids(uri)) {
            File file = new File(rows.get((int) id - 1).getAsString(MediaStore.Images.Media.DATA));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        throw new FileNotFoundException(uri.toString());
    }

    /** The row an item URI names, if it exists, or every row for a collection URI; deleted rows are null. */
    private List<Long> ids(Uri uri) {
        List<Long> ids = new ArrayList<>();
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            long id = Long.parseLong(last);
            if (id >= 1 && id <= rows.size() && rows.get((int) id - 1) != null) {
                ids.add(id);
            }
        } else {
            for (long id = 1; id <= rows.size(); id++) {
                if (rows.get((int) id - 1) != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }
}
