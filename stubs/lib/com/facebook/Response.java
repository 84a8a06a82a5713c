/*
 * Stand-in for the Facebook SDK 3.x Response: the graph object of a stand-in Request, or its error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final GraphObject mGraphObject;
	private final String mError;

	Response(JSONObject json, String error) {
		mGraphObject = json == null ? null : new GraphObject.Json(json, null);
		mError = error;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	@Override
	public String toString() {
		return mError != null ? "error: " + mError : mGraphObject.getInnerJSONObject().toString();
	}
}
