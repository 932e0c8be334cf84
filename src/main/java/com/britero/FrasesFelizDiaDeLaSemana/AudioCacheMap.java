/*
 * Holds per-uri cache state that AudioCacheLoader fills from disk, AudioCacheSaver writes back and
 * AudioCacheUpdater marks downloaded. Setters go through item(), which creates an entry for an
 * unknown key, while getters return CacheItem.empty() without adding one, so reading never grows
 * the map. Growth past capacity triggers removeEldestEntry, which starts an asynchronous
 * FileDeleteTask that reports to deleteListener when done.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache items, keyed by uri, in the order they were added. Past the capacity the
 * oldest entries go: their files are deleted and the delete listener is told. Every status set
 * goes to the status listener. Calls are synchronized, since saver and updater threads use maps
 * too.
 */
public class AudioCacheMap {

    /**
     * A map that holds nothing, marking "no map".
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Told, on the main thread, whether the file of an entry dropped past capacity was deleted.
     */
    public interface DeleteListener {
        void onDeleted( String key, String path, boolean success );
    }

    /**
     * Read when a deletion finishes, not when it starts, so a listener set after construction
     * still hears about evictions.
     */
    public DeleteListener deleteListener        ;
    /**
     * The constructor never sets it; maps built by the loader or updater have none until someone
     * assigns it.
     */
    public CacheStatusListener cacheStatusListener ;

    /**
     * Read and written directly by AudioCacheLoader and AudioCacheSaver, under the map's lock.
     */
    final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap( final int capacity, DeleteListener deleteListener ) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry( Map.Entry<String, CacheItem> eldest ) {
                // Example with capacity 2: a third new key makes size 3, so the oldest entry is
                // removed and its file deleted; replacing a known key does not grow the map and
                // evicts nothing.
                if ( size() <= capacity ) {
                    return false;
                }
                final String key = eldest.getKey();
                final String path = eldest.getValue().path;
                // The entry leaves the map at once, whether or not its file deletion later
                // succeeds.
                new FileDeleteTask(deleted -> {
                    if ( AudioCacheMap.this.deleteListener != null ) {
                        AudioCacheMap.this.deleteListener.onDeleted(key, path, deleted);
                    }
                }).execute(path);
                return true;
            }
        };
    }

    /**
     * The "audio" folder in the app's cache directory, from the application context
     * AudioCacheService.onCreate leaves in ConnectivityChecker.
     */
    public String getCacheDirectory() {
        return new File(ConnectivityChecker.appContext.getCacheDir(), "audio").getPath();
    }

    /**
     * The item's file name in the cache directory: the uri's hash, then the file name the uri
     * suggests, e.g. "1a2b3c_song.mp3".
     */
    public String getCacheFileName( String key ) {
        // hashCode can be negative and toHexString shows it unsigned, so -1 becomes "ffffffff";
        // uris with the same guessed name still get different files unless their hashes collide.
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    public String createItemPath( String uri ) {
        // Only computes the path; nothing is stored in the map or created on disk.
        return new File(getCacheDirectory(), getCacheFileName(uri)).getPath();
    }

    public synchronized void setItemPath( String key, String path ) {
        item(key).path = path;
    }

    /**
     * Empty for an unknown key.
     */
    public synchronized String getItemPath( String key ) {
        return getItem(key).path;
    }

    /**
     * CacheItem.empty() for an unknown key.
     */
    public synchronized CacheItem getItem( String key ) {
        CacheItem item = items.get(key);
        return (item != null) ? item : CacheItem.empty();
    }

    public synchronized boolean isCached( String key ) {
        return getItem(key).cached;
    }

    /**
     * True only for a known key whose status is READY.
     */
    public synchronized boolean isReady( String key ) {
        // Uses items directly instead of item(), so asking about an unknown key adds nothing.
        return items.containsKey(key) && items.get(key).status == CacheItem.CacheStatus.READY;
    }

    public synchronized void setItemStatus( String key, CacheItem.CacheStatus status ) {
        item(key).status = status;
        if ( cacheStatusListener != null ) {
            // The listener runs synchronously while this map's lock is held.
            cacheStatusListener.onStatusChanged(key, status);
        }
    }

    public synchronized void setItemPriority( String key, int priority ) {
        item(key).priority = priority;
    }

    /**
     * Priority is set first, so a status listener already sees the new priority.
     */
    public synchronized void setItemPriorityAndStatus( String key, int priority, CacheItem.CacheStatus status ) {
        setItemPriority(key, priority);
        setItemStatus(key, status);
    }

    /**
     * This marks the item's file as cached (downloaded) or not.
     */
    public synchronized void setItemCached( String key, boolean cached ) {
        item(key).cached = cached;
    }

    /**
     * Every entry of other is copied in. Where both hold a key, other's values win and the entry
     * keeps its place here. No status listener is told.
     */
    public synchronized void mergeFrom( AudioCacheMap other ) {
        // Locks this map, then other, so other cannot change while it is copied.
        synchronized ( other ) {
            for ( Map.Entry<String, CacheItem> entry : other.items.entrySet() ) {
                CacheItem from = entry.getValue();
                // A key new to this map is appended at the end and can push out this map's oldest
                // entry.
                CacheItem item = item(entry.getKey());
                item.path = from.path;
                item.status = from.status;
                item.priority = from.priority;
                item.cached = from.cached;
            }
        }
    }

    /**
     * The item for key, added as a new entry when missing.
     */
    private CacheItem item( String key ) {
        CacheItem item = items.get(key);
        if ( item == null ) {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }
}
