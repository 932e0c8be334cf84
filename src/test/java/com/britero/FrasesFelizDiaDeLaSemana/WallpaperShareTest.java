/*
 * Tests the gallery's context-menu jobs, set as wallpaper and share, by long-pressing a thumbnail
 * and picking the menu entry with the wanted group id. Two test doubles sit under it: a
 * media-store provider that finds and inserts rows by their _data path, and a WallpaperManager
 * shadow that keeps the bytes it is given or throws. Each test grants, withholds or answers the
 * storage permission, then inspects the started chooser intent, the exported file under Pictures,
 * the media rows or the toasts. The helpers return the chooser's inner intent, the export file for
 * a name and the raw bytes of a gallery asset.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * "Set as wallpaper" (menu group 1) and "share" (group 3) from a thumbnail's context menu, on
 * Gallery81618 (the other galleries share its template).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShareTest.WallpaperServiceDouble.class)
public class WallpaperShareTest {
    /**
     * Menu group ids: choose() picks the first entry of the given group, and within that group the
     * item id must equal the thumbnail position.
     */
    private static final int WALLPAPER = 1, SHARE = 3;
    private final Application app = RuntimeEnvironment.getApplication();
    private Gallery81618 gallery;
    private MediaStoreDouble mediaStore;

    /**
     * Stands in for the system's media store as apps with legacy storage (targetSdk 28) see it:
     * rows found by their _data path, inserts take it. (Robolectric's own FakeMediaProvider
     * rejects _data, as the store does for scoped-storage apps.)
     */
    public static class MediaStoreDouble extends ContentProvider {
        /**
         * A row's id is its index here plus one, so the first path added has id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Only a selection that is exactly "_data=?" after trimming can match; any other query
         * gets an empty cursor with the caller's columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (selection.trim().equals(MediaStore.Images.ImageColumns.DATA + "=?") && paths.contains(args[0])) {
                // The row has one value, so the caller's projection must name exactly one column,
                // or MatrixCursor.addRow throws; for ["/elsewhere.png", export], the export gets
                // id 2.
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Paths are appended with no check for duplicates, so inserting one path twice makes
            // two rows.
            paths.add(values.getAsString(MediaStore.Images.ImageColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Stands in for the system's wallpaper service: keeps the picture it is given, or refuses it.
     * (Robolectric's ShadowWallpaperManager does not load on sdk 35: it names an API 36 class.)
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperServiceDouble {
        /**
         * These are static, so they outlive one test; setUp resets them before each test.
         */
        static byte[] picture;
        static boolean refuse;

        @Implementation
        protected int setStream(InputStream data, Rect hint, boolean backup, int which) throws IOException {
            if (refuse) {
                throw new IOException("refused");
            }
            picture = data.readAllBytes();
            return 1;
        }
    }

    @Before
    public void setUp() {
        WallpaperServiceDouble.picture = null;
        WallpaperServiceDouble.refuse = false;
        // Registering under MediaStore.AUTHORITY sends the app's media-store calls to this double
        // and not to Robolectric's provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreDouble.class, MediaStore.AUTHORITY);
        gallery = Robolectric.buildActivity(Gallery81618.class).setup().get();
        // The gallery's posted layout work runs here, so choose() can find the thumbnail holders.
        ShadowLooper.idleMainLooper();
    }

    // ---- the jobs ----

    @Test
    public void wallpaperExportsThePhotoAndOffersItsMediaUriToTheSetAsChooser() throws IOException {
        // With the permission already held, choosing exports at once and no prompt or dialog
        // appears.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        choose(1, WALLPAPER);
        File file = exported("wallpaper.png");
        assertArrayEquals(asset(1), Files.readAllBytes(file.toPath()));
        Intent attach = startedChooserFor(Intent.ACTION_ATTACH_DATA);
        // The store starts empty, so the first inserted row gets id 1.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        // Exactly one row was added, and it holds the export's absolute path.
        assertEquals(List.of(file.getAbsolutePath()), mediaStore.paths);
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareOffersAProviderUriThatReadsThePhoto() throws IOException {
        choose(2, SHARE);
        Uri stream = startedChooserFor(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        // A share goes through the app's own FileAssetProvider, not the media store, so no storage
        // permission is granted in this test.
        assertEquals("com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset(2), in.readAllBytes());
        }
        assertEquals("image/png", app.getContentResolver().getType(stream));
    }

    // ---- without the permission ----

    @Test
    public void theRationaleDialogAsksForThePermissionOnlyOnOk() {
        // With a rationale due, the gallery shows its own dialog before it asks for the
        // permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        choose(0, WALLPAPER);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel leaves no permission request behind.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(0, WALLPAPER);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // The request code 2 is the one answer() passes back to onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void withoutRationaleThePermissionIsAskedWithCode2AndADenialDoesNothing() {
        choose(0, WALLPAPER);
        // The latest dialog is still the framework context menu, not a support AlertDialog, so no
        // rationale was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // The system prompt is taken off the queue so the check after the denial sees only what
        // the gallery starts itself.
        shadowOf(gallery).getNextStartedActivity(); // the system's permission prompt
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(exported("wallpaper.png").exists());
    }

    @Test
    public void aGrantRetriesWithThePendingPhoto() throws IOException {
        choose(2, WALLPAPER);
        shadowOf(gallery).getNextStartedActivity(); // the system's permission prompt
        // The grant is recorded before the result arrives, so the retry finds the permission held.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        // The export holds photo 2, the one chosen before the prompt, so the gallery kept the
        // pending position.
        assertArrayEquals(asset(2), Files.readAllBytes(exported("wallpaper.png").toPath()));
        startedChooserFor(Intent.ACTION_ATTACH_DATA);
    }

    // ---- export names and media entries ----

    @Test
    public void aTakenNameGetsANumber() throws IOException {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        choose(0, WALLPAPER);
        // The first export stays on disk, so the second choice finds wallpaper.png taken and
        // writes wallpaper1.png.
        choose(1, WALLPAPER);
        assertArrayEquals(asset(0), Files.readAllBytes(exported("wallpaper.png").toPath()));
        assertArrayEquals(asset(1), Files.readAllBytes(exported("wallpaper1.png").toPath()));
    }

    @Test
    public void anExistingMediaEntryForTheExportIsReused() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        mediaStore.paths.add("/elsewhere.png");
        // The export path sits at index 1, so its row id is 2; finding it means no insert, and the
        // size stays at 2.
        mediaStore.paths.add(exported("wallpaper.png").getAbsolutePath());
        choose(0, WALLPAPER);
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
                startedChooserFor(Intent.ACTION_ATTACH_DATA).getData());
        assertEquals(2, mediaStore.paths.size());
    }

    // ---- no activity takes the chooser ----

    @Test
    public void withoutAChooserWallpaperManagerSetsThePhotoAndItsChangeToastsOnce() throws IOException {
        // A wallpaper change before any set request must not toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when nothing resolves the chooser, which
        // sends the gallery down its WallpaperManager branch.
        shadowOf(app).checkActivities(true);
        choose(1, WALLPAPER);
        assertArrayEquals(asset(1), WallpaperServiceDouble.picture);

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        // Two change broadcasts give one toast, so the success toast fires only once per set
        // request.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAChooserAFailingWallpaperManagerShowsTheFailureToast() {
        // setStream now throws IOException, which the gallery must turn into the failure toast.
        WallpaperServiceDouble.refuse = true;
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        choose(1, WALLPAPER);
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        // After the failure, the change broadcast adds no second toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // ---- helpers ----

    /** Long-presses the thumbnail at a position and picks its context menu entry of a group. */
    private void choose(int position, int group) {
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // performLongClick returns true only when the long press was handled and opened the
        // context menu.
        assertTrue(recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        // The context menu is shown as a framework android.app.AlertDialog, not the support one
        // the rationale uses.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        int i = 0;
        // No bound on i: the menu must hold an entry of that group, or getItem fails past the end.
        while (((MenuItem) entries.getItem(i)).getGroupId() != group) {
            i++;
        }
        assertEquals(position, ((MenuItem) entries.getItem(i)).getItemId());
        shadowOf(menu).clickOnItem(i);
        ShadowLooper.idleMainLooper();
    }

    private void answer(int result) {
        // The result is delivered straight to the gallery with request code 2 and the one
        // permission it asked for.
        gallery.onRequestPermissionsResult(2, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {result});
        ShadowLooper.idleMainLooper();
    }

    /** The intent inside the chooser the gallery started last. */
    private Intent startedChooserFor(String action) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real action intent in EXTRA_INTENT; its action tells a wallpaper
        // attach apart from a share.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    private File exported(String name) {
        // Exports land in a folder named after the app inside the shared Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Frases Feliz Dia de la Semana/" + name);
    }

    private byte[] asset(int position) throws IOException {
        // Positions index Gallery81618_photo_files, whose files sit under the gallery_3 asset
        // folder.
        String file = app.getResources().getStringArray(R.array.Gallery81618_photo_files)[position];
        try (InputStream in = app.getAssets().open("Gallery81618/gallery_3/" + file)) {
            return in.readAllBytes();
        }
    }
}
