/*
 * Keeps an in-memory map of cached audio items keyed by URI, persists that map to a named file
 * through separate saver and loader services, and fetches missing items through a downloader
 * service. Requests arrive either as start intents in onStartCommand or as direct calls through
 * the binder. Results come back as local broadcasts, which four inner receivers turn into item
 * status changes, pending-download bookkeeping and AudioCache.* broadcasts for the rest of the
 * app. savingFilename, loadingFilename and queuedFilename let a load wait for an in-flight save of
 * the same file. foregroundCount and pendingDownloads keep the service in the foreground while
 * downloads run. A static registry maps file names to cache maps, and change timestamps decide
 * when the map is saved again.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service
        implements
        AudioCacheManager {

    /**
     * Given to each AudioCacheMap this service creates or adopts; it turns a reported delete
     * outcome (key, path, success flag) into a DELETED broadcast, or into an ERROR broadcast with
     * a localized message naming the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = (key, path, success) -> {
        if ( success ) {
            broadcastDeleted( key, path );
        }
        else {
            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    /**
     * Name of the file the current map is saved to and loaded from; empty until switchCache runs.
     * SAVE_CACHE and LOAD_CACHE fall back to it, and downloader broadcasts are compared against it
     * to decide whether they belong to this map.
     */
    String currentFilename                      = "";
    /**
     * Field initializers run in textual order, so deleteListener above is already set here, while
     * cacheStatusListener (declared near the end) is not yet, which is why onCreate attaches it.
     */
    AudioCacheMap cache                         = new AudioCacheMap(getCacheCapacity(), deleteListener);

    /**
     * File name of the save in flight, or empty when none; startSaver refuses a second save of the
     * same name while it is set, and the saver receiver ignores broadcasts for any other name.
     */
    private String savingFilename               ;
    /**
     * Millisecond stamps compared by hasPendingChanges; both start at 0, so nothing counts as
     * unsaved until the first change is stamped.
     */
    private long lastChangeTime                 ;
    private long lastSaveTime                   ;

    /**
     * File name of the load in flight; load skips a request for this same name, and the loader
     * receiver only reacts to CANCELLED, FILE_NOT_FOUND and ERROR broadcasts that match it.
     */
    private String loadingFilename              ;
    /**
     * A file whose load was asked for while a save of the same name was running; it is started
     * once that save ends in any way.
     */
    private String queuedFilename               = "";

    private AudioCacheSaverReceiver saverReceiver ;
    private AudioCacheLoaderReceiver loaderReceiver ;
    private AudioCacheUpdaterReceiver updaterReceiver ;
    private FileDownloaderReceiver downloaderReceiver ;
    private CacheStatusListener statusListener  ;
    /**
     * Number of download requests currently holding the foreground notification; it is clamped to
     * 0 whenever it drops that low, and reaching 0 triggers a save and leaves the foreground.
     */
    private int foregroundCount                 ;


    /**
     * Static, so maps survive across service instances; created lazily by registerCache as a
     * ConcurrentHashMap keyed by file name.
     */
    private static Map<String, AudioCacheMap> cacheRegistry = null;


    private NotificationManager notificationManager     ;
    private NotificationCompat.Builder notificationBuilder ;
    /**
     * URIs this instance is tracking as downloads in progress; kept null rather than empty, since
     * every removal below resets it to null once it empties and isPending checks for null.
     */
    private Set<String> pendingDownloads                ;

    /**
     * Sets up the broadcast manager, the notification channel on Android 8 and later, and the
     * current map. It then registers each receiver only if none is registered, because onDestroy
     * nulls them after unregistering.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Stores the application context in a static ConnectivityChecker field before download or
        // deleteItem can call ConnectivityChecker.isOnline.
        ConnectivityChecker.appContext = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // Android 8 and later post notifications only through a channel; the id "audio_cache"
            // must match the one given to the builder in getNotificationBuilder.
            NotificationChannel channel = new NotificationChannel(
                "audio_cache",
                getString(R.string.audio_manager_notification_channel),
                NotificationManager.IMPORTANCE_LOW);

            // A low-importance channel with no lock-screen display, badge, lights or vibration
            // keeps the repeated progress updates quiet.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }


        // cache is null after onDestroy, and EMPTY is treated the same way, so either gets a fresh
        // map of the standard capacity.
        if ( cache == null || cache == AudioCacheMap.EMPTY ) {
            cache = new AudioCacheMap(getCacheCapacity(), deleteListener);
        }

        cache.cacheStatusListener = cacheStatusListener;

        if ( downloaderReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.ERROR");
            // A broadcast that carries CATEGORY_DEFAULT matches only filters that list it, and the
            // senders of these actions are expected to add it, so each filter here includes it.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if ( downloaderReceiver != null ) {
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if ( saverReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if ( saverReceiver != null ) {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Clears any stale name so the first startSaver call is not rejected as a
                // duplicate.
                savingFilename = "";
            }
        }


        if ( loaderReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if ( loaderReceiver != null ) {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // Same reset for loads, so the first load call is not skipped.
                loadingFilename = "";
            }
        }

        if ( updaterReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if ( updaterReceiver != null ) {
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Only defers to Service; the in-memory map is not trimmed here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Unregisters all receivers, saves unsaved changes, then detaches and drops the map.
     * savingFilename is cleared before saveIfChanged runs, so a save already in flight under the
     * same name does not block this last one.
     */
    @Override
    public void onDestroy() {
        if ( downloaderReceiver != null ) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if ( saverReceiver != null ) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }

        if ( loaderReceiver != null ) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if ( updaterReceiver != null ) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Must run before cache is set to null, because startSaver does nothing for a null map.
        saveIfChanged();

        // The map may still be held in the static registry, so its listeners are removed to stop
        // it calling back into this destroyed instance.
        if ( cache != null ) {
            cache.cacheStatusListener = null;
            cache.deleteListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this instance, which clients use to call the
     * public methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Dispatches start intents by action; START and SET_ITEM do nothing beyond starting the
     * service. START_NOT_STICKY means the system does not restart the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if ( action.equals("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.action.START") ) {
            // Nothing to do here
        }

        else if ( action.equals("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.action.SAVE_CACHE") ) {
            String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
            // An empty or missing FILENAME extra falls back to currentFilename; if both are empty,
            // startSaver ignores the request.
            if ( (filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }

            // With ONLY_IF_CHANGED absent or false, the save runs even when hasPendingChanges is
            // false.
            boolean onlyIfChanged = intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.ONLY_IF_CHANGED", false);
            if ( !onlyIfChanged || hasPendingChanges() ) {
                save(filename);
            }
        }

        else if ( action.equals("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.action.LOAD_CACHE") ) {
            String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
            if ( (filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // keep is false, so a map already in the registry for this file replaces the current
            // one without merging; otherwise a new empty map is installed and a load is started.
            if ( filename != null && filename.length() > 0 ) { switchCache(filename, false); }
        }

        else if ( action.equals("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.action.SET_ITEM") ) {
            // Nothing to do here
        }

        else if ( action.equals("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.action.DOWNLOAD") ) {
            String uri = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI");
            // OVERWRITE and AUTOPLAY default to false, and the autoplay PendingIntent may be
            // absent.
            boolean overwrite = intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY_INTENT");

            download( uri, overwrite, autoplay, autoplayIntent );
        }

        else if ( action.equals("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.action.DELETE") ) {
            String uri = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI");
            deleteItem( uri );
        }

        return START_NOT_STICKY;
    }


    /**
     * Returns an empty string when no map exists, for example after onDestroy.
     */
    public final String getCacheDirectory() {
        return (cache != null) ? cache.getCacheDirectory() : "";
    }

    /**
     * Plain queueing: no overwrite, no autoplay, no PendingIntent.
     */
    public final boolean enqueueDownload( String fromUri ) {
        return download( fromUri, false, false, null );
    }

    /**
     * Returns true when the URI is already pending, already present on disk, or a download was
     * started; returns false for a null map, an empty URI or no connectivity. Each call that
     * returns true after starting a download leaves one foreground hold that a later end broadcast
     * releases.
     */
    public final boolean download( String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent ) {
        // A repeat request for a URI in flight returns early, before the foreground count is
        // raised, so it adds no second hold.
        if ( isPending(fromUri) ) {
            return true;
        }
        
        // Every call past the pending check raises foregroundCount by one, and this happens before
        // the arguments are checked. A call that starts no download lowers it again.
        startForegroundNotification(getNotificationBuilder()
            .setContentText("").build());

        if ( cache == null || fromUri == null || fromUri.length() == 0 ) {
            stopForegroundNotification();
            return false;
        }

        // A cached flag alone is not enough: the file at the stored path must also exist,
        // otherwise the item falls through and is downloaded again. An existing file marks the
        // item READY and reports ALREADY_IN_CACHE.
        if ( !overwrite && cache.isCached(fromUri) ) {
            String itemPath = cache.getItemPath(fromUri);
            File file = new File(itemPath);
            if ( file.exists() ) {
                cache.setItemStatus(fromUri, CacheItem.CacheStatus.READY);

                broadcastAlreadyInCache( fromUri, itemPath );
                stopForegroundNotification();
                return true;
            }
        }

        // When offline the item's status is left unchanged and the call returns false.
        if ( ConnectivityChecker.isOnline() ) {
            cache.setItemStatus(fromUri, CacheItem.CacheStatus.QUEUED);

            File path = new File(cache.getCacheDirectory());
            // mkdirs returns false when the directory already exists; the result is not needed.
            path.mkdirs();

            // A fresh item path is created and stored on each download, so TO_PATH sent to the
            // downloader is the path the map holds.
            String itemPath = cache.createItemPath(fromUri);
            cache.setItemPath(fromUri, itemPath);

            Intent downloadIntent = new Intent(this, FileDownloader.class);
            downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI", fromUri);
            downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH", cache.getItemPath(fromUri));
            downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.ACCEPT_HEADER", "audio/*");
            downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY", autoplay);
            // The downloader's broadcasts carry this name back; FileDownloaderReceiver compares it
            // with currentFilename to tell whether a result belongs to the map that was current
            // when the download began.
            downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUDIO_CACHE_FILENAME", currentFilename);
            downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TIMESTAMP", System.currentTimeMillis());

            if ( autoplayIntent != null ) {
                downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY_INTENT", autoplayIntent);
            }

            downloadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.OVERWRITE", overwrite);

            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
            unacceptableMimeTypes.add("text/html");
            downloadIntent.putStringArrayListExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

            startService(downloadIntent);
            // Recorded after the service is started; from here on isPending is true for this URI,
            // so a repeat call returns early.
            addPendingDownload( fromUri );
            return true;
        }

        stopForegroundNotification();
        return false;
    }

    /**
     * This accessor and those below delegate to the current map, returning empty values or doing
     * nothing when the map is null.
     */
    public final CacheItem getItem( String key ) {
        return (cache != null) ? cache.getItem(key) : CacheItem.empty();
    }

    public final String getCacheFileName( String key ) {
        return (cache != null) ? cache.getCacheFileName(key) : "";
    }

    public final String getItemPath( String key ) {
        return (cache != null) ? cache.getItemPath(key) : "";
    }

    public final boolean isCached( String key ) {
        return (cache != null) && cache.isCached(key);
    }

    public final boolean isReady( String key ) {
        return (cache != null) && cache.isReady(key);
    }

    public final void setItemPriority(String key, int priority) {
        if ( cache != null ) { cache.setItemPriority(key, priority); }
    }

    public final void setItemStatus(String key, CacheItem.CacheStatus status) {
        if ( cache != null ) { cache.setItemStatus(key, status); }
    }

    public final void setItemPriorityAndStatus(String key, int priority, CacheItem.CacheStatus status) {
        if ( cache != null ) { cache.setItemPriorityAndStatus(key, priority, status); }
    }

    /**
     * Sets the map's cached flag for the key; the parameter is named cached.
     */
    public final void setItemFlag(String key, boolean cached) {
        if ( cache != null ) { cache.setItemCached(key, cached); }
    }

    /**
     * Acts only when online and the key is cached, and then returns true even if the path is empty
     * and nothing is done. A file on disk is deleted in the background, with the outcome reported
     * as DELETED or ERROR; a file already gone just resets the flags, with no broadcast.
     */
    public final boolean deleteItem( final String key ) {
        if ( cache == null || key == null || key.length() == 0 ) {
            return false;
        }

        if ( ConnectivityChecker.isOnline() && cache.isCached(key) ) {
            final String path = cache.getItemPath(key);
            if ( path != null && path.length() > 0 ) {
                if ( (new File(path)).exists() ) {
                    // The callback runs when the background task ends, so the map is updated only
                    // after the outcome is known.
                    FileDeleteTask deleteTask = new FileDeleteTask(result -> {
                        if ( result ) {
                            // After a successful delete the item is no longer cached but is marked
                            // READY, so it can be downloaded again.
                            cache.setItemCached(key, false);
                            cache.setItemStatus(key, CacheItem.CacheStatus.READY);

                            broadcastDeleted( key, path );
                        }

                        else {
                            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                        }
                    });
                    deleteTask.execute(path);
                } else {
                    cache.setItemCached(key, false);
                    cache.setItemStatus(key, CacheItem.CacheStatus.READY);
                }
            }
            return true;
        }

        return false;
    }


    /**
     * Reacts only to saver broadcasts whose FILENAME equals savingFilename. Every matching outcome
     * clears savingFilename and starts a load that was queued behind the save.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheSaver.broadcast.SAVED".equals( action ) ) {
                String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
                if ( filename != null && filename.equals(savingFilename) ) {
                    // Only a successful save stamps lastSaveTime, so after a cancelled or failed
                    // save hasPendingChanges stays true and a later saveIfChanged tries again.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved( filename );

                    // Must be cleared before the queued load runs, or load would see the same name
                    // still being saved and queue it again.
                    savingFilename = "";

                    if ( queuedFilename != null && queuedFilename.length() > 0 ) {
                        // load clears queuedFilename itself when it starts; the reset below also
                        // covers names it skips.
                        load( queuedFilename );
                        queuedFilename = "";
                    }
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheSaver.broadcast.CANCELLED".equals( action ) ) {
                String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
                if ( filename != null && filename.equals(savingFilename) ) {
                    broadcastCancelled( filename );

                    savingFilename = "";
                    if ( queuedFilename != null && queuedFilename.length() > 0 ) {
                        load( queuedFilename );
                        queuedFilename = "";
                    }
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheSaver.broadcast.ERROR".equals( action ) ) {
                String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
                if ( filename != null && filename.equals(savingFilename) ) {
                    broadcastError();

                    savingFilename = "";
                    if ( queuedFilename != null && queuedFilename.length() > 0 ) {
                        load( queuedFilename );
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles loader results in two modes. With MERGE_AND_DELETE set, a loaded file is folded into
     * the current map and its file removed. Otherwise only a load of currentFilename is adopted.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.LOADED".equals( action ) ) {
                String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");

                if ( filename != null && filename.length() > 0 ) {
                    // Merge mode: the loaded file is not the current one, and loadingFilename is
                    // not touched on this path.
                    if ( intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.MERGE_AND_DELETE", false) ) {
                        boolean deleted = false;

                        // merge the loaded cache into the current one, then delete its file
                        if ( filename.length() > 0 && !filename.equals( currentFilename ) ) {
                            // The loaded map is looked up in the registry; if it is absent,
                            // nothing is merged, deleted or broadcast.
                            AudioCacheMap tempCache = findCache(filename);
                            if ( tempCache != null ) {
                                tempCache.deleteListener = deleteListener;
                                tempCache.cacheStatusListener = cacheStatusListener;

                                // Example: with current file "a" and loaded file "b", b's map
                                // takes in a's entries, becomes the current map and is registered
                                // under "a". The "b" file is then deleted, flagged as not found
                                // and dropped from the registry.
                                if ( tempCache != cache && cache != null ) {
                                    tempCache.mergeFrom(cache);
                                }
                                cache = tempCache;
                                registerCache(currentFilename, cache);

                                File path = getFileStreamPath(filename);
                                String filePath = path.getAbsolutePath();
                                if ( path.exists() ) {
                                    // The delete outcome is not needed, so the callback is empty.
                                    FileDeleteTask deleteTask = new FileDeleteTask(result -> {});
                                    deleteTask.execute(filePath);
                                }

                                markNotFound(AudioCacheService.this, filename);
                                if ( cacheRegistry != null ) {
                                    cacheRegistry.remove( filename );
                                }

                                deleted = true;
                            }
                        }

                        if ( deleted ) {
                            // Stamping a change marks the merged map as unsaved, so the next
                            // saveIfChanged writes it under currentFilename.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded( filename );
                        }
                    }

                    else if ( filename.equals(currentFilename) ) {
                        // keep is true, so entries added to the current map while the load ran are
                        // merged into the loaded one. If the loaded map is not in the registry,
                        // switchCache installs an empty map, and its call to load is skipped only
                        // because loadingFilename still names this file; that is why
                        // loadingFilename is cleared after this call rather than before it.
                        switchCache(filename, true);

                        if ( filename.equals(queuedFilename) ) {
                            queuedFilename = "";
                        }

                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded( filename );

                        loadingFilename = "";
                    }
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.CANCELLED".equals( action ) ) {
                String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
                if ( filename != null && filename.equals(loadingFilename) ) {
                    broadcastCancelled( filename );
                    loadingFilename = "";
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals( action ) ) {
                String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
                if ( !intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.MERGE_AND_DELETE", false) ) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
                else {
                    markNotFound(AudioCacheService.this, filename);
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheLoader.broadcast.ERROR".equals( action ) ) {
                String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME");
                if ( !intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.MERGE_AND_DELETE", false) ) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

     /**
      * Handles results from AudioCacheUpdater, which FileDownloaderReceiver starts for downloads
      * that finish under another cache file. SAVED always rebroadcasts DOWNLOADED. Only keys this
      * instance tracks drop out of pendingDownloads and release a foreground hold.
      */
     public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean somethingHappened = false;

            if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.broadcast.SAVED".equals( action ) ) {
                String key = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.KEY");
                if ( key != null && key.length() > 0 ) {
                    String path = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.PATH");

                    // Autoplay is honoured for every saved key, tracked or not.
                    if ( intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY", false) ) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                // send throws CanceledException when the sender has cancelled the
                                // PendingIntent; playback is then simply skipped.
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException exc) {
                                // okay, don't autoplay
                            }
                        }
                    }

                    // Both branches broadcast; the difference is that only a tracked key releases
                    // a foreground hold below.
                    if ( isPending(key) ) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }

                        broadcastDownloaded(key, path);
                        somethingHappened = true;
                    }
                    else {
                        // this item has not been explicitly downloaded by [this instance], but we still let listeners know that it's been saved
                        broadcastDownloaded(key, path);
                    }
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.broadcast.CANCELLED".equals( action ) ) {
                String key = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.KEY");
                if ( key != null && key.length() > 0 && isPending(key) ) {
                    pendingDownloads.remove( key );
                    if ( pendingDownloads.isEmpty() ) {
                        pendingDownloads = null;
                    }

                    somethingHappened = true;
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.broadcast.ERROR".equals( action ) ) {
                String key = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.KEY");
                if ( key != null && key.length() > 0 && isPending(key) ) {
                    pendingDownloads.remove( key );
                    if ( pendingDownloads.isEmpty() ) {
                        pendingDownloads = null;
                    }
                    somethingHappened = true;
                }
            }

            // One hold is released per tracked download that ended; the last one saves unsaved
            // changes and leaves the foreground, and stopForeground(true) also removes the
            // notification.
            if ( somethingHappened ) {
                foregroundCount--;
                if (foregroundCount <= 0 ) {
                    foregroundCount = 0;

                    saveIfChanged();
                    stopForeground(true);
                }
            }
        }
     }

    /**
     * Turns downloader broadcasts into map updates, AudioCache.* broadcasts and progress
     * notifications. current is true when the download began while this same file was current.
     * Otherwise a broadcast is acted on only if the current map's isReady holds for its URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String filename = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUDIO_CACHE_FILENAME");
            // Compared with the name captured when the download started, so after switchCache
            // changes currentFilename, older downloads no longer count as current.
            boolean current = filename != null && filename.equals(currentFilename);

            if ( "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.DOWNLOADING".equals( action ) ) {
                String uri = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI");
                if ( uri != null && uri.length() > 0 ) {

                    if ( current || cache.isReady(uri) ) {

                        String itemPath = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH");

                        cache.setItemStatus(uri, CacheItem.CacheStatus.DOWNLOADING);
                        // Also tracks downloads this instance did not start once they report
                        // DOWNLOADING, so their end broadcasts are treated as its own.
                        addPendingDownload(uri);

                        broadcastDownloading(uri, itemPath);
                    }
                }
            }


            // Begins a separate if chain, but each intent has one action, so at most one branch of
            // the two chains runs.
            if ( "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.DOWNLOADED".equals( action ) ) {
                String uri = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI");
                if ( uri != null && uri.length() > 0 ) {

                    if ( current || cache.isReady(uri) ) {
                        String itemPath = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH");

                        // The cached flag is set before the DOWNLOADED status.
                        cache.setItemCached(uri, true);
                        cache.setItemStatus(uri, CacheItem.CacheStatus.DOWNLOADED);

                        if ( intent.getBooleanExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY", false) ) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException exc) {
                                    // okay, don't autoplay
                                }
                            }
                        }

                        // Must be computed before the URI is removed from pendingDownloads, since
                        // isPending would then be false.
                        boolean wasDownloadedByUs = current || isPending(uri);
                        if ( pendingDownloads != null ) {
                            pendingDownloads.remove(uri);
                            if ( pendingDownloads.isEmpty() ) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(uri, itemPath);

                        if ( wasDownloadedByUs ) {
                            foregroundCount--;
                            if ( foregroundCount <= 0 ) {
                                foregroundCount = 0;

                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // A download that began under another cache file is handed to
                    // AudioCacheUpdater with all original extras plus the file name, key and path.
                    // Its SAVED broadcast then returns to AudioCacheUpdaterReceiver. If the
                    // current map also reports the URI ready, both this block and the one above
                    // run.
                    if ( !current ) {
                        String itemPath = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH");

                        if ( filename != null && !filename.isEmpty() && uri != null && !uri.isEmpty() && itemPath != null && !itemPath.isEmpty() ) {
                            Intent updateIntent = new Intent("com.britero.FrasesFelizDiaDeLaSemana.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updateIntent.putExtras(intent.getExtras());
                            }

                            updateIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.AUDIO_CACHE_FILENAME", filename);
                            updateIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.KEY", uri);
                            updateIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.PATH", itemPath);

                            // On Android 8 and later this uses startForegroundService, which
                            // requires the started service to call startForeground soon after it
                            // starts.
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.PROGRESS".equals( action ) ) {
                String uri = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI");
                if ( uri != null && uri.length() > 0 ) {

                    if ( current || cache.isReady(uri) ) {
                        // Missing byte counts default to 0.
                        long progressBytes = intent.getLongExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TOTAL_BYTES", 0);
                        String itemPath = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH");

                        // Keeps only the last path segment for the notification text, trying '/'
                        // and then '\\'. For example "/data/cache/abc.mp3" gives "abc.mp3", and a
                        // path with no separator is shown whole.
                        String fName = "";
                        if (itemPath != null) {
                            fName = itemPath;
                            int lastSlashPos = fName.lastIndexOf('/');
                            if (lastSlashPos < 0) {
                                lastSlashPos = fName.lastIndexOf('\\');
                            }
                            if (lastSlashPos >= 0) {
                                ++lastSlashPos;
                                fName = fName.substring(lastSlashPos);
                            }
                        }

                        Notification notification = getNotificationBuilder()
                                .setContentText(fName)
                                .setProgress((int)totalBytes, (int)progressBytes, false)
                                .build();

                        // Uses the same id as startForeground, so it updates the foreground
                        // notification in place instead of adding a new one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.CANCELLED".equals( action ) ) {
                String uri = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI");
                if ( uri != null && uri.length() > 0 ) {

                    if ( current || cache.isReady(uri) ) {
                        cache.setItemStatus(uri, CacheItem.CacheStatus.CANCELLED);

                        if (current || isPending(uri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            foregroundCount--;
                            if ( foregroundCount <= 0 ) {
                                foregroundCount = 0;

                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            else if ( "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.ERROR".equals( action ) ) {
                String uri = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI");
                if ( uri != null && uri.length() > 0 ) {

                    if ( current || cache.isReady(uri) ) {
                        cache.setItemStatus(uri, CacheItem.CacheStatus.ERROR);

                        String errorMessage = intent.getStringExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.ERROR_MESSAGE");
                        if ( errorMessage != null && errorMessage.length() > 0 ) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            errorIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILE", uri);

                            broadcastManager.sendBroadcast(errorIntent);
                        }
                        else {
                            broadcastError();
                        }

                        if (current || isPending(uri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(uri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            foregroundCount--;
                            if ( foregroundCount <= 0 ) {
                                foregroundCount = 0;

                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Safe to call before any download, since pendingDownloads stays null until the first one.
     */
    final boolean isPending( String uri ) {
        return  pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Always saves the current map, under the given name, which may differ from currentFilename.
     */
    final void save( String filename ) {
        startSaver(filename, cache);
    }

    /**
     * A load of the file already loading is skipped. loadingFilename is set before the service
     * starts so a repeat call in between is also skipped. A load of the file being saved is queued
     * until the save ends.
     */
    final void load( String filename ) {
        // A later request replaces any earlier queued name, so at most one load waits behind a
        // save.
        if ( filename != null && filename.length() > 0 && filename.equals(savingFilename) ) {
            queuedFilename = filename;
            return;
        }
        if ( filename != null && filename.length() > 0 && !filename.equals(loadingFilename) ) {
            Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME", filename);
            loadingFilename = filename;

            startService( loadIntent );

            // Starting the queued file here means the saver receiver's own reset finds nothing
            // left to do.
            if ( filename.equals(queuedFilename) ) {
                queuedFilename = "";
            }
        }
    }

    /**
     * Saves under currentFilename; while that is empty, startSaver does nothing and the changes
     * stay pending.
     */
    private void saveIfChanged( ) {
        if ( hasPendingChanges() ) {
            save(currentFilename);
        }
    }

    /**
     * ArraySet keeps each URI once, so a repeat add leaves a single entry.
     */
    private void addPendingDownload( String uri ) {
        if ( pendingDownloads == null ) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add( uri );
    }

    /**
     * Strictly greater: for example, a change stamped at 5000 with a save stamped at 5000 counts
     * as saved, and a change at 5001 does not.
     */
    private boolean hasPendingChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and reused; callers set content text and progress on this shared builder, so a
     * value set by one call, such as progress, stays in later notifications until it is
     * overwritten.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if ( notificationBuilder == null ) {
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                            .setContentTitle(getString(R.string.status_downloading))
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setTicker("")
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Each call reposts under the same id, replacing the visible notification while the count
     * tracks how many requests hold it.
     */
    private void startForegroundNotification( Notification notification ) {
        foregroundCount += 1;
        startForeground( R.id.audio_download_notification, notification );
    }

    /**
     * This undoes one startForegroundNotification for a download request that started no download.
     * The last one to end saves the cache if dirty and stops the foreground state.
     */
    private void stopForegroundNotification() {
        foregroundCount--;
        if ( foregroundCount <= 0 ) {
            // Clamping keeps extra releases from driving the count negative, so a later request
            // still starts from 1.
            foregroundCount = 0;

            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Capacity handed to every AudioCacheMap this service creates.
     */
    static int getCacheCapacity() {
        return 1024;
    }

    /**
     * Returns null for an empty name or before anything has been registered.
     */
    public static AudioCacheMap findCache(String filename) {
        return ( filename != null && filename.length() > 0 && cacheRegistry != null) ? cacheRegistry.get(filename) : null;
    }

    /**
     * A null map removes the entry for that name; an empty name is ignored.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if ( filename != null && filename.length() > 0 ) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }
            if ( cacheRegistry != null ) {
                if ( cache != null ) {
                    cacheRegistry.put(filename, cache);
                } else {
                    cacheRegistry.remove(filename);
                }
            }
        }
    }

    /**
     * Records a "notfound_" flag for the file name in this service's private preferences; apply
     * writes it in the background.
     */
    private static void markNotFound( Context context, String filename ) {
        if ( filename != null && filename.length() > 0 ) {
            SharedPreferences sp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" +
                        filename, true);

                    editor.apply();
                }
            }
        }
    }

    /**
     * Starts a save unless the name is empty, the map is null, or a save of that name is already
     * running. A save under a different name replaces savingFilename, so broadcasts for the
     * earlier name are then ignored. The map is registered under the name first, so findCache
     * returns it while the save runs.
     */
    private void startSaver( String filename, AudioCacheMap cache ) {
        if ( filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFilename) ) {
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            registerCache(filename, cache);

            saverIntent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME", filename);
            savingFilename = filename;

            // Started as a foreground service on Android 8 and later, which requires the saver to
            // call startForeground soon after it starts.
            ContextCompat.startForegroundService(this, saverIntent);
        }
    }

    /**
     * Every status change stamps lastChangeTime, marking the map unsaved, then broadcasts
     * STATUS_CHANGE and forwards the change to statusListener if one is set.
     */
    private CacheStatusListener cacheStatusListener = (key, status) -> {
        lastChangeTime = System.currentTimeMillis();
        broadcastStatusChange( key, status );

        if ( statusListener != null ) {
            statusListener.onStatusChanged( key, status );
        }
    };

    /**
     * Makes the map for filename current. A registered map is adopted with this service's
     * listeners and, when keep is true, takes in the current map's entries. Otherwise a new empty
     * map is registered and a load is started. currentFilename is updated last in both cases.
     */
    final void switchCache(String filename, boolean keep) {
        AudioCacheMap tempCache = findCache(filename);
        if ( tempCache == null ) {
            cache = new AudioCacheMap(getCacheCapacity(), deleteListener);
            cache.cacheStatusListener = cacheStatusListener;

            registerCache(filename, cache);
            load(filename);
        }
        else {
            tempCache.deleteListener = deleteListener;
            tempCache.cacheStatusListener = cacheStatusListener;

            if ( keep && cache != null && tempCache != cache ) {
                tempCache.mergeFrom(cache);
            }
            cache = tempCache;
        }
        currentFilename = filename;
    }

    /**
     * This and the methods below wrap one event each in a local broadcast with CATEGORY_DEFAULT,
     * matching how the receivers' filters are built.
     */
    private void broadcastSaved( String filename ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded( String filename ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled( String filename ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries an empty FILE extra, unlike broadcastErrorMessage, which names the URI and adds a
     * message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILE", "");

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The cacheFileName parameter carries the item's full path and is sent as TO_PATH.
     */
    final void broadcastDownloaded( String uri, String cacheFileName ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI", uri );
        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH", cacheFileName );

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache( String uri, String cacheFileName ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI", uri);
        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH", cacheFileName);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading( String uri, String cacheFileName ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI", uri);
        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH", cacheFileName);

        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted( String uri, String cacheFileName ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FROM_URI", uri);
        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.TO_PATH", cacheFileName);

        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage( String uri, String errorMessage ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILE", uri);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the status as its enum name, so receivers can rebuild it with CacheStatus.valueOf.
     */
    private void broadcastStatusChange( String uri, CacheItem.CacheStatus status ) {
        Intent intent = new Intent();
        intent.setAction("com.britero.FrasesFelizDiaDeLaSemana.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.STATUS", status.name());
        intent.putExtra("com.britero.FrasesFelizDiaDeLaSemana.extra.FILE", uri );

        broadcastManager.sendBroadcast(intent);
    }

     /**
      * Set in onCreate and used by every register, unregister and send here, so none of them may
      * run before onCreate.
      */
     LocalBroadcastManager broadcastManager ;
}
