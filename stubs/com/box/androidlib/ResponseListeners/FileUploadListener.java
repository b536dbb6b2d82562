/* Replacement for the Box Android SDK v1 (com.box.androidlib): the answer to an upload. */
package com.box.androidlib.ResponseListeners;

import com.box.androidlib.DAO.BoxFile;

import java.io.FileNotFoundException;

public interface FileUploadListener extends ResponseListener {
	void onComplete(BoxFile boxFile, String status);

	void onFileNotFoundException(FileNotFoundException e);
}
