/*
 * Builds its layout in code: a colour swatch, one 0–255 slider each for red, green and blue, and
 * an OK button. Each slider change rebuilds the colour from all three sliders and repaints the
 * swatch. OK passes the current colour to the listener and closes the dialog.
 */
package app.IxmeLia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * Picks a colour with red, green and blue sliders, starting at the given colour. A swatch shows
 * the colour; OK hands it to the listener.
 */
public class ColorPickerDialog extends Dialog implements OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener;
	/**
	 * Index 0 is red, 1 green and 2 blue. onProgressChanged reads all three, so all three must
	 * exist before any progress change is handled.
	 */
	private final SeekBar[] channels = new SeekBar[3];
	private View swatch;
	private int color;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a Color");
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(getContext());
		swatch.setBackgroundColor(color);
		// The children end up as swatch, red, green, blue and OK, at indices 0 to 4.
		// FingerPaintTest.pickColor finds the sliders and the button by these indices.
		layout.addView(swatch, LinearLayout.LayoutParams.FILL_PARENT, 80);
		int[] values = { Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < 3; i++) {
			channels[i] = new SeekBar(getContext());
			channels[i].setMax(255);
			channels[i].setProgress(values[i]);
			// The listener is attached only after setProgress, so the starting values do not reach
			// onProgressChanged while later sliders are still null.
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i]);
		}
		Button ok = new Button(getContext());
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.colorChanged(color);
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Color.rgb always gives full alpha, so any alpha in the initial colour is dropped.
		// Sliders at 255, 255 and 0 give 0xFFFFFF00.
		color = Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
		swatch.setBackgroundColor(color);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
