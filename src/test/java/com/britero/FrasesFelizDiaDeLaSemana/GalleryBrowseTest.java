/*
 * Tests the path from the launcher list to a gallery grid and on to one photo's detail screen,
 * checking each image bitmap against its asset decoded straight from disk. setUp clears the
 * ImageLoader singleton and sends every AsyncTask to a paused executor, so nothing loads until a
 * test calls finishLoads(): the queued background work runs first, then the results posted to the
 * main looper. The helpers open screens with an idled main looper, find grid holders and
 * thumbnails by adapter position, pull the Bitmap out of a shown drawable, and look up string
 * arrays by name.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Browsing: launcher -> gallery grid -> photo detail, and the rules it rests on.
 * Images are compared pixel for pixel with the assets decoded directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBrowseTest {
    /**
     * The name ends with a dot so a class name can be appended directly, as in PKG +
     * "Gallery81951".
     */
    private static final String PKG = "com.britero.FrasesFelizDiaDeLaSemana.";
    // Each gallery's asset folder, in LauncherTest.GALLERY_IDS order.
    private static final String[] FOLDERS = {"gallery_3", "gallery_4", "gallery_5", "gallery_6", "gallery_7",
            "gallery_8", "gallery_9", "gallery_10", "gallery_12"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new executor is made for each test in setUp and shut down in tearDown, so no queued load
     * carries over into the next test.
     */
    private PausedExecutorService background;

    @Before
    public void setUp() {
        // Each test starts with an empty thumbnail cache; image loads run when finishLoads() says.
        ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
        background = new PausedExecutorService();
        // From here on, AsyncTask work waits in background; the hasQueuedTasks checks below only
        // mean something because of this.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        background.shutdown();
    }

    @Test
    public void launcherToGalleryToPhoto() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.gallery_list);
        String title = app.getString(R.string.Gallery81618_activity_title);
        int row = 0;
        // No bound on row: the title must be listed, or the loop stops only when getItem fails
        // past the end.
        while (!title.equals(list.getAdapter().getItem(row))) {
            row++;
        }
        // There is no real row view, so null is passed and the position is reused as the item id.
        list.performItemClick(null, row, row);
        Gallery81618 gallery = open(Gallery81618.class, shadowOf(launcher).getNextStartedActivity());

        String[] thumbs = array("Gallery81618_photo_index_files");
        // The last thumbnail is checked so that the final index of the arrays is reached, for
        // example 9 when there are ten files; its holder must already be laid out.
        int last = thumbs.length - 1;
        // Nothing shown until the load has run off the main thread.
        assertNull(thumbnail(gallery, last).getDrawable());
        finishLoads();
        // sameAs compares size, config and every pixel, so any scaling or recoding of the
        // thumbnail fails here.
        assertTrue(shown(thumbnail(gallery, last)).sameAs(asset("Gallery81618/gallery_3/" + thumbs[last])));

        holder(gallery, last).itemView.performClick();
        Intent toPhoto = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery81618_Content.class.getName(), toPhoto.getComponent().getClassName());
        // The detail screen learns which photo to show only from the index_position extra, with -1
        // meaning it is missing.
        assertEquals(last, toPhoto.getIntExtra("index_position", -1));
        Gallery81618_Content detail = open(Gallery81618_Content.class, toPhoto);
        finishLoads();
        // getPhotoAssetPath is private, so it is called by reflection with an explicit int
        // parameter type.
        String photoPath = ReflectionHelpers.callInstanceMethod(gallery, "getPhotoAssetPath", ClassParameter.from(int.class, last));
        assertTrue(shown(detail.findViewById(R.id.photo)).sameAs(asset(photoPath)));
        assertEquals(title, detail.getSupportActionBar().getTitle());
    }

    @Test
    public void everyGalleryShowsItsOwnPhotosAndOpensThem() throws Exception {
        // g indexes FOLDERS and LauncherTest.GALLERY_IDS together, so both arrays must keep the
        // same length and order.
        for (int g = 0; g < FOLDERS.length; g++) {
            String name = "Gallery" + LauncherTest.GALLERY_IDS[g];
            String folder = name + "/" + FOLDERS[g] + "/";
            // A null intent opens the gallery the way the launcher does; asSubclass throws
            // ClassCastException if the class is not an AndromoActivity.
            AndromoActivity gallery = open(Class.forName(PKG + name).asSubclass(AndromoActivity.class), null);
            finishLoads();
            String[] thumbs = array(name + "_photo_index_files");
            for (int i = 0; i < thumbs.length; i++) {
                assertTrue(name + " thumbnail " + i, shown(thumbnail(gallery, i)).sameAs(asset(folder + thumbs[i])));
            }
            int last = thumbs.length - 1;
            holder(gallery, last).itemView.performClick();
            Intent toPhoto = shadowOf(gallery).getNextStartedActivity();
            assertEquals(PKG + name + "_Content", toPhoto.getComponent().getClassName());
            AndromoActivity detail = open(Class.forName(PKG + name + "_Content").asSubclass(AndromoActivity.class), toPhoto);
            finishLoads();
            // The full photo is taken from _photo_files at the same index as the thumbnail in
            // _photo_index_files, so the two arrays must line up entry for entry.
            assertTrue(name + " photo", shown(detail.findViewById(R.id.photo)).sameAs(asset(folder + array(name + "_photo_files")[last])));
            assertEquals(gallery.getSupportActionBar().getTitle(), detail.getSupportActionBar().getTitle());
            // Both screens' delayed ad loads run without error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndromoActivity.AD_LOAD_DELAY_MS));
        }
    }

    @Test
    public void secondBindOfAPathTakesTheCachedDrawable() {
        Gallery81618 gallery = open(Gallery81618.class, null);
        // Opening the gallery must queue at least one load, so the empty queue checked later comes
        // from the cache and not from an idle start.
        assertTrue(background.hasQueuedTasks());
        finishLoads();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A fresh holder of view type 0 is bound to position 0 after the first load has filled the
        // cache.
        RecyclerView.ViewHolder again = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(again, 0);
        // An empty queue shows that the second bind started no load, and assertSame shows that it
        // reused the same Drawable instance.
        assertFalse(background.hasQueuedTasks());
        assertSame(thumbnail(gallery, 0).getDrawable(), ((ImageView) again.itemView.findViewById(R.id.thumbnail)).getDrawable());
    }

    @Test
    public void detailWithNoPhotoAtThePositionClosesEmpty() {
        // Both -1 and the array length (one past the last index) fall outside the photo list.
        for (int position : new int[] {-1, array("Gallery81618_photo_files").length}) {
            Gallery81618_Content detail = open(Gallery81618_Content.class,
                    new Intent(app, Gallery81618_Content.class).putExtra("index_position", position));
            // The screen finishes itself during setup, before any load is queued or any image is
            // set.
            assertTrue(detail.isFinishing());
            assertFalse(background.hasQueuedTasks());
            assertNull(((ImageView) detail.findViewById(R.id.photo)).getDrawable());
        }
    }

    @Test
    public void upLeadsFromDetailToItsGalleryAndFromGalleryToLauncher() {
        AndromoActivity detail = open(Gallery81618_Content.class,
                new Intent(app, Gallery81618_Content.class).putExtra("index_position", 0));
        // up() also checks that the screen finishes, so Up both closes the detail and starts its
        // gallery.
        assertEquals(Gallery81618.class.getName(), up(detail).getComponent().getClassName());
        AndromoActivity gallery = open(Gallery81618.class, null);
        assertEquals(MainActivity.class.getName(), up(gallery).getComponent().getClassName());
    }

    @Test
    public void delayedAdLoadRunsOnceAfterTheDelay() {
        CountingGallery gallery = open(CountingGallery.class, null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // setup() and idle() do not move the clock forward, so the delayed load has not run yet.
        assertEquals(0, gallery.delayedAdLoads);
        main.idleFor(Duration.ofMillis(AndromoActivity.AD_LOAD_DELAY_MS));
        assertEquals(1, gallery.delayedAdLoads);
        // A second full delay adds nothing, so the load is posted once and does not repeat itself.
        main.idleFor(Duration.ofMillis(AndromoActivity.AD_LOAD_DELAY_MS));
        assertEquals(1, gallery.delayedAdLoads);
    }

    /** A real gallery that counts its delayed ad loads. */
    public static class CountingGallery extends Gallery81618 {
        int delayedAdLoads;

        @Override
        public void onDelayedAdLoad() {
            // The real behaviour runs first; only the counting is added.
            super.onDelayedAdLoad();
            delayedAdLoads++;
        }
    }

    /** Checks Up is shown, presses it and returns the intent it started. */
    private static Intent up(AndromoActivity screen) {
        // The Up arrow is shown only when the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // options.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem sends android.R.id.home through the activity's options-item handling, as a
        // tap on the arrow would.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start, resume and visible; a null intent
        // gives the default launch intent.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // idle() runs only what is already due on the main looper; delayed posts such as the ad
        // load wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the queued image loads off the main thread, then their results on it. */
    private void finishLoads() {
        // The order matters: background.runAll() lets each task finish and post its result, and
        // only then does the idle run those results on the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder holder(Activity gallery, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // makes the callers throw.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    private static ImageView thumbnail(Activity gallery, int position) {
        return holder(gallery, position).itemView.findViewById(R.id.thumbnail);
    }

    private static Bitmap shown(ImageView view) {
        assertNotNull("no image shown", view.getDrawable());
        // The cast assumes the loader sets a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap asset(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            // decodeStream gives null for data it cannot decode, so a sameAs against it then
            // throws.
            return BitmapFactory.decodeStream(in);
        }
    }

    private String[] array(String name) {
        // An unknown name gives identifier 0, and getStringArray then throws
        // Resources.NotFoundException.
        return app.getResources().getStringArray(app.getResources().getIdentifier(name, "array", app.getPackageName()));
    }
}
