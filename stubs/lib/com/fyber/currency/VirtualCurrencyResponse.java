/* Stand-in for Fyber's VirtualCurrencyResponse: the coins earned since the previous request. */
package com.fyber.currency;

public class VirtualCurrencyResponse {
	private final double delta;
	public VirtualCurrencyResponse(double delta) { this.delta = delta; }
	public double getDeltaOfCoins() { return delta; }
}
