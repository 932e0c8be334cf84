/*
 * AudioCacheMap's eviction uses it; only paths[0] is read, and the callback must not be null since
 * onPostExecute always calls it.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.os.AsyncTask;

import java.io.File;

/**
 * This deletes the file at the path given to execute off the main thread, then hands the result
 * to the callback on the main thread. A file that is gone afterwards counts as deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onDeleted( boolean deleted );
    }

    private final Callback callback;

    public FileDeleteTask( Callback callback ) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground( String... paths ) {
        File file = new File(paths[0]);
        // Example: a file already removed earlier makes delete() false but exists() false too, so
        // the result is true.
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute( Boolean deleted ) {
        callback.onDeleted(deleted);
    }
}
