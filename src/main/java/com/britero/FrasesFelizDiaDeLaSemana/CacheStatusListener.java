/*
 * AudioCacheMap.setItemStatus calls it synchronously while holding that map's lock.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 * Told about every status set on an item of an AudioCacheMap.
 */
public interface CacheStatusListener {

    void onStatusChanged( String key, CacheItem.CacheStatus status );
}
