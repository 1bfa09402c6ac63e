/*
 * Checks the two overlay WebViews MainActivity lays over its main view, the chatbot and the VR
 * live centre. The tests cover how each overlay opens, which links it keeps or passes to other
 * apps, and how page events sent through the bridge act on the main WebView. They also cover how
 * back, shutdown and webViewClose close the overlays. setUp launches the activity and keeps its
 * bridge. send wraps a JSON text as Base64 and delivers it under a notify id, CHATBOT or VR, as a
 * page would. An overlay's WebView is found as the last WebView child of its layout, so an emptied
 * layout yields null.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.helper.Base64Codec;
import app.support.AppUrlMapper;

import com.dalmelio.mobile.web.AndroidBridge;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    private MainActivity main;
    private AndroidBridge bridge;

    @Before
    public void setUp() throws Exception {
        AppRun.pointAtStandIns();
        main = AppRun.launchMain().get();
        bridge = AppRun.bridge(main);
    }

    /**
     * The JSON texts use single quotes and bare keys, which org.json's parser accepts.
     */
    private void send(String notifyId, String json) throws Exception {
        bridge.sendMessage(notifyId, Base64Codec.encodeJsonObject(new JSONObject(json)));
        AppRun.idleUntil(() -> true);
    }

    private ViewGroup chatbotLayout() {
        return main.findViewById(R.id.maac_layout_chatbot_webview);
    }

    /** The overlay's own WebView: the last WebView its layout holds. */
    private static WebView webViewIn(ViewGroup layout) {
        // Walks from the end so the newest WebView added to the layout is the one found. Returns
        // null when the overlay has dropped its page.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i) instanceof WebView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void chatbotButtonOpensTheChatbotOnItsEncodedStartUrl() throws Exception {
        // The chatbot start URL is MobileLogin with an encodeData parameter holding Base64 JSON
        // with three fields: url (the chatbot path), mode CHATBOT, and the server as domain.
        main.findViewById(R.id.maac_layout_chatbot).performClick();
        AppRun.idleUntil(() -> true);

        assertEquals(View.VISIBLE, chatbotLayout().getVisibility());
        String url = shadowOf(webViewIn(chatbotLayout())).getLastLoadedUrl();
        String prefix = AppUrlMapper.getServerUrl() + "/app/mo/MobileLogin?encodeData=";
        assertTrue(url, url.startsWith(prefix));
        // Base64Codec turns the parameter back into JSON so each field can be checked.
        JSONObject data = Base64Codec.decodeJsonObject(url.substring(prefix.length()));
        assertTrue(data.getString("url").startsWith("/app/chatbotInMobileApp?whatChannel=app&chatbotStatus="));
        assertEquals("CHATBOT", data.getString("mode"));
        assertEquals(AppUrlMapper.getServerUrl(), data.getString("domain"));

        // the chat keeps the shop's pages; another site opens in the browser, away from the bridge
        WebView chat = webViewIn(chatbotLayout());
        // false lets the chat WebView load the shop's own URL itself. true means the outside
        // address was taken away and started as a browser activity.
        assertFalse(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, url));
        assertTrue(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "https://outside.example/"));
        assertEquals("https://outside.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void chatbotPageEventsOpenMappedPagesOnlyWhileTheChatIsOpen() throws Exception {
        // launchChatbot with an empty argument opens the overlay. Its visibility is what decides
        // whether page events are acted on.
        bridge.launchChatbot("");
        AppRun.idleUntil(() -> chatbotLayout().getVisibility() == View.VISIBLE);

        // A local LINK is a relative page path looked up and loaded on the server in the main
        // WebView, here the order list.
        send("CHATBOT", "{ACTION:'page', PAGE_TY:'local', LINK:'../myoffice/myoffice03.html'}");
        assertEquals(AppUrlMapper.getServerUrl() + "/app/my/OrderList", AppRun.mainUrl(main));

        // an order-detail link carries its order numbers over
        send("CHATBOT", "{ACTION:'page', PAGE_TY:'local', LINK:'"
                + Base64Codec.encodeBase64("../myoffice/myoffice03_01.html?SAPOrderNumber=77&WebOrderNumber=88")
                + "', LINK_ENC:'base64'}");
        // LINK_ENC base64 makes the app decode LINK first. SAPOrderNumber and WebOrderNumber
        // become sapOrderNo and webOrderNo, 77 and 88.
        assertEquals(AppUrlMapper.getServerUrl() + "/app/my/OrderDetail?sapOrderNo=77&webOrderNo=88", AppRun.mainUrl(main));

        // a link in neither table loads nothing
        send("CHATBOT", "{ACTION:'page', PAGE_TY:'local', LINK:'../unknown/page.html'}");
        // The main URL stays on the previous page.
        assertEquals(AppUrlMapper.getServerUrl() + "/app/my/OrderDetail?sapOrderNo=77&webOrderNo=88", AppRun.mainUrl(main));

        send("CHATBOT", "{ACTION:'shutdown'}");
        assertEquals(View.GONE, chatbotLayout().getVisibility());

        // closed: page events are ignored
        send("CHATBOT", "{ACTION:'page', PAGE_TY:'webview', LINK:'/app/sp/Cart'}");
        // Even a webview-type link is dropped once the chat is closed.
        assertEquals(AppUrlMapper.getServerUrl() + "/app/my/OrderDetail?sapOrderNo=77&webOrderNo=88", AppRun.mainUrl(main));
    }

    @Test
    public void chatbotGoMainAlertLoadsTheMainPageAndBackOrWebViewCloseClosesIt() throws Exception {
        bridge.launchChatbot("");
        AppRun.idleUntil(() -> chatbotLayout().getVisibility() == View.VISIBLE);
        // loadPage moves the main view off the base URL, so the later return to baseUrl is
        // visible.
        main.loadPage("/app/sp/Cart");

        WebView chat = webViewIn(chatbotLayout());
        JsResult result = new JsResult(done -> { });
        // An alert whose message is the app's own scheme with action=main is handled as a command:
        // it loads baseUrl in the main WebView.
        assertTrue(shadowOf(chat).getWebChromeClient().onJsAlert(chat, "", "exampleapp://aroweb?action=main", result));
        assertEquals(AppUrlMapper.baseUrl, AppRun.mainUrl(main));

        // Back closes the chatbot before anything else.
        main.onBackPressed();
        assertEquals(View.GONE, chatbotLayout().getVisibility());
        // closed by the app, so the page is told to close its chat
        assertEquals("javascript:closeChatFromNative();", shadowOf(chat).getLastLoadedUrl());

        // "chat" icon: the bottom bar shows it, and the app closes the chat itself, dropping its page
        bridge.launchChatbot("");
        AppRun.idleUntil(() -> chatbotLayout().getVisibility() == View.VISIBLE);
        // Two icon events in a row, where the later one decides the bottom bar's image.
        send("CHATBOT", "{ACTION:'icon', ICON:'unread'}");
        send("CHATBOT", "{ACTION:'icon', ICON:'chat'}");
        ImageView icon = main.findViewById(R.id.image_view_menu6);
        assertEquals(R.drawable.chatbot_new01_90, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // webViewClose hides the overlay and removes its WebView, leaving the layout with no
        // children.
        bridge.webViewClose();
        AppRun.idleUntil(() -> chatbotLayout().getVisibility() == View.GONE);
        assertEquals(View.GONE, chatbotLayout().getVisibility());
        assertEquals(0, chatbotLayout().getChildCount());
    }

    @Test
    public void vrButtonOpensTheLiveCenterAndBackOrShutdownClosesIt() throws Exception {
        ViewGroup vr = main.findViewById(R.id.maac_layout_vr_webview);
        // The VR button opens the server's live-centre page in the VR overlay.
        main.findViewById(R.id.layout_vr_btn).performClick();
        AppRun.idleUntil(() -> true);

        assertEquals(View.VISIBLE, vr.getVisibility());
        assertEquals(AppUrlMapper.getServerUrl() + "/app/vr/liveCenter", shadowOf(webViewIn(vr)).getLastLoadedUrl());
        // a secure page's plain-http script is blocked, so it can't reach the bridge
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webViewIn(vr).getSettings().getMixedContentMode());
        // its payment links: an app that isn't there opens one store page, a link with no data its app's page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only market is registered as a handler, so the intent: URLs can't start their own apps.
        AppRun.handles(new ComponentName("com.android.vending", "com.android.vending.Store"), "market");
        WebView page = webViewIn(vr);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://pay#Intent;scheme=nopay;package=com.nopay.app;end"));
        assertEquals("market://search?q=com.nopay.app", shadowOf(main).getNextStartedActivity().getDataString());
        // Exactly one store activity was started for the missing app.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(page, "intent:#Intent;package=com.nopay.app;end"));
        assertEquals("market://details?id=com.nopay.app", shadowOf(main).getNextStartedActivity().getDataString());
        // tel: is consumed even though no handler is registered for it.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:0212345678"));

        // Back closes the VR overlay, hides it and removes its WebView.
        main.onBackPressed();
        assertEquals(View.GONE, vr.getVisibility());
        assertEquals(null, webViewIn(vr));

        // openVrPage reopens the overlay with a path, and a shutdown event under the VR id closes
        // it again.
        main.openVrPage("/app/vr/liveCenter");
        send("VR", "{ACTION:'shutdown'}");
        assertEquals(View.GONE, vr.getVisibility());
    }

    @Test
    public void overlayFileChoosersAnswerThePageWithThePickedFile() throws Exception {
        // Both overlays start choosers for a result. Their request codes differ, so
        // onActivityResult can route the picked file to the right overlay's callback.
        ShadowActivity activity = shadowOf(main);
        Uri picked = Uri.parse("content://media/picked/1");

        bridge.launchChatbot("");
        AppRun.idleUntil(() -> chatbotLayout().getVisibility() == View.VISIBLE);
        WebView chat = webViewIn(chatbotLayout());
        AtomicReference<Uri[]> chatAnswer = new AtomicReference<>();
        shadowOf(chat).getWebChromeClient().onShowFileChooser(chat, chatAnswer::set, null);
        ShadowActivity.IntentForResult chatPick = activity.getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) chatPick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // onActivityResult is called directly with the recorded request code, as the system would
        // after the pick.
        main.onActivityResult(chatPick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, chatAnswer.get());

        main.openVrPage("/app/vr/liveCenter");
        WebView vr = webViewIn(main.findViewById(R.id.maac_layout_vr_webview));
        AtomicReference<Uri[]> vrAnswer = new AtomicReference<>();
        shadowOf(vr).getWebChromeClient().onShowFileChooser(vr, vrAnswer::set, null);
        ShadowActivity.IntentForResult vrPick = activity.getNextStartedActivityForResult();
        main.onActivityResult(vrPick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, vrAnswer.get());
        assertFalse(vrPick.requestCode == chatPick.requestCode);
    }
}
