/*
 * Robolectric tests of how AudioCacheService persists its cache. They cover saving through
 * AudioCacheSaver, reading back through AudioCacheLoader, merging an older file, and
 * AudioCacheUpdater writing into a file that is no longer current. The service only starts these
 * worker services, so each test takes the started intent with next, runs its onHandleIntent by
 * hand, then idles the main looper to deliver what they post back. Results are checked through the
 * broadcasts AudioTestBase records and the service's item getters.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.*;
import android.os.AsyncTask;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.britero.FrasesFelizDiaDeLaSemana.CacheItem.CacheStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cache files saved, loaded, merged and updated through AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheFilesTest extends AudioTestBase {
    AudioCacheService service;

    @Before
    public void setUp() {
        service = start(AudioCacheService.class, null);
        // The last name is the updater's own broadcast, so it is given in full; the others are the
        // cache service's.
        listen("SAVED", "LOADED", "ERROR", "DOWNLOADED", "AudioCacheUpdater.broadcast.SAVED");
    }

    /** Loads filename through the service and the AudioCacheLoader it starts. */
    void load(String filename) {
        command(service, "LOAD_CACHE", "FILENAME", filename);
        Intent load = next(AudioCacheLoader.class);
        // The loader is created like a started service, but its work runs synchronously here; idle
        // then lets its results reach the main thread.
        start(AudioCacheLoader.class, load).onHandleIntent(load);
        idle();
    }

    static String describe(CacheItem item) {
        // One line per item: path, status, priority and cached flag separated by spaces, so an
        // item without a path starts with a space.
        return item.path + " " + item.status + " " + item.priority + " " + item.cached;
    }

    @Test
    public void savedCacheComesBackInANewProcess() {
        service.cache.setItemPath("k1", "/x/one.mp3");
        service.setItemFlag("k1", true);
        service.setItemPriorityAndStatus("k1", 2, DOWNLOADED);
        service.setItemStatus("k2", ERROR);
        command(service, "SAVE_CACHE", "FILENAME", "songs.cache");
        Intent save = next(AudioCacheSaver.class);
        start(AudioCacheSaver.class, save).onHandleIntent(save);
        idle();
        assertEquals("songs.cache", extra(heard("SAVED"), "FILENAME"));
        // The first service is ended before a fresh instance is started on the same file.
        destroyFirst();
        AudioCacheService.registerCache("songs.cache", null); // as in a new process

        service = start(AudioCacheService.class, null);
        load("songs.cache");
        assertEquals("songs.cache", extra(heard("LOADED"), "FILENAME"));
        assertEquals("/x/one.mp3 DOWNLOADED 2 true", describe(service.getItem("k1")));
        // k2 had only a status set, so it comes back with no path, priority 0 and the flag off.
        assertEquals(" ERROR 0 false", describe(service.getItem("k2")));
    }

    @Test
    public void aLoadOfTheFileBeingSavedStartsWhenTheSaveEnds() {
        command(service, "SAVE_CACHE", "FILENAME", "songs.cache");
        Intent save = next(AudioCacheSaver.class);
        service.load("songs.cache");
        // The load is held back while a save of the same file is still pending, so no loader has
        // been started yet.
        assertNull(shadowOf(app).getNextStartedService());
        start(AudioCacheSaver.class, save).onHandleIntent(save);
        idle();
        assertEquals("songs.cache", extra(next(AudioCacheLoader.class), "FILENAME"));
    }

    @Test
    public void missingFileIsAnError() {
        load("missing.cache");
        assertNotNull(heard("ERROR"));
        assertNull(heard("LOADED"));
    }

    @Test
    public void mergeAndDeleteFoldsAnOldFileIntoTheCurrentCache() throws Exception {
        service.setItemStatus("kept", DOWNLOADED);
        AudioCacheMap old = new AudioCacheMap(10, null);
        old.setItemPath("moved", "/x/moved.mp3");
        File oldFile = app.getFileStreamPath("old.cache");
        AudioCacheSaver.write(old, oldFile);

        Intent load = new Intent(app, AudioCacheLoader.class).putExtra(P + "extra.FILENAME", "old.cache")
                .putExtra(P + "extra.MERGE_AND_DELETE", true); // the service never asks for this itself
        start(AudioCacheLoader.class, load).onHandleIntent(load);
        idle();
        // Draining the serial executor waits for background work queued during the load before the
        // file and the registry are checked.
        drain(AsyncTask.SERIAL_EXECUTOR);

        assertEquals("/x/moved.mp3", service.getItemPath("moved"));
        assertEquals(DOWNLOADED, service.getItem("kept").status);
        assertFalse(oldFile.exists());
        assertNull(AudioCacheService.findCache("old.cache"));
        assertTrue(app.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE).getBoolean("notfound_old.cache", false));
        assertEquals("old.cache", extra(heard("LOADED"), "FILENAME"));
    }

    @Test
    public void downloadForAnotherCacheFileIsRecordedByTheUpdater() throws Exception {
        AudioCacheService.registerCache("a.cache", new AudioCacheMap(10, null));
        AudioCacheService.registerCache("b.cache", new AudioCacheMap(10, null));
        command(service, "LOAD_CACHE", "FILENAME", "a.cache");
        String url = "http://127.0.0.1:9/song.mp3";
        command(service, "DOWNLOAD", "FROM_URI", url);
        Intent dl = next(FileDownloader.class);
        String path = extra(dl, "TO_PATH");
        assertTrue(new File(path).createNewFile()); // already there: the downloader connects nowhere
        // Switching to b.cache before the download finishes means a.cache, where the download was
        // recorded, is no longer current.
        command(service, "LOAD_CACHE", "FILENAME", "b.cache");

        start(FileDownloader.class, dl).onHandleIntent(dl);
        idle();
        // The finished download is recorded through an AudioCacheUpdater rather than in the
        // service's current map.
        Intent update = next(AudioCacheUpdater.class);
        assertEquals(P + "AudioCacheUpdater.action.SET_DOWNLOADED", update.getAction());
        start(AudioCacheUpdater.class, update).onHandleIntent(update);
        idle();

        assertEquals(path + " DOWNLOADED 0 true", describe(AudioCacheLoader.read(app.getFileStreamPath("a.cache")).getItem(url)));
        Intent answer = heard("AudioCacheUpdater.broadcast.SAVED");
        assertEquals(url + " a.cache", extra(answer, "KEY") + " " + extra(answer, "AUDIO_CACHE_FILENAME"));
        assertEquals(url + " " + path, extra(heard("DOWNLOADED"), "FROM_URI") + " " + extra(heard("DOWNLOADED"), "TO_PATH"));
        // The current cache is b.cache, so the service itself does not report the url as cached.
        assertFalse(service.isCached(url));
    }

    @Test
    public void savesOnlyWhenChanged() throws Exception {
        AudioCacheService.registerCache("b.cache", new AudioCacheMap(10, null));
        command(service, "LOAD_CACHE", "FILENAME", "b.cache");
        Intent onlyIfChanged = new Intent(app, AudioCacheService.class).setAction(P + "AudioCache.action.SAVE_CACHE");
        // With ONLY_IF_CHANGED and no change since b.cache was loaded, no saver is started.
        service.onStartCommand(onlyIfChanged.putExtra(P + "extra.ONLY_IF_CHANGED", true), 0, 2);
        assertNull(shadowOf(app).getNextStartedService());

        service.setItemStatus("k", READY);
        // A change followed by the service's destruction starts a save of the current file without
        // any SAVE_CACHE command.
        destroyFirst();
        Intent save = next(AudioCacheSaver.class);
        assertEquals("b.cache", extra(save, "FILENAME"));
        start(AudioCacheSaver.class, save).onHandleIntent(save);
        assertTrue(AudioCacheLoader.read(app.getFileStreamPath("b.cache")).isReady("k"));
    }
}
