/*
 * A mutable record with public fields that AudioCacheMap and the loader change in place, so the
 * CacheItem AudioCacheMap.getItem returns for a known key is the live entry.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 * One entry of an AudioCacheMap: the item's file path, its status, its priority and whether its
 * file is cached.
 */
public class CacheItem {

    /**
     * READY is the idle status: nothing is under way for the item.
     */
    public enum CacheStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String path          = "";
    public CacheStatus status   = CacheStatus.READY;
    public int priority         ;
    public boolean cached       ;

    /**
     * A new item: no path, READY, priority 0, not cached.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
