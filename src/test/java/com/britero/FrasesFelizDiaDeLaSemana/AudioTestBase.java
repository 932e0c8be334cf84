/*
 * Base for the audio cache tests. Services are built by Robolectric and kept in a list so tearDown
 * can destroy them. One receiver records local broadcasts in the order they arrive. Short names
 * are expanded to the app's full action and extra strings.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the audio cache tests: services built as the app starts them, local broadcasts heard. */
abstract class AudioTestBase {
    static final String P = "com.britero.FrasesFelizDiaDeLaSemana.";
    final Application app = RuntimeEnvironment.getApplication();
    final List<ServiceController<?>> services = new ArrayList<>();
    final List<Intent> heard = new ArrayList<>();
    final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) { heard.add(intent); onHeard(intent); }
    };

    /**
     * Hook for subclasses, called after each recorded intent.
     */
    void onHeard(Intent intent) {}

    /** "X" is AudioCache.broadcast.X; "Class.broadcast.X" that class's. */
    static String action(String name) {
        // Example: "SAVED" becomes P + "AudioCache.broadcast.SAVED", while
        // "FileDownloader.broadcast.ERROR" only gets P in front.
        return P + (name.contains(".") ? name : "AudioCache.broadcast." + name);
    }

    /** Hears these broadcasts, after the receivers registered before. */
    void listen(String... names) {
        IntentFilter filter = new IntentFilter();
        for (String name : names) filter.addAction(action(name));
        // An intent filter matches only when it lists every category the intent carries, so this
        // lets broadcasts sent with the default category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    /** LocalBroadcastManager and the cache registry outlive a test; a service left over doubles broadcasts. */
    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        for (ServiceController<?> c : services) c.destroy();
        // Clearing the static registry stops cache maps registered in one test from being found in
        // the next.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheRegistry", null);
    }

    <T extends Service> T start(Class<T> cls, Intent intent) {
        // create() runs only onCreate; the tests send commands themselves through onStartCommand
        // or onHandleIntent.
        services.add(Robolectric.buildService(cls, intent).create());
        return cls.cast(services.get(services.size() - 1).get());
    }

    /** Destroys the first service started, as the system would. */
    void destroyFirst() {
        // Taking it off the list keeps tearDown from destroying it a second time.
        services.remove(0).destroy();
    }

    void command(AudioCacheService service, String action, String extra, String value) {
        service.onStartCommand(new Intent(app, AudioCacheService.class).setAction(P + "AudioCache.action." + action)
                .putExtra(P + "extra." + extra, value), 0, 1);
    }

    /** The intent of the service the app started next, checked for its class. */
    Intent next(Class<?> cls) {
        // Each call takes the next intent off Robolectric's queue of started services, so that
        // intent is consumed.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for what is queued on executor, e.g. FileDeleteTask's, then runs the main looper. */
    void drain(Executor executor) throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        // The marker task queues behind the work already on the executor. On a serial executor it
        // completes only after that work, and get throws after 10 seconds.
        executor.execute(done);
        done.get(10, TimeUnit.SECONDS);
        idle();
    }

    /** The first broadcast heard by that name, or null. */
    Intent heard(String name) {
        for (Intent i : heard) if (i.getAction().equals(action(name))) return i;
        return null;
    }

    static String extra(Intent intent, String name) {
        // Example: extra(intent, "FILENAME") reads P + "extra.FILENAME".
        return intent.getStringExtra(P + "extra." + name);
    }
}
