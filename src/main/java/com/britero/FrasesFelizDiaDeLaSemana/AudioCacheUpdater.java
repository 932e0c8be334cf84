/*
 * Each step runs in order on the worker thread: find or load the map, register it so later lookups
 * share it, set path, cached flag and status, then rewrite the whole file with
 * AudioCacheSaver.write. Any failure, a malformed cache file included, ends as ERROR.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED records KEY as downloaded at PATH in the map of the cache file
 * AUDIO_CACHE_FILENAME (the registered one, else read from its file, else a new one, then
 * registered), saves that file and answers SAVED, or ERROR, with the extras it was given.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String ACTION_SET_DOWNLOADED = "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String EXTRA_PREFIX = "com.britero.FrasesFelizDiaDeLaSemana.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        // Posted before the action check, so even an ignored intent meets the foreground
        // requirement.
        AudioCacheSaver.showForegroundNotification(this);
        if ( !ACTION_SET_DOWNLOADED.equals(intent.getAction()) ) {
            // An unknown action sends no broadcast at all.
            return;
        }

        String filename = intent.getStringExtra(EXTRA_PREFIX + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA_PREFIX + "KEY");
        String result = "ERROR";
        try {
            File file = getFileStreamPath(filename);
            AudioCacheMap map = AudioCacheService.findCache(filename);
            if ( map == null ) {
                // A read error throws before registerCache, so a broken file leaves nothing
                // registered.
                map = file.exists() ? AudioCacheLoader.read(file) : new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
                AudioCacheService.registerCache(filename, map);
            }
            map.setItemPath(key, intent.getStringExtra(EXTRA_PREFIX + "PATH"));
            map.setItemCached(key, true);
            // Status goes last, so a status listener on a registered map sees path and cached flag
            // already set.
            map.setItemStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            AudioCacheSaver.write(map, file);
            result = "SAVED";
        } catch ( IOException | RuntimeException exc ) {
            exc.printStackTrace();
        }

        Intent answer = new Intent("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies every extra of the request, so receivers get KEY, PATH and the file name back.
        answer.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }
}
