/*
 * Shows a grid of photos bundled as app assets and offers, per photo, opening a detail screen,
 * setting it as wallpaper or sharing it. In onCreate the activity sizes square cells from the
 * display and builds a PhotoAdapter that reads thumbnail names from a string array. Each
 * PhotoViewHolder reports taps to the activity through PhotoClickListener and builds a context
 * menu whose item id carries the adapter position. onContextItemSelected decodes that menu item.
 * The wallpaper path may first wait for the storage permission, keeping the position in
 * pendingPosition, and then either copies the asset to shared storage and offers it through a
 * chooser or streams it straight to WallpaperManager. The wallpaperPending flag is shared with a
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, that shows a success
 * toast once per attempt.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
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

public class Gallery82117 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static, so view holders read it directly to decide whether to attach a context menu and
     * whether to add the wallpaper item.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;
	/**
	 * Shared by all instances; isParentReachable delegates to it with the "material" key.
	 */
	private static AndromoActivity.ReachabilityChecker parentHelper = new AndromoActivity.ReachabilityChecker();
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	int appId = -1;

	/**
	 * Set to 2 before a wallpaper permission request, and the rationale dialog requests with this
	 * value; onRequestPermissionsResult matches on 2.
	 */
	int permissionRequestCode;
    /**
     * Keeps the tapped adapter position across the asynchronous permission request so the
     * wallpaper action can resume afterwards.
     */
    private int pendingPosition;
    private int unusedIndex = -1;
	/**
	 * Set true just before a wallpaper stream is applied and cleared by the receiver or on
	 * failure, so the success toast appears only for wallpaper changes made here.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	/**
	 * Pixel side of each square cell and the number of grid columns, both fixed in onCreate.
	 */
	private int itemSize = 0;
	private int spanCount = 0;
	
	/**
	 * Any value other than 0 or 1 also falls back to a linear list.
	 */
	private int layoutType = 1; // 0: List, 1: Grid
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
		setContentView(R.layout.photo_index_main);
    }
    
    @Override 
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery82117_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo Index";
    }
    
    @Override
    protected boolean isParentReachable() {
    	return parentHelper.isReachable(this, "material");
    }
    
    @Override
	public String[] getParentClassNamesArray() {
        final Resources resources = getResources();
        return resources.getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered for the whole activity lifetime; the matching unregister is in onDestroy.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
    	// The id is looked up only while it still holds the -1 default.
    	if (appId == -1) {
    		appId = AppIdProvider.getAppId(this);
    	}
		
		setToolbarTitle(R.string.Gallery82117_activity_title);
        
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The cell starts at a third of the shorter side. Example 1080x1920: min(360, 640) =
			// 360, 1080 / 360 = 3 columns with no remainder, so the cell stays 360. Landscape
			// 1920x1080: the cell starts at 360, 1920 / 360 = 5 with a remainder, so 6 columns and
			// a 320-pixel cell.
			itemSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	
			spanCount = display.getWidth() / itemSize;
			
			// Rounds the column count up when the width is not an exact multiple, so the cells
			// shrink slightly and fill the width with no leftover strip.
			if (spanCount < display.getWidth() / (double) itemSize) {
				spanCount++;
			}
			
			itemSize = display.getWidth() / spanCount;
			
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
		    }
		    
		    recyclerView.setLayoutManager(layoutManager);
		    
		    // The adapter passes itemSize to each holder to square its thumbnail, and this
		    // activity receives the click callbacks.
		    adapter = new PhotoAdapter(this, itemSize, this);
		    
    		if (layoutType == 1) {
    			// Spacing is added only for the grid layout.
    			recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
    		}
		    recyclerView.setAdapter(adapter);
		}
		
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loaded here and again in onDelayedAdLoad into the same container.
        AdHelper.loadBannerAd(this, adContainer);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadBannerAd(this, adContainer);
	}
    
	@Override
	public void onStart() {
		super.onStart();
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static, so it holds no reference to the activity; it reaches the activity only through the
	 * listener. The item count is the length of the thumbnail name array, read once in the
	 * constructor.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		
		Resources resources;
		int photoIndexArrayId = R.array.Gallery82117_photo_index_files;
		String[] photoFiles;
		private int itemSize;
		private PhotoClickListener listener;
		
		public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
			super();
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Thumbnails come from photo_index_files, while the share and wallpaper actions use
            // the separate photo_files array through getPhotoPath.
            photoFiles = resources.getStringArray(photoIndexArrayId);
            this.itemSize = itemSize;
            this.listener = listener;
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	        return new PhotoViewHolder(view, itemSize, listener);
	    }

	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    	
	    	PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

			if (viewHolder != null && viewHolder.thumbnail != null) {

                // Both arrays hold bare file names that are resolved under the same asset folder.
                String photoLocation = "Gallery82117/gallery_5/" + photoFiles[position];

                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, photoLocation);
                // The tag records which path this possibly recycled view now expects. When the
                // loader already has a cached drawable, it is shown at once and the tag is
                // cleared; otherwise the task is handed to the loader.
                viewHolder.thumbnail.setTag(photoLocation);
                BitmapDrawable cachedThumbnail = imageLoader.loadDrawable(photoLocation, task);

                if (cachedThumbnail != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedThumbnail);
                    viewHolder.thumbnail.setTag(null);
                }
			}
	    }
	    
	    /**
	     * Static nested class that reads the outer static flags and forwards clicks to the
	     * listener it was given.
	     */
	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnCreateContextMenuListener {
	    	ImageView thumbnail = null;
	    	private PhotoClickListener clickListener;

	        public PhotoViewHolder(View view, int size, PhotoClickListener clickListener) {
	            super(view);
	            this.clickListener = clickListener;
	            view.setOnClickListener(this);
	            // With both actions off, no context menu listener is attached, so a long press
	            // shows no menu.
	            if (wallpaperEnabled || shareEnabled) {
		            view.setOnCreateContextMenuListener(this);
	            }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                	// LinearLayout params make the thumbnail a square of the computed cell size.
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
	        }
	        
            public final void onClick(View view) {
            	
            	if (clickListener != null) {
	        		// Passes the holder's current adapter position unchanged to the activity.
	        		int position = getAdapterPosition();
	        		clickListener.openPhotoDetail(position);
            	}
            }
            
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
            	int itemPosition = getAdapterPosition();
            	menu.setHeaderTitle(R.string.photo_context_menu_title);
            	// The group id selects the action (1 wallpaper, 3 share) and the item id carries
            	// the position; onContextItemSelected decodes both.
            	if (wallpaperEnabled) {
            		menu.add(1, itemPosition, Menu.NONE, R.string.photo_context_menu_wallpaper);
            	}
            	if (shareEnabled) {
                	menu.add(3, itemPosition, Menu.NONE, R.string.photo_context_menu_share);
            	}
            }
            
	    }
	}

	/**
	 * Inner, non-static class so it can read and clear the activity's wallpaperPending flag.
	 * Clearing the flag limits the toast to one per attempt.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// NO_POSITION means the holder no longer maps to an item, so the base class handles the
		// selection.
		if (itemId == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		
		switch (item.getGroupId()) {
		case 1:
	    	if (wallpaperEnabled) {
	        	// The request code and position are stored before the permission check so that
	        	// both the immediate path and the permission callback act on the same photo.
	        	permissionRequestCode = 2;
	            pendingPosition = itemId;
	    		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	                // When a rationale is due, a dialog explains it first. Only the OK button
	                // starts the request; Cancel leaves pendingPosition set and does nothing.
	                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                    String alertText = getString(R.string.file_save_permission_request);
	                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

	                        public final void onClick(DialogInterface dialog, int which) {
	                            if (which == DialogInterface.BUTTON_POSITIVE) {
	                                // Request the permission
	                                ActivityCompat.requestPermissions(Gallery82117.this,
	                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                                        permissionRequestCode);
	                            }
	                        }
	                    };
	                    
	                    AlertDialog dialog = new AlertDialog.Builder(this)
		                    .setMessage(alertText)
		                    .setPositiveButton(android.R.string.ok, onClickListener)
		                    .setNegativeButton(android.R.string.cancel, onClickListener)
		                    .create();
	                    dialog.show();
	                } else {
	                    // No rationale is needed, so the request goes straight out with code 2.
	                    ActivityCompat.requestPermissions(this,
	                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                            2);
	                }
	    		} else {
		        	// The permission is already held, so the wallpaper is set immediately.
		        	setAsWallpaper(pendingPosition);
	    		}
	    	}
			break;
		case 2:
			// Group 2 has no action but still reports the item as handled.
			break;
		case 3:
			if (shareEnabled) {
				Intent shareIntent  = null;		
				
				if (shareEnabled) {
					shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
	
					String photoLocation = getPhotoPath(itemId);
					// An empty path means the array has no file for this index, so no share intent
					// is started.
					if (photoLocation != "") {
						String shareString = "content://com.britero.FrasesFelizDiaDeLaSemana.provider.FileAssetProvider/" + photoLocation;
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareString));
					} else {
						shareIntent = null;
					}
					
					if (shareIntent != null) {
						// Wraps the send intent in a chooser with a localized title.
						shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					}
				}
				
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
    
	/**
	 * Maps a position to a full-size asset path from photo_files. The index must lie within that
	 * array. An empty entry yields "", which callers treat as no photo.
	 */
	private String getPhotoPath(int index) {
		String retval = "";
		
		final Resources resources = getResources();
		String[] photo_files = resources.getStringArray(R.array.Gallery82117_photo_files);
		if (!"".equals(photo_files[index])) {
			retval = "Gallery82117/gallery_5/" + photo_files[index];
		}
		
		return retval;
	}
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			// On API 9 or later, or when DeviceSupport requires a chooser, the photo goes through
			// setAsPicture (copy plus chooser). The direct stream below runs only on older devices
			// that need no chooser.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceSupport.requiresChooser()) {
				setAsPicture(index);
			} else {
				String imagePath = getPhotoPath(index);
				if (imagePath != "") {
					try {
						// The flag is raised before setStream, so the wallpaper-changed broadcast
						// that follows produces the toast.
						wallpaperPending = true;
						InputStream fileStream = getResources().getAssets().open(imagePath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(fileStream);
						} finally {
							fileStream.close();
						}
						
						// The returned title is not used; only the event tracking below has an
						// effect.
						getActivityTitleForAnalytics();
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", imagePath);
					} catch (IOException e) {
						// A failed open or stream drops the flag, so a later unrelated wallpaper
						// change shows no toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	private void setAsPicture(int index) {
		if (wallpaperEnabled) {
			String imagePath = getPhotoPath(index);
			if (imagePath != "") {
				Uri imageUri = saveImage(index, wallpaperEnabled);
				if (imageUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				Uri contentUri = getMediaStoreUri(this, new File(imageUri.getPath()));

				if (contentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Lets the chosen app read and write the content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// The chooser is started with the new-task flag.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivityTitleForAnalytics();
					AnalyticsTracker.trackEvent("Photo", "Set picture as", imagePath);
					
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// Reached when no activity accepts ACTION_ATTACH_DATA. A device-specific
						// handler is preferred; otherwise the asset is streamed straight to
						// WallpaperManager, as in setAsWallpaper.
						if (DeviceSupport.hasCustomHandler()) {
							DeviceSupport.openCustomHandler(this);
						} else {
							try {
								if (imagePath != "") {
									try {
										wallpaperPending = true;
										InputStream fileStream = getResources().getAssets().open(imagePath);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(fileStream);
										} finally {
											fileStream.close();
										}
										
										getActivityTitleForAnalytics();
										AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", imagePath);
									} catch (IOException ex) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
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
	 * Copies the photo's asset into an app-named folder under Pictures. A wallpaper copy is
	 * renamed to "wallpaper" but keeps its extension. Example: ".../gallery_5/x.png" becomes
	 * wallpaper.png, or wallpaper1.png if that name is taken.
	 */
	private Uri saveImage(int index, boolean forWallpaper) {
		String photoPath = getPhotoPath(index);
		Uri resultUri = null;
		
		if (photoPath != "") {
			Uri imageUri = Uri.parse(photoPath);
			if (imageUri != null) {
				String imageName = imageUri.getLastPathSegment();
				// A name without a dot gets ".jpg" as its extension.
				String extension = imageName.lastIndexOf(".") >= 0 ? imageName.substring(imageName.lastIndexOf(".")) : ".jpg";
				if (forWallpaper) {
					if (imageName != null && !"".equals(imageName)) {
						extension = imageName.lastIndexOf(".") >= 0 ? imageName.substring(imageName.lastIndexOf(".")) : ".jpg";
						imageName = "wallpaper";
					} else {
						imageName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					// Copies that are not for wallpaper keep their asset name unless it is empty.
					if (imageName == null || "".equals(imageName)) {
						imageName = "image";
						extension = ".jpg";
					}
				}

	        	File directory = null;
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        		directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases Feliz Dia de la Semana");
	            } else {
	        		directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases Feliz Dia de la Semana");
	            }
	            
	            if (!directory.exists()) {
	            	// If the directory cannot be created, opening the output file fails and the
	            	// catch below returns null.
	            	directory.mkdirs(); 
	            }
	            
	            String uriString = directory.getAbsolutePath();
	            if (uriString != null) {
	            	uriString = uniqueFilePath(uriString, imageName, extension);
	            }
	            
	            File imageFile = null;
	            if (uriString != null) {
	            	resultUri = Uri.parse(uriString);
		            if (resultUri != null) {
		            	imageFile = new File(resultUri.getPath());
		            }
	            }
	            
	            if (imageFile != null) {
		            try {
		            	// openFd works only for assets stored uncompressed in the package.
		            	AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(photoPath);
					    copyAsset(fileDescriptor, imageFile);
		                
		                // Asks the media scanner to index the new file so gallery apps and
		                // MediaStore can see it.
		                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
		                sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy is removed and gives no URI, so no partial file is offered.
						imageFile.delete();
						return null;
					}
	            }
			}
		}
		return resultUri;
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
	 * content URI. If there is no row but the file exists, it inserts one and returns the insert
	 * result. Otherwise it returns null.
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) {
	    String path = imageFile.getAbsolutePath();

		Cursor cursor = context.getContentResolver().query(
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        new String[] { MediaStore.Images.Media._ID },
		        MediaStore.Images.Media.DATA + "=? ",
		        new String[] { path }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			// The cursor is closed on both the found and not-found paths.
			cursor.close();
		    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}
	

	// Returns a file:// URI for the first name + number + ext not yet taken in the directory.
	private static String uniqueFilePath(String path, String name, String ext) {
		String filePath = name + ext;
		File file = new File(path, filePath);
		// The counter starts at 0, so the first numbered candidate is name1.ext.
		int index = 0;
		while (file.exists()) {
			index++;
			filePath = name + index + ext;
			file = new File(path, filePath);
		}
		return "file://" + path + File.separator + filePath;
	}

	/**
	 * Streams the asset through an 8 KB buffer into dst. Any IOException is printed and rethrown
	 * so the caller can delete the partial file. Both streams are closed in the finally block.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File dst) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    
	    try {
			byte[] buffer = new byte[8192];
	        int read;
	        in = new BufferedInputStream(assetFileDescriptor.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(dst));
	
	        // read returns -1 at end of stream, and each chunk writes only the bytes actually
	        // read.
	        while ((read = in.read(buffer)) != -1) {
	          out.write(buffer, 0, read);
	        }
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	throw e;
	    } finally {
		    try {
		        if (in != null) in.close();
		        if (out != null) out.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	throw e;
		    }
	    }
	}

	@Override
	public final void openPhotoDetail(int index) {
        try {
			Class<?> contentClass = Class.forName("com.britero.FrasesFelizDiaDeLaSemana.Gallery82117_Content");
		    Intent openContent = new Intent(this, contentClass);
		    openContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openContent.putExtra("index_position", index);
		    ActivityLauncher.launch(this, openContent);
		} catch (ClassNotFoundException e) {
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only code 2 is handled here. When the first result is a grant, the wallpaper action
    	// resumes with the saved pendingPosition; a denial or an empty result does nothing.
    	switch (requestCode) {
    		case 2:
    			if (grantResults.length > 0
    					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    	        	setAsWallpaper(pendingPosition);
    			}
    			break;
    		default:
    			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }

    
}
