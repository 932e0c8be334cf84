/*
 * Shows the bundled asset photos as a grid and lets the user open, share or set one as wallpaper.
 * onCreate sizes thumbnails from the display and attaches PhotoAdapter, whose holders forward taps
 * to openPhotoDetail and build a context menu whose group id picks the action (1 wallpaper, 3
 * share) and whose item id is the grid position. The wallpaper action first secures write-storage
 * permission, parking the position in pendingItemId until onRequestPermissionsResult. It then
 * either streams the asset to WallpaperManager or copies it into public Pictures and offers it
 * through a chooser, with wallpaperPending telling the registered receiver to confirm the change.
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
 * An activity that shows a grid of photos to choose from
 */
public class Gallery82397 extends AndromoActivity implements PhotoClickListener {

    /** True if setting a photo as wallpaper is enabled */
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();

    /** True if sharing is enabled */
	private static boolean shareEnabled = true;

    /** Object to help check if the parent activity is reachable */
	private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    /** Id obtained from AppIdProvider on creation */
    int appId = -1;

    private int lastIndex = -1;


    /** The adapter to be attached to the recycler view */
    PhotoAdapter adapter;

    /** Recycler view */
    protected RecyclerView recycler;

    /** Layout manager for the recycler */
    protected RecyclerView.LayoutManager layoutManager;

    /** The request code for setting permissions */
    int permissionRequestCode;

    /** Item id waiting for the storage permission */
    private int pendingItemId;

    /** Pending wallpaper request */
    private boolean wallpaperPending = false;

    /** Broadcast receiver for wallpaper changes */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /** The dimensions of a thumbnail */
    private int thumbnailSize = 0;

    /** The grid span count */
    private int spanCount = 0;

    /** The layout type */
    private int layoutType = 1;

    /** A receiver for wallpaper changes */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only changes requested from this screen are confirmed; a wallpaper change made by
            // any other app arrives here too but finds the flag false and shows nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Cleared after one toast so a later, unrelated change does not repeat the
                // message.
                wallpaperPending = false;
            }
        }
    }


    /**
     * Copies the photo at the given position into the public Pictures folder
     * and asks the media scanner to index the copy.
     * 
     * @param positionInGrid  The index of the photo
     * @param asWallpaper  True to name the copy "wallpaper", false to keep the photo's file name
     * @return  The file Uri of the saved copy, or null
     */
    private Uri saveImageToGallery(int positionInGrid, boolean asWallpaper)
    {
        // The index is a grid position taken from the adapter, which lists
        // Gallery82397_photo_index_files, while getPhotoPath reads Gallery82397_photo_files, so
        // the two arrays are matched position by position.
        String sourcePath = getPhotoPath(positionInGrid);
        String fileUriPath = "";
        Uri sourcePathUri;
        File destinationFile = null;
        Uri destinationFileUri = null;
        String extension;
        String baseFileName;

        // An empty path means the array holds no file name for that slot, so there is nothing to
        // copy.
        if (sourcePath == "") {
            return null;
        }

        sourcePathUri = Uri.parse(sourcePath);
        if (sourcePathUri == null) {
            return null;
        }

        // The asset path parses as a relative Uri, so the last segment is the bare file name; for
        // "Gallery82397/gallery_9/rose.png" it is "rose.png", giving ".png", and a name with no
        // dot falls back to ".jpg".
        baseFileName = sourcePathUri.getLastPathSegment();
        extension = baseFileName.lastIndexOf(".") >= 0 ? baseFileName.substring(baseFileName.lastIndexOf(".")) : ".jpg";

        // Copies made for "set as" are named "wallpaper" and keep the source extension.
        // setAsPicture always passes true here because it returns earlier when wallpaper is disabled.
        if (asWallpaper) {
            if (baseFileName != null && !("").equals(baseFileName)) {
                extension = baseFileName.lastIndexOf(".") >= 0 ? baseFileName.substring(baseFileName.lastIndexOf(".")) : ".jpg";
                baseFileName = "wallpaper";
            } else {
                baseFileName = "wallpaper";
                extension = ".jpg";
            }
        } else if (baseFileName == null || ("").equals(baseFileName)) {
            baseFileName = "image";
            extension = ".jpg";
        }

        // Create the destination directory
        File picturesDirectory;

        // getExternalStoragePublicDirectory only exists from Froyo on, so older releases build the
        // same Pictures path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesDirectory =
                new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
        } else {
            picturesDirectory = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
        }
        
        // The folder is created on demand; the existence probes in uniqueFileName and the copy
        // below both expect it to be there.
        if (!picturesDirectory.exists()) {
            picturesDirectory.mkdirs();
        }
        fileUriPath = picturesDirectory.getAbsolutePath();

        if (fileUriPath != null) {
            fileUriPath = uniqueFileName(fileUriPath, baseFileName, extension);
        }

        if (fileUriPath != null) {
            destinationFileUri = Uri.parse(fileUriPath);
            if (destinationFileUri != null) {
                destinationFile = new File(destinationFileUri.getPath());
            }
        }

        if (destinationFile != null) {
        
        	try {
            	// openFd works on asset paths; it throws FileNotFoundException, an IOException,
            	// for an asset stored compressed in the package, which lands in the catch below.
            	AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(sourcePath);
        	    copyStream(assetDescriptor, destinationFile);
                // The scan request lets gallery apps index the copy; it may not have finished by
                // the time findMediaUri looks the file up, which is why that method can insert the
                // row itself.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFileUri));
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy is removed and gives no URI, so no partial file is offered.
				destinationFile.delete();
				return null;
			}
        	
        }

        // This stays null only when no destination file could be formed; otherwise it is the file
        // Uri of a completed copy.
        return destinationFileUri;
    }


    /** Returns the media store Uri of the given file, inserting the file if it is not indexed yet */
    private static Uri findMediaUri(Context context, File file)
    {
        // The media store is looked up by its DATA column, which holds the absolute file path, so
        // the lookup needs the exact absolute path of the saved copy.
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { filePath }, null);

        // The first matching row wins; with id 42 the result is the images content Uri with "/42"
        // appended.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before returning so a query never leaks it.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        // A file the scanner has not indexed yet is inserted with only its path; a missing file
        // gives null, which setAsPicture treats as nothing to offer.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } else {
            return null;
        }
    }


    /** Returns a file Uri string in the given folder whose name is not taken yet */
    private static String uniqueFileName(String path, String proposedName, String extension)
    {
        // The counter only grows while names are taken: if wallpaper.jpg and wallpaper1.jpg exist,
        // the loop tries wallpaper1.jpg, then wallpaper2.jpg, and stops there.
        int i = 0;
        String fileName = proposedName + extension;
        File file = new File(path, fileName);

        while (file.exists()) {
            fileName = proposedName + (++i) + extension;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }


    /** Copies the content of an asset into the given file */
    private static void copyStream(AssetFileDescriptor afd, File dst)
        throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // The 8 KB buffer bounds memory use whatever the photo size; the copy moves the asset
            // in chunks of at most that many bytes.
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int size;

            // read returns -1 only at end of stream, and each pass writes exactly the count just
            // read, so a short last chunk is not padded.
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so saveImageToGallery sees the failure and deletes the partial file.
            throw e;
        } finally {
            // Both streams are closed here on success and on failure; a close error is also
            // rethrown so the copy is treated as failed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }


    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the grid position that onCreateContextMenu stored, while the group
        // id selects the action.
        int index = item.getItemId();
        // A holder with no current position reports NO_POSITION (-1), so such an item is passed to
        // the superclass.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 3:
                if (shareEnabled)  {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // Sharing streams straight from the asset through the app's
                        // FileAssetProvider, so no copy is written to storage.
                        String filename = getPhotoPath(index);
                        if (filename != "") {
                            // The provider Uri ends with the asset path, for example
                            // ".../FileAssetProvider/Gallery82397/gallery_9/rose.png".
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                    "content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/"
                                    + filename));
                            // Wrapping in a chooser lets the user pick the target app each time.
                            shareIntent = Intent.createChooser(shareIntent,
                                    getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            case 1:
                if (wallpaperEnabled) {
                    // Start a wallpaper or picture intent
                    permissionRequestCode = 2;
                    pendingItemId = index;

                    int writeExternalStorage = ContextCompat.checkSelfPermission(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                       // Android returns true here once the user has denied the permission before,
                       // so an explanation is shown first.
                       if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                               Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Explain why the permission is needed
                            String msg = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener =
                                    new DialogInterface.OnClickListener()
                            {
                                @Override
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    // Only OK goes on to the system prompt; Cancel or dismissal
                                    // drops the request and the pending position is never used.
                                    if (which != DialogInterface.BUTTON_POSITIVE)
                                        return;

                                    ActivityCompat.requestPermissions(Gallery82397.this,
                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            AlertDialog alertDialog = builder.setMessage(msg)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create();
                            alertDialog.show();
                        } else {
                            // The literal 2 equals permissionRequestCode, so
                            // onRequestPermissionsResult recognises both paths.
                            ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                        }
                    } else {
                        // Permission has already been granted
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;

            // The holder never adds group 2, yet if such an item arrives it is consumed without
            // any action.
            case 2:
                break;

            // Groups this screen does not own go to the superclass so its own menus keep working.
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }


    /** Returns the path to the photo with given index */
    private String getPhotoPath(int index)
    {
        // The array is read on every call, and an index outside it throws
        // ArrayIndexOutOfBoundsException.
        String[] filePool = getResources().getStringArray(R.array.Gallery82397_photo_files);

        if (!"".equals(filePool[index])) {
            // The same "Gallery82397/gallery_9/" prefix is used by onBindViewHolder, so the grid
            // and the actions reach the same asset folder.
            return "Gallery82397/gallery_9/" + filePool[index];
        } else {
        	return "";
        }
    }


    /** Sets the photo with given index as wallpaper */
    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled)  {
            return;
        }

        // By De Morgan, any device from Gingerbread on, or any device that requires a chooser,
        // takes the save-and-choose route; the direct stream is kept only for older devices that
        // need no chooser.
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !DeviceSupport.requiresChooser())) {
            setAsPicture(index);
            return;
        }

        String sourcePath = getPhotoPath(index);
        if (sourcePath != "") {
            try {
                // Set before the call so the WALLPAPER_CHANGED broadcast triggered by setStream
                // finds the flag and shows the confirmation.
                wallpaperPending = true;
                InputStream stream = getResources().getAssets().open(sourcePath);
                try {
                    WallpaperManager.getInstance(this).setStream(stream);
                } finally {
                    // The stream is closed even if setStream throws, before the catch below
                    // reports the failure.
                    stream.close();
                }

                getActivityTitleForAnalytics();
                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", sourcePath);
            } catch (IOException e) {
                // Reset so a later wallpaper change from elsewhere is not confirmed as if it were
                // this one.
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }


    /** Saves the photo with given index and offers it to apps that can use it as a picture */
    private void setAsPicture(int index)
    {
        if (!wallpaperEnabled) {
            return;
        }

        String sourcePath = getPhotoPath(index);
        if (sourcePath != "") {
            // A null result means the copy failed or could not be named, so the user is told and
            // nothing is offered.
            Uri picturePath = saveImageToGallery(index, wallpaperEnabled);
            if (picturePath == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            // ACTION_ATTACH_DATA targets expect a media store Uri, so the file Uri of the copy is
            // turned into one.
            Uri mediaPath = findMediaUri(this, new File(picturePath.getPath()));
            if (mediaPath != null) {
                // Offer a chooser dialog with set-picture implementations
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaPath, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the chosen app open the content Uri without holding storage
                // permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooseIntent = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                // Picked apps are started in a separate task from this activity.
                chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                AnalyticsTracker.trackEvent("Photo", "Set picture as", sourcePath);

                try {
                    // A device with no activity for the chooser throws here, so the fallbacks
                    // below run.
                    startActivity(chooseIntent);
                } catch (ActivityNotFoundException e) {
                    // A device-specific handler, when DeviceSupport reports one, takes priority
                    // over setting the wallpaper directly.
                    if (DeviceSupport.hasCustomHandler()) {
                        DeviceSupport.openCustomHandler(this);
                    } else {
                        // No chooser available: set the photo directly as wallpaper
                        try {
                            if (sourcePath != "") {
                                try {
                                    // Same sequence as setAsWallpaper: flag first so the receiver
                                    // confirms, close in finally, reset the flag and toast on
                                    // failure.
                                    wallpaperPending = true;
                                    InputStream stream =
                                            getResources().getAssets().open(sourcePath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", sourcePath);
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this,
                                        R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        } catch (NullPointerException npe) {
                            // Any null encountered on this fallback path ends in the same state as
                            // an IOException: no pending flag and a failure toast.
                            wallpaperPending = false;
                            Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }


    /** {@inheritDoc} */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is registered once per instance,
        // so it is unregistered exactly once here.
        unregisterReceiver(wallpaperReceiver);
    }


    /** {@inheritDoc} */
    @Override
    public final void openPhotoDetail(int requestedPosition)
    {
        Class<?> targetClass = null;
        try {
            // The detail screen is looked up by name at run time; when that class is absent the
            // tap simply does nothing.
            targetClass = Class.forName("com.britero.FrasesFelizDiaDeLaSemana.Gallery82397_Content");
        } catch (ClassNotFoundException e) {
            return;
        }

        Intent intent = new Intent(this, targetClass);
        // CLEAR_TOP reuses a detail screen already in the back stack, removing whatever sits above
        // it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail screen receives the tapped grid position under "index_position".
        intent.putExtra("index_position", requestedPosition);
        ActivityLauncher.launch(this, intent);
    }


    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the grid is built so any confirmation for this screen is not missed
        // while it lives.
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks an id not fetched yet, so the provider is asked only once per instance.
        if (appId == -1) {
            appId = AppIdProvider.getAppId(this);
        }

        setToolbarTitle(R.string.Gallery82397_activity_title);

        // Set up the recycler view
        recycler = (RecyclerView) findViewById(R.id.recycler);
        if (recycler != null) {

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Determine the thumbnail dimensions and grid span count
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < display.getWidth() / (double) thumbnailSize) {
                spanCount++;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // Fixed size is declared because the adapter's item count never changes after
            // construction and items do not resize the list.
            recycler.setHasFixedSize(true);

            // Choose the layout
            switch (layoutType) {
                case 0:  // List layout
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:  // Grid layout
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default : // default layout
                    layoutManager = new LinearLayoutManager(this);
            }

            recycler.setLayoutManager(layoutManager);

            // Set the photo adapter
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // Spacing is added only in grid mode, where cells sit next to each other.
                recycler.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recycler.setAdapter(adapter);
        }

        // Set up the ad layout
        AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }


    /** {@inheritDoc} */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /** {@inheritDoc} */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    /** {@inheritDoc} */
    @Override
    public void onPause()
    {
        super.onPause();
    }


    /** {@inheritDoc} */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults)
    {
        if (requestCode == 2)  {
            // If the user answered to the request
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pendingItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /** {@inheritDoc} */
    @Override
    public void onResume()
    {
        super.onResume();
    }


    /** {@inheritDoc} */
    @Override
    public void onStart()
    {
        super.onStart();
    }


    /** {@inheritDoc} */
    @Override
    public void onStop()
    {
        super.onStop();
    }


    /** {@inheritDoc} */
    @Override
    public String[] getParentClassNamesArray()
    {
        // The class names that count as this screen's parents come from the shared
        // activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    
    /** {@inheritDoc} */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery82397_activity_title);
    }


    /** {@inheritDoc} */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }
    

    /** {@inheritDoc} */
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }


    /** {@inheritDoc} */
    @Override
    protected boolean isParentReachable()
    {
        // Reachability is decided by the shared static checker with the "material" argument as it
        // stands.
        return reachabilityChecker.isReachable(this, "material");
    }


    /** {@inheritDoc} */
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }


    /** {@inheritDoc} */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }


    /** {@inheritDoc} */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }


    /** The adapter to provide thumbnail views to recycler views */
    public final static class PhotoAdapter
        extends RecyclerView.Adapter
    {

        /** Photo filenames */
        String[] photoFiles;

        /** The image loader used in obtaining the bitmaps */
        private ImageLoader imageLoader = null;

        /**
         * Implements the Holder pattern for PhotoAdapter. Holds a thumbnail
         * view and handles its clicks and context menu.
         */
        public static final class PhotoViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener
        {

            /** Preview of the photo */
            ImageView thumbnail = null;

            /** The click listener */
            private PhotoClickListener clickListener;

            /** Creates a new instance
             *
             * @param thumbnailLayout  The layout of this thumbnail view
             * @param thumbnailSize  The dimensions of this thumbnail view
             * @param clickListener  The click listener for this thumbnail view
             */
            public PhotoViewHolder(View thumbnailLayout, int thumbnailSize,
                    PhotoClickListener clickListener)
            {
                // The holder becomes the listener for its own view, so one object handles the tap
                // and the long-press menu.
                super(thumbnailLayout);

                this.clickListener = clickListener;

                // Set up the click action
                thumbnailLayout.setOnClickListener(this);

                // Set up the context menu
                if (wallpaperEnabled || shareEnabled) {
                    thumbnailLayout.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) thumbnailLayout.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Width and height are both set to thumbnailSize, making every thumbnail
                    // square at the size computed in onCreate.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }


            @Override
            public final void onClick(View view)
            {
                if (clickListener != null) {
                    // The position sent to openPhotoDetail is the adapter's current position for this
                    // view.
                    int index = getAdapterPosition();
                    clickListener.openPhotoDetail(index);
                }
            }


            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the menu item id, which onContextItemSelected reads back as
                // the photo index.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is decoded as the wallpaper action.
                    menu.add(1, index, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 is decoded as the share action.
                    menu.add(3, index, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }


        /** The interface used to inflate views */
        private final LayoutInflater inflater;

        /** The resources for reading the photo file names */
        Resources resources;

        /** Id of the photo pool resource */
        int photoFilesResId = R.array.Gallery82397_photo_index_files;

        /** Dimensions of a thumbnail */
        private int thumbnailSize;

        /** The click listener */
        private PhotoClickListener clickListener;

        /** Creates a new photo adapter to populate the given activity.
         * 
         * @param context           The calling activity
         * @param thumbnailSize     The dimensions of a thumbnail
         * @param clickListener     The click listener
         */
        public PhotoAdapter(Context context, int thumbnailSize,
                PhotoClickListener clickListener)
        {
            // Everything the adapter needs is fixed at construction; the file list is read once,
            // so getItemCount matches the array length from then on.
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }


        /** {@inheritDoc} */
        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }


        /** {@inheritDoc} */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Only holders built by onCreateViewHolder reach here, so the cast always names a
            // PhotoViewHolder.
            PhotoAdapter.PhotoViewHolder thumbnailHolder = (PhotoAdapter.PhotoViewHolder) holder;

            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) {
                return;
            }

            // The prefix matches getPhotoPath, so each thumbnail and its actions refer to the same
            // asset.
            String file = "Gallery82397/gallery_9/" + photoFiles[position];

            ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailHolder.thumbnail, file);
            // The tag records which file the view is waiting for while a load is in progress; it
            // is cleared when loadDrawable hands back a drawable at once and it is shown
            // immediately.
            thumbnailHolder.thumbnail.setTag(file);  // Store the file path
            BitmapDrawable bmp = imageLoader.loadDrawable(file, imageLoadTask);
            if (bmp != null) {
                thumbnailHolder.thumbnail.setImageDrawable(bmp);
                thumbnailHolder.thumbnail.setTag(null); // Remove the file path
            }
        }


        /** {@inheritDoc} */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Create a new view.
            View thumbnailLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the same square size and listener, so every cell in the grid
            // matches.
            return new PhotoAdapter.PhotoViewHolder(thumbnailLayout, thumbnailSize, clickListener);
        }
    }
}
