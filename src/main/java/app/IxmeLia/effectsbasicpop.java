package app.IxmeLia;

import android.graphics.drawable.Drawable;

/** One row of the Effects dialog. */
public class effectsbasicpop extends backgroundpop {
	public effectsbasicpop(String name, Drawable img, String tag) {
		super(name, img, tag);
	}
}
