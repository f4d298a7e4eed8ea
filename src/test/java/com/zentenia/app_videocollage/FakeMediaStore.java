/*
 * A content provider registered under both the media store and media documents authorities,
 * answering queries, type lookups and file opens from two static maps of content Uri to file and
 * to MIME type. Tests fill the maps with add or put. The maps are static because Robolectric
 * creates the provider instances itself, and only register clears them, so a test calls register
 * before adding files.
 */
package com.zentenia.app_videocollage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/** The gallery and ringtone picker's media store: files the test adds, by content Uri. */
public class FakeMediaStore extends ContentProvider {
    static final String DOCUMENTS = "com.android.providers.media.documents";
    private static final Map<Uri, File> files = new HashMap<Uri, File>();
    private static final Map<Uri, String> types = new HashMap<Uri, String>();

    static void register() {
        // Clearing restarts ids at 1 and drops files left by an earlier test.
        files.clear();
        types.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(FakeMediaStore.class, DOCUMENTS);
    }

    static Uri add(Uri collection, File file, String type) {
        // The id counts files in all collections: a first image gets .../images/media/1, and a
        // video added after it gets .../video/media/2.
        return put(ContentUris.withAppendedId(collection, files.size() + 1), file, type);
    }

    static Uri put(Uri uri, File file, String type) {
        files.put(uri, file);
        types.put(uri, type);
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        File file = files.get(uri);
        if (file == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Only the DATA column gets the absolute path and every other column gets the file
            // name, so a projection of DATA and display name reads {path, "clip.mp4"} for
            // clip.mp4.
            row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? file.getAbsolutePath() : file.getName();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return types.get(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
