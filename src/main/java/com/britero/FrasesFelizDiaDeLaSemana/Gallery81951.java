/*
 * Shows a grid of photos bundled as app assets and lets the user open one in a detail screen, set
 * it as wallpaper, or share it. onCreate sizes the grid columns from the display and gives that
 * width to PhotoIndexAdapter, whose view holders send taps to openPhotoDetail and build a context
 * menu: the group id carries the action and the item id carries the adapter position, and
 * onContextItemSelected reads both back. A wallpaper request first checks the storage permission
 * and keeps pendingItemId so onRequestPermissionsResult can resume it; setAsWallpaper then either
 * streams the asset to WallpaperManager, or copies it to the public Pictures folder, registers it
 * with MediaStore and offers an attach-data chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast when a wallpaper change arrives while
 * wallpaperPending is set.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.WallpaperManager;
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

public class Gallery81951 extends AndromoActivity implements PhotoClickListener {

	/**
	 * Static so the static nested view holder can read it. It decides whether the wallpaper menu
	 * item is added and whether setAsWallpaper and setPictureAs do anything at all.
	 */
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	/**
	 * Also static for the view holder. It gates the share menu item and the share branch of
	 * onContextItemSelected.
	 */
	private static boolean shareEnabled = true;

	/**
	 * One checker is shared by every instance of this screen and is used only by
	 * isParentReachable.
	 */
	private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();
	PhotoIndexAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * -1 means the id has not been fetched yet, so onCreate asks AppIdProvider only once per
	 * instance.
	 */
	int appId = -1;
	private int lastIndex = -1;
	/**
	 * Holds the request code used by the rationale dialog's listener, which runs later than the
	 * code that sets it; onRequestPermissionsResult only acts on code 2.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position of the photo waiting for the permission answer; it carries the choice
	 * across the asynchronous permission request.
	 */
	private int pendingItemId;
	/**
	 * Set just before a direct WallpaperManager call and cleared on failure or by the receiver, so
	 * the success toast appears only for changes that arrive while a request from this screen is
	 * in flight.
	 */
	private boolean wallpaperPending = false;
	/**
	 * A single final instance, so the object unregistered in onDestroy is the same one registered
	 * in onCreate.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Both column values are computed in onCreate from the display size; columnWidth also becomes
	 * the square thumbnail size.
	 */
	private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing; 0 or any other value selects a plain vertical
	 * list.
	 */
	private int layoutType = 1;

	/**
	 * An inner, non-static class so it can read and clear the activity's wallpaperPending flag.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		private WallpaperChangedReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    private Uri saveImage(int contextMenuItemId, boolean asWallpaper) {

        String fileNamePrefix = "";
        String originalFileName = "";
        String fileExtension = ".jpg";

        File targetFile = null;
        Uri wallpaperUri = null;

        String assetPath = getPhotoPath(contextMenuItemId);

		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);

			if (assetUri != null) {
				originalFileName = assetUri.getLastPathSegment();
				// Takes the extension from the last dot of the last path segment, so sunset.png
				// gives ".png"; a name with no dot falls back to ".jpg".
				fileExtension = originalFileName.lastIndexOf(".") >= 0 ? originalFileName.substring(originalFileName.lastIndexOf(".")) : ".jpg";

				if (asWallpaper) {
					fileNamePrefix = "wallpaper";
					if (originalFileName == null || "".equals(originalFileName)) {
						fileExtension = ".jpg";
					}
					else {
						fileExtension = originalFileName.lastIndexOf(".") >= 0 ? originalFileName.substring(originalFileName.lastIndexOf(".")) : ".jpg";
					}
				}
				else {
					fileNamePrefix = originalFileName;
					if (originalFileName == null || "".equals(originalFileName)) {
						fileNamePrefix = "image";
						fileExtension = ".jpg";
					}
				}

				File appDirectory;
				// On API level 8 or higher, write to the standard Pictures folder under external storage
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					appDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
				} else {
					appDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
				}

				// Create the directory if it does not exist
				if (!appDirectory.exists()) {
					appDirectory.mkdirs();
				}

				String fullFileName = appDirectory.getAbsolutePath();
				if (fullFileName != null) {
					fullFileName = uniqueFileUrl(fullFileName, fileNamePrefix, fileExtension);
				}
				if (fullFileName != null) {
					Uri fullUri = Uri.parse(fullFileName);
					if (fullUri != null) {
						targetFile = new File(fullUri.getPath());
						wallpaperUri = fullUri;
					}
				}

				if (targetFile != null)
				{
					try {
						// AssetManager.openFd throws an IOException for assets stored compressed
						// in the package; that case lands in the catch below like any other copy
						// failure.
						AssetFileDescriptor fd = this.getResources().getAssets().openFd(assetPath);
						copyAssetToFile(fd, targetFile);
						// Asks the media scanner to index the new file, so gallery apps can see
						// it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy is removed and gives no URI, so no partial file is offered.
						targetFile.delete();
						return null;
					}
				}
			}
		}

        return wallpaperUri;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content URI with the row id appended. If there is no row and the file exists, it inserts one
     * holding only the path and returns the inserted URI. It returns null when the file is
     * missing, and the cursor is closed on both the found and not-found paths.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private static String uniqueFileUrl(String path, String filename, String extension) {
        int newNumber = 0;
        String appendedFilename = filename + extension;
        File file = new java.io.File(path, appendedFilename);
        while (file.exists()) {
            newNumber++;
            appendedFilename = filename + newNumber + extension;
            file = new java.io.File(path, appendedFilename);
        }
        return "file://" + path + File.separator + appendedFilename;
    }

    /**
     * Copies in 8 KB chunks. Errors are logged and rethrown, so saveImage can delete the partial
     * file. Both streams are closed in the finally block whether the copy succeeds or not.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File filePath) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            input = new BufferedInputStream(fd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(filePath));
            while((bytesRead = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(input!=null) input.close();
                if(output!=null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path under the gallery folder by using the photo_files
     * array. An empty entry yields "", which every caller treats as no photo. The adapter counts
     * and loads thumbnails from a different array, so positions only match if both arrays list
     * photos in the same order.
     */
    private String getPhotoPath(int itemId) {
        String assetPath = "";
        String assetFolder = "Gallery81951/gallery_4/";
        String[] resourceArray =
                this.getResources().getStringArray(R.array.Gallery81951_photo_files);
        if (!"".equals(resourceArray[itemId])) {
            assetPath = assetFolder + resourceArray[itemId];
        }
        return assetPath;
    }

    /**
     * WallpaperManager is called directly only below Gingerbread on devices that do not
     * require the chooser. Everywhere else the choice goes to another app through setPictureAs.
     */
    private void setAsWallpaper(int itemId) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceSupport.requiresChooser())
            {
                String assetPath = getPhotoPath(itemId);
                if (assetPath != "") {
                    try {
                        // The flag goes up before setStream so the resulting change broadcast
                        // produces the success toast; the catch lowers it again.
                        wallpaperPending = true;
                        InputStream resourceStream = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(resourceStream);
                        } finally {
                            // Closing in finally releases the asset stream even when setStream
                            // throws.
                            resourceStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                setPictureAs(itemId);
            }
        }
    }

    /**
     * Saves a copy of the asset, turns it into a MediaStore content URI, and offers it through an
     * ACTION_ATTACH_DATA chooser, so the user picks the app that applies it. The read and write
     * grant flags let that app open the URI. If no activity can take the chooser, it falls back to
     * the device's custom handler, or else to a direct WallpaperManager stream.
     */
    private void setPictureAs(int itemId) {
        if (wallpaperEnabled) {

            String assetPath = getPhotoPath(itemId);

			if (assetPath != "") {

				Uri wallpaperUri = saveImage(itemId, true);
				// A failed copy gets the same failure toast as a failed direct wallpaper set.
				if (wallpaperUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File wallpaperFile = new File(wallpaperUri.getPath());
				Uri mediaUri = getMediaStoreUri(this, wallpaperFile);

				if (mediaUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					this.getActivityTitleForAnalytics();
					AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath);

					try {
						startActivity(chooserIntent);
					} catch (android.content.ActivityNotFoundException ex) {
						// Fall back to setting wallpaper
						if (DeviceSupport.hasCustomHandler()) {
							DeviceSupport.openCustomHandler(this);
						}
						else {
                            // The catch around the fallback turns a NullPointerException into the
                            // failure toast and clears the pending flag.
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream resourceStream = this.getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(resourceStream);
                                        } finally {
                                            resourceStream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
								}
                            } catch (NullPointerException npe) {
                                // Don't let errors in fallback code crash the app.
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
     * Looks up the detail screen by class name and sends it the tapped position as
     * "index_position"; CLEAR_TOP reuses an existing detail screen in the task. If the class
     * cannot be found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int itemId) {
        try {
            final Class<?> viewerActivityClass = Class.forName("com.britero.FrasesFelizDiaDeLaSemana.Gallery81951_Content");
            Intent intent = new Intent(this, viewerActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", itemId);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // Do nothing
        }
    }

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return this.getString( R.string.Gallery81951_activity_title );
	}
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	@Override
	protected boolean isParentReachable()
	{
		// Passes the fixed key "material" to the shared checker.
		return reachabilityChecker.isReachable(this, "material");
	}
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	@Override
	public void onBackPressed()
	{
    	super.onBackPressed();
	}

	/**
	 * The menu item id holds the adapter position and the group id holds the action: 1 is
	 * wallpaper and 3 is share, as set in onCreateContextMenu. A position of NO_POSITION is passed
	 * on to the superclass.
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		if (item.getItemId() != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						// The field is set before any dialog appears, because the dialog's click
						// listener reads it later.
						permissionRequestCode = 2;
						pendingItemId = item.getItemId();
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// The rationale dialog only requests the permission on OK; Cancel does
							// nothing, and pendingItemId is simply left waiting.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String dialogMessage = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int button) {
										if (button == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Gallery81951.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
										}
									}
								};
								AlertDialog permissionDialog = new AlertDialog.Builder(this)
										.setMessage(dialogMessage)
										.setPositiveButton(android.R.string.ok, dialogClickListener)
										.setNegativeButton(android.R.string.cancel, dialogClickListener)
										.create();
								permissionDialog.show();
							} else {
								// The literal 2 must match the case in onRequestPermissionsResult.
								ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							// With the permission already granted, the wallpaper flow runs at once
							// without a round trip.
							setAsWallpaper(pendingItemId);
						}
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String assetPath = getPhotoPath(item.getItemId());
							if (assetPath != "") {
								// Shares a content URI whose path is the asset path, under the
								// app's FileAssetProvider authority, instead of copying the file
								// to storage first.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/".concat(assetPath)));
								shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					// Groups not handled here go to the superclass and keep its return value.
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any wallpaper action can start; onDestroy unregisters it.
		registerReceiver(wallpaperReceiver, filter);

		if( appId == -1 )
        {
			appId = AppIdProvider.getAppId(this);
		}

		setToolbarTitle(R.string.Gallery81951_activity_title);

		recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Example: on a 1080x1920 portrait display, min(360, 640) gives 360, 1080/360 gives 3
			// columns with no remainder, and the width stays 360. On a 1920x1080 landscape
			// display, the width is 360 and 1920/360 gives 5, but 5 < 5.33 raises it to 6, so the
			// final width is 1920/6 = 320.
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / columnWidth;

			// Make sure there is room for the final column
			if (columnCount < display.getWidth() / (double) columnWidth) {
				columnCount++;
			}
			columnWidth = display.getWidth() / columnCount;

			// Content changes never resize the RecyclerView itself, which lets it skip full
			// relayouts.
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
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

			photoAdapter = new PhotoIndexAdapter(this, columnWidth, this);
			// Spacing is only added for the grid layout.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			recyclerView.setAdapter(photoAdapter);
		}

		// Loads the banner into the content ad container; onDelayedAdLoad repeats this call.
		AdHelper.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
	    return super.onCreateOptionsMenu( menu );
    }

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; it is needed because the receiver is tied
		// to this activity instance.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
	    return super.onOptionsItemSelected( item );
    }

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes with the position stored before the request, since the permission
                    // result arrives asynchronously.
                    setAsWallpaper(pendingItemId);
                }
            }
            break;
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

	@Override
	protected void setContentView()
	{
		this.setContentView( R.layout.photo_index_main );
	}

	/**
	 * A static nested class, so it keeps no reference to the activity. Its item count and
	 * thumbnails come from the photo_index_files array, and each thumbnail is shown as a square of
	 * thumbnailSize.
	 */
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private int thumbnailSize;
		Resources resources;
		String[] photoFiles;
		private PhotoClickListener clickListener;
		int photoIndexArrayId = R.array.Gallery81951_photo_index_files;
		private ImageLoader imageLoader = null;

		public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);

			imageLoader = ImageLoader.getInstance(context);

			// Cache the resources
			resources = context.getResources();

			// Grab the photo file names for this gallery
			photoFiles = resources.getStringArray(photoIndexArrayId);

			// Thumbnail image dimensions
			this.thumbnailSize = thumbnailSize;

			// Click listener, if any
			clickListener = listener;
		}

        @Override
        public final int getItemCount()
        {
            return this.photoFiles.length;
        }

        /**
         * Tags the ImageView with the asset path before asking the loader. If a drawable comes
         * back at once, it is shown and the tag is cleared. Otherwise the view keeps the path tag,
         * and the ImageLoadTask, built with the same view and path, is left with the loader.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Set the thumbnail image
                String filePath = "Gallery81951/gallery_4/" + this.photoFiles[position];
				ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, filePath);
				thumbnailHolder.thumbnail.setTag(filePath);
				BitmapDrawable drawable = imageLoader.loadDrawable(filePath, loadTask);
				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square size and the same click listener, which here is
            // the activity.
            return new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int width, PhotoClickListener listener) {
                super(itemView);

                clickListener = listener;

                itemView.setOnClickListener(this);

                // The long-press menu is only registered when at least one of its two actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail to a width-by-width square, so the grid cells match
                    // the column width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }

            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The adapter position is handed to the activity, which forwards it as the
                    // detail screen's index.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View itemView, ContextMenu.ContextMenuInfo menuInfo) {
                // Each item added below stores this position as its item id, so
                // onContextItemSelected can find the photo without any other state.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
				}
            }
        }
        
	}
	
}
