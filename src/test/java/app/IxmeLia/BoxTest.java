/*
 * Runs the app's Box paths against the server that AppHarness starts: signing in through the
 * Authentication web view, listing folders in Browse, showing a file in FileDetails, saving and
 * sharing from FingerPaint, and mailing from BOXShare. Box replies arrive on worker threads, so
 * tests wait with await until a view, a preference or an activity's finishing state changes.
 * Accounts, folders, files and tags are set up through the server's REST and upload URLs, and
 * results are checked through them too. Each assertion therefore sees what the server stored.
 */
package app.IxmeLia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class BoxTest extends AppHarness {

	/**
	 * Reads the same preferences file and key that AppHarness.signIn writes, which are also where
	 * the app keeps its token.
	 */
	static String storedToken() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getString("AUTH_TOKEN", null);
	}

	/** The login page that Authentication shows, once it has its ticket. */
	static String loginPage(Authentication login) throws InterruptedException {
		WebView web = login.findViewById(R.id.loginWebView);
		// Authentication fetches its ticket from the server before it loads the page, so the URL
		// appears only after a Box reply.
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Calls the WebViewClient's onPageFinished directly because Robolectric's WebView does not
	 * load pages. This call is the signal Authentication reacts to.
	 */
	static void pageFinished(Authentication login, String url) {
		WebView web = login.findViewById(R.id.loginWebView);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	static Browse browse(Intent intent) throws InterruptedException {
		Browse browse = start(Browse.class, intent);
		// Stops waiting once the list has loaded and the progress bar is hidden, or once Browse
		// has given up and is finishing after an error.
		await(() -> browse.isFinishing() || browse.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return browse;
	}

	/**
	 * Joins the text of each list row with a trailing bar; for example, two images and a folder
	 * give "b.png|a.JPG|Sub|".
	 */
	static String rows(Browse browse) {
		ListAdapter adapter = browse.getListAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.append(((TextView) adapter.getView(i, null, browse.getListView())).getText()).append('|');
		}
		return rows.toString();
	}

	static void button(int which) {
		// Idles after the click so that work the dialog posts to the main looper runs before the
		// test goes on.
		dialog().getButton(which).performClick();
		idle();
	}

	static void awaitDialog(String title) throws InterruptedException {
		// The dialog opens only after a Box round trip, so the test waits for its title rather
		// than idling once.
		await(() -> Objects.equals(title, shadowOf(dialog()).getTitle()));
	}

	@Test
	public void loginStoresTokenAndReturnsToPaint() throws Exception {
		Authentication login = start(Authentication.class, new Intent());
		String url = loginPage(login);
		// Removes the server address so the same login page can be fetched and posted to directly
		// over HTTP.
		String path = url.substring(server.url().length());
		assertTrue(path.startsWith("/api/1.0/auth/"));
		assertTrue(http("GET", path, null).contains("name=\"password\""));
		// Signs in on the page as a user would. The app learns of it only through the pageFinished
		// call below.
		assertTrue(http("POST", path, "login=ann&password=pw".getBytes()).contains("Signed in as ann"));
		pageFinished(login, url);
		await(() -> storedToken() != null);
		assertTrue(rest("get_account_info&auth_token=" + storedToken()).contains("<login>ann</login>"));
		// After storing the token, Authentication starts FingerPaint and finishes itself.
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedSignInLeavesNoToken() throws Exception {
		// Creates the account and then erases the stored token, so any token found later could
		// only have come from this login attempt.
		signIn("ann");
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().clear().commit();
		Authentication login = start(Authentication.class, new Intent());
		String url = loginPage(login);
		assertTrue(http("POST", url.substring(server.url().length()), "login=ann&password=guess".getBytes()).contains("Wrong"));
		pageFinished(login, url);
		// No change is expected here, so there is no condition to await. A fixed pause gives any
		// Box reply time to land before the looper is idled.
		Thread.sleep(500);
		idle();
		assertNull(storedToken());
		assertNull(nextStarted());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithoutNetworkTellsAndReturnsToPaint() throws Exception {
		Authentication login = start(Authentication.class, new Intent());
		String url = loginPage(login);
		// The server stops after the page has loaded, so the first screen fails when it asks for
		// the token. The second screen below fails earlier, on its ticket.
		server.stop();
		pageFinished(login, url);
		await(login::isFinishing);
		Authentication again = start(Authentication.class, new Intent());
		await(again::isFinishing);
		// Two toasts are counted, one from each failed screen. Neither failure kills the process.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Error occured, Check network connection", ShadowToast.getTextOfLatestToast());
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backOnLoginClearsPendingBoxActions() throws Exception {
		// Box actions left pending from FingerPaint must not survive leaving the login screen with
		// Back.
		FingerPaint.BOX_SAVE = FingerPaint.BOX_BROWSE = FingerPaint.BOX_SHARE = true;
		Authentication login = start(Authentication.class, new Intent());
		loginPage(login);
		FingerPaintTest.press(login, KeyEvent.KEYCODE_BACK);
		assertFalse(FingerPaint.BOX_SAVE || FingerPaint.BOX_BROWSE || FingerPaint.BOX_SHARE);
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void browseListsImagesThenFoldersAndOpensFolder() throws Exception {
		String token = signIn("ann");
		// Reads the new folder's id out of the create_folder reply, so files can be uploaded into
		// it.
		long sub = Long.parseLong(between(rest("create_folder&parent_id=0&name=Sub&auth_token=" + token), "<folder_id>", "<"));
		upload(token, 0, "b.png");
		upload(token, 0, "notes.txt");
		upload(token, 0, "a.JPG");
		upload(token, sub, "notes.txt");
		Browse browse = browse(new Intent());
		// Only image names are listed, and the check on a.JPG shows an upper-case extension still
		// counts. Images keep their upload order, and folders come after them. notes.txt is left
		// out.
		assertEquals("b.png|a.JPG|Sub|", rows(browse));
		// Row 2 is the Sub folder. Tapping it starts Browse again with that folder's id.
		browse.getListView().performItemClick(null, 2, 2);
		Intent folder = nextStarted();
		assertEquals(sub, folder.getLongExtra("folder_id", -1));
		// Sub holds only a text file, so the list shows just the placeholder row.
		assertEquals("No Image in this folder|", rows(browse(folder)));
	}

	@Test
	public void browseWithoutTokenSendsBackToPaint() throws Exception {
		Browse browse = start(Browse.class, new Intent());
		assertEquals("You are not logged in.", ShadowToast.getTextOfLatestToast());
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(browse.isFinishing());
	}

	@Test
	public void browseWithUnknownTokenOrNoNetworkTellsError() throws Exception {
		// A token the server does not know gets an error status, which shows the generic error. A
		// stopped server instead gives the network message.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putString("AUTH_TOKEN", "stale").commit();
		assertTrue(browse(new Intent()).isFinishing());
		assertEquals("There was an error.", ShadowToast.getTextOfLatestToast());
		server.stop();
		assertTrue(browse(new Intent()).isFinishing());
		assertEquals("Error occured, Check network connection", ShadowToast.getTextOfLatestToast());
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void setAsCanvasDownloadsImageForPaint() throws Exception {
		// The local copy is deleted after upload. The canvas can then only be red if the download
		// writes the picture back to the same path.
		File picture = FingerPaintTest.redPicture("red.jpg");
		String token = signIn("ann");
		http("POST", "/api/1.0/upload/" + token + "/0?file_name=red.jpg", Files.readAllBytes(picture.toPath()));
		picture.delete();
		Browse browse = browse(new Intent());
		browse.getListView().performItemClick(null, 0, 0);
		// Row 0 of the file's dialog sets the picture as the canvas. The downloaded path becomes
		// FingerPaint.savedFileName.
		pick(0);
		await(browse::isFinishing);
		assertEquals(picture.getAbsolutePath(), FingerPaint.savedFileName);
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		// A fresh FingerPaint loads its canvas from savedFileName, so the downloaded picture must
		// fill it.
		assertTrue(FingerPaintTest.canvasIsRed(launch()));
		assertEquals("Background Changed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadReturnsToPaint() throws Exception {
		upload(signIn("ann"), 0, "a.png");
		Browse browse = browse(new Intent());
		browse.getListView().performItemClick(null, 0, 0);
		// The server stops after the list has loaded but before the download, so only the download
		// fails and savedFileName stays null.
		server.stop();
		pick(0);
		await(browse::isFinishing);
		assertNull(FingerPaint.savedFileName);
		assertEquals("Error occured, Check network connection", ShadowToast.getTextOfLatestToast());
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void fileDetailsShowsInfoAndPreview() throws Exception {
		String token = signIn("ann");
		long id = upload(token, 0, "a.png");
		// Tags the file through REST so the details text has a known tag to show.
		rest("add_to_tag&tags[]=cat&target=file&target_id=" + id + "&auth_token=" + token);
		Browse browse = browse(new Intent());
		browse.getListView().performItemClick(null, 0, 0);
		pick(1);
		// Starts FileDetails with the very intent Browse started, so the file_id extra comes from
		// Browse.
		FileDetails details = start(FileDetails.class, nextStarted());
		TextView text = details.findViewById(R.id.detailsText);
		await(() -> text.getText().length() > 0 && ((ImageView) details.findViewById(R.id.previewImage)).getDrawable() != null);
		// The upload body is the file name itself, so a.png is 5 bytes. Dates are matched loosely
		// because their format depends on the locale.
		assertTrue(text.getText().toString().matches("Name: a.png\nSize: 5 bytes\nCreated: .+\nUpdated: .+\nTags: cat"));
	}

	@Test
	public void saveOnBoxUploadsIntoOneFolderWithTags() throws Exception {
		String token = signIn("ann");
		FingerPaint paint = launch();
		// Saves twice: the first time with tags typed in and confirmed, the second time with the
		// tag dialog declined by its negative button.
		for (String tags : new String[] { "my art,cats", null }) {
			FingerPaintTest.click(paint, R.id.save);
			pick(1);
			// A token is already stored, so the app asks to reuse the account instead of opening
			// the login screen.
			assertEquals("User ann logged in to Box. Continue with the same account?", shadowOf(dialog()).getMessage());
			button(DialogInterface.BUTTON_POSITIVE);
			awaitDialog("Tags for your file");
			if (tags != null) {
				((EditText) shadowOf(dialog()).getView()).setText(tags);
			}
			button(tags != null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		}
		assertTrue(ShadowToast.showedToast("Tags successfully added"));
		String root = rest("get_account_tree&folder_id=0&auth_token=" + token);
		// Splitting on the folder name gives one more piece than the number of matches. One match
		// means both saves went into the same folder.
		assertEquals(1, root.split("name=\"Paint N Share Images\"").length - 1);
		String folder = rest("get_account_tree&auth_token=" + token + "&folder_id=" + between(root, "<folder id=\"", "\""));
		// Three pieces after splitting on the file tag means two files, one from each save.
		assertEquals(3, folder.split("<file ").length);
		assertTrue(folder.contains("tags=\"my art,cats\""));
	}

	@Test
	public void shareOnBoxOpensBoxShareForUpload() throws Exception {
		String token = signIn("ann");
		FingerPaint paint = launch();
		FingerPaintTest.click(paint, R.id.share);
		// Row 2 of the share dialog is the Box share. The positive button keeps the signed-in
		// account, and the tags are skipped.
		pick(2);
		button(DialogInterface.BUTTON_POSITIVE);
		awaitDialog("Tags for your file");
		button(DialogInterface.BUTTON_NEGATIVE);
		Intent share = nextStarted();
		assertEquals(BOXShare.class.getName(), share.getComponent().getClassName());
		String folder = between(rest("get_account_tree&folder_id=0&auth_token=" + token), "<folder id=\"", "\"");
		String file = between(rest("get_account_tree&auth_token=" + token + "&folder_id=" + folder), "<file id=\"", "\"");
		// BOXShare gets the id of the file that was just uploaded, which is read back from the
		// server's only folder.
		assertEquals(file, share.getStringExtra("fileIdBox"));
		assertTrue(paint.isFinishing());
	}

	@Test
	public void boxBackgroundGoesThroughLoginThenResumes() throws Exception {
		FingerPaint paint = launch();
		FingerPaintTest.click(paint, R.id.background);
		// With no token, Box as background sends the user to Authentication, and FingerPaint
		// finishes instead of waiting.
		pick(2);
		assertEquals(Authentication.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(paint.isFinishing());
		signIn("ann");
		paint = launch();
		// The relaunched FingerPaint resumes the pending Box action by asking to continue.
		// Confirming opens Browse and clears the pending flag.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Browse.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(FingerPaint.BOX_BROWSE);
	}

	@Test
	public void boxShareMailsTypedAndPickedAddresses() throws Exception {
		long id = upload(signIn("ann"), 0, "a.png");
		// Registers Provider under the contacts authority, so the picked contact's email row comes
		// back as this address.
		Provider.row = "bob@example.org";
		Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
		BOXShare share = start(BOXShare.class, new Intent().putExtra("fileIdBox", "" + id));
		FingerPaintTest.click(share, R.id.do_email_picker);
		IntentForResult picker = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// Returns a picked contact URI. BOXShare queries it and adds the address to the email
		// field before the typed ones are appended.
		shadowOf(share).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
		EditText emails = share.findViewById(R.id.invite_email);
		emails.append("ann@example.org,nobody");
		((EditText) share.findViewById(R.id.boxShareMessage)).setText("Look at this & that");
		FingerPaintTest.click(share, R.id.boxShareEmail);
		// The invalid entry is reported, but the share goes on for the valid addresses.
		assertTrue(ShadowToast.showedToast("Email nobody is invalid."));
		assertFalse(share.isFinishing());
		await(share::isFinishing);
		assertEquals("Email sent to valid recipients.", ShadowToast.getTextOfLatestToast());
		// One notification per valid address, in field order: first the picked address, then the
		// typed one. The ampersand in the message arrives intact.
		assertEquals("[to bob@example.org: file " + id + " (a.png): Look at this & that, to ann@example.org: file " + id
				+ " (a.png): Look at this & that]", server.notifications.toString());
		BOXShare failed = start(BOXShare.class, new Intent().putExtra("fileIdBox", "" + id));
		((EditText) failed.findViewById(R.id.invite_email)).setText("ann@example.org");
		((EditText) failed.findViewById(R.id.boxShareMessage)).setText("Hi");
		// The server is stopped before sending, so the failure path shows its own toast and still
		// closes the screen.
		server.stop();
		FingerPaintTest.click(failed, R.id.boxShareEmail);
		await(failed::isFinishing);
		assertEquals("Some error in sending email. Try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boxShareTellsEmptyFieldAndCancelOrBackReturn() throws Exception {
		BOXShare share = start(BOXShare.class, new Intent().putExtra("fileIdBox", "1"));
		// With both fields empty the send is refused and the screen stays open.
		FingerPaintTest.click(share, R.id.boxShareEmail);
		assertEquals("Please enter some Email/Message to proceed.", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		FingerPaintTest.click(share, R.id.boxShareCancel);
		assertTrue(share.isFinishing());
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
		// Even started without a file id, Back leaves for FingerPaint.
		share = start(BOXShare.class, new Intent());
		FingerPaintTest.press(share, KeyEvent.KEYCODE_BACK);
		assertTrue(share.isFinishing());
		assertEquals(FingerPaint.class.getName(), nextStarted().getComponent().getClassName());
	}
}
