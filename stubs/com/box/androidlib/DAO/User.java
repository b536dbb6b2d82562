/* Replacement for the Box Android SDK v1 (com.box.androidlib): the signed-in user. */
package com.box.androidlib.DAO;

public class User {
	private final String authToken;

	public User(String authToken) {
		this.authToken = authToken;
	}

	public String getAuthToken() {
		return authToken;
	}
}
