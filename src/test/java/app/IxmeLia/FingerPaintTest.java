/*
 * Drives FingerPaint as a user would, by clicking toolbar buttons, tapping rows of its list
 * dialogs, pressing keys and sending touches to the canvas view. It then checks the static brush,
 * canvas and background state that the activity exposes. The private bitmap behind the canvas is
 * read by reflection, and redPicture writes a known red JPEG so that loading it can be confirmed
 * from one pixel. Gallery results resolve through Provider, which is registered under the media
 * authority.
 */
package app.IxmeLia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class FingerPaintTest extends AppHarness {

	/**
	 * Idles after the click so that toasts, dialogs and posted work exist before the test checks
	 * them.
	 */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void press(Activity activity, int key) {
		// Sends both the down and the up event through the decor view, so the activity's key
		// handling sees a whole press.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		idle();
	}

	static View canvas(Activity activity) {
		// The paint view is added in code as the first child of the paint container.
		return ((ViewGroup) activity.findViewById(R.id.paint)).getChildAt(0);
	}

	static void touch(Activity activity, int action, int at) {
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state. For
		// example, at 100 gives the point (100, 150).
		canvas(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at + 50, 0));
	}

	static void stroke(Activity activity) {
		// One stroke from (100, 150) to (160, 210), which should draw a single path.
		touch(activity, MotionEvent.ACTION_DOWN, 100);
		touch(activity, MotionEvent.ACTION_MOVE, 160);
		touch(activity, MotionEvent.ACTION_UP, 160);
	}

	/** A red picture, written as JPEG where the app's pictures go. */
	static File redPicture(String name) throws Exception {
		// A 40 by 30 bitmap filled with red and saved as JPEG at quality 100, placed directly in
		// external storage.
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File picture = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return picture;
	}

	static boolean canvasIsRed(FingerPaint paint) throws Exception {
		Bitmap bitmap = bitmap(paint);
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// JPEG can shift colours slightly, so red above 240 and green below 16 count as red. The
		// bitmap must also be mutable and as wide as the canvas view, or it could not be drawn on
		// there.
		return bitmap.isMutable() && bitmap.getWidth() == canvas(paint).getWidth() && Color.red(pixel) > 240 && Color.green(pixel) < 16;
	}

	static Bitmap bitmap(FingerPaint paint) throws Exception {
		// mBitmap is private, so reflection is the only way to see the canvas pixels.
		Field bitmap = FingerPaint.class.getDeclaredField("mBitmap");
		bitmap.setAccessible(true);
		return (Bitmap) bitmap.get(paint);
	}

	/** Picks red, green and blue in the open colour picker and presses OK. */
	static ViewGroup pickColor(int red, int green, int blue) {
		// The dialog's content view holds the picker layout as its first child.
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		int[] values = { red, green, blue };
		for (int i = 0; i < 3; i++) {
			((SeekBar) picker.getChildAt(i + 1)).setProgress(values[i]);
		}
		// Child 4 is the OK button, which hands the colour to FingerPaint and closes the picker.
		picker.getChildAt(4).performClick();
		return picker;
	}

	@Test
	public void opensWithCanvasToolbarAndBanner() {
		FingerPaint paint = launch();
		ViewGroup toolbar = paint.findViewById(R.id.lnr);
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			words.append(((Button) toolbar.getChildAt(i)).getText()).append(' ');
		}
		// The toolbar buttons are read in layout order, and each label is followed by a space.
		assertEquals("New Color Kids Size Background Effects Erase Save Share About ", words.toString());
		assertTrue(toolbar.isShown());
		View banner = ((ViewGroup) paint.findViewById(R.id.adlayout)).getChildAt(0);
		assertTrue(banner instanceof AdView && banner.isShown() && banner.getHeight() > 0);
		View root = paint.getWindow().getDecorView();
		// The canvas must fill the whole window, so drawing reaches every part of the screen.
		assertEquals(root.getWidth(), canvas(paint).getWidth());
		assertEquals(root.getHeight(), canvas(paint).getHeight());
	}

	@Test
	public void menuKeyHidesThenShowsToolbarAndBanner() {
		FingerPaint paint = launch();
		// The menu key toggles both the toolbar's scroll container and the ad container.
		press(paint, KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, paint.findViewById(R.id.hsv).getVisibility());
		assertEquals(View.GONE, paint.findViewById(R.id.adlayout).getVisibility());
		press(paint, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, paint.findViewById(R.id.hsv).getVisibility());
		assertEquals(View.VISIBLE, paint.findViewById(R.id.adlayout).getVisibility());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		FingerPaint paint = launch();
		press(paint, KeyEvent.KEYCODE_BACK);
		assertEquals("Exit from paint N Share?", shadowOf(dialog()).getMessage());
		assertFalse(paint.isFinishing());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming exit kills the process rather than just finishing the activity, and
		// ShadowProcess records that kill.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void touchDrawsStrokeWithCurrentBrush() {
		FingerPaint paint = launch();
		stroke(paint);
		assertEquals(1, shadowOf(FingerPaint.mCanvas).getPathPaintHistoryCount());
		// The starting brush is opaque green, 0xFF00FF00.
		assertEquals(0xFF00FF00, shadowOf(FingerPaint.mCanvas).getDrawnPathPaint(0).getColor());
		assertFalse(shadowOf(FingerPaint.mCanvas).getDrawnPath(0).isEmpty());
	}

	@Test
	public void newCanvasResetsBrush() {
		FingerPaint paint = launch();
		// The brush is changed first, so the reset to green, width 6 and a blur filter can be
		// seen.
		FingerPaint.mPaint.setColor(Color.RED);
		FingerPaint.mPaint.setStrokeWidth(30);
		click(paint, R.id.new1);
		assertEquals(0xFF00FF00, FingerPaint.mPaint.getColor());
		assertEquals(6, FingerPaint.mPaint.getStrokeWidth(), 0);
		assertTrue(FingerPaint.mPaint.getMaskFilter() instanceof BlurMaskFilter);
		assertEquals("Start painting for new canvas!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void colorPickerStartsAtStrokeColorAndSetsIt() {
		FingerPaint paint = launch();
		click(paint, R.id.color);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The picker opens at the green stroke colour, so the green slider (child 2) reads 255 and
		// the red slider (child 1) reads 0.
		assertEquals(255, ((SeekBar) picker.getChildAt(2)).getProgress());
		assertEquals(0, ((SeekBar) picker.getChildAt(1)).getProgress());
		pickColor(255, 255, 0);
		assertEquals(0xFFFFFF00, FingerPaint.mPaint.getColor());
		// Picking a stroke colour leaves the background colour at black.
		assertEquals(Color.BLACK, FingerPaint.BACKCOLOR);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void kidsModeRandomizesEveryStrokeUntilNewCanvas() {
		FingerPaint paint = launch();
		click(paint, R.id.kids);
		assertEquals("Kids mode ON", ShadowToast.getTextOfLatestToast());
		// Each touch-down in kids mode draws a new colour from brightColors and a width from 4 to
		// 16. Five presses check that this holds on every stroke.
		for (int i = 0; i < 5; i++) {
			touch(paint, MotionEvent.ACTION_DOWN, 100);
			int color = FingerPaint.mPaint.getColor();
			assertTrue(Arrays.stream(paint.brightColors).anyMatch(c -> c == color));
			assertTrue(FingerPaint.mPaint.getStrokeWidth() >= 4 && FingerPaint.mPaint.getStrokeWidth() <= 16);
			touch(paint, MotionEvent.ACTION_UP, 100);
		}
		click(paint, R.id.new1);
		// New canvas also turns kids mode off and says so in a toast.
		assertTrue(ShadowToast.showedToast("Kids Mode OFF"));
		assertFalse(FingerPaint.KIDSMODE);
	}

	@Test
	public void sizeSliderChangesWidthLive() {
		FingerPaint paint = launch();
		click(paint, R.id.size);
		SeekBar slider = dialog().findViewById(R.id.seek_bar);
		// The slider opens at the current width of 6. Moving it changes the brush at once, without
		// a confirm button.
		assertEquals(6, slider.getProgress());
		slider.setProgress(20);
		assertEquals(20, FingerPaint.mPaint.getStrokeWidth(), 0);
		assertEquals("20", ((TextView) dialog().findViewById(R.id.current_value)).getText().toString());
	}

	@Test
	public void backgroundColorPickSetsBackgroundNotStroke() {
		FingerPaint paint = launch();
		click(paint, R.id.background);
		// Row 0 of the background dialog opens the same colour picker, but its result goes to
		// BACKCOLOR.
		pick(0);
		pickColor(0, 0, 255);
		assertEquals(Color.BLUE, FingerPaint.BACKCOLOR);
		assertEquals(0xFF00FF00, FingerPaint.mPaint.getColor());
		// Erase paints with the background colour, so it now uses the blue just picked.
		click(paint, R.id.erase);
		assertEquals(Color.BLUE, FingerPaint.mPaint.getColor());
	}

	@Test
	public void galleryPictureBecomesCanvas() throws Exception {
		// Provider answers the media query with the red picture's file path, so the app loads that
		// file.
		Provider.row = redPicture("cat.jpg").getAbsolutePath();
		Robolectric.setupContentProvider(Provider.class, "media");
		FingerPaint paint = launch();
		click(paint, R.id.background);
		pick(1);
		IntentForResult chooser = shadowOf(paint).getNextStartedActivityForResult();
		assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(paint).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("Background Changed", ShadowToast.getTextOfLatestToast());
		assertTrue(canvasIsRed(paint));
	}

	static void galleryPick(FingerPaint paint, String uri) {
		click(paint, R.id.background);
		pick(1);
		shadowOf(paint).receiveResult(shadowOf(paint).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@Test
	public void galleryPictureWithoutFilePathIsReadFromItsProvider() throws Exception {
		// A null data column leaves no file path, so the app must open the URI through
		// Provider.openFile. That call opens the file at the URI's path.
		Provider.row = null;
		Robolectric.setupContentProvider(Provider.class, "media");
		FingerPaint paint = launch();
		Bitmap before = bitmap(paint);
		// No file exists at this path, so opening fails, a toast says so and the same bitmap
		// object stays.
		galleryPick(paint, "content://media/missing.jpg");
		assertEquals("The picture could not be opened", ShadowToast.getTextOfLatestToast());
		assertSame(before, bitmap(paint));
		// The URI's path is the picture's absolute path, so Provider.openFile finds the file.
		galleryPick(paint, "content://media" + redPicture("doc.jpg").getAbsolutePath());
		assertEquals("Background Changed", ShadowToast.getTextOfLatestToast());
		assertTrue(canvasIsRed(paint));
	}

	@Test
	public void cancelledGalleryPickKeepsCanvas() throws Exception {
		FingerPaint paint = launch();
		Bitmap before = bitmap(paint);
		click(paint, R.id.background);
		pick(1);
		// A cancelled result with no data must change nothing and show no toast.
		shadowOf(paint).receiveResult(shadowOf(paint).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertSame(before, bitmap(paint));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void cameraPhotoBecomesCanvas() throws Exception {
		FingerPaint paint = launch();
		click(paint, R.id.background);
		pick(3);
		IntentForResult camera = shadowOf(paint).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		Bitmap photo = BitmapFactory.decodeFile(redPicture("photo.jpg").getPath());
		// The camera result carries its picture as a bitmap in the data extra rather than as a
		// file.
		shadowOf(paint).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(canvasIsRed(paint));
	}

	@Test
	public void effectsSetTheBrush() {
		FingerPaint paint = launch();
		// The expected filter for dialog rows 0 to 4 in order. null means the effect removes the
		// filter.
		Class<?>[] filters = { null, BlurMaskFilter.class, EmbossMaskFilter.class, BlurMaskFilter.class, BlurMaskFilter.class };
		for (int row = 0; row < filters.length; row++) {
			click(paint, R.id.effects);
			pick(row);
			assertEquals(filters[row], FingerPaint.mPaint.getMaskFilter() == null ? null : FingerPaint.mPaint.getMaskFilter().getClass());
		}
		click(paint, R.id.effects);
		// Row 5 switches drawing to circles, so one stroke leaves a circle on the canvas.
		pick(5);
		stroke(paint);
		assertEquals(1, shadowOf(FingerPaint.mCanvas).getCirclePaintHistoryCount());
	}

	@Test
	public void eraseLeavesKidsModeAndPaintsBackground() {
		FingerPaint paint = launch();
		click(paint, R.id.kids);
		click(paint, R.id.erase);
		assertFalse(FingerPaint.KIDSMODE);
		assertEquals(FingerPaint.BACKCOLOR, FingerPaint.mPaint.getColor());
		// Erase removes any mask filter, so the erased area takes the plain background colour.
		assertNull(FingerPaint.mPaint.getMaskFilter());
	}

	@Test
	public void saveOnPhoneWritesJpegAndNamesIt() {
		FingerPaint paint = launch();
		click(paint, R.id.save);
		pick(0);
		// Row 0 of the save dialog writes into an IxmeLia folder in external storage, so exactly
		// one file is expected there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "IxmeLia").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".JPEG") && saved[0].length() > 0);
		assertEquals("Saved as " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveGoesToStorageRootWhenFolderCannotBeMade() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// A symbolic link to a missing target sits where the folder belongs, so the folder cannot
		// be made and the save falls back to the storage root.
		Files.createSymbolicLink(new File(storage, "IxmeLia").toPath(), new File(storage, "gone/IxmeLia").toPath());
		FingerPaint paint = launch();
		click(paint, R.id.save);
		pick(0);
		assertEquals(storage, new File(FingerPaint.savedFileName).getParentFile());
		assertTrue(new File(FingerPaint.savedFileName).length() > 0);
	}

	/** Android's native decoder of image files, which Robolectric leaves out at SDK 35; MediaStore needs it. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
			return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
		}
	}

	@Test
	@Config(shadows = FileImageDecoder.class)
	public void shareAppsOnPhoneSendsSavedJpeg() {
		FingerPaint paint = launch();
		click(paint, R.id.share);
		pick(0);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent whose stream is the saved JPEG, and that file must not
		// be empty.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void shareOnFacebookPostsThePicture() {
		FingerPaint paint = launch();
		click(paint, R.id.share);
		pick(1);
		// Row 1 of the share dialog posts the picture. The logged line must report a non-zero byte
		// count.
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.matches("POST me/photos picture=[1-9]\\d* bytes"));
		assertEquals("Successfully Uploaded to Facebook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsHelpAndOpensContactPages() {
		FingerPaint paint = launch();
		click(paint, R.id.about);
		pick(0);
		assertEquals("Help", shadowOf(dialog()).getTitle());
		// Row 0 of the About dialog shows help text, and that text includes the entry for Erase.
		assertTrue(((TextView) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).getText().toString().contains("Erase:"));
		click(paint, R.id.about);
		pick(2);
		assertEquals("http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID", nextStarted().getDataString());
		click(paint, R.id.about);
		pick(3);
		assertEquals("market://details?id=app.IxmeLia", nextStarted().getDataString());
		click(paint, R.id.about);
		pick(1);
		// Row 1 opens a mail chooser addressed to one recipient and finishes FingerPaint.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("developer@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(paint.isFinishing());
	}

	@Test
	public void lastSavedPictureIsCanvasOnNextStart() throws Exception {
		FingerPaint paint = launch();
		// The canvas bitmap is painted red directly, saved, and then a fresh launch must show it,
		// because the saved path becomes the next canvas.
		bitmap(paint).eraseColor(Color.RED);
		click(paint, R.id.save);
		pick(0);
		assertTrue(canvasIsRed(launch()));
	}
}
