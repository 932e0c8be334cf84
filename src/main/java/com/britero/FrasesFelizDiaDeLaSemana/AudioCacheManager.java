/*
 * Names the operations a bound client may call on AudioCacheService; most mirror AudioCacheMap
 * methods of the same name, which keep a path, status, priority and cached flag per key, while
 * enqueueDownload and download take the source uri and download adds overwrite and autoplay
 * choices.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.PendingIntent;

/**
 * The calls bound clients make on AudioCacheService. Keys are the audio uris.
 */
public interface AudioCacheManager {

    String getCacheDirectory();

    boolean enqueueDownload( String fromUri );

    boolean download( String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent );

    CacheItem getItem( String key );

    String getCacheFileName( String key );

    String getItemPath( String key );

    boolean isCached( String key );

    boolean isReady( String key );

    void setItemPriority( String key, int priority );

    void setItemStatus( String key, CacheItem.CacheStatus status );

    void setItemPriorityAndStatus( String key, int priority, CacheItem.CacheStatus status );

    /**
     * This marks the item as cached (its file is downloaded) or not.
     */
    void setItemFlag( String key, boolean cached );

    boolean deleteItem( String key );
}
