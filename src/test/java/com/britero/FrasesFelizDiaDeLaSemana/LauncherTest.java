/*
 * Checks that the manifest names exactly one launcher activity, MainActivity, and that its list
 * holds one title for each of the nine galleries. Tapping each title must start the matching
 * Gallery class, and that gallery must show the same title and one grid child per photo. Image
 * loads are held in a paused executor, so only the screens and layout are checked, never the
 * bitmaps.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: the manifest's launcher lists the nine galleries by title; a tap opens that gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares the sandbox of the other app tests
public class LauncherTest {
    /**
     * GalleryBrowseTest.FOLDERS is kept in this same order, so an id added here needs its folder
     * added there at the same index.
     */
    static final String[] GALLERY_IDS = {"81618", "81951", "82117", "82121", "82308", "82396", "82397", "209390", "211114"};

    @Before
    public void holdImageLoads() {
        // Thumbnail loads stay queued: this test looks at the screens only.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    @Test
    public void launcherListsTheNineGalleriesAndOpensEach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // setPackage limits the query to this app, so launcher activities from other installed
        // packages do not count.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0);
        assertEquals(1, launchers.size());
        assertEquals(MainActivity.class.getName(), launchers.get(0).activityInfo.name);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.gallery_list);
        ListAdapter items = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            shown.add(items.getItem(i).toString());
        }
        // The list size must equal the number of ids, so an extra untitled row or a missing
        // gallery fails here.
        assertEquals(GALLERY_IDS.length, shown.size());
        for (String id : GALLERY_IDS) {
            String title = app.getString(app.getResources().getIdentifier("Gallery" + id + "_activity_title", "string", pkg));
            int position = shown.indexOf(title);
            assertTrue(title + " listed", position >= 0);
            // Passing the position as the id matches how an ordinary adapter reports ids.
            list.performItemClick(null, position, position);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the launch from its own click.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(pkg + ".Gallery" + id, started.getComponent().getClassName());

            AndromoActivity gallery = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(AndromoActivity.class), started).setup().get();
            // Idling runs the work the gallery posted during setup, so the title and grid checks
            // see its finished state.
            shadowOf(gallery.getMainLooper()).idle();
            assertEquals(title, gallery.getSupportActionBar().getTitle());
            RecyclerView grid = gallery.findViewById(R.id.recycler);
            int photos = app.getResources().getStringArray(
                    app.getResources().getIdentifier("Gallery" + id + "_photo_index_files", "array", pkg)).length;
            // One child per photo holds only while the default test screen is large enough for the
            // grid to lay out every item.
            assertEquals(photos, grid.getChildCount());
        }
    }
}
