/*
 * Lists the gallery's photo assets as a scrollable grid of thumbnails and acts on the photo a user
 * picks. A tap opens a detail screen for that position. A long press opens a context menu whose
 * choice sets the photo as wallpaper or shares it. Setting a wallpaper may first ask for storage
 * write permission, and it remembers the chosen position in pendingPosition until the permission
 * result arrives. It then either streams the asset straight to the WallpaperManager or copies it
 * into the public Pictures folder and offers it to a "set as" chooser. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, confirms a finished wallpaper change that this
 * screen started.
 */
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

/**
 * Acts as its own PhotoClickListener, so thumbnail taps come back here through openPhotoDetail.
 */
public class Gallery211114 extends AndromoActivity implements PhotoClickListener {
    /**
     * Read once per process from BuildFlags; when false, no wallpaper menu item is added and both
     * wallpaper paths return at once.
     */
    private static boolean wallpaperEnabled = (!BuildFlags.isWallpaperDisabled());
    private static boolean shareEnabled = true;
    /**
     * Request code for the rationale dialog; it is set to 2 so the result reaches case 2 of
     * onRequestPermissionsResult.
     */
    int permissionRequest;
    /**
     * Adapter position saved before a permission request, so the wallpaper can be set once the
     * asynchronous grant arrives.
     */
    private int pendingPosition;
    int appId = -1;
    private int lastPosition = -1;
    /**
     * Static, so all instances of this screen share one checker.
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    /**
     * Set just before a wallpaper is written and cleared on failure or once the change broadcast
     * arrives, so the success toast only follows changes made here.
     */
    private boolean wallpaperChangePending = false;

    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Both are worked out from the display size in onCreate; they stay 0 when the layout has no
     * recycler view.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    
    /**
     * 1 selects a grid layout; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;
    
    private final class WallpaperChangedReceiver extends android.content.BroadcastReceiver {
        private WallpaperChangedReceiver() { }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made by other apps also send this broadcast; the flag keeps them
            // from showing the toast.
            if (wallpaperChangePending) {
                Toast.makeText(context, getResources().getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }


    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    // Copies the photo asset into the public Pictures folder and returns the file URI of the copy.
    private Uri saveImageFile(int position, boolean isTargetWallpaper) {
        String filename = getPhotoPath(position);
        Uri mediaUri = null;

        if (filename != "") {
            Uri sourceUri = Uri.parse(filename);
            Uri targetUri = null;

            if (sourceUri != null) {
                String targetFilename = sourceUri.getLastPathSegment();
                // Takes the extension from the last dot, so "photo.png" gives ".png", and a name
                // with no dot gives ".jpg".
                String suffix = targetFilename.lastIndexOf(".") >= 0 ? targetFilename.substring(targetFilename.lastIndexOf(".")) : ".jpg";
                String prefix = "image";
                String dirName = "";
                File targetDir;
                File targetFile = null;

                // In wallpaper mode the base name is "wallpaper" plus the asset's extension;
                // otherwise the base name is the whole last path segment, extension included.
                if (isTargetWallpaper) {
                    if ((targetFilename != null) && (!"".equals(targetFilename))) {
                        prefix = "wallpaper";
                        suffix = targetFilename.lastIndexOf(".") >= 0 ? targetFilename.substring(targetFilename.lastIndexOf(".")) : ".jpg";
                    } else {
                        prefix = "wallpaper";
                        suffix = ".jpg";
                    }

                    dirName = "Frases Feliz Dia de la Semana";
                } else {
                    if ((targetFilename != null) && (!"".equals(targetFilename))) {
                        prefix = targetFilename;
                    } else {
                        prefix = "image";
                        suffix = ".jpg";
                    }

                    dirName = "Frases Feliz Dia de la Semana";
                }

                // API 8 and later have a public Pictures directory; older devices build the same
                // path by hand under external storage.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + dirName);
                } else {
                    targetDir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + dirName);
                }

                // Missing parent folders are created too, so the copy below has a folder to write
                // into.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }

                String url = targetDir.getAbsolutePath();
                if (url != null) {
                    url = uniqueFileUrl(url, prefix, suffix);
                }

                if (url != null) {
                    targetUri = Uri.parse(url);

                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(filename);
                        copyAssetToFile(descriptor, targetFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore can see it.
                        sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy is removed and gives no URI, so no partial file is offered.
                        targetFile.delete();
                        return null;
                    }
                }

                // Stays null when the asset name was empty or no target file could be built.
                mediaUri = targetUri;
            }
        }

        return mediaUri;
    }

    /**
     * Gets a content URI for a file on shared storage by looking up its path in the MediaStore
     * DATA column. An existing row is reused by its _ID; otherwise, if the file exists, a new row
     * holding only the path is inserted. Null comes back when there is no row and no file. The
     * cursor is closed on every branch before returning.
     */
    private static Uri findOrInsertMediaUri(Context context, File targetFile) {
        String targetPath = targetFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { targetPath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (targetFile.exists()) {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, targetPath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    private static String uniqueFileUrl(String basePath, String prefix, String suffix) {
        String filename = prefix + suffix;
        File targetFile = new File(basePath, filename);
        int id = 0;

        while (targetFile.exists()) {
            id++;
            filename = prefix + id + suffix;
            targetFile = new File(basePath, filename);
        }

        return "file://" + basePath + File.separator + filename;
    }

    /**
     * Copies the asset's bytes in 8 KB chunks until read returns -1. Any IOException is printed
     * and rethrown, so the caller can delete the partial file. Both streams are closed in the
     * finally block whether or not the copy fails.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        final int BUFFER_SIZE = 8192;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            while (true) {
                int length = input.read(buffer);
                if (length == -1) {
                    break;
                }
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path under Gallery211114/gallery_12/, using the
     * photo_files array; position must be a valid index into it. An empty entry gives "", which
     * callers treat as "no photo".
     */
    private String getPhotoPath(int position) {
        Resources r = getResources();
        String[] photoFiles = r.getStringArray(R.array.Gallery211114_photo_files);
        String filename = "";

        if (!"".equals(photoFiles[position])) {
            filename = "Gallery211114" + "/" + "gallery_12" + "/" + photoFiles[position];
        }

        return filename;
    }

    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        // Below API 9, and when the device does not require the chooser, the asset is streamed
        // straight into the WallpaperManager. Otherwise the photo is copied to shared storage and
        // handed to a "set as" chooser.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!DeviceSupport.requiresChooser())) {
            String filename = getPhotoPath(position);
            if (filename != "") {
                try {
                    // Set before setStream because the change broadcast may arrive at once; it is
                    // reset in the catch when writing fails.
                    wallpaperChangePending = true;
                    InputStream bitmapStream = getResources().getAssets().open(filename);
                    try {
                        WallpaperManager.getInstance(this).setStream(bitmapStream);
                    } finally {
                        bitmapStream.close();
                    }
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", filename);
                } catch (IOException e) {
                    wallpaperChangePending = false;
                    Toast.makeText(this, getResources().getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            setPictureAs(position);
        }
    }

    /**
     * Makes a saved copy of the photo, looks up or creates its MediaStore content URI, and offers
     * it to apps through an ACTION_ATTACH_DATA chooser. If no chooser activity exists, it falls
     * back to a device custom handler or to writing the wallpaper directly.
     */
    private void setPictureAs(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        String filename = getPhotoPath(position);

        if (filename != "") {
            // The early return above means wallpaperEnabled is true here, so the copy is always
            // named with the "wallpaper" prefix.
            Uri targetUri = saveImageFile(position, wallpaperEnabled);
            // Null means the copy failed or no target path could be built; the user is told and
            // nothing is launched.
            if (targetUri == null) {
                Toast.makeText(this, getResources().getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_LONG).show();
                return;
            }
            Uri contentUri = findOrInsertMediaUri(this, new File(targetUri.getPath()));

            if (contentUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Lets the chosen app open the content URI without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                AnalyticsTracker.trackEvent("Photo", "Set picture as", filename);

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    if (DeviceSupport.hasCustomHandler()) {
                        DeviceSupport.openCustomHandler(this);
                    } else {
                        // No app can handle the intent, so set the wallpaper directly
                        try {
                            if (filename != "") {
                                wallpaperChangePending = true;
                                InputStream bitmapStream = getResources().getAssets().open(filename);
                                try {
                                    WallpaperManager.getInstance(this).setStream(bitmapStream);
                                } finally {
                                    bitmapStream.close();
                                }
                                getActivityTitleForAnalytics();
                                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", filename);
                            }
                        } catch (NullPointerException exc) {
                            wallpaperChangePending = false;
                            Toast.makeText(this, getResources().getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_LONG).show();
                        } catch (IOException ex) {
                            wallpaperChangePending = false;
                            Toast.makeText(this, getResources().getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void openPhotoDetail(int position) {
        Intent intent = null;
        try {            
            Class<?> content = Class.forName("com.britero.FrasesFelizDiaDeLaSemana" + "." + "Gallery211114" + "_Content");
            intent = new Intent(this, content);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            return;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery211114_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only if the checker accepts the "material" key for
        // this activity.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each menu item carries the action in its group id (1 wallpaper, 3 share) and the adapter
     * position in its item id, as set in onCreateContextMenu. An item id equal to NO_POSITION is
     * passed on to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    {
                        if (wallpaperEnabled) {
                            permissionRequest = 2;
                            pendingPosition = item.getItemId();

                            // Saving the copy writes to the public Pictures folder, so write
                            // permission is checked first; if it is already held, the wallpaper is
                            // set at once.
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // When the system says an explanation is due, a dialog shows it
                                // first and only OK goes on to the request.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    final String message = getString(R.string.file_save_permission_request);
                                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { 
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) { 
                                            // Cancel only dismisses the dialog, so no request is
                                            // made and nothing is saved.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery211114.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequest);
                                                return;
                                            }
                                        }
                                    };

                                    new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                                } else {
                                    // Request code 2 sends the answer to case 2 in
                                    // onRequestPermissionsResult, which reads pendingPosition.
                                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                                }
                            } else {
                                setAsWallpaper(pendingPosition);
                            }
                        }

                        break;
                    }

                // No menu item is added with group 2, so this case only consumes the event.
                case 2:
                    break;

                case 3:
                    {
                        if (shareEnabled) {
                            Intent resultIntent = null;
                            if (shareEnabled) {
                                // Sharing copies nothing to storage; the asset is served through
                                // the app's content provider under its asset path.
                                Intent intent = new Intent(Intent.ACTION_SEND);    
                                intent.setType("image/jpeg");
                                String imagePathString = getPhotoPath(item.getItemId());

                                if (imagePathString != "") {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + "com.britero.FrasesFelizDiaDeLaSemana" + ".provider.FileAssetProvider" + "/" + imagePathString));
                                    resultIntent = Intent.createChooser(intent, getResources().getString(R.string.share_using));
                                }
                            }

                            if (resultIntent != null) {
                                startActivity(resultIntent);
                            }
                        }

                        break;
                    }

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(wallpaperReceiver, filter);
        
        if (appId == -1) {
            appId = AppIdProvider.getAppId(this);
        }

        setToolbarTitle(R.string.Gallery211114_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay(); 
            // Starts from a third of the shorter side and counts how many cells fit across the
            // width. On a 1080×1920 portrait display: min(360, 640) = 360, and 1080/360 = 3 with
            // no remainder, so there are 3 columns of 360 px. On a 1920×1080 landscape display:
            // 360 again, and 1920/360 = 5 with a remainder, so the count rises to 6. The size is
            // then reset to fill the width exactly: 1920/6 = 320 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;

            if (spanCount < display.getWidth() / (double) thumbnailSize) {
                spanCount++;
            }

            thumbnailSize =  display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
            case 0:
                layoutManager = new LinearLayoutManager(this);
                break;

            case 1:
                layoutManager = new GridLayoutManager(this, spanCount);
                break;

            default:
                layoutManager = new LinearLayoutManager(this);
                break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as both context and click listener, so taps reach
            // openPhotoDetail.
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Grid gap in dp, passed to the decoration that spaces the cells.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // The banner goes into the contentAdLayout container of photo_index_main.
        AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
      super.onDelayedAdLoad();
      // Loads the banner again once the superclass signals a delayed ad load.
      AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(pendingPosition);
                    }

                    return;
                }

            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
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
     * Supplies one square thumbnail per entry of the photo_index_files array, so the item count is
     * that array's length. Images come through the shared ImageLoader, and each view holder sends
     * taps and context menus back to the listener. Adapter positions match indexes in photo_files,
     * which getPhotoPath reads.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        Resources resources;
        String[] photoFiles;
        int photoIndexFilesRes = R.array.Gallery211114_photo_index_files;
        private int thumbnailSize;
        private PhotoClickListener listener;

        public ThumbnailAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoIndexFilesRes);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbHolder = (ThumbnailViewHolder) holder;

            if (thumbHolder != null) {
                if (thumbHolder.thumbnail != null) {
                    // Built the same way as getPhotoPath, but from the photo_index_files entries.
                    String imagePath = "Gallery211114" + "/" + "gallery_12" + "/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, imagePath);
                    // The tag records which path this view is waiting for. A drawable returned at
                    // once from loadDrawable is shown right away and the tag is cleared. When it
                    // is not returned, the task passed in is left to load it.
                    thumbHolder.thumbnail.setTag(imagePath);
                    BitmapDrawable image = imageLoader.loadDrawable(imagePath, task);

                    if (image != null) {
                        thumbHolder.thumbnail.setImageDrawable(image);
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the size computed in onCreate, which makes each grid cell a square
            // of that many pixels.
            return new ThumbnailViewHolder(view, thumbnailSize, listener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailViewHolder(View view, int thumbnailSize, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // Both flags are static, so this is decided for all holders alike; with both off,
                // a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = ((ImageView) view.findViewById(R.id.thumbnail));
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new android.widget.LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as the item id and the action as the group id;
                // onContextItemSelected reads both back.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        };

    }

}
