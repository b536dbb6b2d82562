/* Replacement for the Box Android SDK v1 (com.box.androidlib): the answer to one call. */
package com.box.androidlib.ResponseListeners;

import com.box.androidlib.DAO.User;

public interface GetAuthTokenListener extends ResponseListener {
	void onComplete(User user, String status);
}
