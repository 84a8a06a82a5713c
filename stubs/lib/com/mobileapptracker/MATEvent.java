/*
 * Stand-in for MobileAppTracker's MATEvent: holds the event's fields; toString lists them for the log.
 */
package com.mobileapptracker;

public class MATEvent {
	private final String name;
	private double revenue;
	private String currency, receipt, signature;

	public MATEvent(String name) { this.name = name; }
	public MATEvent withRevenue(double r) { revenue = r; return this; }
	public MATEvent withCurrencyCode(String c) { currency = c; return this; }
	public MATEvent withReceipt(String data, String sig) { receipt = data; signature = sig; return this; }

	@Override
	public String toString() {
		return name + ", " + revenue + ", " + currency + ", " + receipt + ", " + signature;
	}
}
