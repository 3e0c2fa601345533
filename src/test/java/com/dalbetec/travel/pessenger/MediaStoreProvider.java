/*
 * Provides the media store content provider for image capture: `insert` hands out ids 1, 2, 3 and
 * so on, and `openFile` maps each id to a file "media-<id>" in the cache folder. The first
 * captured image therefore lands in `media-1`. `update` reports one row, `delete` none, and
 * `query` returns no cursor.
 */
package com.dalbetec.travel.pessenger;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

/** The device's media store, which Robolectric lacks: each inserted image is a file in the cache folder. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Per-provider counter; a freshly set-up provider starts at 0.
     */
    private long inserted;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Pre-increment makes the first URI end in /1, the second in /2.
        return ContentUris.withAppendedId(uri, ++inserted);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } catch (java.io.FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
