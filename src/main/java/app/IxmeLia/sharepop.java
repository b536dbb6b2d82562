package app.IxmeLia;

import android.graphics.drawable.Drawable;

/** One row of the Share dialog. */
public class sharepop extends backgroundpop {
	public sharepop(String name, Drawable img, String tag) {
		super(name, img, tag);
	}
}
