/* Replacement for the Box Android SDK v1 (com.box.androidlib): the progress and answer of a download. */
package com.box.androidlib.ResponseListeners;

public interface FileDownloadListener extends ResponseListener {
	void onComplete(String status);

	void onProgress(long bytesDownloaded);
}
