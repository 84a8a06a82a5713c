/*
 * Stand-in for the Facebook SDK 3.x GraphObject: a JSON object of the graph.
 */
package com.facebook.model;

import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();

	void setProperty(String name, Object value);

	/** The stand-in's one implementation, of OpenGraphAction too. */
	class Json implements OpenGraphAction {
		private final JSONObject mJson;
		private final String mType;

		public Json(JSONObject json, String type) {
			mJson = json;
			mType = type;
		}

		public JSONObject getInnerJSONObject() {
			return mJson;
		}

		public void setProperty(String name, Object value) {
			try {
				mJson.put(name, value);
			} catch (JSONException e) {
				throw new FacebookException(e.getMessage());
			}
		}

		public String getType() {
			return mType;
		}
	}
}
