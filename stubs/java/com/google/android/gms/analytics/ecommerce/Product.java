/*
 * Stand-in for Google Analytics v4's ecommerce Product: keeps the fields it is given for the hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {

	/**
	 * Fields are keyed here by full names such as name and price, unlike the library's short
	 * protocol keys.
	 */
	private final Map<String, String> fields = new LinkedHashMap<>();

	private Product set(String key, String value) {
		fields.put(key, value);
		return this;
	}

	public Product setId(String id) {
		return set("id", id);
	}

	public Product setName(String name) {
		return set("name", name);
	}

	public Product setCategory(String category) {
		return set("category", category);
	}

	public Product setBrand(String brand) {
		return set("brand", brand);
	}

	public Product setPrice(double price) {
		return set("price", String.valueOf(price));
	}

	public Product setPosition(int position) {
		return set("position", String.valueOf(position));
	}

	public Product setQuantity(int quantity) {
		return set("quantity", String.valueOf(quantity));
	}

	public Product setCustomDimension(int index, String value) {
		return set("dimension" + index, value);
	}

	public Map<String, String> getFields() {
		return new LinkedHashMap<>(fields);
	}
}
