/*
 * Runs on the IntentService worker thread, one intent at a time, so reading the file never blocks
 * the UI. The outcome is the last part of the local broadcast's action, so receivers filter by
 * action; the map is registered before LOADED goes out, so a receiver can fetch it with
 * AudioCacheService.findCache.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This reads getFileStreamPath(FILENAME), in AudioCacheSaver's format, into a new AudioCacheMap,
 * registers it with AudioCacheService.registerCache and answers LOADED, FILE_NOT_FOUND when
 * there is no file, or ERROR when it cannot be read. Each answer echoes FILENAME and
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    private static final String EXTRA_MERGE_AND_DELETE = "com.britero.FrasesFelizDiaDeLaSemana.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        String filename = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        String result = "ERROR";
        try {
            AudioCacheService.registerCache(filename, read(getFileStreamPath(filename)));
            result = "LOADED";
        } catch ( FileNotFoundException exc ) {
            result = "FILE_NOT_FOUND";
        } catch ( IOException | RuntimeException exc ) {
            // A malformed line ends here too, so a bad file answers ERROR and registers nothing.
            exc.printStackTrace();
        }

        Intent answer = new Intent("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra(AudioCacheSaver.EXTRA_FILENAME, filename);
        answer.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }

    /**
     * A malformed line throws a RuntimeException.
     */
    static AudioCacheMap read( File file ) throws IOException {
        // The map has the service's capacity and no delete listener, so a file with more lines
        // than that evicts the oldest entries while reading and deletes their files unreported.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
        try ( BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")) ) {
            for ( String line; (line = reader.readLine()) != null; ) {
                // Example: the line "k TAB p TAB READY TAB 3 TAB true" gives key k, path p, status
                // READY, priority 3, cached true; fewer than five fields throws
                // ArrayIndexOutOfBoundsException.
                String[] fields = line.split("\t", -1);
                CacheItem item = CacheItem.empty();
                item.path = fields[1];
                // valueOf takes only the exact constant names the saver writes; anything else
                // throws IllegalArgumentException.
                item.status = CacheItem.CacheStatus.valueOf(fields[2]);
                item.priority = Integer.parseInt(fields[3]);
                // parseBoolean reads any text but "true", case ignored, as false.
                item.cached = Boolean.parseBoolean(fields[4]);
                // A repeated key overwrites the earlier item but keeps its first position.
                map.items.put(fields[0], item);
            }
        }
        return map;
    }
}
