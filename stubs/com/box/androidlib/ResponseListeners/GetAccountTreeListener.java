/* Replacement for the Box Android SDK v1 (com.box.androidlib): the answer to one call. */
package com.box.androidlib.ResponseListeners;

import com.box.androidlib.DAO.BoxFolder;

public interface GetAccountTreeListener extends ResponseListener {
	void onComplete(BoxFolder boxFolder, String status);
}
