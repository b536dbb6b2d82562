/*
 * Runs the Box login flow. It asks the Box library for a ticket, opens that ticket's login page in
 * a WebView, and, once the page has finished loading, asks for an auth token for the same ticket.
 * The token is saved in private preferences under AUTH_TOKEN before FingerPaint is started again.
 * Library callbacks may arrive off the UI thread, so they reach views through runOnUiThread.
 * Ticket and token IO or URL errors all go through onTicketFail.
 */
package app.IxmeLia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.User;
import com.box.androidlib.ResponseListeners.GetAuthTokenListener;
import com.box.androidlib.ResponseListeners.GetTicketListener;

import java.io.IOException;
import java.net.MalformedURLException;

public class Authentication extends Activity {


	/**
	 * Shown as soon as the activity is created, and cancelled either when the login page finishes
	 * loading or on failure.
	 */
	private ProgressDialog loginDialog;
	Box box;
	WebView loginWebView;

	String ticket;

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginDialog = ProgressDialog.show(this, "", "Opening Box for Login...",
				true);

		setContentView(R.layout.authentication);

		// Kept in a field because the WebViewClient callback in onTicketRetreived uses the same
		// instance for getAuthToken.
		box = Box.getInstance("YOUR_BOX_API_KEY");
	

		box.getTicket(new GetTicketListener() {

			@Override
			public void onComplete(final String ticket, final String status) {

				Authentication.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the exact status get_ticket_ok opens the login page; any other
						// status takes the failure path.
						if (status.equals("get_ticket_ok")) {
							onTicketRetreived(ticket);
						} else {
							onTicketFail();
						}
					}
				});
			}

			@Override
			public void onIOException(IOException e) {

				Log.e("PNS - Authentication IO", e.toString());
				onTicketFail();
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {

				onTicketFail();
				Log.e("PNS - Authen malform", e.toString());
			}

		});

	}

	private void onTicketRetreived(final String ticket) {
		
		

		// For a ticket abc this is boxServer() followed by /api/1.0/auth/abc.
		final String login_url = Constants.boxServer() + "/api/1.0/auth/" + ticket;
		loginWebView = findViewById(R.id.loginWebView);
		loginWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		loginWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				// After the authorization page is loaded, this will get the
				// auth token from the Box server.
				loginDialog.cancel();
				// This runs for each page the WebView finishes, so every page load sends a token
				// request for the same ticket.
				box.getAuthToken(ticket, new GetAuthTokenListener() {

					@Override
					public void onComplete(final User user, final String status) {

						Authentication.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only get_auth_token_ok acts; any other status neither stores a
								// token nor leaves the screen.
								if (status.equals("get_auth_token_ok")) {
									onAuthTokenRetreived(user.getAuthToken());
								}
							}
						});
					}

					@Override
					public void onIOException(IOException e) {

						Log.e("PNS - ticket retrieval IO", e.toString());
						// onTicketFail tells the error and returns to FingerPaint on the UI thread.
						onTicketFail();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e) {

						Log.e("PNS - ticket retrieval malfo", e.toString());
						onTicketFail();
					}
				});
			}
		});
		loginWebView.loadUrl(login_url);
	}

	private void onTicketFail() {
		
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				
				loginDialog.cancel();
				
				Intent Act2Intent = new Intent(
						Authentication.this,
						app.IxmeLia.FingerPaint.class);
				startActivity(Act2Intent);
				Toast.makeText(getApplicationContext(),"Error occured, Check network connection",Toast.LENGTH_LONG).show();
				finish();

			}
		});
	}

	private void onAuthTokenRetreived(final String authToken) {
		// Save the auth token in SharedPreferences so that on next launch
		// the user doesn't have to manually authenticate again.
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("AUTH_TOKEN", authToken);
		// commit writes synchronously, so the token is stored before FingerPaint is started.
		editor.commit();

		
		Toast.makeText(getApplicationContext(),"Login successful",Toast.LENGTH_SHORT).show();
		
		Intent Act2Intent = new Intent(
				Authentication.this,
				app.IxmeLia.FingerPaint.class);
		
		// A caller that started this activity for a result sees success, and FingerPaint is also
		// started directly.
		setResult(RESULT_OK);
		startActivity(Act2Intent);
		finish();


	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean resp = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			
			// Back abandons the login, and the three shared FingerPaint Box flags are reset before
			// that activity starts.
			FingerPaint.BOX_BROWSE = false;
			FingerPaint.BOX_SHARE = false;
			FingerPaint.BOX_SAVE = false;
						
			Intent Act2Intent = new Intent(Authentication.this, FingerPaint.class);
			startActivity(Act2Intent);
			finish();
			resp= true;
		}
		
		// Keys other than back return false, so they are reported as unhandled.
		return resp;
		
	}
}
