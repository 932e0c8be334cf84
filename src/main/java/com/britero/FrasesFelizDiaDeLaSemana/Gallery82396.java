/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open a photo's
 * detail screen, set it as wallpaper or share it. onCreate measures the display to choose the
 * column count and thumbnail size, then wires a RecyclerView to PhotoAdapter, whose view holders
 * send taps to openPhotoDetail and build a context menu. In that menu the item id carries the
 * adapter position and the group id picks the action, which onContextItemSelected dispatches.
 * Setting a wallpaper may first need write-storage permission, so the position waits in
 * selectedPosition until onRequestPermissionsResult resumes the work. wallpaperSetPending is
 * shared with WallpaperChangeReceiver, which uses it to decide whether a system wallpaper change
 * deserves a success toast.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery82396 extends AndromoActivity implements PhotoClickListener {

    int appId = -1;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery82396_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private static AndromoActivity.ReachabilityChecker navigationHelper = new AndromoActivity.ReachabilityChecker();

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    private int pendingIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset to false if that
     * call fails; WallpaperChangeReceiver clears it after showing its toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * thumbnailSize and spanCount stay 0 until onCreate measures the display and finds the
     * RecyclerView.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing between cells; 0, or any value other than 1, selects a
     * single-column linear list.
     */
    private int layoutMode = 1;
    /**
     * Static so the nested static view holder can read them when deciding whether to attach a
     * context menu and which entries to add; wallpaperEnabled is fixed from the build flag when
     * the class loads.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Turns each name in the index-files string array into one thumbnail cell, so the item count
     * is the array length and position n always shows photoFiles[n].
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;

        /**
         * Positions from this array are also used to index R.array.Gallery82396_photo_files in
         * getPhotoAssetPath, so both arrays must list the photos in the same order.
         */
        int photoFilesArrayId = R.array.Gallery82396_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            // The ImageView for the thumbnail.
            ImageView thumbnail = null;

            // The click listener to notify when one of the entries is clicked.
            private PhotoClickListener listener;

            /**
             * The same width is used for both sides of the ImageView, so every thumbnail is
             * square. A long-press menu is attached only when at least one action is enabled; with
             * both off, a long-press opens nothing.
             */
            public ThumbnailViewHolder(View itemView, int width, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            width, width));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The holder's current adapter position goes to openPhotoDetail, which
                    // forwards it to the detail screen as "index_position".
                    final int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position is stored as the menu item id, and onContextItemSelected reads it
                // back with getItemId; the group ids (1 for wallpaper, 3 for share) tell that
                // method which action was picked.
                final int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, Menu.NONE,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, Menu.NONE,
                            R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
            // Tag the view to ensure we don't load the wrong image in the target.
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // For example, an entry "foto.jpg" becomes the asset path
                // "Gallery82396/gallery_8/foto.jpg", the same form getPhotoAssetPath builds.
                String assetFileName = "Gallery82396" + "/" + "gallery_8" + "/" + photoFiles[position];
                ImageLoadTask task =
                        new ImageLoadTask(thumbnailHolder.thumbnail, assetFileName);
                thumbnailHolder.thumbnail.setTag(assetFileName);
                // A non-null result is a drawable that can be shown right away, so it is set at
                // once and the tag is cleared; on null nothing is set here and the view keeps its
                // tag.
                BitmapDrawable cachedDrawable = imageLoader.loadDrawable(assetFileName, task);
                if (cachedDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
        }
    }

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    @Override
    public final void openPhotoDetail(int position) {
        try {
            // The detail activity is resolved by name through reflection; if the class cannot be
            // loaded, the catch below swallows the error and the tap does nothing. CLEAR_TOP drops
            // any activities above an existing instance of that screen, so the back stack does not
            // fill up with detail screens.
            String className = "com.britero.FrasesFelizDiaDeLaSemana.Gallery82396_Content";
            Class<?> contentClass = Class.forName(className);
            Intent contentIntent = new Intent(this, contentClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, contentIntent);
        } catch (ClassNotFoundException e) {
            // Could not find detail activity for this gallery
        }
    }

    /**
     * Confirms a wallpaper change that this activity started.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        /**
         * Runs for every ACTION_WALLPAPER_CHANGED broadcast while registered, but shows the toast
         * only while the flag is set. It then clears the flag, so a later change made by another
         * app shows nothing.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(
                        context,
                        context
                                .getString(R.string.wallpaper_set_successfully),
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * On API 9 (Gingerbread) and newer, or when the device needs a chooser, the work is handed to
     * setPhotoAs, which copies the file and offers a "set as" chooser. Only older devices reach
     * the direct WallpaperManager route below.
     */
    private void setPhotoAsWallpaper(final int position) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || DeviceSupport.requiresChooser()) {
                setPhotoAs(position);
                return;
            }

            String photoFileName = getPhotoAssetPath(position);
            if (photoFileName != "") {
                InputStream photoInputStream = null;
                try {
                    // The flag is raised before setStream so that it is already true when the
                    // wallpaper-changed broadcast arrives.
                    this.wallpaperSetPending = true;
                    photoInputStream = getResources().getAssets().open(photoFileName);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(photoInputStream);
                    } finally {
                        // Closing in finally releases the asset stream even when setStream throws;
                        // that IOException still reaches the outer catch, which resets the flag
                        // and shows the failure toast.
                        photoInputStream.close();
                    }
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoFileName);
                } catch (IOException e) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the asset into the public Pictures folder under the name "wallpaper", looks up or
     * creates its MediaStore entry, and offers an ACTION_ATTACH_DATA chooser so the user can pick
     * an app that sets the picture. A failed copy shows the failure toast; when findMediaUri
     * returns null the method ends with no message.
     */
    private void setPhotoAs(final int position) {
        if (wallpaperEnabled) {
            String photoFileName = getPhotoAssetPath(position);
            if (photoFileName != "") {
                Uri uri = copyPhotoToPictures(position, true);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri galleryUri = findMediaUri(this, new File(uri.getPath()));
                if (galleryUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(galleryUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks open the MediaStore content
                    // URI.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(setAsIntent, this.getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", photoFileName);
                    try {
                        this.startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the chooser, a device-specific handler is tried
                        // first. Only when there is none does the code fall back to setting the
                        // wallpaper directly, in the same way as the older-device path in
                        // setPhotoAsWallpaper.
                        if (DeviceSupport.hasCustomHandler()) {
                            DeviceSupport.openCustomHandler(this);
                        } else {
                            // No app can take the picture, so set it as wallpaper directly
                            try {
                                if (photoFileName != "") {
                                    try {
                                        this.wallpaperSetPending = true;
                                        InputStream photoInputStream = getResources().getAssets().open(photoFileName);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(photoInputStream);
                                        } finally {
                                            photoInputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoFileName);
                                    } catch (IOException ioe) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                this.wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps an adapter position to a full asset path, or to "" when the array entry is empty;
     * callers check for "" and skip the action. A position outside the array throws
     * ArrayIndexOutOfBoundsException. Example: entry "martes.png" gives
     * "Gallery82396/gallery_8/martes.png".
     */
    private String getPhotoAssetPath(int position) {
        String photoName = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery82396_photo_files);
        if (!"".equals(photoFiles[position])) {
            photoName = "Gallery82396" + "/" + "gallery_8" + "/" + photoFiles[position];
        }
        return photoName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1, which marks the end of the asset. Errors are
     * logged and then rethrown, so copyPhotoToPictures still sees the failure and deletes the
     * partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            while (true) {
                int len = in.read(buffer);
                if (len == -1) break;
                out.write(buffer, 0, len);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Both streams are closed in finally, so the file handle is released whether or not
            // the copy succeeded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    throw ioe;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    throw ioe;
                }
            }
        }
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI. If no row exists but the file does, a new row is inserted for that path and
     * the insert's URI is returned; otherwise the result is null.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        Uri result = null;
        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);

                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both branches, including when the query matched nothing.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private static String buildUniqueFilePath(String folderPath, String fileName, String fileExtension) {
        int tries = 0;
        String uniqueName = fileName + fileExtension;
        File file = new File(folderPath, uniqueName);
        while (file.exists()) {
            tries++;
            uniqueName = fileName + tries + fileExtension;
            file = new File(folderPath, uniqueName);
        }
        return "file://" + folderPath + File.separator + uniqueName;
    }

    private Uri copyPhotoToPictures(int position, boolean renameAsWallpaper) {
        Uri result = null;
        String fileExtension = "";
        String fileName = "";
        String photoFileName = getPhotoAssetPath(position);
        if (photoFileName != "") {
            Uri uri = Uri.parse(photoFileName);
            if (uri != null) {
                fileName = uri.getLastPathSegment();
                // The extension keeps its leading dot and is taken from the last dot, so "a.b.jpg"
                // gives ".jpg"; a name with no dot gets ".jpg".
                fileExtension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                if (renameAsWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File picturesFolder = null;
                // getExternalStoragePublicDirectory exists only from API 8 (Froyo), so older
                // devices build the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
                } else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
                }
                // mkdirs also creates any missing parent folders.
                if (!picturesFolder.exists()) {
                    picturesFolder.mkdirs();
                }
                String folderPath = picturesFolder.getAbsolutePath();
                if (folderPath != null) {
                    String filePath = buildUniqueFilePath(folderPath, fileName, fileExtension);
                    if (filePath != null) {
                        result = Uri.parse(filePath);
                    }
                    File destFile = null;
                    if (result != null) {
                        destFile = new File(result.getPath());
                    }
                    if (destFile != null) {
                        try {
                            AssetFileDescriptor afd = getResources().getAssets().openFd(photoFileName);
                            copyAssetToFile(afd, destFile);
                            // The media-scan broadcast makes the new file show up in MediaStore
                            // and gallery apps.
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                            this.sendBroadcast(scanIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy is removed and gives no URI, so no partial file is offered.
                            destFile.delete();
                            return null;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position that onCreateContextMenu stored; NO_POSITION means
        // the holder had no position then, so the item is handed to the superclass.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        boolean result = true;
        // Group 1 sets the wallpaper and group 3 shares; group 2 consumes the item with no action,
        // and any other group goes to the superclass, whose return value becomes the result.
        switch (item.getGroupId()) {
            default: {
                result = super.onContextItemSelected(item);
            }
            break;
            case 1: // Set as wallpaper
            {
                if (wallpaperEnabled) {
                    // The request code and position are stored before the asynchronous permission
                    // request, so that onRequestPermissionsResult can match code 2 and resume with
                    // the same photo.
                    permissionRequestCode = 2;
                    selectedPosition = position;
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.

                            // Prompt the user once explanation has been shown
                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the OK button requests the permission; Cancel uses the
                                    // same listener but just dismisses the dialog.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery82396.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {
                        // With the permission already granted, the wallpaper is set right away,
                        // without the request round trip.
                        setPhotoAsWallpaper(position);
                    }
                }
            }
            break;
            case 2:
                break;
            case 3: { // Share
                if (shareEnabled) {
                    Intent intent = null;

                    if (shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String photoFileName = getPhotoAssetPath(position);
                        if (photoFileName != "") {
                            // The asset path is appended to the app's asset provider URI, so the
                            // receiving app reads the photo through that provider and no file is
                            // copied here. The MIME type is always image/jpeg, whatever the file's
                            // extension.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/" + photoFileName));
                            intent = Intent.createChooser(intent, this.getString(R.string.share_using));
                        } else {
                            // An empty entry leaves no intent, so no chooser is shown.
                            intent = null;
                        }
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
            break;
        }
        return result;
    }

    /**
     * Written just before a permission request; selectedPosition holds the photo that request is
     * for until the result arrives.
     */
    int permissionRequestCode;
    private int selectedPosition;

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 2: {
                // An interrupted request can return empty result arrays, hence the length check; a
                // denial leaves the wallpaper unchanged with no message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, so set the selected photo as wallpaper.
                    setPhotoAsWallpaper(selectedPosition);

                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperChangeReceiver, intentFilter);
        // -1 means not yet resolved; the app id is looked up once.
        if (appId == -1) {
            appId = AppIdProvider.getAppId(this);
        }
        this.setToolbarTitle(R.string.Gallery82396_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Size the thumbnails so that a whole number of columns fills the screen width.
            // NOTE: The use of screen measurements here is for convenience - better (DPI based) math might be a better route.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Example: a 1080×1920 display gives fixedWidth min(360, 640) = 360, spanCount
            // 1080/360 = 3 with no remainder, and thumbnails of 360. Turned to 1920×1080,
            // fixedWidth is 360 and 1920/360 = 5 leaves a remainder, so spanCount becomes 6 and
            // thumbnails 1920/6 = 320.
            int fixedWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / fixedWidth;
            if (spanCount < display.getWidth() / (double) fixedWidth) {
                spanCount += 1;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // Important!!!: Use a fixed size for Recycler view bounds since
            // content changes will not affect the overall grid size.
            recyclerView.setHasFixedSize(true);
            // The default label shares the linear branch, so any layoutMode other than 1 gets a
            // list.
            switch (layoutMode) {
                default:
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // Spacing is added only in grid mode, where cells sit side by side.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        // The banner is loaded here and again from onDelayedAdLoad, into the same layout.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBannerAd(this, contentAdLayout);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBannerAd(this, contentAdLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
