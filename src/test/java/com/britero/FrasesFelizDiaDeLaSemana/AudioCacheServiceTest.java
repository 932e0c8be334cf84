package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.*;

import static com.britero.FrasesFelizDiaDeLaSemana.CacheItem.CacheStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads through AudioCacheService and FileDownloader from 127.0.0.1, delete, eviction, binding. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest extends AudioTestBase {
    /**
     * Filled with varying bytes in setUp so a byte-for-byte comparison would catch a truncated or
     * shifted file.
     */
    final byte[] audio = new byte[50000];
    /**
     * requested opens once the server has flushed the first bytes of a response; release lets a
     * /slow response send its second half.
     */
    final CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
    /**
     * Volatile because the server thread writes it and the test thread reads it.
     */
    volatile String accept;
    Notification progress;
    HttpServer server;
    AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { // /missing: 404, *.html: a page, /slow: half, then waits for the test
            accept = x.getRequestHeaders().getFirst("Accept");
            String path = x.getRequestURI().getPath();
            boolean missing = path.startsWith("/missing"), slow = path.startsWith("/slow");
            x.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            // A length of -1 sends no body, so the 404 has headers only. Other responses announce
            // the full length even when /slow first sends only half.
            x.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : audio.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(audio, 0, missing ? 0 : slow ? audio.length / 2 : audio.length);
                out.flush();
                requested.countDown();
                // The await is bounded, so a test that never releases holds the server thread for
                // at most 10 seconds, and the second half is written only when release came in
                // time.
                if (slow && release.await(10, TimeUnit.SECONDS)) out.write(audio, audio.length / 2, audio.length / 2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        service = start(AudioCacheService.class, null);
        listen("DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED",
                "FileDownloader.broadcast.ERROR", "FileDownloader.broadcast.CANCELLED", "FileDownloader.broadcast.PROGRESS");
        // Guards the tests that expect a download to be started.
        assertTrue(ConnectivityChecker.isOnline());
    }

    @Override
    void onHeard(Intent intent) { // after the service's receiver: its progress notification is up
        if (intent.getAction().equals(FileDownloader.BROADCAST_PROGRESS)) progress = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.id.audio_download_notification);
    }

    @After @Override
    public void tearDown() {
        // Releasing first lets a /slow handler that is still waiting finish its response before
        // the server stops.
        release.countDown();
        server.stop(0);
        super.tearDown();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends DOWNLOAD to the service, returns the FileDownloader intent it started. */
    Intent download(String url) {
        command(service, "DOWNLOAD", "FROM_URI", url);
        return next(FileDownloader.class);
    }

    void runDownloader(Intent intent) {
        start(FileDownloader.class, intent).onHandleIntent(intent);
        idle();
    }

    /** A cached item key with a file (or a full folder) at path. */
    File cached(String key, String name, boolean folder) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // A directory with a child inside cannot be removed by a plain delete.
        if (folder) assertTrue(new File(file, "inside").mkdirs());
        else Files.write(file.toPath(), audio);
        service.cache.setItemPath(key, file.getPath());
        service.setItemFlag(key, true);
        return file;
    }

    @Test
    public void downloadGoesThroughDownloaderIntoTheCache() throws Exception {
        String url = url("/song.mp3");
        runDownloader(download(url));

        String path = service.getItemPath(url);
        // Downloads land in the audio folder under the app's cache directory.
        assertEquals(new File(app.getCacheDir(), "audio").getPath(), new File(path).getParent());
        // The downloader asks the server for audio only.
        assertEquals("audio/*", accept);
        assertEquals(path, extra(heard("DOWNLOADING"), "TO_PATH"));
        assertEquals(path, extra(heard("DOWNLOADED"), "TO_PATH"));
        assertEquals(DOWNLOADED, service.getItem(url).status);
        assertTrue(service.isCached(url));
        assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));
        assertEquals(R.id.audio_download_notification, shadowOf(service).getLastForegroundNotificationId());
        // The last progress notification reports the full 50000 bytes, and its text is the target
        // file's name.
        assertEquals(audio.length, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(new File(path).getName(), progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cachedItemIsNotFetchedAgainAndOfflineStartsNothing() throws Exception {
        String url = url("/song.mp3");
        File file = cached(url, "kept.mp3", false);
        command(service, "DOWNLOAD", "FROM_URI", url);
        idle();
        assertEquals(file.getPath(), extra(heard("ALREADY_IN_CACHE"), "TO_PATH"));
        // An item already cached is answered with ALREADY_IN_CACHE by the service alone, and no
        // downloader is started.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without an active network, download returns false and again starts nothing.
        assertFalse(service.download(url("/other.mp3"), false, false, null));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void overwriteFetchesACachedItemAgain() throws Exception {
        String url = url("/song.mp3");
        runDownloader(download(url));
        File file = new File(service.getItemPath(url));
        // Shrinking the file to one byte shows that the second download really rewrote it.
        Files.write(file.toPath(), new byte[1]);
        service.onStartCommand(new Intent(app, AudioCacheService.class).setAction(P + "AudioCache.action.DOWNLOAD")
                .putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.OVERWRITE", true), 0, 2);
        runDownloader(next(FileDownloader.class));
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void refusedTypeHttpErrorAndMissingParametersAnswerError() {
        for (String url : new String[] {url("/page.html"), url("/missing.mp3")}) {
            heard.clear();
            runDownloader(download(url));
            assertEquals(ERROR, service.getItem(url).status);
            assertFalse(new File(service.getItemPath(url)).exists());
            assertNotNull(heard("ERROR"));
            assertTrue(shadowOf(service).isForegroundStopped());
        }
        heard.clear();
        // An intent with a FROM_URI but no TO_PATH is rejected before any connection is made.
        runDownloader(new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", url("/song.mp3")));
        assertEquals(app.getString(R.string.error_invalid_parameters), extra(heard("FileDownloader.broadcast.ERROR"), "ERROR_MESSAGE"));
    }

    @Test
    public void cancelDuringDownloadAnswersCancelledOnly() throws Exception {
        String url = url("/slow.mp3");
        Intent dl = download(url);
        FileDownloader downloader = start(FileDownloader.class, dl);
        // onStartCommand queues the intent instead of running it, so the test thread stays free to
        // send the cancel.
        downloader.onStartCommand(dl, 0, 1); // runs on the IntentService's worker thread
        // By now the server has sent the first half, so the download is under way when the cancel
        // arrives.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        downloader.onStartCommand(new Intent(app, FileDownloader.class).setAction(FileDownloader.ACTION_CANCEL)
                .putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.TIMESTAMP", dl.getLongExtra(P + "extra.TIMESTAMP", 0)), 0, 2);
        release.countDown();
        drain(new Handler((Looper) ReflectionHelpers.getField(downloader, "mServiceLooper"))::post); // both intents handled

        assertNotNull(heard("FileDownloader.broadcast.CANCELLED"));
        assertNull(heard("FileDownloader.broadcast.ERROR"));
        // A cancelled download leaves CANCELLED status, no partial file and the foreground state
        // stopped.
        assertEquals(CANCELLED, service.getItem(url).status);
        assertFalse(new File(service.getItemPath(url)).exists());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deleteRemovesTheFileOrReportsWhyNot() throws Exception {
        File file = cached("a", "a.mp3", false), folder = cached("b", "b.mp3", true); // a full folder: delete fails
        command(service, "DELETE", "FROM_URI", "a");
        command(service, "DELETE", "FROM_URI", "b");
        // The asserts below wait for the deletions queued on the serial AsyncTask executor.
        drain(AsyncTask.SERIAL_EXECUTOR);

        assertFalse(file.exists());
        assertFalse(service.isCached("a"));
        assertEquals(file.getPath(), extra(heard("DELETED"), "TO_PATH"));
        assertTrue(service.isCached("b"));
        assertEquals(app.getString(R.string.unable_to_delete_file, folder.getPath()), extra(heard("ERROR"), "ERROR_MESSAGE"));
    }

    @Test
    public void entriesPastCapacityAreDroppedWithTheirFiles() throws Exception {
        AudioCacheService.registerCache("small", new AudioCacheMap(1, null));
        command(service, "LOAD_CACHE", "FILENAME", "small"); // the service adopts it with its DeleteListener
        File old = cached("old", "old.mp3", false);
        // Adding a second item to a map of capacity 1 evicts "old", and the service's listener
        // deletes its file.
        service.cache.setItemPath("new", "");
        drain(AsyncTask.SERIAL_EXECUTOR);

        assertFalse(old.exists());
        assertEquals("", service.getItemPath("old"));
        assertEquals("old " + old.getPath(), extra(heard("DELETED"), "FROM_URI") + " " + extra(heard("DELETED"), "TO_PATH"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boundClientQueuesADownloadOnce() {
        AudioCacheManager manager = ((ServiceBinder<AudioCacheManager>) service.onBind(new Intent())).getService();
        // The manager a bound client gets is the AudioCacheService instance itself.
        assertSame(service, manager);
        String url = url("/song.mp3");
        assertTrue(manager.enqueueDownload(url));
        assertEquals(QUEUED, manager.getItem(url).status);
        assertEquals(url, extra(next(FileDownloader.class), "FROM_URI"));
        // A second enqueue of a queued url still reports true but starts no second downloader.
        assertTrue(manager.enqueueDownload(url));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
