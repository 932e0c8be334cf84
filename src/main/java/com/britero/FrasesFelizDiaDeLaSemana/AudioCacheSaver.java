/*
 * Runs as a foreground IntentService: it posts the download notification, writes the map, then
 * broadcasts the outcome with FILENAME echoed. The map must already be registered under the file
 * name, for instance by AudioCacheLoader or AudioCacheUpdater; the saver never creates one.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * This writes the map registered under FILENAME (AudioCacheService.findCache) to
 * getFileStreamPath(FILENAME) and answers SAVED, or ERROR when there is no such map or the write
 * fails. The file holds one line per item, oldest first:
 * key TAB path TAB status TAB priority TAB cached.
 */
public class AudioCacheSaver extends IntentService {

    static final String EXTRA_FILENAME = "com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        // Called before any work, so the foreground requirement is met even when the save fails.
        showForegroundNotification(this);

        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.findCache(filename);
        String result = "ERROR";
        try {
            if ( map != null ) {
                write(map, getFileStreamPath(filename));
                result = "SAVED";
            }
        } catch ( IOException exc ) {
            exc.printStackTrace();
        }

        Intent answer = new Intent("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheSaver.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra(EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }

    static void write( AudioCacheMap map, File file ) throws IOException {
        // Holding the map's lock for the whole write keeps setters and mergeFrom from changing
        // items mid-iteration, which would throw ConcurrentModificationException.
        synchronized ( map ) {
            // FileOutputStream truncates, so the file is replaced rather than appended; the try
            // closes the writer even when a write throws.
            try ( Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8") ) {
                for ( Map.Entry<String, CacheItem> entry : map.items.entrySet() ) {
                    CacheItem item = entry.getValue();
                    // status prints its enum name, which AudioCacheLoader turns back with valueOf;
                    // cached prints "true" or "false".
                    writer.write(entry.getKey() + "\t" + item.path + "\t" + item.status + "\t" + item.priority + "\t" + item.cached + "\n");
                }
            }
        }
    }

    /**
     * AudioCacheService starts the saver and the updater with startForegroundService, which from
     * Android O requires startForeground soon after. They share the download notification's id
     * and channel.
     */
    static void showForegroundNotification( Service service ) {
        service.startForeground(R.id.audio_download_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .build());
    }
}
