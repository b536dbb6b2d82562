package app.IxmeLia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import boxserver.BoxServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as Android would, against a Box server replacement of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected BoxServer server;

	@Before
	public void startServer() throws Exception {
		server = new BoxServer(0);
		System.setProperty("box.server", server.url());
		// FingerPaint keeps its state in static fields, which a new process starts without.
		FingerPaint.BOX_SAVE = FingerPaint.BOX_BROWSE = FingerPaint.BOX_SHARE = FingerPaint.BACK_CHANGE = FingerPaint.HIDEOUT = false;
		FingerPaint.savedFileName = null;
		Field userlogin = FingerPaint.class.getDeclaredField("userlogin");
		userlogin.setAccessible(true);
		userlogin.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** FingerPaint, started by the launcher intent that the manifest declares. */
	protected FingerPaint launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.IxmeLia");
		return Robolectric.buildActivity(FingerPaint.class, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps row `row` of the latest list dialog. */
	protected static void pick(int row) {
		shadowOf(dialog()).clickOnItem(row);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: Box answers arrive from worker threads. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (idle(); !condition.getAsBoolean(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected String http(String method, String path, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected String rest(String query) throws IOException {
		return http("GET", "/api/1.0/rest?api_key=k&action=" + query, null);
	}

	protected static String between(String text, String start, String end) {
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf(end, from));
	}

	/** Signs in on the server's login page, as a user would, and stores the token as the app does. */
	protected String signIn(String login) throws IOException {
		String ticket = between(rest("get_ticket"), "<ticket>", "</ticket>");
		http("POST", "/api/1.0/auth/" + ticket, ("login=" + login + "&password=pw").getBytes());
		String token = between(rest("get_auth_token&ticket=" + ticket), "<auth_token>", "</auth_token>");
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putString("AUTH_TOKEN", token).commit();
		return token;
	}

	protected long upload(String token, long folder, String name) throws IOException {
		return Long.parseLong(between(http("POST", "/api/1.0/upload/" + token + "/" + folder + "?file_name=" + name, name.getBytes()), "id=\"", "\""));
	}

	/**
	 * Android's provider of media or contacts rows: every query answers one row, `row`. A URI's
	 * file is the one at the URI's path, as a document provider serves it.
	 */
	public static class Provider extends ContentProvider {
		static String row;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "data1" });
			cursor.addRow(new Object[] { row, row });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
