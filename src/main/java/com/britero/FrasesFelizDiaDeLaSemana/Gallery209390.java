/*
 * Shows a grid of thumbnails for image files bundled as assets, launches a detail screen on tap,
 * and offers a long-press menu to set an image as wallpaper or share it. onCreate sizes square
 * cells from the display and wires a RecyclerView to PhotoAdapter, whose view holders send taps to
 * openPhotoDetail and build the context menu that onContextItemSelected routes by group id.
 * Setting a wallpaper needs storage write permission, requested with code 2 and resumed from
 * pendingItemId once granted. The image is then either streamed to WallpaperManager or copied to
 * the public Pictures folder, registered in MediaStore and handed to a "set as" chooser.
 * wallpaperPending is raised before a direct write and cleared by the wallpaper-changed receiver,
 * which shows the success toast.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

/*
 * This Activity displays thumbnails of the photos bundled with the application
 * in a grid. When a thumbnail is clicked a new Activity is launched to display
 * the full size photo.
 */
public class Gallery209390 extends AndromoActivity implements PhotoClickListener {
  /**
   * Static so the static ThumbnailViewHolder can read it; it is fixed once per process from
   * BuildFlags.isWallpaperDisabled().
   */
  private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
  /**
   * Static for the same reason as wallpaperEnabled: the view holder reads it to decide whether a
   * Share item goes into the context menu.
   */
  private static boolean shareEnabled = true;
  /**
   * Shared by every instance of this activity; isParentReachable asks it with the key "material".
   */
  private static ReachabilityChecker parentChecker = new ReachabilityChecker();
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  PhotoAdapter adapter;
  /**
   * Request code stored when Set as wallpaper is chosen; the rationale dialog passes it to
   * requestPermissions, so the result lands in case 2 of onRequestPermissionsResult.
   */
  int pendingPermissionRequest;
  int appId = -1;
  /**
   * Adapter position of the photo whose wallpaper action is waiting for the permission answer;
   * onRequestPermissionsResult reads it back.
   */
  private int pendingItemId;
  private int pendingLayoutIndex = -1;
  /**
   * True only between the start of a direct WallpaperManager write and the next wallpaper-changed
   * broadcast; the receiver shows its toast only while it is set.
   */
  private boolean wallpaperPending = false;

  /**
   * Side length in pixels of a square grid cell, computed in onCreate and handed to the adapter.
   */
  private int itemSize = 0;
  private int spanCount = 0;
  /**
   * 1 selects a grid with spanCount columns and spacing; 0 or any other value selects a vertical
   * list.
   */
  private int layoutType = 1;

  /**
   * Takes the URI of a file stored in the asset directory of the app and saves
   * a copy of it to external storage under a logical name. Returns a valid File URI
   * for use in the Gallery or other viewing applications.
   */
  private Uri saveImageToGallery(int position, boolean overwriteName) {
    // Asset-relative path such as "Gallery209390/gallery_10/<name>", or an empty string when the
    // array entry is empty.
    String sourceUri = getPhotoPath(position);
    String targetFilename;
    File targetFile = null;
    Uri targetUri = null;

    if (sourceUri != "") {
      Uri fileUri = Uri.parse(sourceUri);
      if (fileUri != null) {
        // The extension is taken from the last dot of the file name, so "a.png" gives ".png"; a
        // name without a dot falls back to ".jpg".
        targetFilename = fileUri.getLastPathSegment();
        String fileExt = targetFilename.lastIndexOf(".") >= 0 ? targetFilename.substring(targetFilename.lastIndexOf(".")) : ".jpg";
        String baseName = targetFilename;

        // When setting a wallpaper, the copy is saved under the name 'wallpaper'.

        if (overwriteName) {
          baseName = "wallpaper";
          if ((targetFilename != null) && (!"".equals(targetFilename))) {
            fileExt = targetFilename.lastIndexOf(".") >= 0 ? targetFilename.substring(targetFilename.lastIndexOf(".")) : ".jpg";
          } else {
            fileExt = ".jpg";
          }
        } else if ((targetFilename == null) || ("".equals(targetFilename))) {
          baseName = "image";
          fileExt = ".jpg";
        }

        File appDataDir;
        // From FROYO on the public Pictures directory comes from the API; older versions build the
        // same folder by hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          appDataDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
        } else {
          appDataDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
        }

        // The folder is created on the first save so uniqueFileUri can probe names inside it.
        if (!appDataDir.exists()) {
          appDataDir.mkdirs();
        }

        String targetName = appDataDir.getAbsolutePath();
        if (targetName != null) {
          targetName = uniqueFileUri(targetName, baseName, fileExt);
        }

        if (targetName != null) {
          targetUri = Uri.parse(targetName);
          if (targetUri != null) {
            targetFile = new File(targetUri.getPath());
          }
        }

        if (targetFile != null) {
          try {
            // The media scanner is told about the new file so galleries can list it.
            copyAsset(getResources().getAssets().openFd(sourceUri), targetFile);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
          } catch (IOException ex) {
            ex.printStackTrace();
            // A failed copy is removed and gives no URI, so no partial file is offered.
            targetFile.delete();
            return null;
          }
        }
      }
    }

    // Null when the photo path is empty or the copy failed; otherwise a file URI of the new copy.
    return targetUri;
  }

  /**
   * Attempts to find a MediaStore URI which matches the supplied file path. If a URI is not found
   * a new MediaStore entry will be created.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
    // Looks up the MediaStore row whose DATA column equals the absolute path; a match with _ID 42
    // gives EXTERNAL_CONTENT_URI with "/42" appended.
    Uri targetUri = null;
    String filePath = file.getAbsolutePath();

    ContentResolver contentResolver = context.getContentResolver();
    Cursor existingContent = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);

    if (existingContent != null && existingContent.moveToFirst()) {
      int id = existingContent.getInt(existingContent.getColumnIndex(BaseColumns._ID));
      targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else if (file.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DATA, filePath);
      targetUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    // The cursor is closed on both the found and not-found paths.
    if (existingContent != null) {
      existingContent.close();
    }

    return targetUri;
  }

  /**
   * Creates a unique file path representing the next available logical file name based
   * on the supplied base and extension. If the directory already contains and image called
   * baseName.ext then next file would be baseName1.ext, then baseName2.ext, and so on.
   */
  private static String uniqueFileUri(String path, String baseName, String extension) {
    // Probes names in turn until one is free: if "wallpaper.jpg" and "wallpaper1.jpg" exist, count
    // reaches 2 and "wallpaper2.jpg" is used.
    int count = 0;
    String returnUri;
    String baseFileName = baseName + extension;
    File testFile = new File(path, baseFileName);

    while (testFile.exists()) {
      count++;
      baseFileName = baseName + count + extension;
      testFile = new File(path, baseFileName);
    }

    // No file is created here, so two calls before either copy is written return the same name.
    returnUri = ContentResolver.SCHEME_FILE + "://" + path + File.separator + baseFileName;
    return returnUri;
  }

  /**
   * Copies the contents of the asset into the given file.
   */
  private static void copyAsset(final AssetFileDescriptor in, final File out) throws IOException {
    InputStream inStream = null;
    OutputStream outStream = null;

    try {
      // Copies in 8 KB chunks, writing only the bytes each read returned, until read reports -1.
      byte[] buffer = new byte[8192];

      int read;

      inStream = new BufferedInputStream(in.createInputStream());
      outStream = new BufferedOutputStream(new FileOutputStream(out));

      while ((read = inStream.read(buffer)) != -1) {
        outStream.write(buffer, 0, read);
      }

    } catch (IOException ex) {
      // The error is printed and rethrown so saveImageToGallery can delete the partial file.
      ex.printStackTrace();
      throw ex;
    } finally {
      // Both streams are closed whether or not the copy succeeded, input first, then output, which
      // flushes the buffered bytes.
      try {
        if (inStream != null) {
          inStream.close();
        }

        if (outStream != null) {
          outStream.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  /**
   * Returns a URI which links to the photo at the specified position in the
   * array of photos contained in the index.
   */
  private String getPhotoPath(int position) {
    // Positions come from the adapter, which counts Gallery209390_photo_index_files, so this array
    // is indexed by those same positions; a position outside it throws.
    Resources r = getResources();
    String[] photoList;

    photoList = r.getStringArray(R.array.Gallery209390_photo_files);
    if (!"".equals(photoList[position])) {
      return "Gallery209390/gallery_10/" + photoList[position];
    } else {
      return "";
    }
  }

  /**
   * Sets the image at the specified position as the desktop wallpaper.
   */
  @SuppressWarnings("deprecation")
  private void setWallpaper(int position) {
    if (wallpaperEnabled) {
      // From GINGERBREAD on, or when DeviceSupport.requiresChooser() holds, the image goes through the "set as"
      // chooser instead of being streamed straight to WallpaperManager.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || DeviceSupport.requiresChooser()) {
        setImageAs(position);
      } else {
        // Older devices take this branch and stream the asset straight into WallpaperManager.
        String uriPath = getPhotoPath(position);

        if (uriPath != "") {
          try {
            // Raised before setStream so the wallpaper-changed broadcast caused by the write finds
            // it set.
            wallpaperPending = true;
            InputStream in = getResources().getAssets().open(uriPath);
            WallpaperManager m = WallpaperManager.getInstance(this);
            try {
              m.setStream(in);
            } finally {
              in.close();
            }
            getActivityTitleForAnalytics();
            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", uriPath);
          } catch (IOException ex) {
            // Cleared on failure so a later unrelated wallpaper change shows no success toast.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Saves a copy of the photo, turns it into a MediaStore content URI and offers it to apps that
   * accept ACTION_ATTACH_DATA.
   */
  private void setImageAs(int position) {
    if (wallpaperEnabled) {
      String uriPath = getPhotoPath(position);

      if (uriPath != "") {
        // wallpaperEnabled is true inside this branch, so the copy is always named "wallpaper"
        // plus a number if needed.
        Uri targetUri = saveImageToGallery(position, wallpaperEnabled);
        if (targetUri == null) {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
        // Targets of the chooser receive the MediaStore URI, with read and write grants added
        // below, rather than the file URI.
        Uri mediaUri = findOrInsertMediaUri(this, new File(targetUri.getPath()));

        // If no MediaStore URI could be found or created, nothing further happens and no toast is
        // shown.
        if (mediaUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          String mimeType = "image/*";
          intent.setDataAndType(mediaUri, mimeType);
          intent.putExtra("mimeType", mimeType);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // The chooser is started as a new task.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          AnalyticsTracker.trackEvent("Photo", "Set picture as", uriPath);

          try {
            startActivity(chooserIntent);
          } catch (ActivityNotFoundException anf) {
            // Without a matching activity, the image is either handed to DeviceSupport.openCustomHandler(this) or
            // streamed directly as the wallpaper.
            if (DeviceSupport.hasCustomHandler()) {
              DeviceSupport.openCustomHandler(this);
            } else {
              // No activity can take the image, so set it as wallpaper directly
              try {
                // Raised before the write for the same reason as in setWallpaper, so the broadcast
                // toast fires.
                wallpaperPending = true;
                InputStream in = getResources().getAssets().open(uriPath);
                try {
                  WallpaperManager.getInstance(this).setStream(in);
                } finally {
                  in.close();
                }
                getActivityTitleForAnalytics();
                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", uriPath);
              } catch (IOException ex) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException ex) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Launches a new Activity for displaying the image at the specified position of the
   * photo array contained in the index.
   */
  @Override
  public final void openPhotoDetail(int position) {
    // Loads the detail activity class by name and opens it at the tapped position; if the class
    // cannot be loaded the tap has no effect.
    Class<?> galleryClass;

    try {
      galleryClass = Class.forName("com.britero.FrasesFelizDiaDeLaSemana.Gallery209390_Content");

      Intent i = new Intent(this, galleryClass);
      // CLEAR_TOP brings an existing detail activity in the task to the front instead of stacking
      // another.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("index_position", position);

      ActivityLauncher.launch(this, i);
    } catch (ClassNotFoundException ex) {
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery209390_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Parent activity class names come from the activity_000_classes string array.
   */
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
    return parentChecker.isReachable(this, "material");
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
   * Processes the eventual result from a context menu selection on a specific image.
   */
  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    // The item id carries the adapter position set in onCreateContextMenu and the group id the
    // action: 1 wallpaper, 3 share, 2 consumed with no action.
    int target = item.getItemId();
    Uri localPhoto = null;

    // NO_POSITION (-1) arrives when the holder had no adapter position when the menu was built;
    // such items go to super.
    if (target != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) { // Set as wallpaper
            pendingPermissionRequest = 2;
            this.pendingItemId = target;

            // Without the permission, a rationale dialog is shown when Android asks for one,
            // otherwise the request goes out directly.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener thisListener = new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface dialog, int which) {
                    // Both buttons share this listener, but only the positive button requests the
                    // permission; Cancel simply closes the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                      ActivityCompat.requestPermissions(Gallery209390.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                    }
                  }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, thisListener).setNegativeButton(android.R.string.cancel, thisListener).create().show();
              } else {
                // The literal 2 matches pendingPermissionRequest, so both request routes reach the
                // same result case.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
              }
            } else { // Permission has already been granted
              // With the permission already granted, the wallpaper is set at once.
              setWallpaper(pendingItemId);
            }
          }
          return true;
        case 2:
          return true;
        case 3:
          if (shareEnabled) { // Share
            Intent viewIntent = new Intent(Intent.ACTION_SEND);
            viewIntent.setType("image/jpeg");
            String uriPath = getPhotoPath(target);
            if (uriPath != "") {
              // The share URI points at the app's FileAssetProvider authority with the asset path
              // appended; the type is always image/jpeg whatever the file's extension.
              localPhoto = Uri.parse("content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/" + uriPath);
              viewIntent.putExtra(Intent.EXTRA_STREAM, localPhoto);
              Intent shareIntent = Intent.createChooser(viewIntent, getString(R.string.share_using));
              startActivity(shareIntent);
            }
          }
          return true;
      }
    }

    // Items from other groups, and those without a position, fall through to the base class.
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as the
    // activity.
    IntentFilter setWallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, setWallpaperFilter);

    // -1 means the app id has not been fetched yet.
    if (appId == -1) {
      appId = AppIdProvider.getAppId(this);
    }

    setToolbarTitle(R.string.Gallery209390_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);

    if (recyclerView != null) {
      // Cells target a third of the shorter side, then widen to fill the width: on 1000x1500,
      // min(333, 500) = 333, 1000/333 = 3 columns, 3 < 3.003 so 4 columns, and itemSize = 1000/4 =
      // 250.
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      this.itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      this.spanCount = display.getWidth() / itemSize;
      if (spanCount < (display.getWidth()/(double)itemSize)) {
        spanCount++;
      }
      this.itemSize = display.getWidth() / spanCount;
      // Item size does not depend on content, so fixed size lets RecyclerView skip relayout on
      // adapter changes.
      recyclerView.setHasFixedSize(true);

      switch(layoutType){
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
      adapter = new PhotoAdapter(this, this.itemSize,this);
      if (layoutType == 1) {
        // Spacing of 4.0 is added only for the grid layout.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
      }
      recyclerView.setAdapter(adapter);
    }

    // The banner is loaded into contentAdLayout here and again by onDelayedAdLoad.
    AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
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
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // An empty grantResults array, as when the request is interrupted, sets nothing; code 2
      // returns without calling super.
      case 2: { // Request to save a file
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // pendingItemId was saved before the request, since the menu item is gone by the time
          // the answer arrives.
          setWallpaper(pendingItemId);
        }

        return;
      }
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

  @Override
  protected void setContentView() {
    // Called by the base activity to supply the photo_index_main layout, which holds the recycler
    // and the ad container.
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Inner, not static, so it reads and clears the activity's wallpaperPending; one pending write
   * yields at most one toast.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Created by the field initializer, so it already exists when onCreate registers it.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

  /**
   * Lists the names in Gallery209390_photo_index_files and loads each cell's asset through the
   * shared ImageLoader cache.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private ImageLoader imageCache = null;
    String[] photoFiles;
    int photoIndexArrayId = R.array.Gallery209390_photo_index_files;
    private int thumbnailSize;
    Resources resources;
    private PhotoClickListener clickListener;

    /**
     * Owns one square thumbnail cell; taps go to the listener and a long press builds the context
     * menu.
     */
    public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private PhotoClickListener listener;

      public ThumbnailViewHolder(View view, int thumbnailSize, PhotoClickListener photoClickListener){
        super(view);
        listener = photoClickListener;
        view.setOnClickListener(this);
        // The context menu listener is attached only when at least one of its two actions is
        // enabled.
        if (wallpaperEnabled || shareEnabled) {
          view.setOnCreateContextMenuListener(this);
        }
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        if (thumbnail != null) {
          // The thumbnail is forced to a square of thumbnailSize pixels.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      public final void onClick(View v) {
        if (listener != null) {
          int position = getAdapterPosition();
          listener.openPhotoDetail(position);
        }
      }

      /**
       * Builds the context menu for the photo thumbnails.
       */
      public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The position is stored as the menu item id; groups 1 and 3 match the cases in
        // onContextItemSelected.
        int chosenPhotoIndex = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          menu.add(1, chosenPhotoIndex, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, chosenPhotoIndex, Menu.NONE, R.string.photo_context_menu_share);
        }
      }
    }

    public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
      inflater = LayoutInflater.from(context);
      imageCache = ImageLoader.getInstance(context);
      resources = context.getResources();
      // The file names are read once here; getItemCount and onBindViewHolder use this array.
      photoFiles = resources.getStringArray(photoIndexArrayId);
      this.thumbnailSize = thumbnailSize;
      this.clickListener = listener;
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
      if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
        // The tag records which path the view is waiting for; when the cache already holds the
        // drawable it is shown at once and the tag is cleared.
        String fullPath = "Gallery209390/gallery_10/" + photoFiles[position];
        ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, fullPath);
        thumbnailHolder.thumbnail.setTag(fullPath);
        BitmapDrawable cachedImage = imageCache.loadDrawable(fullPath, task);

        if (cachedImage != null) {
          thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
          thumbnailHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // attachToRoot is false because RecyclerView attaches the view itself; parent still supplies
      // the layout params.
      View view = inflater.inflate(R.layout.index_grid_entry, parent, false);

      return new ThumbnailViewHolder(view,thumbnailSize,clickListener);
    }
  }
}
