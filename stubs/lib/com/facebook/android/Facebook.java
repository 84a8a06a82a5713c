/*
 * Stand-in for the Facebook SDK's deprecated com.facebook.android.Facebook: only its DialogListener
 * is used.
 */
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
