package com.britero.FrasesFelizDiaDeLaSemana;

import android.Manifest;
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
import android.content.res.AssetManager;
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

/**
 Photos index activity.
 *
 * This activity displays a grid of photos and opens the detail activity
 * for a photo after clicking on its thumbnail.
 *
 */
public class Gallery81618 extends AndromoActivity implements PhotoClickListener {
    //
    // Defines enabled/disabled state for wallpaper and share functionality.
    //
    private static boolean wallpaperEnabled = ! BuildFlags.isWallpaperDisabled();
    /**
     * These flags are static so the static nested view holder can read them without an activity
     * reference.
     */
    private static boolean shareEnabled = true;
    //
    // Defines the photo adapter to use to manage photos.
    //
    PhotoAdapter photoAdapter;
    //
    // Defines the recycler view resources.
    //
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    //
    // Defines the app ID for the activity.
    //
    int appId = -1;
    //
    // Defines permissions request codes.
    //
    int permissionRequestCode;
    private int lastSelectedIndex = -1;
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();
    private int pendingItemId;
    /**
     * Prepares a specified gallery asset file resource
     *
     * @param itemId the ID of the item to export
     *
     * @return the resulting file's URI
     */
    private Uri prepareGalleryFile(int itemId, boolean isWallpaper) {
        //
        // Find the asset.
        //
        String galleryItemUri = getPhotoAssetPath(itemId);
        File newFile = null;
        if (galleryItemUri != "") {
            Uri srcFileUri = Uri.parse(galleryItemUri);
            if (srcFileUri != null) {
                //
                // Extract original file name and extension to use
                // on the exported file.
                //
                String fileName = srcFileUri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".jpg", because it is later
                // joined directly to the base name.
                String fileExtension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                //
                // Provide backup name and extension in case original file
                // name is unavailable.
                //
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        // For wallpapers the exported name becomes "wallpaper" but keeps the
                        // source extension; for example "photo.png" is saved as "wallpaper.png".
                        fileExtension = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }
                //
                // Save file to a public location on the device (Pictures directory).
                //
                File optionalDirectory;
                // getExternalStoragePublicDirectory exists from Froyo on; older systems build the
                // same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    optionalDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
                } else {
                    optionalDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
                }
                if (! optionalDirectory.exists()) {
                    optionalDirectory.mkdirs();
                }
                String landingDirectory = optionalDirectory.getAbsolutePath();
                String targetFileUri = null;
                if (landingDirectory != null) {
                    targetFileUri = buildUniqueFileUri(landingDirectory, fileName, fileExtension);
                }
                Uri landingUri;
                if (targetFileUri != null) {
                    landingUri = Uri.parse(targetFileUri);
                    if (landingUri != null) {
                        newFile = new File(landingUri.getPath());
                    }
                } else {
                    landingUri = null;
                }
                //
                // Skip the export if it was not possible to identify this file.
                //
                if (newFile != null) {
                    //
                    // Try to export the file.
                    //
                    try {
                        Resources res = getResources();
                        AssetManager am = res.getAssets();
                        AssetFileDescriptor afd = am.openFd(galleryItemUri);
                        copyAssetToFile(afd, newFile);
                        //
                        // Force media indexing of the new file so that it becomes visible
                        // to other apps on the device.
                        //
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, landingUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A failed copy is removed and gives no URI, so no partial file is offered.
                        newFile.delete();
                        return null;
                    }
                }
                return landingUri;
            }
        }
        return null;
    }
    /**
     Finds or inserts a file to the Android global gallery
     database.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        //
        // Search for a media entry previously created for this file.
        //
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The lookup matches the DATA column against the absolute path, so repeated exports of the
        // same path reuse one media entry instead of inserting duplicates.
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[] {MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {path}, null);
        //
        // Check if a matching media entry was found.
        //
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int id = cursor.getInt(idIndex);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        //
        // Add a new entry to the media index and return the
        // new entry's URI.
        //
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        //
        // Indicate failure.
        //
        return null;
    }
    /**
     Generates a unique file name to avoid file name conflicts on exports.
     */
    private static String buildUniqueFileUri(String targetDirectory, String fileName, String fileExtension) {
        String alteredFileName = fileName + fileExtension;
        File candidate = new File(targetDirectory, alteredFileName);
        //
        // Try different names until the generated name is verified to be unique.
        //
        int alterCount = 0;
        while (candidate.exists()) {
            //
            // The suffix on the file name buffer is just a number incremented
            // at each loop.
            //
            alterCount++;
            // The counter goes between name and extension: if "wallpaper.jpg" exists,
            // "wallpaper1.jpg" is tried, then "wallpaper2.jpg", and so on.
            alteredFileName = fileName + alterCount + fileExtension;
            candidate = new File(targetDirectory, alteredFileName);
        }
        return "file://" + targetDirectory + File.separator + alteredFileName;
    }
    /**
     Makes a copy of an asset file to another file location.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceDescriptor, File targetFile) throws IOException {
        InputStream assetInputStream = null;
        OutputStream out = null;
        //
        // Open the asset file for reading.
        //
        try {
            // The copy moves 8192 bytes at a time until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            assetInputStream = new BufferedInputStream(sourceDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            //
            // Read all available data from the input stream.
            //
            for (;;) {
                final int bytesRead = assetInputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // The exception is logged and rethrown so the caller's own catch decides how the
            // export ends.
            throw ioe;
        } finally {
            //
            // Close files and streams.
            //
            try {
                if (assetInputStream != null) {
                    assetInputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }
    /**
     Gets the fully qualified asset name of a specified photo index
     item.
     *
     * @param position the position of the photo
     *
     * @return a string containing the asset file name
     */
    private String getPhotoAssetPath(int position) {
        Resources resources = getResources();
        String[] photoFileNames = resources.getStringArray(R.array.Gallery81618_photo_files);
        String galleryItemFile = "";
        if (!"".equals(photoFileNames[position])) {
            // This array is Gallery81618_photo_files, while the adapter builds thumbnails from
            // Gallery81618_photo_index_files. Both are indexed by the same adapter position, so
            // the two arrays must list the photos in the same order and length. An empty entry
            // gives an empty path, which callers use to skip the photo.
            galleryItemFile = "Gallery81618/gallery_3/" + photoFileNames[position];
        }
        return galleryItemFile;
    }
    /**
     Sets the specified gallery asset as the device's new wallpaper.
     Before Gingerbread, the WallpaperManager is used directly unless the
     device requires a chooser; otherwise the picture is offered through
     a "set as" chooser.
     *
     * @param position the position of the photo
     */
    private void setWallpaperFromAsset(int position) {
        if (wallpaperEnabled) {
            // Before Gingerbread the wallpaper is set directly unless the device needs a chooser.
            // The return keeps that path from also opening the chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceSupport.requiresChooser()) {
                String galleryItemFile = getPhotoAssetPath(position);
                if (galleryItemFile != "") {
                    try {
                        //
                        // Call the stock Android wallpaper setup
                        // method.
                        //
                        wallpaperPending = true;
                        Resources res = getResources();
                        AssetManager am = res.getAssets();
                        InputStream assetStream = am.open(galleryItemFile);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(assetStream);
                        } finally {
                            assetStream.close();
                        }
                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", galleryItemFile);
                    } catch (IOException e) {
                        // Lowering the flag on failure keeps a later wallpaper change from another
                        // app from showing a success toast.
                        wallpaperPending = false;
                        //
                        // Display a toast to the user to indicate
                        // that we just failed the wallpaper setup
                        // operation.
                        //
                        Toast toast = Toast.makeText(Gallery81618.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                return;
            }
            setPictureAs(position);
        }
    }
    /**
     Offers a picture through an ATTACH_DATA chooser so that the user can
     choose where to use it. WallpaperManager is used only if the chooser
     cannot be displayed to the user.
     *
     * @param position the index of the photo to select
     */
    private void setPictureAs(int position) {
        if (wallpaperEnabled) {
            String galleryItemFile = getPhotoAssetPath(position);
            if (galleryItemFile != "") {
                // wallpaperEnabled is always true inside this branch, so the export is always
                // named "wallpaper" with the source extension.
                Uri srcFileUri = prepareGalleryFile(position, wallpaperEnabled);
                if (srcFileUri == null) {
                    Toast toast = Toast.makeText(Gallery81618.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                File newFile = new File(srcFileUri.getPath());
                // The chooser is given a MediaStore content URI for the exported copy rather than
                // the file path. If no media entry can be found or made, nothing is offered.
                Uri sourceFileUri = findOrInsertMediaUri(this, newFile);
                if (sourceFileUri != null) {
                    //
                    // Prepare an ATTACH_DATA intent.
                    //
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(sourceFileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks open the media URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    //
                    // Create a chooser and give the chooser a title.
                    //
                    Intent newIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", galleryItemFile);
                    try {
                        //
                        // Display the chooser dialog so that the user
                        // can choose which background manager to use.
                        //
                        startActivity(newIntent);
                    } catch (ActivityNotFoundException anfe) {
                        if (DeviceSupport.hasCustomHandler()) {
                            DeviceSupport.openCustomHandler(this);
                            return;
                        }
                        //
                        // If we reach this point, we failed to find a
                        // background manager on the device. At this point, we'll
                        // try to just set the device's default wallpaper to
                        // this image.
                        //
                        try {
                            if (galleryItemFile != "") {
                                try {
                                    wallpaperPending = true;
                                    Resources res = getResources();
                                    AssetManager am = res.getAssets();
                                    InputStream assetStream = am.open(galleryItemFile);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    try {
                                        wm.setStream(assetStream);
                                    } finally {
                                        assetStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", galleryItemFile);
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast toast = Toast.makeText(Gallery81618.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            wallpaperPending = false;
                            Toast toast = Toast.makeText(Gallery81618.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
            }
        }
    }
    /**
     Shows a toast confirming a wallpaper change requested
     by this activity.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so the toast appears only
            // while this activity has a request pending. Clearing the flag limits it to one toast
            // per request.
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }
    /**
     Prepares an instance for use by the activity.
     *
     * @param inState captured instance state
     */
    @Override
    public void onCreate(Bundle inState) {
        //
        // Initialize the activity normally.
        //
        super.onCreate(inState);
        //
        // Listen for wallpaper changes.
        //
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        registerReceiver(wallpaperReceiver, filter);
        //
        // Resolve the app ID once.
        //
        if (appId == -1) {
            appId = AppIdProvider.getAppId(this);
        }
        setToolbarTitle(R.string.Gallery81618_activity_title);
        //
        // Prepare and configure a recycler view for presentation on the activity's
        // main layout.
        //
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            //
            // Calculate a standard thumbnail size for the current layout, put that in an
            // int global for use by the adapter.
            //
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Thumbnails start at a third of the shorter screen side. On a 1000x1800 display that
            // gives min(333, 600) = 333, and 1000 / 333 gives 3 columns.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            //
            // Add a column when the width is not an exact multiple of the thumbnail size.
            //
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // The size is recomputed from the final column count so the columns fill the width. In
            // the example 1000 / 4 = 250 pixels per thumbnail.
            thumbnailSize = (display.getWidth() / columnCount);
            recyclerView.setHasFixedSize(true);
            //
            // Choose the layout manager for the configured layout type.
            //
            switch (layoutType) {
                // Type 1 gives a grid with columnCount columns; 0 and any other value give a
                // single-column list.
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            //
            // Create and use a thumbnail grid adapter.
            //
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is only added to the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        //
        // Prepare ad banner.
        //
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBannerAd(this, adContainer);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //
        // Forget about wallpaper change notifications.
        //
        unregisterReceiver(wallpaperReceiver);
    }
    /**
     Loads the ad banner after a delay.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBannerAd(this, adContainer);
    }
    /**
     Defines the recycler view's adapter class to use to efficiently
     display the grid of photos available.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        //
        // Defines an inflater for use during layout operations.
        //
        private final LayoutInflater inflater;
        //
        // Holds thumbnails to reuse.
        //
        private ImageLoader thumbnailCache = null;
        //
        // Defines a listener for photo clicks.
        //
        private PhotoClickListener clickListener;
        //
        // Defines resources used to open and load photos for the grid.
        //
        Resources resources;
        int photoFilesArrayId = R.array.Gallery81618_photo_index_files;
        String[] photoFiles;
        //
        // Caches the required thumbnail size, so that it does not have to be
        // recalculated on every binding operation.
        //
        private int thumbnailSize;
        /**
         PhotoAdapter class constructor. Initializes instance properties.
         *
         * @param context the context in which the adapter is instantiated
         *
         * @param thumbSize the thumbnail size in pixels
         *
         * @param inClickListener an object implementing a listener for photo clicks
         */
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener inClickListener) {
            //
            // Prepare reusable resources to open and list the photos.
            //
            inflater = LayoutInflater.from(context);
            thumbnailCache = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            //
            // Save the object implementing the clickListener interface, so that we
            // can assign an onClick event handler during the view creation phase,
            // where the view holder is initialized.
            //
            thumbnailSize = thumbSize;
            clickListener = inClickListener;
        }
        /**
         Returns the number of photo objects managed by the adapter.
         *
         * @return getItemCount int The number of photo files available.
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
        /**
         Binds thumbnail views to a recycler view for display.
         *
         * @param inHolder base holder object
         *
         * @param position the position of the item to bind
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder inHolder, int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) inHolder;
            if (viewHolder != null && viewHolder.thumbnailView != null) {
                // The folder prefix here must stay the same as the one in getPhotoAssetPath, or
                // the thumbnail and the exported or shared file will differ.
                final String galleryItemUri = "Gallery81618/gallery_3/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnailView, galleryItemUri);
                // The tag holds the URI while the image may still be loading. On a cache hit the
                // drawable is set at once and the tag is cleared.
                viewHolder.thumbnailView.setTag(galleryItemUri);
                BitmapDrawable map = thumbnailCache.loadDrawable(galleryItemUri, task);
                if (map != null) {
                    viewHolder.thumbnailView.setImageDrawable(map);
                    viewHolder.thumbnailView.setTag(null);
                }
            }
        }
        /**
         Creates a new ViewHolder object to hold an index item view.
         *
         * @param inGroup the parent view group
         * @param viewType the type of the view to inflate
         * @return the new view holder
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup inGroup, int viewType) {
            //
            // Instantiates and returns a new ViewHolder
            // object to hold the thumbnail entry.
            //
            View itemView = LayoutInflater.from(inGroup.getContext()).inflate(R.layout.index_grid_entry, inGroup, false);
            return new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
        }
        /**
         Defines a "view holder" to reuse view objects
         on a recycler view.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnailView = null;
            //
            // Defines a listener for photo clicks.
            //
            private PhotoClickListener listener;
            /**
             Initializes an instance of the class to hold resources
             for a specified item on a recycler view.
             *
             * @param itemView the view object holding this item
             */
            public ThumbnailViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is only attached when at least one of its two options can
                // appear.
                if (wallpaperEnabled || Gallery81618.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnailView != null) {
                    // These are LinearLayout params, so the thumbnail's parent in index_grid_entry
                    // has to be a LinearLayout. Width and height are equal, giving square cells.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnailView.setLayoutParams(lp);
                }
            }
            /**
             Opens the detail view for the clicked photo.
             */
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }
            /**
             Creates a context menu for a photo.
             *
             * @param menu the context menu being created
             * @param v the view for which a context menu is being requested
             * @param menuInfo details about the menu being created
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                //
                // The adapter position is stored as the menu item ID
                // for later recovery by the activity's listener.
                //
                int position = getAdapterPosition();
                //
                // Depending on the app's build flags, display different options
                // on the context menu.
                //
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                //
                // If the app is built to support setting photos as wallpaper,
                // display that option on the menu.
                //
                if (wallpaperEnabled) {
                    // The group ID picks the action (1 = wallpaper, 3 = share) and the item ID
                    // carries the adapter position. Both must match the switch in
                    // onContextItemSelected.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                //
                // If the app is built to support sharing photos,
                // display that option on the menu.
                //
                if (shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }
    /**
     Carries out permission request results processing. If the
     request was granted, this method retries the operation that
     triggered the request in the first place.
     *
     * @param requestCode a unique request ID number
     * @param permissions the permissions that must be granted in order
     * for the intended operation to succeed
     * @param grantResults a list of flags indicating which permissions
     * have been granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the value stored in permissionRequestCode and passed literally to
            // requestPermissions in onContextItemSelected. All three must stay equal.
            case 2: {
                //
                // If request is cancelled, the result arrays are empty.
                //
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //
                    // Retry wallpaper setup now that we have the required
                    // storage permission.
                    //
                    setWallpaperFromAsset(pendingItemId);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     Creates the options menu using the default behavior.
     *
     * @param menu an empty menu to populate
     * @return boolean Returns true to display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    /**
     Handles clicks on menu items using the default behavior.
     *
     * @param menuItem the item that the user clicked
     * @return boolean Returns true if the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     Provides action listeners for context menu items.
     This method will invoke the appropriate actions for the menu
     item selected by the user.
     *
     * @param item the item selected by the user
     *
     * @return boolean If this method recognizes the action,
     * it should return a true value
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //
        // Ignore items without a photo position.
        //
        switch (item.getItemId()) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder is no
            // longer bound. That value becomes the menu item ID, so such items are passed to the
            // default handling.
            case RecyclerView.NO_POSITION:
                return super.onContextItemSelected(item);
        }
        //
        // Identify the action for which the context menu is being
        // called.
        //
        switch (item.getGroupId()) {
            case 1:
                //
                // Checks the app's build flags before setting a
                // selected photo as wallpaper.
                //
                if (wallpaperEnabled) {
                    //
                    // Checks for storage permissions.
                    //
                    permissionRequestCode = 2;
                    // The position is saved before any permission request so
                    // onRequestPermissionsResult can retry with the same photo after the user
                    // answers.
                    pendingItemId = item.getItemId();
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String permissionRequestMessage = getString(R.string.file_save_permission_request);
                            //
                            // Track permission request dialog results.
                            //
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Request the permission once the user accepts the explanation.
                                        ActivityCompat.requestPermissions(Gallery81618.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };
                            //
                            // Display a dialog with an explanation. . .
                            //
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            AlertDialog permissionDialog = builder.setMessage(permissionRequestMessage)
                                            .setPositiveButton(android.R.string.ok, dialogListener)
                                            .setNegativeButton(android.R.string.cancel, dialogListener)
                                            .create();
                            permissionDialog.show();
                        } else {
                            //
                            // No explanation needed, we can request the permission.
                            //
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        //
                        // Permission has already been granted.
                        // Just process the action request.
                        //
                        setWallpaperFromAsset(pendingItemId);
                    }
                }
                return true;
            case 2:
                return true;
            case 3:
                //
                // If the app is built to support sharing photos, execute
                // the sharing operation.
                //
                if (shareEnabled) {
                    Intent newIntent = null;
                    if (shareEnabled) {
                        //
                        // Creates and issues a share Intent (this will display
                        // the share dialog chooser on the device).
                        //
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        //
                        // Prepare the Gallery Items to be shared.
                        //
                        String galleryItemFile = getPhotoAssetPath(item.getItemId());
                        if (galleryItemFile != "") {
                            // Sharing points at the asset through the app's content provider, so
                            // unlike the wallpaper path no file is copied to storage. The MIME
                            // type is always image/jpeg, whatever the asset's extension.
                            Uri srcFileUri = Uri.parse("content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/" + galleryItemFile);
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, srcFileUri);
                            //
                            // Put up a share dialog and let the Android OS handle the share.
                            //
                            newIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    //
                    // If we have a valid Intent pending, start it.
                    //
                    if (newIntent != null) {
                        startActivity(newIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    /**
     Inflates the general activity layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
    /**
     Indicates whether this is a detail activity.
     *
     * @return false, as this is an index activity.
     */
    @Override
    protected boolean isDetailActivity() { return false; }
    /**
     Defines parent activity class and label for navigation.
     *
     * @return An array containing class and label for
     * the parent activity.
     */
    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }
    /**
     Checks if we can reach the parent activity.
     */
    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }
    /**
     Informs the caller whether the activity supports the
     App Toolbar.
     *
     * @return A flag indicating whether the activity wants
     * to use a toolbar.
     */
    @Override
    protected boolean isToolbarEnabled() { return true; }
    /**
     Returns the activity type name for use in app analytics.
     *
     * @return the activity type name for analytics reporting.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    /**
     Returns the activity title for use in app analytics aggregation and
     reporting.
     *
     * @return the activity title
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery81618_activity_title);
    }
    /*
     Indicates whether the activity handles a custom window color.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public final void openPhotoDetail(int position) {
        Class contentClass = null;
        //
        // Look up the photo detail activity and launch it for the
        // selected position.
        //
        try {
            // The detail activity is looked up by name. If the class is absent the click does
            // nothing.
            contentClass = Class.forName("com.britero.FrasesFelizDiaDeLaSemana.Gallery81618_Content");
        } catch (ClassNotFoundException nfe) {
        }
        if (contentClass != null) {
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail activity reads the selected photo from this extra key, so the key must
            // match there.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
    }
}
