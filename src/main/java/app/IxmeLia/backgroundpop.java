package app.IxmeLia;

import android.graphics.drawable.Drawable;

/**
 * One row of the Background dialog: a name with its icon. The rows of the other dialogs extend
 * it. The tag is kept but not shown.
 */
public class backgroundpop {
	private String name;
	private Drawable img;
	private String tag;

	public backgroundpop(String name, Drawable img, String tag) {
		this.name = name;
		this.img = img;
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public Drawable getImg() {
		return img;
	}
}
