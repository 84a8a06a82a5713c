/*
 * Stand-in for the Facebook SDK 3.x WebDialog: a plain Dialog naming the action and its params,
 * with a send button (android.R.id.button1) and a cancel button (android.R.id.button2). Send posts
 * the params to the graph under "me/<action>" and completes with them plus the new id ("post_id"
 * for feed, "request" otherwise); cancel or Back completes with FacebookOperationCanceledException.
 * The builders need an open session.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private final OnCompleteListener mListener;
	private boolean mDone;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/**
	 * The SDK's WebDialog loads Facebook's dialog page in a WebView, but this stub shows only the
	 * params as text and two local buttons.
	 */
	WebDialog(Context context, final Session session, final String action, final Bundle params, OnCompleteListener listener) {
		super(context);
		mListener = listener;
		setTitle(action);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(params.toString());
		root.addView(text);
		button(root, android.R.id.button1, "Send").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send posts to the in-memory graph kept by the stubbed Request, not to Facebook's
				// servers.
				new Request(session, "me/" + action, params, HttpMethod.POST, new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getGraphObject() == null) {
							finish(null, new FacebookException(response.toString()));
							return;
						}
						Bundle values = new Bundle(params);
						values.putString(action.equals("feed") ? "post_id" : "request", response.getGraphObject().getInnerJSONObject().optString("id"));
						finish(values, null);
					}
				}).executeAsync();
			}
		});
		button(root, android.R.id.button2, "Cancel").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish(null, new FacebookOperationCanceledException());
			}
		});
		setContentView(root);
	}

	private static Button button(LinearLayout root, int id, String label) {
		Button b = new Button(root.getContext());
		b.setId(id);
		b.setText(label);
		root.addView(b);
		return b;
	}

	private void finish(Bundle values, FacebookException error) {
		if (mDone) return;
		mDone = true;
		dismiss();
		if (mListener != null) mListener.onComplete(values, error);
	}

	public static class BuilderBase {
		private final Context mContext;
		private final Session mSession;
		private final String mAction;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		BuilderBase(Context context, Session session, String action, Bundle params) {
			if (session == null || !session.getState().isOpened()) throw new FacebookException("Attempted to use a Session that was not open.");
			mContext = context;
			mSession = session;
			mAction = action;
			mParams = params;
		}

		public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mSession, mAction, mParams, mListener);
		}
	}

	/**
	 * The SDK's builder also has setters such as setMessage and setTo, but here only the params
	 * bundle sets them.
	 */
	public static class RequestsDialogBuilder extends BuilderBase {
		public RequestsDialogBuilder(Context context, Session session) {
			this(context, session, new Bundle());
		}

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "apprequests", parameters);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}
}
