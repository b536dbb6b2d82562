/*
 * Shares a Box file by email. The file id comes from saved state or the launching intent under
 * fileIdBox. Recipients are typed in, or appended from a contact picked through the contacts
 * provider. The send button builds a private_share REST path carrying the stored AUTH_TOKEN and
 * posts it with an empty XML body on a worker thread, then reports the result on the UI thread.
 * Cancel, back, a picker exception and a finished send all start FingerPaint and finish.
 */
package app.IxmeLia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.apache.http.HttpHost;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class BOXShare extends Activity {
	/**
	 * Request code that onActivityResult matches to handle a picked contact.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	private static String BOXSHAREDONE = "FAILURE";
	private EditText emailEntry;
	/**
	 * Becomes true only when the picked contact's first email contains '@'. The finally block
	 * reads it and then resets it.
	 */
	private boolean emailfound = false;
	String fileIdbox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boxshare);

		FingerPaint.BOX_SHARE = false;

		emailfound = false;

		LinearLayout adlayout = findViewById(R.id.adboxsharelayout);

		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adlayout.addView(adView);

		AdRequest request = new AdRequest();
		adView.loadAd(request);

		// Saved state wins over intent extras. If neither holds the id, it stays null and is
		// concatenated into the request as the text null.
		fileIdbox = (savedInstanceState == null) ? null : savedInstanceState
				.getString("fileIdBox");
		if (fileIdbox == null) {
			Bundle extras = getIntent().getExtras();
			fileIdbox = (extras == null) ? null : extras.getString("fileIdBox");
		}

	}

	public void doLaunchContactPicker(View view) {
		emailfound = false;
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:

				Cursor cursorResult = null;
				String email = "";

				try {
					Uri result = data.getData();
					Log.v("PNS - got email", "Got a contact result: "
							+ result.toString());

					// The picked contact's last path segment is its id, used to select its Email
					// rows by CONTACT_ID.
					String id = result.getLastPathSegment();
					cursorResult = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ "=?", new String[] { id }, null);

					int emailIdx = cursorResult
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

					// Only the first email row is used when a contact has several.
					if (cursorResult.moveToFirst()) {
						email = cursorResult.getString(emailIdx);
						if (email.contains("@")) {
							emailfound = true;
						} else {
							emailfound = false;
							Toast.makeText(this,
									"Email: " + email + " is invalid.",
									Toast.LENGTH_LONG).show();
						}
						Log.v("PNS - Got emails", "Got email: " + email);
					} else {
						Log.w("PNS-Email no result", "No results");
					}
				} catch (Exception e) {
					// After this, the finally block still runs with emailfound false, so the
					// no-email toast also appears.
					Log.e("PNS-Email fail", "Failed to get email data", e);
					Intent Act2Intent = new Intent(BOXShare.this,
							app.IxmeLia.FingerPaint.class);
					startActivity(Act2Intent);
					finish();
				} finally {
					if (cursorResult != null) {
						cursorResult.close();
					}
					// This also runs when no row was found or the email lacked '@', so those cases
					// end with the no-email toast too.
					emailEntry = findViewById(R.id.invite_email);
					if (emailfound == true) {
						emailEntry.append(email + ",");
						emailfound = false;
					} else {
						Toast.makeText(this, "No email found for contact.",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

		} else {
			Log.w("PNS- EMAIL not ok", "Warning: activity result not ok");
		}
	}

	public void btnBoxShareCancel(View v) {
		Intent Act2Intent = new Intent(BOXShare.this,
				app.IxmeLia.FingerPaint.class);
		startActivity(Act2Intent);
		finish();
	}

	public void btnBoxShareEmail(View v) {

		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// Without a stored token the text Box Login Fail is sent as auth_token.
		String token = prefs.getString("AUTH_TOKEN", "Box Login Fail");
		emailEntry = findViewById(R.id.invite_email);
		EditText boxMessage = findViewById(R.id.boxShareMessage);
		String shareMessage = boxMessage.getText().toString();
		// Percent-encode the message so characters like '&' stay inside the parameter
		shareMessage = Uri.encode(shareMessage);

		String enteredEmails = emailEntry.getText().toString();
		// Addresses get only spaces encoded, unlike the message, which was fully percent-encoded.
		enteredEmails = enteredEmails.replace(" ", "%20");

		if (enteredEmails.equals("") || shareMessage.equals("")) {
			Toast.makeText(BOXShare.this,
					"Please enter some Email/Message to proceed.",
					Toast.LENGTH_LONG).show();
		} else {

			enteredEmails = enteredEmails.concat(",");

			String email[] = enteredEmails.split(",");
			String emailString = "";

			// Entries without '@' are skipped. If none qualify, emailString stays empty and the
			// request is still sent.
			for (int y = 0; y < email.length; y++) {
				if (email[y].contains("@")) {
					emailString = emailString.concat("&emails[]=" + email[y]);
				} else {
					Toast.makeText(BOXShare.this,
							"Email " + email[y] + " is invalid.",
							Toast.LENGTH_LONG).show();
				}
			}

			// All parameters travel in the POST path's query string; the body carries nothing.
			String urlToSendRequest = "/api/1.0/rest?action=private_share"
					+ "&api_key=YOUR_BOX_API_KEY" + "&auth_token="
					+ token + "&target=file" + "&target_id=" + fileIdbox
					+ emailString + "&message=" + shareMessage + "&notify=true";

			final String xmlContentToSend = "";

			final DefaultHttpClient client = new DefaultHttpClient();
			// The path above is resolved against the Box server of the box.server setting.
			final HttpHost target = Constants.boxHost();
			final HttpPost post = new HttpPost(urlToSendRequest);

			// The request runs on a worker thread; its outcome is shown on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					String answer;
					try {
						StringEntity entity = new StringEntity(xmlContentToSend, "UTF-8");
						entity.setContentType("application/xml");
						post.setEntity(entity);

						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						answer = client.execute(target, post, responseHandler);
					} catch (Exception e) {
						// A failed request is logged and then told like a refused share.
						Log.e("PNS - BOXShare", e.toString());
						answer = "";
					} finally {
						// Shutting down after each attempt means this client serves only one
						// request.
						client.getConnectionManager().shutdown();
					}
					// Copied into a final local so the UI-thread runnable can capture it.
					final String response = answer;

					runOnUiThread(new Runnable() {
						public void run() {
							// Success means the response contains private_share_ok anywhere; the
							// empty answer left by an exception fails this test.
							if (response.contains("private_share_ok")) {
								Toast.makeText(BOXShare.this,
										"Email sent to valid recipients.", Toast.LENGTH_LONG)
										.show();

							} else {
								Toast.makeText(BOXShare.this,
										"Some error in sending email. Try again.",
										Toast.LENGTH_LONG).show();
							}
							// Both outcomes return to FingerPaint and close this screen.
							Intent Act2Intent = new Intent(BOXShare.this,
									app.IxmeLia.FingerPaint.class);
							startActivity(Act2Intent);
							finish();
						}
					});
				}
			}).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean resp = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back does not touch the shared flags, as BOX_SHARE was already cleared in onCreate.
			Intent Act2Intent = new Intent(BOXShare.this, FingerPaint.class);
			startActivity(Act2Intent);
			finish();
			resp = true;
		}

		return resp;

	}

}
