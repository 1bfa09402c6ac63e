/*
 * Drives analytics end to end through the web bridge of a launched MainActivity. It reads hits
 * from the app tracker held by that screen's own analytics manager. setUp uses AppRun to prepare
 * the app, launch the main screen and fetch its bridge. The tests cover custom dimensions carried
 * on a screen view, an event followed by a two-product purchase, and the menu button's event
 * labelled with the last screen name.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import analytics.AnalyticsManager;

import app.helper.Logger;

import com.dalmelio.mobile.web.AndroidBridge;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackingTest {

    private MainActivity main;
    private AndroidBridge bridge;

    @Before
    public void setUp() throws Exception {
        AppRun.pointAtStandIns();
        main = AppRun.launchMain().get();
        bridge = AppRun.bridge(main);
    }

    /** The hits the app's own tracker received, read through the manager the main screen created. */
    private List<Map<String, String>> appHits() {
        // Bridge calls can post work to the main looper, so the looper is idled first to make
        // those hits visible before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reaches the app tracker through externalLauncher.sessionHelper.
        return main.externalLauncher.sessionHelper.getTracker(AnalyticsManager.TrackerType.APP_TRACKER).getSentHits();
    }

    private Map<String, String> lastAppHit() {
        List<Map<String, String>> hits = appHits();
        return hits.get(hits.size() - 1);
    }

    @Test
    public void storedCustomDimensionsTravelWithTheScreenView() {
        // The dimensions are sent first, so they are stored before the screen view is tracked.
        bridge.sendMessage("CUSTOMDIMENSION", "{\"1\":\"member\",\"6\":\"m42\",\"16\":\"ko\"}");
        bridge.sendTracking("TRACKING_NUSKIN_SPECIAL_PAGE", "{\"SCREEN_NAME\":\"cart\",\"GA_DIMENSION_17\":\"A17\"}");

        Map<String, String> hit = lastAppHit();
        // The expected tracking id depends on Logger's verbose flag, which picks the test or the
        // real id resource.
        String id = main.getString(Logger.isVerbose() ? R.string.ga_trackingId_test : R.string.ga_trackingId_real);
        assertEquals(id, hit.get("trackingId"));
        assertEquals("screenview", hit.get("hitType"));
        assertEquals("cart", hit.get("screenName"));
        assertEquals("member", hit.get("dimension1"));
        // Dimension 2 was never sent, so it appears as an empty string rather than being absent.
        assertEquals("", hit.get("dimension2"));
        assertEquals("m42", hit.get("dimension6"));
        assertEquals("ko", hit.get("dimension16"));
        // Dimension 17 comes from the tracking payload itself, not from the stored dimensions.
        assertEquals("A17", hit.get("dimension17"));
    }

    @Test
    public void eventAndPurchaseOfTwoProductsReachTheTracker() {
        // Counted first because launching the screen may already have sent hits.
        int before = appHits().size();
        // setGoogleAnalytics and sendTracking feed the same tracker, so the event and the purchase
        // become the next two hits in that order.
        bridge.setGoogleAnalytics("TRACKING_NUSKIN_EVENT", "{\"CATEGORY\":\"banner\",\"ACTION\":\"tap\",\"LABEL\":\"summer\"}");
        // A template for one order item with pCode, pName, price, quantity and brand. The first
        // item fills it with K1, Kit, 1200 and 2.
        String item = "{\"pCode\":\"%s\",\"pName\":\"%s\",\"membersPrice\":%d,\"quantity\":%d,\"BRAND\":\"nu\"}";
        bridge.sendTracking("TRACKING_NUSKIN_ECOMMERCE", "{\"PRODUCT_ACTION\":\"PRODUCT_PURCHASE_COMPLETED\","
                + "\"SCREEN_NAME\":\"order_done\",\"orderNumber\":\"O77\",\"paymentAmount\":\"7000\","
                + "\"deliveryPrice\":\"2500\",\"couponCode\":\"C1\",\"orderList\":["
                + String.format(item, "K1", "Kit", 1200, 2) + "," + String.format(item, "L2", "Lotion", 4600, 1) + "]}");

        List<Map<String, String>> hits = appHits();
        assertEquals(before + 2, hits.size());
        Map<String, String> event = hits.get(before);
        assertEquals("event", event.get("hitType"));
        assertEquals("banner", event.get("category"));
        assertEquals("tap", event.get("action"));
        assertEquals("summer", event.get("label"));

        Map<String, String> purchase = hits.get(before + 1);
        assertEquals("order_done", purchase.get("screenName"));
        assertEquals("purchase", purchase.get("productAction"));
        assertEquals("O77", purchase.get("productAction.transactionId"));
        // Amounts sent as strings come back as doubles, so "7000" is checked as "7000.0".
        assertEquals("7000.0", purchase.get("productAction.revenue"));
        assertEquals("2500.0", purchase.get("productAction.shipping"));
        assertEquals("C1", purchase.get("productAction.couponCode"));
        assertEquals("K1", purchase.get("product1.id"));
        assertEquals("Kit", purchase.get("product1.name"));
        assertEquals("1200.0", purchase.get("product1.price"));
        assertEquals("2", purchase.get("product1.quantity"));
        assertEquals("L2", purchase.get("product2.id"));
        assertEquals("Lotion", purchase.get("product2.name"));
        // The second item's fields appear under the product2 prefix, following the orderList
        // order.
        assertEquals("nu", purchase.get("product2.brand"));
    }

    @Test
    public void menuButtonSendsItsEventWithTheCurrentScreenName() {
        bridge.sendTracking("TRACKING_NUSKIN_SPECIAL_PAGE", "{\"SCREEN_NAME\":\"hot_and_new\"}");
        // The click takes the screen name set by the last page-tracking call and sends it as the
        // event label.
        main.findViewById(R.id.maac_layout_menu).performClick();

        Map<String, String> hit = lastAppHit();
        assertEquals("event", hit.get("hitType"));
        assertEquals(main.getString(R.string.ga_category_app_btn), hit.get("category"));
        assertEquals(main.getString(R.string.ga_action_menu), hit.get("action"));
        assertEquals("hot_and_new", hit.get("label"));
    }
}
