/*
 * Tests AnalyticsManager under Robolectric by tracking JSON payloads and reading the hits each
 * tracker recorded. Setup registers a crypto provider and stores encrypted custom dimensions in
 * the preferences before the manager is built. One test shows that an event without an action
 * sends nothing. The other sends each product action through the ecommerce path and checks the
 * resulting hit fields. It also checks that ARO mode goes to its own tracker and that an unknown
 * action is dropped.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.helper.AesHelper;

import crypto.CryptoProvider;

import java.security.Security;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private AnalyticsManager manager;

    @Before
    public void setUp() throws Exception {
        // Security providers are JVM-wide, so the provider is added only when it is not already
        // registered from an earlier test.
        if (Security.getProvider("Crypto") == null) Security.addProvider(new CryptoProvider());
        // The page stores the custom dimensions encrypted under a key prefix (MainActivity.savePreference).
        String dimensions = "{\"1\":\"member\",\"2\":\"gold\",\"16\":\"ko\"}";
        prefs.AppPreferences store = prefs.AppPreferences.getInstance();
        // The prefix and the encrypted JSON are written through the shared preferences store
        // before the manager is created.
        store.putString("CUSTOM_DIMENSION_ENCRYPT_START_NAME", "dimkey");
        store.putString("CUSTOM_DIMENSION", AesHelper.encrypt("dimkey202012", dimensions));
        manager = new AnalyticsManager(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private Map<String, String> lastHit(AnalyticsManager.TrackerType type) {
        List<Map<String, String>> hits = manager.getTracker(type).getSentHits();
        // Returns the most recent hit. It throws if no hit was sent, so callers use it only where
        // a hit is expected.
        return hits.get(hits.size() - 1);
    }

    @Test
    public void anEventWithoutAnActionIsNotSent() {
        manager.track("TRACKING_NUSKIN_EVENT", "{\"CATEGORY\":\"app_button\"}");
        // Only a category is given, so the check is that no hit at all reaches the app tracker.
        assertTrue(manager.getTracker(AnalyticsManager.TrackerType.APP_TRACKER).getSentHits().isEmpty());
    }

    @Test
    public void eachProductActionBuildsItsEcommerceHit() {
        String product = "\"productCode\":\"P1\",\"productName\":\"Lotion\",\"membersPrice\":1200,\"quantity\":2";
        String order = "\"orderList\":[{" + product + ",\"pCode\":\"K1\",\"pName\":\"Kit\"}]";
        // Each row holds the product action, the extra JSON fields, the expected productAction
        // value, the hit key to check and that key's expected value.
        String[][] cases = {
            {"PRODUCT_CLICK_ACTION", "\"PRODUCT_INFO\":{" + product + "},\"BRAND\":\"nu\"", "click", "product1.id", "P1"},
            {"PRODUCT_ADD_TO_CART", product + ",\"BRAND\":\"nu\"", "add", "product1.brand", "nu"},
            {"PRODUCT_DETAIL_VIEW", product, "detail", "product1.price", "1200.0"},
            {"PRODUCT_REMOVE_FROM_CART", product, "remove", "product1.quantity", "2"},
            {"PRODUCT_ORDER_CHECKOUT1", "\"list\":[{" + product + "}]", "checkout", "productAction.checkoutStep", "1"},
            {"PRODUCT_ORDER_CHECKOUT2", order + ",\"PAYMENT_TYPE\":\"card\"", "checkout", "productAction.checkoutOptions", "card"},
            {"PRODUCT_PURCHASE_COMPLETED", order + ",\"orderNumber\":\"O9\",\"paymentAmount\":\"5000\",\"deliveryPrice\":\"x\"",
                    "purchase", "productAction.revenue", "5000.0"},
            {"PRODUCT_REFUND", "\"itemList\":[{\"prod_id\":\"R1\",\"prod_nm\":\"Kit\",\"qty\":1}],\"orderNumber\":\"O9\","
                    + "\"paymentAmount\":5000,\"deliveryPrice\":\"0\"", "refund", "product1.id", "R1"},
        };
        // All cases share one manager, so the app tracker accumulates hits and lastHit reads the
        // hit the current case produced.
        for (String[] c : cases) {
            manager.track("TRACKING_NUSKIN_ECOMMERCE", "{\"PRODUCT_ACTION\":\"" + c[0] + "\",\"SCREEN_NAME\":\"shop\"," + c[1] + "}");
            Map<String, String> hit = lastHit(AnalyticsManager.TrackerType.APP_TRACKER);
            assertEquals(c[0], c[2], hit.get("productAction"));
            // Prices come back as doubles, so membersPrice 1200 reads as "1200.0", while quantity
            // stays the integer string "2".
            assertEquals(c[0], c[4], hit.get(c[3]));
            assertEquals(c[0], "shop", hit.get("screenName"));
        }
        // Index 6 is the seventh hit, the purchase case. Its product id comes from pCode rather
        // than productCode, and the non-numeric deliveryPrice "x" gives a shipping value of "0.0".
        Map<String, String> purchase = manager.getTracker(AnalyticsManager.TrackerType.APP_TRACKER).getSentHits().get(6);
        assertEquals("K1", purchase.get("product1.id"));
        assertEquals("0.0", purchase.get("productAction.shipping"));

        // ARO mode goes to the ARO tracker, with dimension 17 on each product.
        manager.track("TRACKING_NUSKIN_ECOMMERCE", "{\"PRODUCT_ACTION\":\"product_detail_view\",\"SCREEN_NAME\":\"aro\","
                + "\"APP_MODE\":\"ARO\",\"GA_DIMENSION_17\":\"A17\"," + product + "}");
        // The lower-case action name is accepted here as well as the upper-case form.
        assertEquals("A17", lastHit(AnalyticsManager.TrackerType.ARO_ECOMMERCE_TRACKER).get("product1.dimension17"));
        // The eight cases made eight app hits, and the ARO hit did not add a ninth.
        assertEquals(8, manager.getTracker(AnalyticsManager.TrackerType.APP_TRACKER).getSentHits().size());
        manager.track("TRACKING_NUSKIN_ECOMMERCE", "{\"PRODUCT_ACTION\":\"UNKNOWN\",\"SCREEN_NAME\":\"shop\"}");
        // An unrecognized action must not add a hit.
        assertFalse(manager.getTracker(AnalyticsManager.TrackerType.APP_TRACKER).getSentHits().size() > 8);
    }
}
