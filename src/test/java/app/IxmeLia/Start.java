package app.IxmeLia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

/**
 * The start: Android's part and no more. With the Box server replacement running and box.server
 * pointing at it (AppHarness), launches FingerPaint by the launcher intent and prints its screen.
 * Run by README's start command, not by the plain test run.
 */
public class Start extends AppHarness {
	@Test
	public void run() {
		FingerPaint paint = launch();
		System.out.println("Box server (box.server): " + System.getProperty("box.server"));
		View canvas = ((ViewGroup) paint.findViewById(R.id.paint)).getChildAt(0);
		System.out.println("Canvas: " + canvas.getWidth() + " x " + canvas.getHeight() + " px, screen "
				+ paint.getWindow().getDecorView().getWidth() + " x " + paint.getWindow().getDecorView().getHeight() + " px");
		ViewGroup toolbar = paint.findViewById(R.id.lnr);
		StringBuilder words = new StringBuilder("Toolbar:");
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			words.append(" [").append(((Button) toolbar.getChildAt(i)).getText()).append(']');
		}
		System.out.println(words);
		View banner = ((ViewGroup) paint.findViewById(R.id.adlayout)).getChildAt(0);
		System.out.println("Banner: " + banner.getContentDescription() + ", " + banner.getWidth() + " x " + banner.getHeight()
				+ " px at the bottom, " + (banner.isShown() ? "shown" : "hidden"));
	}
}
