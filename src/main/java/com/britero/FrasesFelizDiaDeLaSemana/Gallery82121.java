/*
 * Shows a grid of photo thumbnails read from app assets and lets the user open a photo, set it as
 * wallpaper, or share it through a long-press menu. onCreate sizes square thumbnails from the
 * display, builds a RecyclerView around PhotoAdapter and registers a receiver for wallpaper
 * changes. A tap goes through PhotoClickListener to openPhotoDetail, and long-press items come
 * back to onContextItemSelected with the adapter position as the item id. Setting a wallpaper
 * first checks the write-storage permission, keeping the photo index in pendingPhotoIndex for
 * onRequestPermissionsResult. It then either streams the asset straight to WallpaperManager, or
 * copies it into the public Pictures folder and offers its MediaStore URI to a "set picture as"
 * chooser.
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

public class Gallery82121 extends AndromoActivity implements PhotoClickListener {

	/**
	 * The wallpaper entries are off whenever BuildFlags.isWallpaperDisabled() returns true.
	 */
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	/**
	 * Static so the static PhotoViewHolder can read it; it decides, with wallpaperEnabled, whether
	 * a long-press menu is registered and whether it gets a Share item.
	 */
	private static boolean shareEnabled = true;
	private static AndromoActivity.ReachabilityChecker navigationHelper = new AndromoActivity.ReachabilityChecker();
	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 before the rationale dialog is shown; the dialog's listener passes it to
	 * requestPermissions, and onRequestPermissionsResult handles only code 2.
	 */
	int permissionRequestCode;
	/**
	 * Keeps the chosen photo across the asynchronous permission request, so the result handler
	 * knows which photo to use.
	 */
	private int pendingPhotoIndex;
	/**
	 * -1 means not fetched yet; onCreate fills it from AppIdProvider.
	 */
	int appId = -1;
	private int lastIndex = -1;
	/**
	 * True only from the start of a direct WallpaperManager set until the change broadcast arrives
	 * or the set fails; it limits the success toast to changes this activity made.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Both are computed in onCreate from the display size; thumbnailSize is then passed to
	 * PhotoAdapter.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a
	 * single-column list.
	 */
	private int layoutType = 1;

	/**
	 * Binds each name in the photo index array to a thumbnail cell, building the asset path from a
	 * fixed folder prefix plus that name.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
        
		private ImageLoader imageLoader = null;
		/**
		 * Adapter positions from this array also index R.array.Gallery82121_photo_files in
		 * getPhotoPath, so the two arrays must list the photos in the same order.
		 */
		int photoIndexArrayRes = R.array.Gallery82121_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		
		private int thumbnailSize;
	    private PhotoClickListener itemClickListener;
		
        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once at construction; getItemCount returns its length, so an empty array gives
            // an empty grid.
            photoFiles = resources.getStringArray(photoIndexArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = clickListener;
        }

    	/** {@inheritDoc} */
    	@Override
    	public final int getItemCount() {
    		return photoFiles.length;
    	}
    	/** {@inheritDoc} */
    	@Override
    	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    		
    		// This will only be called after onCreateViewHolder has returned the ViewHolder instance with an ImageView in it.
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
    		if(photoViewHolder != null && photoViewHolder.thumbnail != null)
    		{
    			String assetName = "Gallery82121/gallery_6/"+photoFiles[position];
    			// The view is tagged with the asset name before loading. If loadDrawable returns a
    			// cached drawable, it is shown at once and the tag is cleared; otherwise the view
    			// keeps its tag and the image is left to the ImageLoadTask handed to loadDrawable.
    			final ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, assetName);
    			photoViewHolder.thumbnail.setTag(assetName);
    			final BitmapDrawable cachedImage = imageLoader.loadDrawable(assetName, task);
    			if(cachedImage != null)
    			{
    				photoViewHolder.thumbnail.setImageDrawable(cachedImage);
    				photoViewHolder.thumbnail.setTag(null);
    			}
    		}
    	}
		/** {@inheritDoc} */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Inflated without attaching, because RecyclerView adds the view itself; the holder
			// receives the thumbnail size.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
			return new PhotoViewHolder(view, thumbnailSize, itemClickListener);
		}
		
		/**
		 * Holds the thumbnail view of a gallery entry.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {

			/** The {@link ImageView} that shows the photo thumbnail. */
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;
			
			/**
			 * Every cell forwards taps to the listener, while the context-menu listener is
			 * attached only when wallpaper or share is enabled, so with both off a long press
			 * shows nothing.
			 */
			public PhotoViewHolder(View view, int imageSize, PhotoClickListener clickHandler)
			{
				super(view);
				this.clickListener = clickHandler;
				view.setOnClickListener(this);
			    // Register the structure to the context menu
				if(wallpaperEnabled || shareEnabled)
				{
		    		view.setOnCreateContextMenuListener(this);
		    	}
		    	thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		    	if(thumbnail != null)
		    	{
		    		// Forces the thumbnail to a square of imageSize, which onCreate computes so
		    		// that columnCount squares fill the screen width.
		    		thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
		    	}
			}
			
			/** {@inheritDoc} */
			@Override
			public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id and the group id names the action
				// (1 wallpaper, 3 share), which onContextItemSelected decodes; a long press on the
				// third cell adds item (group 1, id 2).
				int position = getAdapterPosition();
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				if(wallpaperEnabled)
				{
					contextMenu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if(shareEnabled)
				{
					contextMenu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}

			/** {@inheritDoc} */
			@Override
			public final void onClick(View view) {
				if(clickListener != null)
				{
					// The current adapter position is read at click time, so the index stays
					// correct after the cell has been rebound to another photo.
					int position = getAdapterPosition();
	                clickListener.openPhotoDetail(position);
				}
			}
		}
	}

	/**
	 * Inner class, so it reads and clears the activity's wallpaperPending; onCreate registers it
	 * for ACTION_WALLPAPER_CHANGED and onDestroy unregisters it. Changes made by other apps leave
	 * the flag false and show no toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {

		/** {@inheritDoc} */
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/*-----------------------------------------------*/
	/*-- Helpers for saving a photo to a file --*/
	/*-----------------------------------------------*/
	private Uri copyPhotoToPictures(int photoIndex, boolean forWallpaper)
	{
		String photoPath = getPhotoPath(photoIndex);
		Uri destinationUri = null;
		File destinationFile = null;
		if(photoPath != "")
		{
			Uri photoUri = Uri.parse(photoPath);
			if(photoUri != null)
			{
				String fileName = photoUri.getLastPathSegment();
				// The extension is taken from the last dot: "sunday.png" gives ".png", and a name
				// with no dot gives ".jpg".
				String ext = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
				if(forWallpaper)
				{
					if(fileName != null && !"".equals(fileName))
					{
						ext = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
						fileName = "wallpaper";
					}
					else
					{
						fileName = "wallpaper";
						ext = ".jpg";
					}
				}
				else
				{
					if(fileName == null || "".equals(fileName))
					{
						fileName = "image";
						ext = ".jpg";
					}
				}
				File publicDirectory;
				// API 8 and later use the platform's public Pictures directory; older devices
				// build the same path by hand under external storage.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
				{
					publicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
				}
				else
				{
					// Fall back to path supported by pre-API 8 devices
					publicDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
				}
				// Make sure the file directory has been created
				if (!publicDirectory.exists()) {
					// Creates the folder and any missing parents before uniqueFileUri checks names
					// inside it.
					publicDirectory.mkdirs();
				}
				String destinationFileUri = publicDirectory.getAbsolutePath();
				if(destinationFileUri != null)
				{
					destinationFileUri = uniqueFileUri(destinationFileUri, fileName, ext); 
				}
				if(destinationFileUri != null)
				{
					destinationUri = Uri.parse(destinationFileUri);
					if(destinationUri != null)
					{
						destinationFile = new File(destinationUri.getPath());
					}
				}
				if(destinationFile != null)
				{
					AssetFileDescriptor afd = null;
					try {
						
						// Any IOException from opening the asset descriptor or copying it lands in
						// the catch below.
						afd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(afd, destinationFile);

						// Ask the media scanner to index the new file
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
						sendBroadcast(scanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy is removed and gives no URI, so no partial file is offered.
						destinationFile.delete();
						return null;
					}
				}
			}
		}
		return destinationUri;
	}
	
	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI. If there is no row and the file exists, it inserts a row holding
	 * only the path and returns the new URI; otherwise it returns null. The insert covers the case
	 * where the asynchronous scan requested by copyPhotoToPictures has not yet added the row.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file)
	{
		Uri mediaUri = null;
		final ContentResolver resolver = context.getContentResolver();
		final String searchFilter = MediaStore.Images.Media.DATA + "=? ";
		/* File name as String */
		String filenameStr = file.getAbsolutePath();
		final String[] selectionArgs = { filenameStr };
		final String[] projection = { MediaStore.Images.Media._ID };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, searchFilter,
		        selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			final int id = cursor.getInt(columnIndex);
			mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if (file.exists()) {
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filenameStr);
			mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		return mediaUri;
	}

	private static String uniqueFileUri(String directoryUri, String name, String extension)
	{
		String entireName = name+extension;
		File file = new File(directoryUri, entireName);
		int currentNameCount = 0;
		while(file.exists())
		{
			currentNameCount++;
			entireName = name + currentNameCount + extension;
			file = new File(directoryUri, entireName);
		}
		return "file://"+ directoryUri + File.separator + entireName;
	}
	/**
	 * Streams the asset into outFile in 8 KB chunks and rethrows any IOException, so
	 * copyPhotoToPictures can delete the partial file and return null. The input stream is closed
	 * before the output stream.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException
	{
	    InputStream is = null;
	    OutputStream os = null;
	    try
	    {
	        int count;
	        byte[] buffer = new byte[8192];
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outFile)); 
	        // read returns -1 only at end of stream, so a zero-byte read just loops again.
	        while((count = is.read(buffer)) > -1)
	          os.write(buffer, 0, count);
	    } catch(IOException e) {
	    	e.printStackTrace();
	    	throw e;
	    } finally {
	    	try
	    	{
		        if(is != null)
		          is.close();
		        if(os != null)
		            os.close();
	    	} catch(IOException e) {
		    	e.printStackTrace();
		    	throw e;
		    }
	    }
	}
	/*-----------------------------------------------*/
	/*---- END helpers for saving a photo to a file ----*/
	/*-----------------------------------------------*/

	private String getPhotoPath(int photoIndex) { 

		// Returns the full-size asset path for photoIndex, or "" when that array entry is empty;
		// callers treat "" as no photo. There is no bounds check, so an index past the array
		// throws ArrayIndexOutOfBoundsException.
		String photoPath = "";
		String[] files = getResources().getStringArray(R.array.Gallery82121_photo_files);
		if(!"".equals(files[photoIndex]))
		{
			photoPath = "Gallery82121/gallery_6/"+files[photoIndex]; 
		}
		return photoPath;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {

		return false;
	}

	/**
	 * Does nothing when wallpaper is disabled.
	 */
	private void setAsWallpaper(int photoIndex) {
	    
		if(wallpaperEnabled)
		{
			// Pre-Gingerbread devices that DeviceSupport says need no chooser get the asset
			// applied directly. Every other device goes through the "set picture as" chooser.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceSupport.requiresChooser())
			{
				String photoPath = getPhotoPath(photoIndex);
				if(photoPath != "")
				{
					try {
						// Set before setStream, so the flag is already true when the resulting
						// change broadcast reaches WallpaperChangeReceiver; a failure clears it
						// and shows the failure toast instead.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(photoPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        			}
				}
			}
			else {

				setPictureAs(photoIndex);
	    	}
		}
	}
	/**
	 * Copies the photo to shared storage, gets a MediaStore URI for the copy and offers it through
	 * an ACTION_ATTACH_DATA chooser. When no activity handles the chooser, it falls back to
	 * DeviceSupport's custom handler, or else to a direct WallpaperManager set.
	 */
	private void setPictureAs(int photoIndex) {
		
		if(wallpaperEnabled)
		{
			String photoPath = getPhotoPath(photoIndex);
			if(photoPath != "")
			{
				// The guard above means wallpaperEnabled is true here, so the copy is always named
				// "wallpaper", with a number added when needed.
				Uri destinationFileUri = copyPhotoToPictures(photoIndex, wallpaperEnabled);
				if (destinationFileUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File destinationFile = new File(destinationFileUri.getPath());
				Uri mediaStoreUri = findOrInsertMediaUri(this, destinationFile);
        		
            	if(mediaStoreUri != null)
				{
	            	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	            	intent.setDataAndType(mediaStoreUri, "image/*");
	            	intent.putExtra("mimeType", "image/*");
	            	// Lets the app picked in the chooser read and write the MediaStore entry
	            	// without holding storage permission itself.
	            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            	intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
	            	Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	            	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	getActivityTitleForAnalytics();
	            	AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
	            	try {
	            		startActivity(chooserIntent);
	            	}
	            	catch(ActivityNotFoundException exception)
	            	{
	            		if(DeviceSupport.hasCustomHandler())
	            		{
	            			DeviceSupport.openCustomHandler(this);
	            		}
	            		else
	            		{
	            			try {
	        					try {
									// This is the same direct path as setAsWallpaper, used when no
									// app answers the chooser and the device has no custom handler.
									wallpaperPending = true;
									InputStream is = getResources().getAssets().open(photoPath);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									try {
										wallpaperManager.setStream(is);
									} finally {
										is.close();
									}
									getActivityTitleForAnalytics();
									AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
								} catch (IOException e) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
	            			} catch (NullPointerException e) {
	            				wallpaperPending = false;
	            				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	            			}
		            	}
	            	}
				}
			}
		}
    }

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position and the group id the action, both as set in
		// PhotoViewHolder.onCreateContextMenu. Items whose id is RecyclerView.NO_POSITION (-1) go
		// straight to super.
		final int itemId = item.getItemId();
		if (itemId != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
			case 1:
				if(wallpaperEnabled)
				{
					// The request code and photo index are stored before the permission check,
					// because the dialog and the permission request both finish asynchronously and
					// read them later.
					permissionRequestCode = 2;
					pendingPhotoIndex = itemId;
			    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			    			!= PackageManager.PERMISSION_GRANTED) {
					
			    		// Should we show an explanation?
			    		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
													    			Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Show an expanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
					
							String alertMessage = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									// Only the positive button requests the permission; Cancel
									// closes the dialog and no wallpaper is set.
									if(which == DialogInterface.BUTTON_POSITIVE)
									{
										ActivityCompat.requestPermissions(Gallery82121.this,
																new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
																permissionRequestCode);
									}
								}
							};
							AlertDialog alertDialog = new AlertDialog.Builder(this)
														.setMessage(alertMessage)
														.setPositiveButton(android.R.string.ok, dialogListener)
														.setNegativeButton(android.R.string.cancel, dialogListener).create();
							alertDialog.show();
					
			    		} else {
					
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this,
															new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
															2);
			    		}
			    	} else {
					
			    		// Permission is already held, so the wallpaper is set at once.
			    		setAsWallpaper(pendingPhotoIndex);
			    	}
				}
				return true;
			case 2:
				return true;
			case 3: // Share
				if(shareEnabled)
    			{
    				Intent intent = null;
    				if(shareEnabled)
    				{
	    			    intent = new Intent(Intent.ACTION_SEND);
	    			    intent.setType("image/jpeg");
	    			    String photoPath = getPhotoPath(itemId);
	    			    // An empty photo path leaves intent null, so nothing is started, but the
	    			    // item still counts as handled.
	    			    if(photoPath != "")
	    			    {
		    			    // The stream is a content URI whose path is the asset path under the
		    			    // app's FileAssetProvider authority, so sharing copies nothing to
		    			    // storage, unlike setting a wallpaper.
		    			    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/" + photoPath));
		    			    intent = Intent.createChooser(intent, getString(R.string.share_using));
	    			    }
	    			    else
	    			    {
	    			    	intent = null;
	    			    }
    				}
    			    if(intent != null)
    			    {
    			    	startActivity(intent);
    			    }
    			}
    			return true;
    		default:
    			break;
    		}
		}
		return super.onContextItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	public final void openPhotoDetail(int position) {
		try {
			// The detail activity is loaded by class name. FLAG_ACTIVITY_CLEAR_TOP is added and
			// the tapped grid position goes in the "index_position" extra. If the class is not
			// found, the tap does nothing.
			Class<?> contentClass = Class.forName("com.britero.FrasesFelizDiaDeLaSemana.Gallery82121_Content");
			Intent intent = new Intent(this, contentClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	/** {@inheritDoc} */
	@Override
	public String[] getParentClassNamesArray() {

		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/** {@inheritDoc} */
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery82121_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);

	}
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	/** {@inheritDoc} */
	@Override
	protected boolean isToolbarEnabled() {

		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean isParentReachable() {
		// Delegates the parent-reachability check to the shared static helper.
		return navigationHelper.isReachable(this, "material");
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();
	}
	/** {@inheritDoc} */
	@Override
	public void onStop() {
		super.onStop();
	}
	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long
		// as the activity.
		unregisterReceiver(wallpaperChangeReceiver);
	}
	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
	}
	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
	}
	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}
	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    return super.onCreateOptionsMenu(menu);
	}
	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
			
		super.onBackPressed();	    	
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter changeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, changeFilter);
		
		if(appId == -1)
		{
			appId = AppIdProvider.getAppId(this);
		}
	    	
		// Set the header
		setToolbarTitle(R.string.Gallery82121_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if(recyclerView != null)
		{
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the shorter screen side, then rounds the column count up and
			// divides the width evenly. At 1080x1920: min(360, 640)=360, 1080/360=3 columns, size
			// 360. At 1920x1080: min(640, 360)=360, 1920/360=5 but 5 < 5.33, so 6 columns and size
			// 1920/6=320.
			thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			
			// Determine number of columns
			columnCount = display.getWidth() / thumbnailSize;
			if(columnCount < (display.getWidth() / (double)thumbnailSize))
			{
				columnCount += 1; // We will add more columns that will be smaller than the thumbnail size
			}
			thumbnailSize = display.getWidth() / columnCount;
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

			photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
			if (layoutType == 1) {
				// Spacing is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			recyclerView.setAdapter(photoAdapter);
			
		}

		// Ads
    	LinearLayout adLayout = (LinearLayout) findViewById(com.britero.FrasesFelizDiaDeLaSemana.R.id.contentAdLayout);
		// The banner is loaded into contentAdLayout here, and again in onDelayedAdLoad.
		AdHelper.loadBannerAd(this, adLayout);
	    	
	    }
	@Override
	public void onDelayedAdLoad() {
		// Runs the base class's delayed handling, then loads the banner into the same layout as
		// onCreate.
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(com.britero.FrasesFelizDiaDeLaSemana.R.id.contentAdLayout);
		AdHelper.loadBannerAd(this, adLayout);
	}

	
		@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	// Only code 2 is handled here: a grant sets pendingPhotoIndex as wallpaper, while a denial or
	// a cancelled request (empty results) does nothing. Returning skips super for this code; all
	// other codes fall through to super.
	switch (requestCode) {
		case 2:
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		
				// Permission was granted, set the pending photo as wallpaper.
				setAsWallpaper(pendingPhotoIndex);
		
			}
			return;
		}
	}
		// Pass all other requests on.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
