package com.britero.FrasesFelizDiaDeLaSemana;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A file downloader service that manages HTTP(S) connections and downloads files to disk and broadcasts its progress along the way.
 *
 * Note that only one HTTP connection may be managed at a time.  So any existing download will need
 * to finish or be cancelled before a new one can begin.
 */
public class FileDownloader extends IntentService
{
	/**
	 * Intent extras.
	 */
	private static final String EXTRA_PREFIX = "com.britero.FrasesFelizDiaDeLaSemana.extra";
	private static final String EXTRA_FROM_URI = EXTRA_PREFIX + ".FROM_URI";
	private static final String EXTRA_TIMESTAMP = EXTRA_PREFIX + ".TIMESTAMP";
	private static final String EXTRA_PROGRESS_BYTES = EXTRA_PREFIX + ".PROGRESS_BYTES";
	private static final String EXTRA_TOTAL_BYTES = EXTRA_PREFIX + ".TOTAL_BYTES";
	private static final String EXTRA_TO_PATH = EXTRA_PREFIX + ".TO_PATH";
	private static final String EXTRA_ACCEPT_HEADER = EXTRA_PREFIX + ".ACCEPT_HEADER";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = EXTRA_PREFIX + ".UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_ERROR_MESSAGE = EXTRA_PREFIX + ".ERROR_MESSAGE";
	private static final String EXTRA_OVERWRITE = EXTRA_PREFIX + ".OVERWRITE";

	/**
	 * Intent actions.
	 */
	public static final String ACTION_CANCEL = "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.action.CANCEL";

	/**
	 * Broadcast actions.
	 */
	public static final String BROADCAST_DOWNLOADING = "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_PROGRESS = "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_ERROR = "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_CANCELLED = "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_DOWNLOADED = "com.britero.FrasesFelizDiaDeLaSemana.FileDownloader.broadcast.DOWNLOADED";

	/**
	 * The local broadcast manager.
	 */
	LocalBroadcastManager localBroadcastManager;

	/**
	 * The downloaded fileUri.
	 */
	private volatile String fromUri;

	/**
	 * The timestamp associated with this fileUri.
	 */

	private volatile long timestamp;

	/**
	 * Flag to indicate whether this service is cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * The current progress listener.
	 */
	ProgressBroadcaster progressListener;

	/**
	 * Constructs the service.
	 */
	public FileDownloader()
	{
		// The name is used for the worker thread that runs onHandleIntent.
		super("FileDownloader");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Flag cancellation so an in-flight transfer stops when the service is torn down.
		cancelled = true;
		if (progressListener != null)
			progressListener.cancelled = true;

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A cancel was handled in onStartCommand; IntentService queues it here too, where it would
		// be taken for a download request.
		if (ACTION_CANCEL.equals(intent.getAction()))
			return;

		// Get the requested FROM fileUri.
		fromUri = intent.getStringExtra(EXTRA_FROM_URI);

		// Get the associated timestamp.
		timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);

		// Get the requested TO path.
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);

		// Get the Accept header, if any.
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);

		// Get the unacceptable mime types.
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

		// Get the overwrite attribute.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		File downloadedFile;

		// If the parameters were invalid then bail out.
		if (fromUri == null || toPath == null)
		{
			// fromUri may be null here, so receivers must handle a null source URL in error
			// broadcasts.
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
			return;
		}

		// Download the file.
		downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

		// If cancelled, then broadcast cancelled message and bail out.
		if (cancelled)
		{
			broadcastCancelled(fromUri, intent);
			return;
		}

		// Otherwise, broadcast the downloaded message.
		if (downloadedFile != null)
			broadcastDownloaded(fromUri, downloadedFile.getAbsolutePath(), intent);
	}

	/**
	 * Initiates a file download.
	 *
	 * @param fromUri the download HTTP URL.
	 * @param toPath to the path of a new file/directory for download.
	 * @param acceptHeader the Accept header to send, or null.
	 * @param unacceptableMimeTypes content types that cause the download to be rejected, or null.
	 * @param overwrite whether an existing file should be downloaded again.
	 * @param sourceIntent the intent whose extras are copied into the broadcasts.
	 * @return the downloaded file, or null on failure.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent sourceIntent)
	{
		// Make sure parameters are valid.
		if (fromUri == null || toPath == null)
		{
			return null;
		}

		// Resolve the destination file.
		File file = new File(toPath);

		// If file is a directory, then try to derive
		// a filename from the download URL.
		if (file.isDirectory())
		{
			String newPath = URLUtil.guessFileName(fromUri, null, null);
			if (newPath == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

			// The name is guessed from the URL with no MIME type, so the name comes from the URL
			// alone.
			file = new File(file, newPath);
		}

		// Check the file existence and bail out if user doesn't want to overwrite it.
		if (!overwrite && file.exists())
			return file;

		// Prepare the HTTP connection.
		HttpURLConnection connection = null;
		IOException exception = null;

		// Prevent the Wifi state from going to sleep as we're doing active downloads.
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

		try
		{
			if (wifiLock != null)
			{
				// Without reference counting, the single release in the finally block undoes the
				// acquire no matter how often it ran.
				wifiLock.setReferenceCounted(false);
				try
				{
					wifiLock.acquire();
				}
				catch (UnsupportedOperationException e)
				{
					// A failed acquire is only logged, and the download goes on without the lock.
					e.printStackTrace();
				}
			}

			// Indicate that we're downloading.
			broadcastDownloading(fromUri, file.getAbsolutePath(), sourceIntent);

			// Create the progress listener.
			progressListener = new ProgressBroadcaster(fromUri, new Intent(sourceIntent));

			if (fromUri == null)
				throw new IllegalArgumentException("spec cannot be null");

			// Timeouts are in milliseconds: 30 s to connect and 60 s between reads.
			final int connectTimeout = 30000;
			final int readTimeout = 60000;

			connection = HttpUtils.openConnection(fromUri, acceptHeader, null, connectTimeout, readTimeout);

			// If unable to connect then report an error.
			if (connection == null)
				throw new IOException("Unable to connect.");

			// If unacceptable files then throw an exception.
			if (unacceptableMimeTypes != null && HttpUtils.hasContentType(connection, unacceptableMimeTypes))
				throw new FileNotFoundException("Unacceptable content-type.");

			// Download the file itself.
			HttpUtils.download(connection, file, progressListener);
			return file;
		}
		catch (IOException ex)
		{
			exception = ex;
			ex.printStackTrace();
		}
		finally
		{
			// The lock is released only if held, since acquire may have failed or been skipped.
			if (wifiLock != null && wifiLock.isHeld())
			{
				wifiLock.release();
			}
		}

		// If error, then broadcast the error.
		if (exception != null)
			broadcastError(fromUri, exception.getMessage(), sourceIntent);

		// Reached only after an IOException. Non-I/O exceptions, such as the filename failure
		// above, propagate out of onHandleIntent.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			// This runs on the main thread while onHandleIntent may be busy on the worker thread,
			// which is why the shared fields are volatile.
			if (action != null && action.equals(ACTION_CANCEL))
			{
				// If the timestamp of the cancel request is older than the download timestamp, ignore it.
				String url = intent.getStringExtra(EXTRA_FROM_URI);
				long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
				// A zero timestamp on either side means "unknown" and always accepts the cancel.
				// Otherwise the cancel must not be older than the current download: with a
				// download stamped 1000, a cancel stamped 900 is ignored, while 1000 or 1200 is
				// accepted.
				boolean cancelAccepted = (timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp);

				// If no fileUri is given, accept the cancel request anyway.
				if (url == null || url.length() > 0 && url.equals(fromUri) && cancelAccepted)
				{
					// Set both flags so the current transfer stops at its next progress callback
					// and onHandleIntent does not report a download.
					cancelled = true;
					if (progressListener != null)
						progressListener.cancelled = true;

					broadcastCancelled(fromUri, intent);
					stopSelf();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Broadcasts an error message.
	 *
	 * @param fromUrl the fileUri being downloaded.
	 * @param message the error message.
	 */
	private void broadcastError(String fromUrl, String message, final Intent sourceIntent)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Source extras are copied first, so the keys set below override any same-named extras
		// from the request.
		if (sourceIntent != null && sourceIntent.getExtras() != null)
			intent.putExtras(sourceIntent.getExtras());

		intent.putExtra(EXTRA_FROM_URI, fromUrl);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);

		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcasts a cancel request received message.
	 *
	 * @param fromUrl the fileUri being downloaded.
	 */
	private void broadcastCancelled(String fromUrl, final Intent sourceIntent)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		if (sourceIntent != null && sourceIntent.getExtras() != null)
			intent.putExtras(sourceIntent.getExtras());

		intent.putExtra(EXTRA_FROM_URI, fromUrl);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcasts a downloading message.
	 *
	 * @param fromUrl the download HTTP URL.
	 * @param toPath the download destination.
	 */
	private void broadcastDownloading(String fromUrl, String toPath, final Intent sourceIntent)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		if (sourceIntent != null && sourceIntent.getExtras() != null)
			intent.putExtras(sourceIntent.getExtras());

		intent.putExtra(EXTRA_FROM_URI, fromUrl);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcasts a completed message.
	 *
	 * @param fromUrl the download HTTP URL.
	 * @param toPath the download destination.
	 */
	private void broadcastDownloaded(String fromUrl, String toPath, final Intent sourceIntent)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		if (sourceIntent != null && sourceIntent.getExtras() != null)
			intent.putExtras(sourceIntent.getExtras());

		intent.putExtra(EXTRA_FROM_URI, fromUrl);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Relays download progress as local broadcasts and carries the cancel flag back to the
	 * download loop.
	 */
	final class ProgressBroadcaster implements HttpUtils.DownloadListener
	{
		private String fromUri;
		private Intent sourceIntent;
		private long totalBytes;
		boolean cancelled;

		ProgressBroadcaster(final String fromUri, final Intent sourceIntent)
		{
			this.fromUri = fromUri;
			this.sourceIntent = sourceIntent;
		}

		@Override
		public final int getBufferSize()
		{
			// Use a buffer about 5% of total size or 2 MB (whichever is larger).
			return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
		}

		@Override
		public final void setTotalBytes(long size)
		{
			totalBytes = size;
		}

		@Override
		public final boolean onProgress(long progressBytes)
		{
			// Broadcast the progress so far.
			if (!cancelled)
			{
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PROGRESS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				if (sourceIntent != null && sourceIntent.getExtras() != null)
					intent.putExtras(sourceIntent.getExtras());

				intent.putExtra(EXTRA_FROM_URI, fromUri);
				intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
				intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
				localBroadcastManager.sendBroadcast(intent);
			}

			// Returns true once a cancel has been flagged. No progress is broadcast after that.
			return cancelled;
		}
	}
}
