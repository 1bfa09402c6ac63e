/*
 * Checks MainActivity's right-hand menu drawer, its top and bottom buttons, the search field, and
 * how member data sent by the page is shown. setUp reads the backend's menu JSON from stubs/data,
 * adds a BARCODE group to the first category, hands the result to AppRun.backend, grants the
 * camera and launches, waiting until the right list shows two groups. Tests act through click and
 * touch, which pump frames so the click lock runs out and the drawer's slide completes. They read
 * results from the main WebView's URL, started activities, or rows built through the list's
 * adapter. Because these helpers build rows through the adapter, they also see rows the list
 * hasn't laid out.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.helper.Base64Codec;
import app.support.AppUrlMapper;

import com.dalmelio.mobile.web.AndroidBridge;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Set in setUp only after the menu data is in place, so the first menu the activity builds
     * already holds the added group.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.pointAtStandIns();
        // the backend's menu with a product-search (BARCODE) group beside "Products" in the first category
        JSONObject data = operationData();
        // The added group has an empty menuLink and no children, so only its BARCODE option can
        // give a tap any effect.
        data.getJSONArray("categoryMenuList").getJSONObject(0).getJSONArray("menuList").put(new JSONObject()
                .put("menuTitle", "Product search").put("menuId", "M12").put("option", "BARCODE")
                .put("menuLink", "").put("showAlways", "true").put("subMenuList", new JSONArray()));
        AppRun.backend.setOperationData(data.toString());
        // Granted before launch, because the scan tests expect BarcodeCaptureActivity to start
        // directly on a tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = AppRun.launchMain().get();
        // Two groups in the list means the first category's menu, including the added group, has
        // been built.
        AppRun.idleUntil(() -> groupTitles().size() == 2);
    }

    @Test
    public void categoryTapFillsTheRightListAndItemsOpenByOption() {
        // Tapping a category selects only that row, fills the list with its groups and expands
        // each one.
        click(categoryRow("Customer centre"));
        assertTrue(categoryRow("Customer centre").isSelected());
        assertFalse(categoryRow("Shopping").isSelected());
        assertEquals(List.of("Notices"), groupTitles());
        assertTrue(list().isGroupExpanded(0));

        click(categoryRow("Shopping"));
        assertEquals(List.of("Products", "Product search"), groupTitles());
        assertTrue(list().isGroupExpanded(0) && list().isGroupExpanded(1));
        // Filling and expanding the list must start nothing, the BARCODE group included.
        assertNull(shadowOf(main).getNextStartedActivity());

        openDrawer();
        // A child whose link is an app path loads that path on the server in the main WebView and
        // closes the drawer. A child with a full outside address is sent to the browser as a VIEW
        // intent.
        click(childRow(0, "Hot and new"));
        assertEquals(AppUrlMapper.getServerUrl() + "/app/sp/HotAndNewList", AppRun.mainUrl(main));
        assertFalse(drawer().isDrawerOpen(Gravity.RIGHT));

        click(childRow(0, "Brand story"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://magazine.shop.example/story", browser.getDataString());
    }

    @Test
    public void productSearchGroupStartsTheBarcodeScanOnlyWhenTapped() {
        click(categoryRow("Shopping"));
        // Showing the BARCODE group is not a tap. Only clicking its row, built through the
        // adapter, starts BarcodeCaptureActivity.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(groupRow(1));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void loginAndShoppingAreasOpenTheirPagesAndIgnoreASecondTapWithinTheLock() {
        // performClick without frames leaves the click lock held. The cart tap right after it is
        // therefore ignored, and the login URL stays.
        main.findViewById(R.id.layout_login_btn).performClick();
        assertEquals(AppUrlMapper.getServerUrl() + "/app/mo/Login", AppRun.mainUrl(main));
        click(main.findViewById(R.id.layout_shopping_carter_btn));
        assertEquals(AppUrlMapper.getServerUrl() + "/app/mo/Login", AppRun.mainUrl(main));

        // The frames pumped by the previous click let the lock run out, so this tap loads the
        // cart.
        click(main.findViewById(R.id.layout_shopping_carter_btn));
        assertEquals(AppUrlMapper.getServerUrl() + "/app/sp/Cart", AppRun.mainUrl(main));
        click(main.findViewById(R.id.layout_shopping_order_list_btn));
        // The order list is not loaded directly. It goes through a JavaScript function call with
        // an action id and the target path.
        assertEquals("javascript:NetFunnel_Action({action_id:'act_13'}, '/app/my/OrderList');", AppRun.mainUrl(main));
        click(main.findViewById(R.id.layout_shopping_inquiry_result_btn));
        // A login-tagged dialog is shown here instead of a page being loaded.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_ID_INQUIRY_RESULT_LOGIN"));
        click(main.findViewById(R.id.layout_qr));
        assertEquals(BarcodeCaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomBarAndCornerButtonOpenTheMenuAndItsPages() {
        // The corner button toggles the drawer on real touches dispatched through the window. The
        // menu image inside it closes the drawer again.
        View corner = main.findViewById(R.id.layout_main_bottom_btn);
        touch(corner);
        assertTrue(drawer().isDrawerOpen(Gravity.RIGHT));
        touch(corner);
        assertFalse(drawer().isDrawerOpen(Gravity.RIGHT));
        click(main.findViewById(R.id.maac_layout_menu));
        assertTrue(drawer().isDrawerOpen(Gravity.RIGHT));
        touch(main.findViewById(R.id.layout_main_bottom_btn_menu_img));
        assertFalse(drawer().isDrawerOpen(Gravity.RIGHT));

        // The cart loads its page directly, while the shopping button goes through the same
        // JavaScript action call as the order list, with another action id.
        click(main.findViewById(R.id.maac_layout_carter));
        assertEquals(AppUrlMapper.getServerUrl() + "/app/sp/Cart", AppRun.mainUrl(main));
        click(main.findViewById(R.id.maac_layout_shopping));
        assertEquals("javascript:NetFunnel_Action({action_id:'act_9'}, '/app/sp/HotAndNewList');", AppRun.mainUrl(main));
    }

    @Test
    public void searchWithAKeywordLoadsTheResultsAndAnEmptyFieldStays() throws Exception {
        View searchButton = main.findViewById(R.id.layout_search_btn);
        EditText field = main.findViewById(R.id.edit_text_search);
        // The first tap only shows the field and gives it focus.
        click(searchButton);
        assertTrue(field.isShown() && field.isFocused());

        // With the field empty, a second tap shows the empty-search toast, loads nothing and keeps
        // the focus.
        click(searchButton);
        assertEquals(main.getString(R.string.msg_search_data_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(AppUrlMapper.baseUrl, AppRun.mainUrl(main));
        assertTrue(field.isFocused());

        // The keyword is URL-encoded as UTF-8 into searchProduct, so its non-ASCII letters, space
        // and ampersand can't break the query. After the search the field loses focus.
        field.setText("비타민 C&D");
        click(searchButton);
        assertEquals(AppUrlMapper.getServerUrl() + "/app/sp/Search?searchProduct="
                + URLEncoder.encode("비타민 C&D", "UTF-8"), AppRun.mainUrl(main));
        assertFalse(field.isFocused());

        // The go-main image returns the main view to baseUrl and hides the field.
        click(main.findViewById(R.id.image_search_go_main_btn));
        assertEquals(AppUrlMapper.baseUrl, AppRun.mainUrl(main));
        assertFalse(field.isShown());
    }

    @Test
    public void pageMemberDataShowsTheDistMemberAndThenTheVisitor() throws Exception {
        // memberName arrives percent-encoded and is shown decoded, then a space, then
        // member_name_end. The two basket counts add up, 2 + 3 = 5, in both the drawer and the
        // bottom bar.
        JSONObject dist = new JSONObject().put("isLogin", "true").put("memberId", "m1").put("memberName", "Kim%20Ji")
                .put("memberType", "DIST").put("nskBasketCount", "2").put("aroBasketCount", "3")
                .put("versionInfo", new JSONObject().put("mustUpdate", "N").put("menuVersion", "1"));
        sendMemberData(dist);
        assertEquals("Kim Ji" + " " + main.getString(R.string.member_name_end), text(R.id.text_view_member_name));
        assertEquals("5", text(R.id.text_view_carter_count));
        assertEquals("5", text(R.id.maac_text_view_carter));
        // A DIST member gets all three categories.
        assertEquals(List.of("Shopping", "My page", "Customer centre"), AppRun.categoryTitles(main));
        openDrawer();
        // Volume's link is itself a javascript: call and is loaded as given.
        click(childRow(0, "Volume"));
        assertEquals("javascript:goVolume()", AppRun.mainUrl(main));

        // the backend's menu changed: a page telling a new menuVersion makes the app ask for it again
        JSONObject newMenu = operationData();
        newMenu.getJSONObject("versionInfo").put("menuVersion", "2");
        // Renames the third category in the served data, so a refetched menu can be told apart
        // from the old one.
        newMenu.getJSONArray("categoryMenuList").getJSONObject(2).put("categoryTitle", "Help");
        AppRun.backend.setOperationData(newMenu.toString());
        // The visitor data's menuVersion, 2, differs from the 1 sent before, which makes the app
        // fetch the operation data again. The name clears, the count drops to 0, and the coupon
        // flag Y shows the newcoupon drawable.
        sendMemberData(new JSONObject().put("isLogin", "false").put("show20percentCoupon", "Y")
                .put("versionInfo", new JSONObject().put("mustUpdate", "N").put("menuVersion", "2")));
        assertEquals("", text(R.id.text_view_member_name));
        assertEquals("0", text(R.id.text_view_carter_count));
        assertEquals(R.drawable.newcoupon_tag_3_1, shadowOf(((ImageView) main.findViewById(
                R.id.image_view_member_benefits_coupon_count)).getDrawable()).getCreatedFromResId());
        // The children switch at once, while the categories come from the refetch, hence the
        // idleUntil. A visitor sees two categories, Shopping and the renamed Help.
        assertEquals(List.of("Hot and new", "Brand story"), childTitles(0));
        assertTrue(AppRun.idleUntil(() -> AppRun.categoryTitles(main).equals(List.of("Shopping", "Help"))));

        // a name the decoder can't read shows no name instead of stopping the screen's update
        sendMemberData(dist.put("memberName", "100%"));
        // 100% is not a valid percent escape, so decoding fails. The name becomes empty, leaving
        // only the space and the suffix, and the rest of the update still runs.
        assertEquals(" " + main.getString(R.string.member_name_end), text(R.id.text_view_member_name));
    }

    @Test
    public void pageVersionInfoAskingForAnUpdateShowsTheForcedUpdateNotice() throws Exception {
        // mustUpdate Y shows the forced-update dialog even when no one is logged in.
        sendMemberData(new JSONObject().put("isLogin", "false")
                .put("versionInfo", new JSONObject().put("mustUpdate", "Y").put("ver", "2.0.0")));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_ID_MUST_UPDATE"));
    }

    @Test
    public void backClosesTheOpenDrawerFirstAndOnTheMainPageExits() {
        // The first back closes the drawer, and frames let its slide finish. Only the next back,
        // on the main page, finishes the activity.
        openDrawer();
        main.onBackPressed();
        frames();
        assertFalse(drawer().isDrawerOpen(Gravity.RIGHT));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileThePageLoadsStopsTheLoadingAndStaysOnThePage() {
        // While the loading dialog is up, back on the dialog's window dismisses it. The main view
        // stays on the URL being loaded (page=2) rather than going back a page or exiting.
        String cart = AppUrlMapper.getServerUrl() + "/app/sp/Cart";
        click(main.findViewById(R.id.maac_layout_carter));
        AndroidBridge bridge = AppRun.bridge(main);
        bridge.showProgressBarAndroid(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog shown by showProgressBarAndroid is the latest dialog, since nothing
        // else opened one after it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        AppRun.mainWebView(main).loadUrl(cart + "?page=2");
        View window = loading.getWindow().getDecorView();
        // The key events go to the dialog's decor view because the dialog, not the activity, holds
        // focus while it shows.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals(cart + "?page=2", AppRun.mainUrl(main));
        assertFalse(main.isFinishing());
    }

    /**
     * Reads the file anew on each call, so a test can change its copy without affecting others.
     */
    private static JSONObject operationData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/applicationOperationData.json")),
                StandardCharsets.UTF_8));
    }

    /**
     * Hands the member data to the bridge as Base64-encoded JSON, then drains the looper so the
     * screen reflects it before the caller asserts.
     */
    private void sendMemberData(JSONObject data) {
        AndroidBridge bridge = AppRun.bridge(main);
        bridge.onReceiveNuskinData(Base64Codec.encodeJsonObject(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view, then lets the click lock run out and the drawer slide, frame by frame as the screen draws. */
    private void click(View view) {
        view.performClick();
        frames();
    }

    /** A finger down and up on the view's centre, dispatched through the window as the screen gets it. */
    private void touch(View view) {
        // getLocationInWindow gives the view's top-left corner in window coordinates, and half the
        // width and height are added to reach the centre. For example, a view at (100, 40) sized
        // 60 by 20 is hit at (130, 50).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view not shown or not yet laid out would be hit at the wrong point, so the test stops
        // here instead.
        assertTrue(view.isShown() && view.getWidth() > 0);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, so the pair is a tap and not a long
        // press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames();
    }

    /**
     * Fifty steps of 16 ms move the clock 800 ms. Nothing draws in this environment, so
     * computeScroll is called by hand on each step to advance the drawer's slide.
     */
    private void frames() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer().computeScroll();
        }
    }

    /**
     * Opening through the menu button with click leaves the drawer fully open and the click lock
     * already expired.
     */
    private void openDrawer() {
        click(main.findViewById(R.id.maac_layout_menu));
        assertTrue(drawer().isDrawerOpen(Gravity.RIGHT));
    }

    private DrawerLayout drawer() {
        return main.findViewById(R.id.maac_drawer_layout_root);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ExpandableListView list() {
        return main.findViewById(R.id.maac_expand_listview_right);
    }

    private View categoryRow(String title) {
        ViewGroup rows = main.findViewById(R.id.category_list_layout);
        // Rows are matched to titles by position. An absent title gives index -1, and getChildAt
        // then returns null.
        return rows.getChildAt(AppRun.categoryTitles(main).indexOf(title));
    }

    /** A group's row as the right list shows it. */
    private View groupRow(int group) {
        // Builds a new row from the adapter, with no view to recycle and the group's current
        // expanded state.
        return list().getExpandableListAdapter().getGroupView(group, list().isGroupExpanded(group), null, list());
    }

    private View childRow(int group, String title) {
        int index = childTitles(group).indexOf(title);
        return list().getExpandableListAdapter().getChildView(group, index, false, null, list());
    }

    private List<String> groupTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getExpandableListAdapter().getGroupCount(); i++) {
            // Each group row the adapter builds is a TextView holding the group's title.
            titles.add(((TextView) groupRow(i)).getText().toString());
        }
        return titles;
    }

    private List<String> childTitles(int group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getExpandableListAdapter().getChildrenCount(group); i++) {
            // Child titles come from the adapter's menu.MenuItem objects, not from row views, so
            // no rows need to be built.
            titles.add(((menu.MenuItem) list().getExpandableListAdapter().getChild(group, i)).title);
        }
        return titles;
    }
}
