/*
 * Stand-in for Fyber's RewardedVideoRequester (see AdRequester); an attached currency requester is
 * asked along with each request.
 */
package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends AdRequester {
	private VirtualCurrencyRequester currency;

	private RewardedVideoRequester(RequestCallback callback) { super(callback, AdFormat.REWARDED_VIDEO); }

	public static RewardedVideoRequester create(RequestCallback callback) { return new RewardedVideoRequester(callback); }

	public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
		currency = requester;
		return this;
	}

	@Override
	public void request(Context context) {
		if (currency != null) currency.request(context);
		super.request(context);
	}
}
