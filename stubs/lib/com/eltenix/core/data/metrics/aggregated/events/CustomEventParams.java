/*
 * Stand-in for ElteNix's CustomEventParams: the event's keys and values; toString lists them sorted.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import java.util.TreeMap;

public class CustomEventParams {
	private final TreeMap<String, String> values = new TreeMap<String, String>();

	public void putString(String key, String value) { values.put(key, value); }

	@Override
	public String toString() { return values.toString(); }
}
