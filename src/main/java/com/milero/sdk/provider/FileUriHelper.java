/*
 * Builds content URIs whose path is the file's absolute path under the authority
 * PACKAGE.fileprovider, and serves them back by opening that same path. getType reports the
 * package-archive type for .apk paths so an installer can recognise the file; the query, insert,
 * delete and update operations do nothing.
 */
package com.milero.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the app's own files under content://PACKAGE.fileprovider/PATH, read only, so that
 * another app (the package installer) can open them.
 */
public class FileUriHelper extends ContentProvider {

    public static Uri getUriForFile(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".fileprovider")
                .path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true marks the provider as loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; every open is read only, and a missing file raises
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
