/*
 * Shows a grid of bundled asset photos and lets the user open one, share it, or make it the
 * wallpaper. onCreate sizes square thumbnails from the display, builds the RecyclerView with
 * PhotoAdapter, and registers a wallpaper-change receiver that onDestroy unregisters. Taps go
 * through PhotoViewHolder to openPhotoDetail. Long presses build a context menu whose item id is
 * the adapter position and whose group id picks the action in onContextItemSelected. The wallpaper
 * action first gets storage write permission, keeping the position in pendingItemId across the
 * request. It then either streams the asset into WallpaperManager or copies it to Pictures,
 * registers it with MediaStore and offers a "Set as" chooser.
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
 * Acts as its own PhotoClickListener, so the adapter's view holders call back into openPhotoDetail
 * on this activity.
 */
public class Gallery82308 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static so the static nested PhotoViewHolder can read it when it decides whether to attach a
     * context menu and which entries to add.
     */
    private final static boolean wallpaperAllowed;
    private final static boolean shareAllowed;
    /**
     * Adapter position of the photo whose wallpaper action is waiting on the permission result;
     * onRequestPermissionsResult reads it back.
     */
    private int pendingItemId;
    /**
     * Holds the request code of the permission request the rationale dialog sends when the user
     * accepts; it is set to 2 before each wallpaper request.
     */
    int pendingRequestCode;

    static {
        // Computed once per process, so the wallpaper action stays on or off for the life of the
        // app.
        wallpaperAllowed = !BuildFlags.isWallpaperDisabled();
        shareAllowed = true;
    }
    
    /**
     * -1 marks that the id has not been fetched yet; onCreate fills it from AppIdProvider only
     * while it still holds -1.
     */
    int appId = -1;
    
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached
     * under the "material" key.
     */
    private final static AndromoActivity.ReachabilityChecker navigationHelper = new AndromoActivity.ReachabilityChecker();
    
    // Photo viewing
    private int savedPosition = -1;
    
    // Wallpaper setting
    private boolean wallpaperPending = false;
    
    // Photo list
    protected RecyclerView recyclerView;
    /**
     * Created in onCreate only when the layout has a recycler view, so it stays null otherwise.
     */
    PhotoAdapter photoAdapter;
    
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Side length in pixels of each square thumbnail; it stays 0 until onCreate derives it from
     * the display.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    final private int LAYOUT_TYPE_LIST = 0, LAYOUT_TYPE_GRID = 1;
    /**
     * Never reassigned, so onCreate always takes the grid branch and adds the spacing decoration.
     */
    private int layoutType = LAYOUT_TYPE_GRID;
    
    /**
     * Turns the system wallpaper-changed broadcast into a success toast, but only while
     * wallpaperPending is set. Changes made outside the direct setStream path therefore show
     * nothing.
     */
    private class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so a later wallpaper change from elsewhere does not repeat the toast.
                wallpaperPending = false;
            }
        }
    }
    /**
     * One instance per activity, registered in onCreate and unregistered in onDestroy; both calls
     * must use this same object.
     */
    final private BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery82308_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private Uri copyPhotoToPictures(int position, boolean isWallpaper) {
        String assetPath = getPhotoPath(position), fileNameString, fileExt;
        Uri assetUri, picUri = null;
        File picFile = null, picDir;
        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                fileNameString = assetUri.getLastPathSegment();
                // The extension is the text from the last dot on, for example ".png" for
                // "a.b.png"; with no dot it falls back to ".jpg".
                fileExt = fileNameString.lastIndexOf(".") >= 0 ? fileNameString.substring(fileNameString.lastIndexOf(".")) : ".jpg";
                // Wallpaper copies are always named "wallpaper" and keep the source extension;
                // ".jpg" is used only when the asset name is empty or has no dot.
                if (isWallpaper) {
                    if (fileNameString == null || "".equals(fileNameString)) {
                        fileNameString = "wallpaper";
                        fileExt = ".jpg";
                    }
                    else {
                        fileExt = fileNameString.lastIndexOf(".") >= 0 ? fileNameString.substring(fileNameString.lastIndexOf(".")) : ".jpg";
                        fileNameString = "wallpaper";
                    }
                }
                else {
                    if (fileNameString == null || "".equals(fileNameString)) {
                        fileNameString = "image";
                        fileExt = ".jpg";
                    }
                }
                
                // From API 8 the system's public Pictures directory is used. Older releases build
                // the same layout by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
                }
                else {
                    picDir = new File(android.os.Environment.getExternalStorageDirectory() +
                                File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
                }
                // mkdirs also creates missing parents, so the nested folder can be made in one
                // call; its result is not checked, and a failure shows up later as an IOException
                // during the copy.
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }
                
                String picFilePath = picDir.getAbsolutePath();
                if (picFilePath != null) {
                    // Picks a name that does not collide with an existing file, so earlier copies
                    // are never overwritten.
                    picFilePath = uniqueFilePath(picFilePath, fileNameString, fileExt);
                }
                if (picFilePath != null) {
                    picUri = Uri.parse(picFilePath);
                    if (picUri != null) {
                        picFile = new File(picUri.getPath());
                    }
                }
                
                if (picFile != null) {
                    try {
                        copyAssetFile(getResources().getAssets().openFd(assetPath), picFile);
                        // Asks the media scanner to index the new file so it can appear in gallery
                        // apps and in the MediaStore lookup that follows.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, picUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // A failed copy is removed and gives no URI, so no partial file is offered.
                        picFile.delete();
                        return null;
                    }
                }
            }
        }
        
        return picUri;
    }
    
    /**
     * Resolves a file on external storage to a MediaStore content URI. It first looks for an
     * existing row whose DATA column equals the absolute path and builds the URI from its _ID. If
     * there is none and the file exists, it inserts a new row with just that path. It returns null
     * when the file is absent or the provider gives no result.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        // Get image full path
        String sourceImagePath = imageFile.getAbsolutePath();

        // Search for file in media provider
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media._ID
                }, MediaStore.Images.Media.DATA + "=? ", new String[] {
                        sourceImagePath
                }, null);
        // moveToFirst is false on an empty result, so a missing row falls through to the insert
        // branch.
        if (cursor != null && cursor.moveToFirst()) {
            // We found the image in content provider ...
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            // Construct and return image uri
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor is closed on both paths: above before returning the found URI, here when no
        // row matched.
        if (cursor != null) {
            cursor.close();
        }

        // If the file exists, insert it into the media provider
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, sourceImagePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        }

        return null;
    }
    
    private static String uniqueFilePath(String dirName, String baseName, String fileExt) {
        String fileName = baseName + fileExt;
        File testFile = new File(dirName, fileName);
        int postfix = 0;
        while (testFile.exists()) {
            postfix++;
            fileName = baseName + postfix + fileExt;
            testFile = new File(dirName, fileName);
        }
        return "file://" + dirName + File.separator + fileName;
    }
    
    /**
     * Streams the asset into dst through buffered streams, 8 KB at a time. Any IOException is
     * logged and rethrown so the caller can delete the partial file. Both streams are closed in
     * finally even when the copy fails.
     */
    private static void copyAssetFile(AssetFileDescriptor src, File dst) throws IOException
    {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            // create buffers
            byte[] buffer = new byte[8192];

            // open streams
            inStream = new BufferedInputStream(src.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dst));

            // transfer bytes
            int readBytes = 0;
            // read returns -1 only at end of stream; each chunk writes exactly the bytes read, so
            // a short last chunk is not padded.
            while ((readBytes = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // close streams
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    // Closing the buffered output stream flushes its remaining bytes, so the file
                    // is complete only after this call succeeds.
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * position indexes Gallery82308_photo_files; an empty entry yields "", which every caller
     * checks before use.
     */
    private String getPhotoPath(int position) {
        // The array is read from resources on every call; position must lie within it or the index
        // throws.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery82308_photo_files);
        if (!"".equals(photoFiles[position])) {
            // Builds the asset-relative path under the gallery's folder, the same form that openFd
            // and the share provider URI expect.
            return "Gallery82308/gallery_7" + "/" + photoFiles[position];
        }
        return "";
    }
    
    /**
     * Below API 9, unless DeviceSupport requires the chooser, the asset is streamed straight into
     * WallpaperManager; otherwise the "Set as" chooser is used.
     */
    private void setAsWallpaper(int position) {
        // When wallpaper is disabled nothing happens and no message is shown.
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceSupport.requiresChooser()) {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows is
                        // reported by WallpaperReceiver as success.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The stream is closed in finally whether or not setStream throws, and
                            // an IOException from either still reaches the catch below.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
                    } catch (IOException ex) {
                        // Reset on failure so an unrelated later wallpaper change does not raise a
                        // false success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                setPictureAs(position);
            }
        }
    }
    
    /**
     * Copies the photo to Pictures, resolves it to a MediaStore content URI and offers an
     * ACTION_ATTACH_DATA chooser. If no app handles it, it falls back to a device-specific handler
     * or to setting the wallpaper directly. If the MediaStore lookup returns null, nothing further
     * happens.
     */
    private void setPictureAs(int position) {
        if (wallpaperAllowed) {
            String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                // This runs only inside the wallpaperAllowed check, so isWallpaper is true here
                // and the copy is named "wallpaper".
                boolean isWallpaper = wallpaperAllowed;
                Uri uri = copyPhotoToPictures(position, isWallpaper);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                uri = findOrInsertMediaUri(this, new File(uri.getPath()));
            
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants the chosen app read and write access to the content URI for this
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (isWallpaper) {
                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath);
                    }
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // Some devices get their own handling from DeviceSupport; the direct
                        // wallpaper fallback is skipped for them.
                        if (DeviceSupport.hasCustomHandler()) {
                            DeviceSupport.openCustomHandler(this);
                            return;
                        }
                        
                        // If no "Set as" activity found try to set the picture directly as system wallpaper
                        try {
                            // The fallback repeats the direct WallpaperManager path used by
                            // setAsWallpaper, including the pending flag and the failure toast.
                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
                                } catch (IOException ex2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ex2) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The item id carries the adapter position and the group id carries the action, as set in
     * onCreateContextMenu. Group 1 is wallpaper and group 3 is share; group 2 is consumed without
     * doing anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        // A holder that was no longer bound when the menu was built gives NO_POSITION; such items
        // go to the superclass instead.
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }    
        switch(item.getGroupId()) {
            case 1:
                if (wallpaperAllowed) {
                    pendingRequestCode = 2;
                    pendingItemId = position;
                    
                    // With storage permission already held, the wallpaper is set at once.
                    // Otherwise the work resumes in onRequestPermissionsResult under request code
                    // 2.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String message = getString(R.string.file_save_permission_request);
                            // Only the positive button sends the request. Cancel just closes the
                            // dialog, and the pending position is left unused.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                    switch (button) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery82308.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingRequestCode);
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        }
                        else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                    else {
                        // Permission is granted
                        // Operation that requires permission
                        setAsWallpaper(pendingItemId);
                    }
                }
                // The event is reported as handled even when wallpaper is disabled or the
                // permission is still pending.
                return true;
            
            case 2:
                return true;
                
            case 3:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    
                    if (shareAllowed) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // The same position indexes both the photo files array used here and the
                        // index files array the adapter displays.
                        String assetPath = getPhotoPath(position);
                        if (assetPath != "") {
                            // The stream is served through the app's own asset provider, with the
                            // asset path appended to its authority.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                "content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/"
                                .concat(assetPath)));
                            
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else {
                            // An empty entry in the files array leaves nothing to share, so no
                            // chooser starts.
                            shareIntent = null;
                        }
                    }
                    
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                } 
                
                return true;
            
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    /**
     * Static, so it holds no reference to the activity; it gets resources, the image loader and
     * the click listener through its constructor. One thumbnail item is shown per entry in the
     * index files array.
     */
    final public static class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
    
        private ImageLoader imageCache = null;
        
        /**
         * A separate array from the full-size Gallery82308_photo_files that getPhotoPath reads;
         * the two are matched by position.
         */
        int photoFilesArrayRes = R.array.Gallery82308_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoClickListener clickListener;
        
        public PhotoAdapter(Context context, int newThumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.getInstance(context);
            
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayRes);
            thumbnailSize = newThumbnailSize;
            clickListener = listener;
        }
        
        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
        
        /**
         * Static holder that sizes its thumbnail square and passes taps and context-menu requests
         * back through the adapter position.
         */
        final public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                    View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            
            public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener listener) {
                super(view);

                clickListener = listener;
                view.setOnClickListener(this);
                // With both actions off, no context menu is attached, so long presses do nothing.
                if (wallpaperAllowed || shareAllowed) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout params imply the thumbnail sits directly inside a LinearLayout
                    // in the item layout; other parents would not read them.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
            
            @Override
            public void onClick(View target) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }
            
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    // The position is stored as the item id so onContextItemSelected can find the
                    // photo without holding a view reference.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareAllowed) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
            
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // The path is built from the index files array, unlike getPhotoPath, which reads
                // the full photo array.
                String photoPath = "Gallery82308" + "/" + "gallery_7" + "/" + photoFiles[position];
                ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, photoPath);
                // The view is tagged with the requested path before loadDrawable. When a drawable
                // comes back at once it is shown directly and the tag cleared.
                holder.thumbnail.setTag(photoPath);
                
                BitmapDrawable thumbnail = imageCache.loadDrawable(photoPath, loadTask);
                if (thumbnail != null) {
                    holder.thumbnail.setImageDrawable(thumbnail);
                    holder.thumbnail.setTag(null);
                }
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Create a new view.
            View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.index_grid_entry, parent, false);

            // Every holder gets the size computed once in onCreate, so all cells are the same
            // square.
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register wallpaper change broadcast receiver
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy so the receiver lives exactly as long as the
        // activity.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        if (appId == -1) {
            appId = AppIdProvider.getAppId(this);
        }
        setToolbarTitle(R.string.Gallery82308_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
            // Starts from a third of the shorter screen side, then fits whole columns to the
            // width. For example, 1000x1500 gives min(333, 500) = 333, and 1000/333 = 3 columns.
            // Because 3 < 3.003 the count rises to 4, and the final size is 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            
            columnCount = display.getWidth() / thumbnailSize;
            // Rounding the column count up means the final thumbnail size is never larger than the
            // first estimate.
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // Recomputed so the columns fill the width exactly, apart from the remainder of
            // integer division.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            
            switch (layoutType) {
                case LAYOUT_TYPE_GRID:
                    // The grid uses the column count derived above so it matches the thumbnail
                    // size passed to the adapter.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                case LAYOUT_TYPE_LIST:
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // The spacing decoration is added only for the grid layout, not for the list layout.
            if (layoutType == LAYOUT_TYPE_GRID) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        
        // Initialize ads
        AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected void setContentView() {
        // Called by the base activity to inflate this screen's layout, which must provide the
        // recycler and contentAdLayout views used in onCreate.
        setContentView(R.layout.photo_index_main);
    }
    
    /*
     * Opens the photo detail screen for the given index position
     */
    @Override
    public final void openPhotoDetail(final int position) {
        Class contentClass = null;
        
        try {
            contentClass = Class.forName("com.britero.FrasesFelizDiaDeLaSemana.Gallery82308_Content");
        } catch (ClassNotFoundException ex) { }
        
        if (contentClass != null) {
            Intent photoActivityIntent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing detail screen in the task instead of stacking another
            // one on top.
            photoActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives only the position, so it must read the same photo arrays
            // in the same order.
            photoActivityIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, photoActivityIntent);
        }
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner again once the base class signals a delayed ad load.
        AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that is not registered
        // throws.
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
            // Code 2 is the wallpaper storage-permission request, sent both directly and from the
            // rationale dialog.
            case 2: {
                //If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
}
