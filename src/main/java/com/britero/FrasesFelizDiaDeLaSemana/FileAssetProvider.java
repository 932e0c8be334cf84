/*
 * Maps a content uri straight to an asset path and returns the asset's file descriptor, so the
 * other app reads the bytes directly from the package; nothing is copied or stored, and the table
 * methods do nothing.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 Serves the app's assets read-only, so other apps can open a shared photo:
 content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/<asset path>
 *
 * Only assets stored uncompressed in the package (such as png and jpg) can be
 * opened this way.
 */
public class FileAssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * @return the MIME type guessed from the asset's file name, or null if unknown
     */
    @Override
    public String getType(Uri uri) {
        // Example: a uri ending in "photos/a.jpg" has last segment "a.jpg" and type "image/jpeg";
        // an unknown extension gives null.
        return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode but exactly "r", such as "rw" or "w", is refused.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Assets are read-only: " + uri);
        }
        // Drops the leading slash of the uri path: "/photos/a.jpg" becomes the asset path
        // "photos/a.jpg".
        String assetPath = uri.getPath().substring(1);
        try {
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException ioe) {
            // Also reached for compressed assets, which openFd cannot open, so they look missing
            // to the caller.
            throw new FileNotFoundException("No such asset: " + assetPath);
        }
    }

    //
    // Assets are not a table: no rows to query, insert, update or delete.
    //
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
