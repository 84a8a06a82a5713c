/* Stand-in for Fyber's VirtualCurrencyCallback: the answer to a currency request. */
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {
	void onRequestError(RequestError error);
	void onSuccess(VirtualCurrencyResponse response);
	void onError(VirtualCurrencyErrorResponse response);
}
