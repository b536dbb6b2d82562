/* Replacement for the Box Android SDK v1 (com.box.androidlib): what every listener hears when a call fails. */
package com.box.androidlib.ResponseListeners;

import java.io.IOException;
import java.net.MalformedURLException;

public interface ResponseListener {
	void onIOException(IOException e);

	void onMalformedURLException(MalformedURLException e);
}
