/*
 * Stand-in for the Facebook SDK's com.facebook.android.Util: parseJson reads a JSON object and
 * throws FacebookError when it carries an "error".
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) throw new FacebookError(json.getString("error"));
		return json;
	}
}
