/*
 * Sends Google Analytics hits built from JSON messages. track picks a path by event type: a plain
 * screen view, a GA event, or an ecommerce hit whose product action comes from PRODUCT_ACTION.
 * Ecommerce handlers parse products from the JSON and attach a ProductAction. They then go through
 * sendProducts or sendEcommerceHit to sendScreenView, which chooses the tracker by APP_MODE.
 * Trackers are created lazily and cached per TrackerType, tracking IDs are static and set by each
 * constructor call, and custom dimensions 1 to 16 are decrypted from AppPreferences on every hit.
 */
package analytics;

import android.app.Activity;

import prefs.AppPreferences;

import app.helper.AesHelper;
import app.helper.JsonUtils;
import app.helper.Logger;
import app.helper.StringUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.dalmelio.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {

  /**
   * Names must match the PRODUCT_ACTION value after upper-casing, since handleEcommerce resolves
   * it with valueOf; renaming a constant changes which incoming actions are recognized.
   */
  public enum ActionType {
    PRODUCT_CLICK_ACTION, //Clicking on a product link
    PRODUCT_ADD_TO_CART, // Adding an item to the shopping cart
    PRODUCT_DETAIL_VIEW, // Viewing product details;
    PRODUCT_REMOVE_FROM_CART, // Remove an item from the shopping cart
    PRODUCT_ORDER_CHECKOUT1,
    PRODUCT_ORDER_CHECKOUT2,
    PRODUCT_PURCHASE_COMPLETED,
    PRODUCT_REFUND;
  }

  /**
   * Each constant gets its own cached Tracker in getTracker; only ARO_ECOMMERCE_TRACKER is created
   * with the ecommerce tracking ID.
   */
  public enum TrackerType {
    APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER, ARO_ECOMMERCE_TRACKER;
  }

  private Activity activity;
  /**
   * Raw map from TrackerType to Tracker, filled lazily by getTracker; reads cast the value back to
   * Tracker.
   */
  HashMap trackers = new HashMap();

  /**
   * Evaluated once at class load, so for the whole process it fixes both the choice of test or
   * real tracking IDs and all debug logging.
   */
  private static final boolean debugMode = Logger.isVerbose();

  /**
   * Static, so each constructor call overwrites the IDs for all instances; trackers already cached
   * keep the ID they were created with.
   */
  private static String appTrackingId;
  private static String ecommerceTrackingId;

  /**
   * Last SCREEN_NAME seen by handleScreenView, even when empty, returned by getScreenName; the
   * ecommerce handlers use a local screen name and don't update it.
   */
  private String screenName = "";

  private AppPreferences prefs = AppPreferences.getInstance();

  public AnalyticsManager(Activity activity) {
    // Test IDs are loaded first and replaced below unless verbose logging is on.
    appTrackingId = activity.getString(R.string.ga_trackingId_test);
    ecommerceTrackingId = activity.getString(R.string.ga_aro_ecommerce_trackingId_test);

    if (!debugMode) {
      appTrackingId = activity.getString(R.string.ga_trackingId_real);
      ecommerceTrackingId = activity.getString(R.string.ga_aro_ecommerce_trackingId_real);
    }
    this.activity = activity;
  }

  // 이커머스 트랙킹
  private void handleEcommerce(String jsonStr) {
    JSONObject obj = JsonUtils.parseJson(jsonStr);
    String action = JsonUtils.getStringValue(obj, "PRODUCT_ACTION");
    String screenName = JsonUtils.getStringValue(obj, "SCREEN_NAME");

    // Both PRODUCT_ACTION and SCREEN_NAME are required; a message missing either sends nothing.
    if (action.length() <= 0 || screenName.length() <= 0) {
      return;
    }

    ActionType productAction = null;
    try {
      // Upper-casing lets lower-case names match, e.g. "product_refund" becomes PRODUCT_REFUND; an
      // unknown name throws, is logged, and leaves productAction null, so nothing is sent.
      productAction = ActionType.valueOf(action.toUpperCase());
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }

    if (productAction == null) {
      return;
    }


    // Each handler re-parses jsonStr itself and catches its own failures, so a bad payload drops
    // only that one hit.
    switch (productAction) {
      case PRODUCT_CLICK_ACTION:
        handleProductClick(screenName, jsonStr);
        break;

      case PRODUCT_ADD_TO_CART:
        handleAddToCart(screenName, jsonStr);
        break;

      case PRODUCT_DETAIL_VIEW:
        handleProductDetail(screenName, jsonStr);
        break;

      case PRODUCT_REMOVE_FROM_CART:
        handleRemoveFromCart(screenName, jsonStr);
        break;

      case PRODUCT_ORDER_CHECKOUT1:
        handleCheckoutStep1(screenName, jsonStr);
        break;

      case PRODUCT_ORDER_CHECKOUT2:
        handleCheckoutStep2(screenName, jsonStr);
        break;

      case PRODUCT_PURCHASE_COMPLETED:
        handlePurchase(screenName, jsonStr);
        break;

      case PRODUCT_REFUND:
        handleRefund(screenName, jsonStr);
        break;
    }
  }

  // 스크린 뷰 트랙킹
  private void handleScreenView(String jsonStr) {
    JSONObject obj = JsonUtils.parseJson(jsonStr);
    String screenName = JsonUtils.getStringValue(obj, "SCREEN_NAME");
    if (debugMode) Logger.logDebugObjects("GoogleAnalyticsManage", "screenName = ", screenName);
    // Stored before the empty check, so an empty name still replaces the previous value.
    this.screenName = screenName;

    if (screenName.length() <= 0) {
      return;
    }

    // Always goes to the app tracker, unlike sendScreenView, which switches trackers on APP_MODE.
    sendAppScreen(screenName, obj);
  }

  /**
   * A step of -1 means no checkout step; for example ("checkout", 2) sets step 2, while ("click",
   * -1) sets the product action list to the screen name. Any other type gets only the action type
   * itself.
   */
  private ProductAction createProductAction(String screenName, String actionType, int step) {
    ProductAction product = new ProductAction(actionType);
    if ("checkout".equals(actionType) && step != -1) {
      product.setCheckoutStep(step);
    } else if ("click".equals(actionType)) {
      product.setProductActionList(screenName);
    }

    return product;
  }


  /**
   * Reads brand and category from the same object as the product fields; any exception inside
   * yields null.
   */
  private Product parseProduct(final JSONObject obj) {
    Product product = null;
    try {
      String brand = getString(obj, "BRAND");
      String category = getString(obj, "CATEGORY");
      product = this.buildProduct(obj, brand, category);
    } catch (Exception e) {
       Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
    return product;
  }

  private Product parseProductWithBrand(final JSONObject obj, String brand) {
    Product product = null;
    try {
      String category = getString(obj, "CATEGORY");
      product = this.buildProduct(obj, brand, category);
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
    return product;
  }


  /**
   * The setters run in order inside one try, so an exception stops the remaining fields but the
   * partial Product is still returned, never null. An empty brand or category is left unset.
   */
  private Product buildProduct(final JSONObject obj, String brand, String category) {
    Product product = new Product();
    try {
      product.setId(getString(obj, "productCode")); // 제품코드
      product.setName(getString(obj, "productName")); // 제품명

      if (category != null && category.equals("") == false) {
        product.setCategory(category); // 카테고리
      }

      if (brand != null && brand.equals("") == false) {
        product.setBrand(brand); //  브랜드
      }

      // getIntValue only accepts JSON integers, so a price sent as a string or decimal becomes 0.
      product.setPrice(getIntValue(obj, "membersPrice")); // 상품의 가격
      product.setPosition(getIntValue(obj, "pd_dp_seq")); // 상품의 위치 순서
      int qty = getIntOrDefault(obj, "quantity", -1);
      // quantity takes priority; if it is absent or not an integer, productCnt is used, and if
      // both are missing the quantity is -1. E.g. {"productCnt": 2} gives 2, while {"quantity": 1,
      // "productCnt": 2} gives 1.
      qty = (qty == -1) ? getIntOrDefault(obj, "productCnt", -1) : qty;
      product.setQuantity(qty); // 수량
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }

    return product;
  }

  /**
   * Adds event-level dimensions 1 to 16 from the stored encrypted JSON; a missing preference or a
   * failed or empty decryption adds none.
   */
  private void addCustomDimensions(HitBuilders.EventBuilder event) {
    // 커스텀 디멘젼
    String dimension = StringUtils.orEmpty(prefs.getString("CUSTOM_DIMENSION"));
    String dimensionKey = StringUtils.orEmpty(prefs.getString("CUSTOM_DIMENSION_ENCRYPT_START_NAME"));
    if (dimension.length() <= 0 || dimensionKey.length() <= 0) {
      return; // DIMENSION_ERROR
    }

    String dimensionResult = "";
    try {
      // The key is the stored prefix with a fixed suffix appended; a decryption exception is
      // printed and leaves the result empty, which ends the method below.
      dimensionResult = StringUtils.orEmpty(AesHelper.decrypt(dimensionKey + "202012", dimension));
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (dimensionResult.length() <= 0) {
      return; // DIMENSION_ERROR
    }

    JSONObject joc = JsonUtils.parseJsonSafe(dimensionResult);
    // 커스텀 디멘션 1~16
    for (int i = 1; i <= 16; i++) {
      try {
        // Each index is looked up as a string key, e.g. dimension 3 from joc's "3"; the first
        // failure breaks the loop, so later indexes stay unset.
        event.setCustomDimension(i, JsonUtils.getStringValue(joc, Integer.toString(i)));
      } catch (Exception e) {
        e.printStackTrace();
        break;
      }
    }
  }

  /**
   * Same decryption as addCustomDimensions, plus screen-level dimension 17 from trackingJson.
   * Because it returns early when the stored dimension is missing or can't be decrypted, dimension
   * 17 is then not set either.
   */
  private void addScreenDimensions(HitBuilders.ScreenViewBuilder screenObj, JSONObject trackingJson) {
    // 커스텀 디멘젼
    String dimension = StringUtils.orEmpty(prefs.getString("CUSTOM_DIMENSION"));
    String dimensionKey = StringUtils.orEmpty(prefs.getString("CUSTOM_DIMENSION_ENCRYPT_START_NAME"));

    if (dimension.length() <= 0 || dimensionKey.length() <= 0) {
      return; // DIMENSION_ERROR
    }

    String dimensionResult = "";
    try {
      dimensionResult = StringUtils.orEmpty(AesHelper.decrypt(dimensionKey + "202012", dimension));
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (dimensionResult.length() <= 0) {
      return; // DIMENSION_ERROR
    }

    JSONObject joc = JsonUtils.parseJsonSafe(dimensionResult);
    // 커스텀 디멘션 1~16


    try {
      // One try covers the loop and dimension 17, so a failure at any index skips all later
      // indexes and dimension 17 as well.
      for (int i = 1; i <= 16; i++) {
        screenObj.setCustomDimension(i, JsonUtils.getStringValue(joc, Integer.toString(i)));
      }

      if (trackingJson != null) {
        String dim17 = JsonUtils.getStringValue(trackingJson, "GA_DIMENSION_17");
        if (debugMode) Logger.logDebugObjects("GoogleAnalyticsManage", "gaDimension17 = ", dim17);
        // Set only when non-empty, unlike addAroDimension, which sets the product-level dimension
        // 17 even when the value is empty.
        if (dim17.length() > 0) {
          screenObj.setCustomDimension(17, dim17);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }



  /**
   * Product-level dimension 17, only for APP_MODE "ARO"; the send methods call it for each product
   * before adding it to the builder.
   */
  private void addAroDimension(Product product, JSONObject trackingJson) {
    String appMode = JsonUtils.getStringValue(trackingJson, "APP_MODE");
    if ("ARO".equals(appMode) == false) {
      return;
    }

    String dim17 = JsonUtils.getStringValue(trackingJson, "GA_DIMENSION_17");
    if (debugMode) Logger.logDebugObjects("GoogleAnalyticsManage", "gaDimension17 = ", dim17);
    product.setCustomDimension(17, dim17);
  }

  /**
   * Shared send step for ecommerce hits: ARO mode goes to the ecommerce tracker, and anything
   * else, including a null obj, goes to the app tracker.
   */
  private void sendScreenView(String screenName, JSONObject obj, HitBuilders.ScreenViewBuilder builder) {

    if (debugMode) {
      if (obj != null) Logger.logDebugObjects("GoogleAnalyticsManage", "obj = ", obj.toString());
      else Logger.logDebugWithThrowable("GoogleAnalyticsManage", "obj = ", null);
    }
    String appMode = obj != null ? JsonUtils.getStringValue(obj, "APP_MODE") : "";
    Tracker tracker = null;
    if ("ARO".equals(appMode)) {
      tracker = this.getTracker(TrackerType.ARO_ECOMMERCE_TRACKER);
    } else {
      tracker = this.getTracker(TrackerType.APP_TRACKER);
    }

    // A screen name set on the Tracker also applies to later hits from that tracker, not only this
    // one.
    tracker.setScreenName(screenName);
    // Dimensions must be added before build(), since the hit is built from the builder's state at
    // that moment.
    this.addScreenDimensions(builder, obj);
    tracker.send(builder.build());
  }

  private void handleAddToCart(String screenName, String jsonStr) {
    try {
      // A malformed string throws here and is logged in the catch, so no hit is sent.
      JSONObject obj = new JSONObject(jsonStr);
      String brand = this.getString(obj, "BRAND");
      // Product fields and brand both come from the top level of the message.
      Product product = this.parseProductWithBrand(obj, brand);
      if (product == null) {
        return;
      }

      ProductAction action = createProductAction(screenName, "add", -1);
      this.sendSingleProduct(screenName, obj, product, action);
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
  }

  private void handleProductClick(String screenName, String jsonStr) {
    try {
      JSONObject obj = new JSONObject(jsonStr);
      // Unlike the other single-product handlers, product fields come from the nested PRODUCT_INFO
      // object while brand and category come from the top level; a missing PRODUCT_INFO throws and
      // drops the hit.
      JSONObject productInfo = obj.getJSONObject("PRODUCT_INFO");
      String brand = this.getString(obj, "BRAND");
      String category = this.getString(obj, "CATEGORY");
      Product product = this.buildProduct(productInfo, brand, category);
      if (product == null) {
        return;
      }

      ProductAction action = createProductAction(screenName, "click", -1);
      this.sendSingleProduct(screenName, obj, product, action);
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
  }

  private void handleProductDetail(String screenName, String jsonStr) {
    try {
      JSONObject obj = new JSONObject(jsonStr);
      String brand = this.getString(obj, "BRAND");
      Product product = this.parseProductWithBrand(obj, brand);
      if (product == null) {
        return;
      }

      ProductAction action = createProductAction(screenName, "detail", -1);
      this.sendSingleProduct(screenName, obj, product, action);
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
  }

  private void handleCheckoutStep1(String screenName, String jsonStr) {
    try {
      JSONObject obj = new JSONObject(jsonStr);
      Product product = null;
      ArrayList<Product> products = new ArrayList<>();
      // Without a list the checkout hit still goes out, with step 1 and no products.
      if (obj.has("list") == true) {
        JSONArray productList = obj.getJSONArray("list");
        for (int i = 0; i< productList.length(); i++) {
          product = this.parseProduct(productList.getJSONObject(i));
          if (product != null) {
            products.add(product);
          }
        }
      }

      ProductAction action = createProductAction(screenName, "checkout", 1);

      this.sendProducts(screenName, obj, products, action);
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
  }

  private void handleCheckoutStep2(String screenName, String jsonStr) {
    try {
      JSONObject obj = new JSONObject(jsonStr);
      // An absent PAYMENT_TYPE gives an empty checkout option.
      final String checkoutOptions = this.getString(obj, "PAYMENT_TYPE");
      ArrayList<Product> products = new ArrayList<>();
      String mode = JsonUtils.getStringValue(obj, "APP_MODE");

      // In ARO mode the order list is skipped and step 2 is sent with no products; otherwise a
      // missing orderList sends nothing.
      if ("ARO".equals(mode) == false) {

        if (obj.has("orderList") == false) {
          return;
        }

        JSONArray productList = obj.getJSONArray("orderList");

        Product product = null;
        for (int i = 0; i< productList.length(); i++) {
          // The cast throws if an entry isn't an object, which aborts the whole hit through the
          // outer catch.
          JSONObject item = (JSONObject)productList.get(i);
          product = this.parseProduct(item);
          // Only items with both pCode and pName are kept, and those keys replace the productCode
          // and productName set by parseProduct.
          if (product != null && item.has("pCode") && item.has("pName")) {
            product.setId(getString(item, "pCode")); // 제품코드
            product.setName(getString(item, "pName")); // 제품명
            products.add(product);
          }
        }
      }

      ProductAction action = createProductAction(screenName, "checkout", 2);
      action.setCheckoutOptions(checkoutOptions);

      this.sendProducts(screenName, obj, products, action);
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
  }

  private void handleRemoveFromCart(String screenName, String jsonStr) {
    try {
      JSONObject obj = new JSONObject(jsonStr);
      String brand = this.getString(obj, "BRAND");
      Product product = this.parseProductWithBrand(obj, brand);
      if (product == null) {
        return;
      }

      final ProductAction action = createProductAction(screenName, "remove", -1);
      this.sendSingleProduct(screenName, obj, product, action);
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
  }

  private void handlePurchase(String screenName, String jsonStr) {
    if (jsonStr == null) {
      return;
    }

    try {
      JSONObject obj = new JSONObject(jsonStr);
      // getJSONArray throws when orderList is absent, so a purchase without it sends nothing; here
      // errors are logged only in debug mode.
      JSONArray productList = obj.getJSONArray("orderList");

      Product product = null;
      ArrayList<Product> products = new ArrayList<>();
      if (productList != null) {
        for (int i = 0; i< productList.length(); i++) {
          JSONObject jobj = (JSONObject)productList.get(i);
          product = this.parseProduct(jobj);
          if (product != null && jobj.has("pCode") && jobj.has("pName")) {
            product.setId(getString(jobj, "pCode")); // 제품코드
            product.setName(getString(jobj, "pName")); // 제품명
            products.add(product);
          }
        }
      }

      ProductAction action = createProductAction(screenName, "purchase", -1);

      action.setTransactionId(getString(obj, "orderNumber"));
      // Non-numeric amounts become 0 through parseIntOrDefault; a missing key makes getString
      // throw, which drops the hit.
      action.setTransactionRevenue(StringUtils.parseIntOrDefault(obj.getString("paymentAmount"), 0));
      action.setTransactionTax(0.0);
      action.setTransactionShipping(StringUtils.parseIntOrDefault(obj.getString("deliveryPrice"), 0));
      action.setTransactionCouponCode(getString(obj, "couponCode"));

      // Goes through sendEcommerceHit rather than sendProducts; both build the same screen view
      // from products and action.
      this.sendEcommerceHit(screenName, obj, products, action);
    } catch (Exception e) {
      if (debugMode) {
        Logger.logError("GoogleAnalyticsManage", e.getMessage());
      }
    }
  }

  private void handleRefund(String screenName, String jsonStr) {
    try {
      final JSONObject obj = new JSONObject(jsonStr);
      final JSONArray productList =  obj.getJSONArray("itemList");
      ArrayList<Product> products = new ArrayList<>();

      if (productList != null) {
        for (int i = 0; i < productList.length(); i++) {
          JSONObject item = (JSONObject)productList.get(i);
          // Refund items are built directly, so they carry only ID, name and an integer quantity
          // (0 if qty is missing or not an integer), with no price, brand or category.
          Product product = new Product();
          product.setId(getString(item, "prod_id"));
          product.setName(getString(item, "prod_nm"));
          product.setQuantity( getIntValue(item, "qty"));
          products.add(product);
        }
      }

      ProductAction action = createProductAction(screenName, "refund", -1);

      action.setTransactionId(getString(obj, "orderNumber"));
      action.setTransactionAffiliation("Android");
      // paymentAmount is read as an int and turned back into text for parsing; getInt throws if it
      // is missing or not numeric, dropping the hit.
      action.setTransactionRevenue(StringUtils.parseIntOrDefault("" + obj.getInt("paymentAmount") ,0));
      action.setTransactionTax(0.0);
      action.setTransactionShipping(StringUtils.parseIntOrDefault(obj.getString("deliveryPrice"), 0));

      this.sendEcommerceHit(screenName, obj, products, action);
    } catch (Exception e) {
      if (debugMode) {
        Logger.logError("GoogleAnalyticsManage", e.getMessage());
      }
    }
  }

  private void sendAppScreen(String screenName, JSONObject obj) {
    // send app screen tracking
    Tracker tracker = this.getTracker(TrackerType.APP_TRACKER);
    tracker.setScreenName(screenName);
    // GA 커스텀 디멘션 및 스크린 뷰 추가
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
    // 커스텀 디멘젼
    this.addScreenDimensions(builder, obj);
    tracker.send(builder.build());

    if (debugMode) Logger.logDebugTagged("GoogleAnalyticsManage", "send tracking > = " + screenName);
  }

  /**
   * Dispatches on the event type string: the special-page type sends a screen view, the event type
   * a GA event, and the ecommerce type a product action; any other type is ignored.
   */
  public void track(String eventType, String json) {
    if (debugMode) Logger.logInfoObjects("GoogleAnalyticsManage", "json = ", json);

    if ("TRACKING_NUSKIN_SPECIAL_PAGE".equals(eventType)) {
      this.handleScreenView(json);
    } else if ("TRACKING_NUSKIN_EVENT".equals(eventType)) {
      this.trackEvent(json);
    } else if ("TRACKING_NUSKIN_ECOMMERCE".equals(eventType)) {
      this.handleEcommerce(json);
    }
  }

  /**
   * Category and action are required and label is optional; the event always goes to the app
   * tracker with dimensions 1 to 16 but never dimension 17.
   */
  public void trackEvent(String jsonStr) {
    final JSONObject obj = JsonUtils.parseJson(jsonStr);

    String category = JsonUtils.getStringValue(obj, "CATEGORY");
    String action = JsonUtils.getStringValue(obj, "ACTION");
    String label = JsonUtils.getStringValue(obj, "LABEL");

    if (debugMode) Logger.logDebugObjects("GoogleAnalyticsManage", "category = ", category, " action = ", action + " label = ", label);

    if (category.length() <= 0 || action.length() <= 0) {
      return;
    }
    Tracker tracker = this.getTracker(TrackerType.APP_TRACKER);
    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
    event.setCategory(category).setAction(action);

    if (label.length() > 0) {
      event.setLabel(label);
    }

    this.addCustomDimensions(event);
    tracker.send(event.build());

    if (debugMode) {
      Logger.logDebugObjects("GoogleAnalyticsManage", "send tracking event : ", "category = ", category, " action = ", action + " label = ", label);
    }
  }

  /**
   * Null entries are skipped; each product gets the ARO dimension before it is added, then
   * sendScreenView routes the hit.
   */
  public void sendEcommerceHit(String screenName, JSONObject obj, ArrayList<Product> products, ProductAction productAction) {
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
    for (Product product : products) {
      if (product == null) { continue; }
      this.addAroDimension(product, obj);
      builder.addProduct(product);
    }

    builder.setProductAction(productAction);
    this.sendScreenView(screenName, obj, builder);
  }

  public String getScreenName() {
    return screenName;
  }


  public int getIntValue(JSONObject obj, String key) {
    return getIntOrDefault(obj, key, 0);
  }

  public int getIntOrDefault(JSONObject obj, String key, int defaultValue) {

    try {
      // Only values already stored as Integer count, so a string "5", a Long or a Double returns
      // the default.
      if (obj.has(key) && obj.get(key) instanceof Integer) {
        return obj.getInt(key);
      }
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
    return defaultValue;
  }

  public String getString(JSONObject obj, String key) {
    return getStringOrDefault(obj, key, "");
  }

  public String getStringOrDefault(JSONObject obj, String key, String defaultValue) {
    try {
      // A present key is returned through getString, which converts non-string values to text; a
      // missing key returns the default.
      if (obj.has(key) ) {
        return obj.getString(key);
      }
    } catch (Exception e) {
      Logger.logError("GoogleAnalyticsManage", e.getMessage());
    }
    return defaultValue;
  }


  /**
   * Synchronized so concurrent callers create at most one Tracker per type. Each new tracker turns
   * on exception reporting and advertising ID collection and takes its ID from the static fields
   * at creation time, so later constructor calls don't change cached trackers.
   */
  synchronized public Tracker getTracker(TrackerType trackerId) {
    if (!trackers.containsKey(trackerId)) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
      Tracker t = null;
      if (trackerId == TrackerType.APP_TRACKER) {
        t = analytics.newTracker(appTrackingId);
      } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
        t = analytics.newTracker(appTrackingId);
      } else if (trackerId == TrackerType.ARO_ECOMMERCE_TRACKER) {
        t = analytics.newTracker(ecommerceTrackingId);
      } else {
        t = analytics.newTracker(appTrackingId);
      }

      t.enableExceptionReporting(true);
      t.enableAdvertisingIdCollection(true);
      trackers.put(trackerId, t);
    }
    return (Tracker) trackers.get(trackerId);
  }

  public String getTrackingId() {
    return appTrackingId;
  }

  /**
   * Wraps one product in a list so single-product actions share the sendProducts path.
   */
  public void sendSingleProduct(String screenName, JSONObject trackingJson, Product product, ProductAction action) {
    ArrayList<Product> products = new ArrayList<>();
    products.add(product);
    this.sendProducts(screenName, trackingJson, products, action);
  }


  public void sendProducts(String screenName, JSONObject trackingJson, ArrayList<Product> products, ProductAction action) {
    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

    for (Product item : products) {
      if (item == null) {
        continue;
      }
      this.addAroDimension(item, trackingJson);
      builder.addProduct(item);
    }

    builder.setProductAction(action);
    this.sendScreenView(screenName, trackingJson, builder);
  }


  private static int defaultCount = 25;

}
