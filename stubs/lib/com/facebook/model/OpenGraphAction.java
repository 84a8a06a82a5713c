/*
 * Stand-in for the Facebook SDK 3.x OpenGraphAction: a graph object with an action type.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface OpenGraphAction extends GraphObject {
	String getType();

	final class Factory {
		public static OpenGraphAction createForPost(String type) {
			return new GraphObject.Json(new JSONObject(), type);
		}
	}
}
