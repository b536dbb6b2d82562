/*
 * Shows one Box folder as a tappable list and lets the user load one of its images as the painting
 * canvas. onCreate reads the saved auth token and target folder id, then refresh asks Box for that
 * folder's children and rebuilds the shared items array, which the adapter reads directly. Only
 * images (.png, .jpeg, .jpg) and subfolders are listed, images first; a folder with neither shows
 * a single placeholder row. Tapping a folder opens another Browse on it. Tapping an image offers
 * details or a download to external storage, after which FingerPaint is started with the saved
 * path.
 */
package app.IxmeLia;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.ResponseListeners.FileDownloadListener;
import com.box.androidlib.ResponseListeners.GetAccountTreeListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Iterator;

public class Browse extends ListActivity {
	
	/**
	 * One list row. type selects which payload is set: folder for TYPE_FOLDER, file for TYPE_FILE,
	 * neither for NO_IMAGE.
	 */
	public class TreeListItem {
		
		/**
		 * Type of the placeholder row; clicks and row colouring handle only the other two types,
		 * so this row does nothing when tapped and has no background colour.
		 */
		public static final int NO_IMAGE=0;
		public static final int TYPE_FILE = 1;
		
		public static final int TYPE_FOLDER = 2;
		
		public int type;
		
		public long id;
		
		public BoxFile file;
		
		public BoxFolder folder;
		
		public String name;
		
	}
	
	private MyArrayAdapter adapter;
	
	/**
	 * Rows currently shown. refresh replaces the whole array, and the adapter's getCount and
	 * getView read this field rather than the array given to its constructor.
	 */
	private TreeListItem[] items;
	
	/**
	 * Box auth token read from shared preferences in onCreate; null means the user is sent back to
	 * FingerPaint.
	 */
	private String authToken;
	
	/**
	 * Folder being listed: the folder_id intent extra, or 0 when it is absent.
	 */
	private long folderId;
	
	private String noImages="No Image in this folder";
	
	/**
	 * Static, so shared by every Browse instance; refresh resets both flags before each load and
	 * the listing callback sets them.
	 */
	public static boolean hasFolders=false;
	
	public static boolean hasImages;
	
	private LinearLayout adboxlayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree);
		adboxlayout = findViewById(R.id.AdBoxLayout);
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); 
        adboxlayout.addView(adView); 
        AdRequest request = new AdRequest(); 
        adView.loadAd(request);
		
		// The token is stored by other code under PREFS_KEY_AUTH_TOKEN in the private prefs file.
		authToken = getSharedPreferences(Constants.PREFS_FILE_NAME, MODE_PRIVATE).getString(Constants.PREFS_KEY_AUTH_TOKEN, null);
		if(authToken == null) {
			Toast.makeText(getApplicationContext(), "You are not logged in.", Toast.LENGTH_SHORT).show();
			Intent Act2Intent = new Intent(Browse.this, FingerPaint.class);
			startActivity(Act2Intent);
			finish();
		} else {
			folderId = 0;
			final Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("folder_id")) {
				folderId = extras.getLong("folder_id");
			}
		
			// Starts with an empty array so the list has a valid adapter before the asynchronous
			// listing arrives.
			items = new TreeListItem[0];
			adapter = new MyArrayAdapter(this, 0, items);
			setListAdapter(adapter);		
			refresh();
		}
	}

/** Loads the contents of the current folder; images are listed before subfolders. */
private void refresh() {
	// Cleared here because the flags are static and would otherwise keep values from an earlier
	// folder or instance.
	Browse.hasImages = false;
	Browse.hasFolders = false;

		final Box box = Box.getInstance(Constants.API_KEY);

		// Asks Box for the tree under folderId; every outcome arrives on the listener below, which
		// builds items and updates the UI.
		box.getAccountTree(authToken, folderId, new String[]{"nozip", "onelevel"}, new GetAccountTreeListener() {

					public void onComplete(final BoxFolder boxFolder, String status) {
							// Any other status shows an error toast and closes this screen.
							if(status.equals("listing_ok")){
								// First pass holds folders then all files in server order; the
								// branches below replace it with the final list.
								items = new TreeListItem[boxFolder.getFoldersInFolder().size() + boxFolder.getFilesInFolder().size()];
								// One slot larger than all children, so the null-terminated scans
								// below always stop. For example, 3 images and no folders give
								// length 4, with images[3] null.
								TreeListItem images[]= new TreeListItem[boxFolder.getFoldersInFolder().size() + boxFolder.getFilesInFolder().size()+1];
								final TreeListItem imagesBackupFolder[]	;
								int i = 0, j = 0,arraysize;
								/*
								 * Add the child folders to the list of items. Store both the
								 * name and the id. This will be used later to get the files
								 * in the subfolder.
								 */
							
								for (final BoxFolder childFolder : boxFolder.getFoldersInFolder()) {
									TreeListItem item = new TreeListItem();
									item.id = childFolder.getId();
									item.name = childFolder.getFolderName();
									item.type = TreeListItem.TYPE_FOLDER;
									item.folder = childFolder;
									items[i] = item;
									i++;
									hasFolders = true;
								}
								/*
								 * Add the child files to the list of items. Store both the name
								 * and the id. This information will be used later to download
								 * the file.
								 */
								for (final BoxFile childFile : boxFolder.getFilesInFolder()) {
									final TreeListItem item = new TreeListItem();
									item.id = childFile.getId();
									item.name = childFile.getFileName();
									item.type = TreeListItem.TYPE_FILE;
									item.file = childFile;
									// The extension test is case-insensitive, so "Photo.JPG"
									// counts as an image; files failing it are never shown in any
									// branch.
									if(childFile.getFileName().toLowerCase().endsWith(".png")||
											childFile.getFileName().toLowerCase().endsWith(".jpeg")||
											childFile.getFileName().toLowerCase().endsWith(".jpg")){
										Browse.hasImages=true;
											images[j]=item;
											j++;
											
										}
									items[i] = item;
									i++;
								}
								// Chooses the final layout: images only, placeholder only, images
								// then folders, or folders only.
								if(Browse.hasFolders==false)
								{	
									if(Browse.hasImages){
										arraysize=0;	
										// count the image items collected above
										for (int kk=0;images[kk] !=null;kk++)
										{
											arraysize++;
										}
										if(arraysize==0)
										{
									arraysize=1;
										}	
										// Example: 3 images and 2 text files give images[0..2] set
										// and images[3] null, so arraysize is 3 and only the three
										// images are listed.
										items =new TreeListItem[arraysize];
									for(int k=0; k<arraysize;k++)
									{
										items[k]=images[k];
									}
									}
									else
									{
									// Placeholder row carrying the noImages text, shown when the
									// folder has neither subfolders nor images.
									final TreeListItem item = new TreeListItem();
									item.id = 0;
									item.name = noImages;
									item.type = TreeListItem.NO_IMAGE;
									item.file = null;
									
									items=new TreeListItem[1];
									items[0]=item;
									}									

								}
								else {
									if(Browse.hasImages){
										imagesBackupFolder=new TreeListItem[items.length];
										for(int mm=0; mm < items.length;mm++)
										{
											imagesBackupFolder[mm]=items[mm];
										}
										arraysize=0;
									for (int kk=0;images[kk] !=null;kk++)
									{
										arraysize++;
									}
									// Images fill the front, then folders are appended from index
									// arraysize. Example: 2 images, 1 text file and 3 folders give
									// length 5, images at 0 and 1, folders at 2 to 4; the text
									// file is dropped.
									items =new TreeListItem[arraysize+boxFolder.getFoldersInFolder().size()];
									for(int k=0; k<arraysize;k++)
									{
										items[k]=images[k];
									}
									for (final BoxFolder childFolder : boxFolder.getFoldersInFolder()) {
										TreeListItem item = new TreeListItem();
										item.id = childFolder.getId();
										item.name = childFolder.getFolderName();
										item.type = TreeListItem.TYPE_FOLDER;
										item.folder = childFolder;
										items[arraysize] = item;
										arraysize++;
									}	
									}
									else{
										int count=0;
										// Folders only; the folder has no image files, so every
										// file is left out.
										items =new TreeListItem[boxFolder.getFoldersInFolder().size()];
										for (final BoxFolder childFolder : boxFolder.getFoldersInFolder()) {
											TreeListItem item = new TreeListItem();
											item.id = childFolder.getId();
											item.name = childFolder.getFolderName();
											item.type = TreeListItem.TYPE_FOLDER;
											item.folder = childFolder;
											items[count] = item;
											count++;
										}	
								}
									
								}
								runOnUiThread(new Runnable(){
																			public void run() {
																				// The adapter reads the outer items field, so
																				// notifying here shows the rebuilt array; the
																				// progress bar is hidden once the first listing is
																				// shown.
																				adapter.notifyDataSetChanged();
																				findViewById(R.id.progressBar).setVisibility(View.GONE);
                                                                               
																			}
								});
							}
								else runOnUiThread(new Runnable(){
									public void run() {
										Toast.makeText(getApplicationContext(), "There was an error.", Toast.LENGTH_SHORT).show();
										finish();
									}
								});
	}
					

					// On a network failure the error is shown and the painting screen is started.
					public void onIOException(final IOException e) {
						runOnUiThread(new Runnable() {
									public void run() {						
										Log.e("PNS - Browse io",e.toString());
										Toast.makeText(getApplicationContext(), "Error occured, Check network connection", Toast.LENGTH_LONG).show();
										Intent Act2Intent = new Intent(Browse.this, FingerPaint.class);
										startActivity(Act2Intent);
										finish();
									}
								});
					}

					// Same handling as onIOException, differing only in the log tag.
					public void onMalformedURLException(final MalformedURLException e) {
						runOnUiThread(new Runnable() {
									public void run() {						
										Log.e("PNS - browse malfo",e.toString());
										Toast.makeText(getApplicationContext(), "Error occured, Check network connection", Toast.LENGTH_LONG).show();
										Intent Act2Intent = new Intent(Browse.this, FingerPaint.class);
										startActivity(Act2Intent);
										finish();									
									}
								});
					}

				});

	}

@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// Position indexes items directly, so it matches the rows built by refresh; NO_IMAGE rows
		// fall through both branches.
		if (items[position].type == TreeListItem.TYPE_FOLDER) {
			final Intent i = new Intent(Browse.this, Browse.class);
			// The new Browse reads this extra in onCreate and lists that subfolder.
			i.putExtra("folder_id", items[position].id);
			startActivity(i);
		} else if (items[position].type == TreeListItem.TYPE_FILE) {
			final CharSequence options[] = new CharSequence[2];
			options[0] = OPTION_FILE_DOWNLOAD;
			options[1] = OPTION_FILE_DETAILS;
			final AlertDialog.Builder builder = new AlertDialog.Builder(Browse.this);
			builder.setTitle(items[position].name);
			builder.setItems(options, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int selected) {
							// The chosen label is matched against the option constants, so the
							// dialog text and the branches must use the same strings.
							if (options[selected].equals(OPTION_FILE_DETAILS)) {
								final Intent i = new Intent(Browse.this, FileDetails.class);
								i.putExtra("file_id", items[position].id);

								startActivity(i);
							} else if (options[selected].equals(OPTION_FILE_DOWNLOAD)) {
								/**
								 * To download a file, a Box object must first be
								 * obtained using the getInstance(API_KEY) call.
								 */
								final Box box = Box.getInstance(Constants.API_KEY);
								// Saved in the external storage root under the URL-encoded item
								// name, so "my pic.png" becomes "my+pic.png".
								final File destinationFile = new File(Environment.getExternalStorageDirectory()+"/"
										+ URLEncoder.encode(items[position].name));
										final ProgressDialog downloadDialog = new ProgressDialog(
										Browse.this);
										downloadDialog.setMessage("Downloading " + items[position].name);
										downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										// Maximum is the file size in bytes, the same unit
										// onProgress passes to setProgress.
										downloadDialog.setMax((int)items[position].file.getSize());
										downloadDialog.show();
								box.download(authToken, items[position].id,
										destinationFile,
								null,new FileDownloadListener() {
							
									public void onComplete(final String status) {
										// If file was downloaded successfully.
										runOnUiThread(new Runnable() {
											public void run() {
										downloadDialog.dismiss();
										// Any other status only closes the dialog and leaves the
										// user on this list.
										if(status.equals("download_ok")){
											// The downloaded path and flag are written to
											// FingerPaint's static fields before it is started.
											FingerPaint.savedFileName=destinationFile.getAbsolutePath();
											FingerPaint.BACK_CHANGE=true;
											Toast.makeText(getApplicationContext(), "File downloaded to "
													+ destinationFile.getAbsolutePath(), Toast.LENGTH_LONG)
													.show();
											Intent Act2Intent = new Intent(Browse.this, FingerPaint.class);
											startActivity(Act2Intent);
											finish();
										} 
									}
										});
									}
									
								
									
									// Network failure during download returns to FingerPaint with
									// an error toast.
									public void onIOException(final IOException e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
													public void run() {
														Intent Act2Intent = new Intent(Browse.this, FingerPaint.class);
														startActivity(Act2Intent);
														Toast.makeText(getApplicationContext(), "Error occured, Check network connection", Toast.LENGTH_LONG).show();
														finish();
																											}
												});
									}

									public void onMalformedURLException(final MalformedURLException e) {
										// Same return to FingerPaint as onIOException, with a
										// second toast carrying the exception message.
										e.printStackTrace();
										runOnUiThread(new Runnable() {
													public void run() {
														Intent Act2Intent = new Intent(Browse.this, FingerPaint.class);
														startActivity(Act2Intent);
														Toast.makeText(getApplicationContext(), "Error occured, Check network connection", Toast.LENGTH_LONG).show();
														finish();
														Toast.makeText(getApplicationContext(), "Download failed "
																+ e.getMessage(),
																Toast.LENGTH_LONG).show();
													}
												});
									}

									// Progress is applied through runOnUiThread because the dialog
									// is a view.
									public void onProgress(final long bytesDownloaded) {
										runOnUiThread(new Runnable() {
											public void run() {
												downloadDialog.setProgress((int)bytesDownloaded);
											}
										});
									}

								});
							}
						}
					}).show();

		}
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;
		// Back always returns to FingerPaint and closes this screen instead of going to the
		// previous Browse; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			final Intent Act2Intent = new Intent(Browse.this, FingerPaint.class);
			startActivity(Act2Intent);
			finish();
			result = true;
		}
		return result;
	}
	
	/**
	 * Dialog labels that also serve as the keys tested in onClick; the "Set as canvas" label
	 * starts the download.
	 */
	private static final String OPTION_FILE_DETAILS = "File details";
	
	private static final String OPTION_FILE_DOWNLOAD = "Set as canvas";
	
	/**
	 * Renders rows from the outer items field, overriding getCount so the array can be swapped
	 * without rebuilding the adapter.
	 */
	private class MyArrayAdapter extends ArrayAdapter<TreeListItem> {

		private Context context;

		public MyArrayAdapter(Context context, int textViewResourceId, TreeListItem[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;		
			
		}

		/** {@inheritDoc} */
		@Override
		public int getCount() {
			return items.length;
		}
		
		/** Colors to be used for the elements in the tree */
		int[] colors = { 0xff14ff14 , 0xffffa900 ,0xff00ff00 ,0xffec4714 ,0xfff660ab ,0xff0fb3ff ,0xffda31ff,0xffffa900};
		/** {@inheritDoc} */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new bold white TextView for each row; folders get colors[0], files
			// colors[1], and other types keep the default background.
			TextView tv = new TextView(context);
			if (items[position].type == TreeListItem.TYPE_FOLDER) {
				tv.setBackgroundColor(colors[0]);
			} else if (items[position].type == TreeListItem.TYPE_FILE) {
				tv.setBackgroundColor(colors[1]);
			}
			tv.append(items[position].name);
			tv.setPadding(10, 20, 10, 20);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(Color.WHITE);
			return tv;
		}

	}

}
