package app.IxmeLia;

import android.graphics.drawable.Drawable;

/** One row of the About dialog. */
public class infopop extends backgroundpop {
	public infopop(String name, Drawable img, String tag) {
		super(name, img, tag);
	}
}
