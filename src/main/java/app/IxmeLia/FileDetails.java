/*
 * Asks Box for a file's metadata and downloads its content at the same time, using the token
 * stored in the preferences and the id from the launching intent. Both listeners are called off
 * the main thread, so each posts its view changes with runOnUiThread. The metadata fills a text
 * view; a failed status shows an error toast and finishes. The downloaded content is decoded into
 * the preview image, and a failed download is only logged, so the activity stays open.
 */
package app.IxmeLia;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.ResponseListeners.FileDownloadListener;
import com.box.androidlib.ResponseListeners.GetFileInfoListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Shows one Box file: its details from Box and a preview of the image. Browse starts it with the
 * file's id in the "file_id" extra; Back returns to Browse.
 */
public class FileDetails extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_details);
		LinearLayout adfilelayout = findViewById(R.id.adfilelayout);
		// The banner is built in code and added to the layout's ad container before its request is
		// loaded.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adfilelayout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);

		// Without a stored token this is null, and it is still passed to both Box calls.
		final String authToken = getSharedPreferences(Constants.PREFS_FILE_NAME, MODE_PRIVATE).getString(Constants.PREFS_KEY_AUTH_TOKEN, null);
		// If the extra is missing the id is 0, and that id is still sent to Box.
		final long fileId = getIntent().getLongExtra("file_id", 0);
		final Box box = Box.getInstance(Constants.API_KEY);
		box.getFileInfo(authToken, fileId, new GetFileInfoListener() {

			public void onComplete(final BoxFile file, final String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (status.equals("s_get_file_info")) {
							// Created and updated times are multiplied by 1000 because Date takes
							// milliseconds. The date format follows the device locale.
							DateFormat format = DateFormat.getDateTimeInstance();
							((TextView) findViewById(R.id.detailsText)).setText("Name: " + file.getFileName()
									+ "\nSize: " + file.getSize() + " bytes"
									+ "\nCreated: " + format.format(new Date(file.getCreated() * 1000))
									+ "\nUpdated: " + format.format(new Date(file.getUpdated() * 1000))
									+ "\nTags: " + file.getTags());
						} else {
							Toast.makeText(getApplicationContext(), "There was an error.", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
			}

			public void onIOException(final IOException e) {
				// Network errors and URL errors from the metadata call both end in onFail. The
				// download has its own handlers further down.
				onFail(e);
			}

			public void onMalformedURLException(final MalformedURLException e) {
				onFail(e);
			}
		});

		// The preview is the file itself, downloaded into the cache.
		final File preview = new File(getCacheDir(), "preview_" + fileId);
		// The target file is named after the file id, so a later visit to the same file writes
		// over the same cache entry.
		box.download(authToken, fileId, preview, null, new FileDownloadListener() {

			public void onComplete(final String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Only a successful download is decoded. BitmapFactory.decodeFile returns
						// null for content it cannot decode, which leaves the image view empty.
						if (status.equals("download_ok")) {
							((ImageView) findViewById(R.id.previewImage)).setImageBitmap(BitmapFactory.decodeFile(preview.getAbsolutePath()));
						}
					}
				});
			}

			public void onProgress(long bytesDownloaded) {
			}

			public void onIOException(final IOException e) {
				// A failed preview is only logged. The metadata may still arrive and fill the
				// text.
				Log.e("PNS - preview io", e.toString());
			}

			public void onMalformedURLException(final MalformedURLException e) {
				Log.e("PNS - preview malfo", e.toString());
			}
		});
	}

	/**
	 * Runs its work on the main thread because it is called from Box listener threads. It logs the
	 * exception, shows a network-error toast and finishes the activity.
	 */
	private void onFail(final Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.e("PNS - FileDetails", e.toString());
				Toast.makeText(getApplicationContext(), "Error occured, Check network connection", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
