package app.IxmeLia;

import android.graphics.drawable.Drawable;

/** One row of the Save dialog. */
public class savepop extends backgroundpop {
	public savepop(String name, Drawable img, String tag) {
		super(name, img, tag);
	}
}
