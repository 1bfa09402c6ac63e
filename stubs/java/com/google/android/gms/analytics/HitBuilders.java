/*
 * Stand-in for Google Analytics v4's HitBuilders: each builder makes the hit map from what it is
 * given (hit type, event fields, custom dimensions, products, product action).
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds hit maps with plain keys such as "hitType", "category", "dimension1" and "product1.id",
 * unlike Google Analytics, whose builders use parameter keys such as "&t", "&ec" and "&cd1".
 */
public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> fields = new LinkedHashMap<>();
		private final List<Product> products = new ArrayList<>();
		private ProductAction productAction;

		@SuppressWarnings("unchecked")
		protected T set(String key, String value) {
			fields.put(key, value);
			return (T) this;
		}

		public T setCustomDimension(int index, String value) {
			return set("dimension" + index, value);
		}

		@SuppressWarnings("unchecked")
		public T addProduct(Product product) {
			products.add(product);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setProductAction(ProductAction action) {
			productAction = action;
			return (T) this;
		}

		/** Products are numbered from 1 ("product1.id"); the action's fields start "productAction". */
		public Map<String, String> build() {
			Map<String, String> hit = new LinkedHashMap<>(fields);
			for (int i = 0; i < products.size(); i++) {
				for (Map.Entry<String, String> e : products.get(i).getFields().entrySet()) {
					hit.put("product" + (i + 1) + "." + e.getKey(), e.getValue());
				}
			}
			if (productAction != null) hit.putAll(productAction.getFields());
			return hit;
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("hitType", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("hitType", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}
	}
}
