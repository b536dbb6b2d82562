/* Replacement for the Box Android SDK v1 (com.box.androidlib): the answer to one call. */
package com.box.androidlib.ResponseListeners;

import com.box.androidlib.DAO.BoxFile;

public interface GetFileInfoListener extends ResponseListener {
	void onComplete(BoxFile boxFile, String status);
}
