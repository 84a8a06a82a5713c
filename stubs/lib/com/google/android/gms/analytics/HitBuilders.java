/*
 * Stand-in for Google Analytics' HitBuilders: each builder's map holds the hit type ("hitType") and
 * the fields set on it, named after their setters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class HitBuilder<T extends HitBuilder<T>> {
		/**
		 * Keys here are the setter names such as "category", not the Measurement Protocol
		 * parameters (such as &ec) that Google Analytics' builders put in the map, so code reading
		 * those keys finds nothing.
		 */
		final Map<String, String> hit = new HashMap<String, String>();
		HitBuilder(String type) { hit.put("hitType", type); }
		@SuppressWarnings("unchecked")
		T set(String field, Object value) { hit.put(field, String.valueOf(value)); return (T) this; }
		public Map<String, String> build() { return new HashMap<String, String>(hit); }
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() { super("screenview"); }
	}

	/**
	 * Only category, action and label can be set; Google Analytics' EventBuilder also takes a
	 * value.
	 */
	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() { super("event"); }
		public EventBuilder setCategory(String v) { return set("category", v); }
		public EventBuilder setAction(String v) { return set("action", v); }
		public EventBuilder setLabel(String v) { return set("label", v); }
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() { super("transaction"); }
		public TransactionBuilder setTransactionId(String v) { return set("transactionId", v); }
		public TransactionBuilder setAffiliation(String v) { return set("affiliation", v); }
		public TransactionBuilder setRevenue(double v) { return set("revenue", v); }
		public TransactionBuilder setTax(double v) { return set("tax", v); }
		public TransactionBuilder setShipping(double v) { return set("shipping", v); }
		public TransactionBuilder setCurrencyCode(String v) { return set("currencyCode", v); }
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() { super("item"); }
		public ItemBuilder setTransactionId(String v) { return set("transactionId", v); }
		public ItemBuilder setName(String v) { return set("name", v); }
		public ItemBuilder setSku(String v) { return set("sku", v); }
		public ItemBuilder setCategory(String v) { return set("category", v); }
		public ItemBuilder setPrice(double v) { return set("price", v); }
		public ItemBuilder setQuantity(long v) { return set("quantity", v); }
		public ItemBuilder setCurrencyCode(String v) { return set("currencyCode", v); }
	}
}
