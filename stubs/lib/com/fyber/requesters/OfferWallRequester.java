/* Stand-in for Fyber's OfferWallRequester (see AdRequester). */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

/**
 * Fill here comes only from Fyber.offer.
 */
public class OfferWallRequester extends AdRequester {
	private OfferWallRequester(RequestCallback callback) { super(callback, AdFormat.OFFER_WALL); }

	public static OfferWallRequester create(RequestCallback callback) { return new OfferWallRequester(callback); }
}
