/*
 * Stand-in for Google Analytics v4's ecommerce ProductAction: keeps the action ("click", "add",
 * "detail", "remove", "checkout", "purchase", "refund") and its fields for the hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

	private final Map<String, String> fields = new LinkedHashMap<>();

	public ProductAction(String action) {
		fields.put("productAction", action);
	}

	private ProductAction set(String key, String value) {
		// Keys here carry the productAction. prefix and full names, unlike the library's short
		// Measurement Protocol keys.
		fields.put("productAction." + key, value);
		return this;
	}

	public ProductAction setCheckoutStep(int step) {
		return set("checkoutStep", String.valueOf(step));
	}

	public ProductAction setProductActionList(String list) {
		return set("list", list);
	}

	public ProductAction setCheckoutOptions(String options) {
		return set("checkoutOptions", options);
	}

	public ProductAction setTransactionId(String id) {
		return set("transactionId", id);
	}

	public ProductAction setTransactionRevenue(double revenue) {
		return set("revenue", String.valueOf(revenue));
	}

	public ProductAction setTransactionTax(double tax) {
		return set("tax", String.valueOf(tax));
	}

	public ProductAction setTransactionShipping(double shipping) {
		return set("shipping", String.valueOf(shipping));
	}

	public ProductAction setTransactionCouponCode(String couponCode) {
		return set("couponCode", couponCode);
	}

	public ProductAction setTransactionAffiliation(String affiliation) {
		return set("affiliation", affiliation);
	}

	public Map<String, String> getFields() {
		return new LinkedHashMap<>(fields);
	}
}
