/*
 * Stand-in for the Facebook SDK (com.facebook.android), a sign-in service that is not rebuilt
 * here. authorize completes at once with an access token; request posts nothing anywhere and
 * logs what it received, so a run can see that the picture reached it.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class Facebook {
	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", appId + "-" + System.currentTimeMillis());
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		byte[] picture = params.getByteArray("picture");
		Log.i("Facebook", httpMethod + " " + graphPath + " picture=" + (picture == null ? 0 : picture.length) + " bytes");
		return "{}";
	}

	public String logout(Context context) throws IOException {
		return "true";
	}
}
