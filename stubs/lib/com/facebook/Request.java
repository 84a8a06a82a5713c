/*
 * Stand-in for the Facebook SDK 3.x Request, run against an in-memory graph in place of the Graph
 * API: a POST stores its params under the path and answers {"id"}; a GET answers {"data":[…]} of
 * what lies there, "me" the session's user; a REST method answers as the graph path of that name.
 * Without an open session, or on a path outside "me", the response has an error and no graph
 * object. Callbacks run on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.OpenGraphAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	static final String TAG = "FacebookRequest";
	private static final Map<String, List<Bundle>> sGraph = new HashMap<String, List<Bundle>>();
	private static int sLastId;

	private final Session mSession;
	private final String mPath;
	private final Bundle mParams;
	private final HttpMethod mMethod;
	private Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mPath = graphPath;
		mParams = parameters != null ? parameters : new Bundle();
		mMethod = httpMethod;
		mCallback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	/** Posts the action's properties to "me/<action type>". */
	public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction action, Callback callback) {
		Bundle params = new Bundle();
		JSONObject json = action.getInnerJSONObject();
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String key = it.next();
			params.putString(key, json.optString(key));
		}
		return new Request(session, "me/" + action.getType(), params, HttpMethod.POST, callback);
	}

	/** A REST method is answered from the graph as the graph path of that name. */
	public static Request newRestRequest(Session session, String restMethod, Bundle parameters, HttpMethod httpMethod) {
		return new Request(session, restMethod, parameters, httpMethod, null);
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public static void executeGraphPathRequestAsync(Session session, String graphPath, Callback callback) {
		newGraphPathRequest(session, graphPath, callback).executeAsync();
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Response response = execute();
				Log.i(TAG, mMethod + " " + mPath + ": " + response);
				if (mCallback != null) mCallback.onCompleted(response);
			}
		});
	}

	private Response execute() {
		if (mSession == null || !mSession.getState().isOpened()) return new Response(null, "no open session");
		try {
			if (mMethod == HttpMethod.GET && mPath.equals("me")) return new Response(new JSONObject().put("id", mSession.userId()), null);
			if (!mPath.startsWith("me/")) return new Response(null, "unknown path " + mPath);
			if (mMethod == HttpMethod.POST) return new Response(new JSONObject().put("id", store(mSession.userId(), mPath, mParams)), null);
			JSONArray data = new JSONArray();
			for (Bundle item : stored(mPath)) {
				JSONObject o = new JSONObject();
				for (String key : item.keySet()) o.put(key, String.valueOf(item.get(key)));
				data.put(o);
			}
			return new Response(new JSONObject().put("data", data), null);
		} catch (JSONException e) {
			return new Response(null, e.toString());
		}
	}

	/** Stores a copy of the params, with a new "id", under the path; answers the id. */
	private static synchronized String store(String userId, String path, Bundle params) {
		String id = userId + "_" + (++sLastId);
		Bundle item = new Bundle(params);
		item.putString("id", id);
		List<Bundle> items = sGraph.get(path);
		if (items == null) sGraph.put(path, items = new ArrayList<Bundle>());
		items.add(item);
		return id;
	}

	/** What lies in the graph under the path, oldest first. */
	public static synchronized List<Bundle> stored(String path) {
		List<Bundle> items = sGraph.get(path);
		return items == null ? new ArrayList<Bundle>() : new ArrayList<Bundle>(items);
	}
}
