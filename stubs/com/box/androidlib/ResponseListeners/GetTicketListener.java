/* Replacement for the Box Android SDK v1 (com.box.androidlib): the answer to one call. */
package com.box.androidlib.ResponseListeners;

public interface GetTicketListener extends ResponseListener {
	void onComplete(String ticket, String status);
}
