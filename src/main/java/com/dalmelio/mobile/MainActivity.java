/*
 * Runs the shopping app's main screen: a stack of WebViews inside layoutHolder.webviewLayout, a
 * right-side drawer menu, a search bar, and chatbot and VR views laid over the page, all driven by
 * web pages that call into native code through the "Android" bridge and onNativeMessage. onCreate
 * builds the helpers, handlers and payment library, and onLoadMain then binds views, builds the
 * WebView, reads the launch intent and requests operation data; that HTTP result builds the menu
 * and loads the start page. Native results go back to the page as javascript: URLs built by
 * createJsFunction, and popups from window.open are pushed on top of the stack, with the webView
 * field moved to the top view. A card payment is a chain of payment-library calls (create order,
 * card pay, result-order update or cancel), and its order key and request data are kept in
 * preferences across the trip to the external payment app. Double taps are blocked by three atomic
 * flags, which MainHandler clears through delayed messages.
 */
package com.dalmelio.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.helper.ActionParams;
import app.helper.AesHelper;
import app.helper.AppUtils;
import app.helper.Base64Codec;
import app.helper.CipherUtils;
import app.helper.JsonUtils;
import app.helper.Logger;
import app.helper.StringCodec;
import app.helper.StringUtils;
import app.helper.ViewUtils;

import com.google.zxing.integration.android.IntentIntegrator;
import com.lorreno.user.paypoplibrary.network.PaypopLib;
import com.lorreno.user.paypoplibrary.network.network.ResponseListener;
import com.lorreno.user.paypoplibrary.network.network_info.API;
import com.lorreno.user.paypoplibrary.network.network_info.ServerResult;
import com.dalmelio.mobile.app.BaseApplication;
import com.dalmelio.mobile.app.BaseFragmentActivity;
import com.dalmelio.mobile.dialog.fragment.localdata.NoticeDialogSettingData;
import com.dalmelio.mobile.view.CustomWebView;
import com.dalmelio.mobile.web.AndroidBridge;

import analytics.AnalyticsManager;
import app.client.HttpResult;
import app.dialog.ExtendedDialogFragment;
import app.dialog.NoticeDialogs;
import app.support.AppUrlMapper;
import app.support.BrandSettings;
import app.support.TextHelper;
import barcode.BarcodeFormats;
import menu.MenuDataLoader;
import menu.MenuItem;
import network.task.TaskListener;
import request.HttpRequester;
import app.http.HttpRequest;
import scheme.PendingScheme;
import storage.AppPreferences;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements ResponseListener {

  /**
   * Read once when the class loads, so every debug log, WebView remote debugging and the site code
   * chosen in getSiteCode follow the logger's verbose setting for the whole process.
   */
  private static final boolean DEBUG = ( Logger.isVerbose() );
  private static final String TAG = "MainActivity";

  /**
   * Shared match-parent params, used both for the fullscreen video view inside its container and
   * for that container inside the window decor view.
   */
  private static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  protected AppPreferences preferences; // 공용 상태 저장용 preferences
  protected MainActivitySupport externalLauncher; // 외부앱 처리용 객체
  protected MainActivityViewHolder layoutHolder; // 레이아웃 접근용 holder
  protected MainActivityMenuViewHolder menuHolder; // 사이드 메뉴 레이아웃 접근용 holder
  protected EditText searchInput;
  protected MainHandler mainHandler;
  protected HttpRequester httpRequester;
  protected boolean sslInvalid; // WebViewClient의 onReceivedSslError에서 사용
  private AlertDialog ispDialog;
  private PaypopLib paypopLib;
  private String paypopResultUrl;
  /**
   * Set when the payment result arrived in the intent that launched the activity, not through
   * onNewIntent.
   */
  private boolean paypopFromIntent;
  /**
   * Number of failed result-order-update attempts. onResponse and onErrorResponse schedule another
   * try 1.5 seconds later until this reaches 10, then cancel the card payment.
   */
  private int paypopRetryCount;
  protected PayPopHandler paypopHandler;
  private String pendingActionUrl;
  private MenuDataLoader menuData;
  /**
   * While true, onUrlChanged keeps the chatbot open and asks the host to hold it instead of
   * closing it. Set after a fresh login while the chatbot is visible; chatbot shutdown, chatbot
   * page events and the back key clear it.
   */
  private boolean skipClearChatbot;
  private int skipClearChatbotCount;
  /**
   * Callbacks from the page waiting for a file-chooser result. onActivityResult answers the first
   * with a single Uri and the second with a Uri array; onShowFileChooser only ever fills the
   * second.
   */
  protected ValueCallback fileCallbackFirst;
  protected ValueCallback fileCallbackSecond;
  private Uri resultPhotoPath;
  private Uri[] resultPhotoPaths;
  /**
   * Created in init. onUrlChanged, updateProgress and setProgressVisible use it without a null
   * check, so they must not run before onLoadMain.
   */
  private WebContentView vrWebView;
  protected LayoutInflater layoutInflater;
  private CustomWebView webView;
  private MainWebViewClient webViewClient;
  private MainChromeClient webChromeClient;
  /**
   * Saved by onShowCustomView and called when fullscreen video is torn down by the back key or by
   * onHideCustomView.
   */
  private WebChromeClient.CustomViewCallback customViewCallback;
  /**
   * The orientation requested before fullscreen video started, restored when the video view goes
   * away.
   */
  private int savedOrientation;
  private FrameLayout contentRoot;
  private FrameLayout customViewContainer;
  /**
   * Non-null while fullscreen video is showing; onBackPressed and onHideCustomView use it as that
   * test.
   */
  private View customView;
  /**
   * Created in init; onUrlChanged and showChatbotMessage call it without a null check.
   */
  private ChatbotWebView chatbotView;

  /**
   * The JavaScript alert or confirm result waiting on a native dialog. Every dialog callback
   * cancels it if it is still set, so the page is never left blocked on a dialog that has gone.
   */
  private JsResult pendingJsResult = null;
  private int pendingCount = 0;
  private String pendingData = "";

  protected final AtomicBoolean urlDoubleClickFlag = new AtomicBoolean(false); // 중복 클릭 방지를 위한 atomic
  protected final AtomicInteger doubleResultCount = new AtomicInteger(0); // 중복 클릭 횟수
  protected final AtomicBoolean doubleWindowFlag = new AtomicBoolean(false); // Window create flag
  protected final AtomicBoolean nativeDoubleClickFlag = new AtomicBoolean(false); // 중복 클릭 방지를 위한 atomic

  /**
   * Last URL seen by shouldOverrideUrlLoading; the same URL again is dropped while
   * urlDoubleClickFlag is set.
   */
  private String lastUrlForDoubleClick = "";
  /**
   * Page name and page URLs last reported by NUPAY_EVENT_CURRENT_PAGE events in onNuPayEvent.
   */
  private String nuPayPageName = "";
  private String nuPayManagementUrl = "";
  private String nuPayCardListUrl = "";
  /**
   * Holds a deep-link URI from an intent until the page asks for it with SCHEME_SCENE, onNewIntent
   * processes it, or loadStartPage finds a scene link in it.
   */
  private final PendingScheme pendingScheme = new PendingScheme();
  /**
   * Cleared at the start of every createJsFunction call and turned into a new String before that
   * call returns.
   */
  private final StringBuilder jsBuilder = new StringBuilder();

  /**
   * Holds the login flag, app mode and the URL the action spinner belongs to; updateMemberInfo
   * keeps the login flag in step with what the page reports.
   */
  protected BrandSettings memberSession = new BrandSettings();
  /**
   * payPopReqData is the decoded START_PAY_POP message, payPopOrderData the create-order response
   * holding orderKey, and payPopResultData the result-order-update response that
   * sendPayPopOrderUpdateResult reads.
   */
  private JSONObject payPopReqData = new JSONObject();
  private JSONObject payPopOrderData = new JSONObject();
  private JSONObject payPopResultData = new JSONObject();

  /**
   * Set when a search is submitted, so the next page start does not close the search bar on the
   * results page.
   */
  private boolean searchPending = false; // 검색

  /**
   * Last icon state reported by the chatbot (chat, talk or unread). openChatbot appends it to the
   * link as chatbotStatus.
   */
  private String chatbotIcon = "chat";

  /**
   * Last Base64 member payload handed to updateMemberInfo; a payload equal to it, ignoring case,
   * is skipped.
   */
  private String encodedData = "";
  private String memberId = "";
  private String memberName = "";
  private String memberTitle = "";
  private String memberTitleName = "";
  private String memberType = "";

  /**
   *  DrawerLayout 을위한 이벤트 처리
   */
  DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

    @Override
    public void onDrawerClosed(View drawerView) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "View drawerView = ", drawerView);
      }

      // 오른쪽 메뉴 배너 관련
      layoutHolder.setCarterVisible(false);

      // Expandable-list scrolling is turned off both when the drawer closes and when it opens.
      layoutHolder.setExpandScrollEnabled(false);

      // Hides any keyboard raised for the search field once the drawer is closed.
      hideKeyboard(searchInput);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "View drawerView = ", drawerView);
      }

      // 오른쪽 메뉴 배너 관련
      layoutHolder.setCarterVisible(true);

      layoutHolder.setExpandScrollEnabled(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "int newState = ", newState);
      }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
  };

  View.OnClickListener bottomButtonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (view != null) {
        int id = view.getId();
        if (R.id.layout_main_bottom_btn_main_img == id) {
          // The two image buttons only record a tracking event. The close request below runs for
          // every click, even when the view is null.
          trackMenuRightBottom();
        } else if (R.id.layout_main_bottom_btn_menu_img == id) {
          trackMenu();
        }
      }

      // The layout holder interprets the state. In this class 2 is what opens the right drawer and
      // 3 is what closeDrawer and the toggle send to close it.
      setDrawerState(3);
    }
  };

  protected View.OnClickListener searchClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "v = ", v);
      }

      if (v == null) {
        return;
      }

      switch (v.getId()) {
        case R.id.image_search_go_main_btn:
          // Returns to the site root and also hides the search bar.
          loadPage(AppUrlMapper.baseUrl);
          closeSearch();
          break;

        case R.id.layout_search_btn:
          onClickSearchBtn(v);
          break;

        case R.id.layout_search_close:
          closeSearch();
          break;

        case R.id.layout_vr_btn:
          if (vrWebView != null) {
            // The VR page opens only when the VR view exists, and search closes either way.
            openVr("/app/vr/liveCenter");
          }
          closeSearch();
          break;

        default:
          break;
      }
    }
  };

  // 로그인 / 회원가입 / 바코드 메뉴
  View.OnClickListener loginClickListener = view -> handleLoginMenuClick(view);

  View.OnClickListener shoppingClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      if (view == null){
        return;
      }

      // The flag is checked and set under one lock so two quick taps cannot both pass.
      // lockNativeClick also queues the unlock message for 300 ms later.
      synchronized (nativeDoubleClickFlag) {
        boolean bNativeDoubleClick = nativeDoubleClickFlag.get();
        if (DEBUG) {Logger.logDebugObjects(TAG, "boolean bNativeDoubleClick = ", bNativeDoubleClick);}
        if (bNativeDoubleClick) {
          return;
        }

        lockNativeClick();
      }

      switch(view.getId()){

        case R.id.layout_shopping_carter_btn:
          loadPage("/app/sp/Cart");
          break;

        case R.id.layout_shopping_coupon_mileage_btn:
          loadPage("/app/my/ReadMyMileage");
          break;

        case R.id.layout_shopping_inquiry_result_btn:
          // 로그인 및 회원 유형에 따른 분기
          if (memberSession.isLogin()) {
            // Members whose memberType is DIST get the page's goVolume function. Other logged-in
            // members get one notice, and guests get a login notice.
            if ("DIST".equalsIgnoreCase(memberType)) {
              loadInMainWebView(createJsFunction("goVolume"));
              break;
            }

            showNotice(getString(R.string.message_inquiry_result_gwp), "DIALOG_FRAGMENT_ID_INQUIRY_RESULT_GWP", "");
            break;
          }

          showNotice(getString(R.string.message_inquiry_result_login), "DIALOG_FRAGMENT_ID_INQUIRY_RESULT_LOGIN", "");
          break;

        case R.id.layout_shopping_member_benefits_btn:
          loadPage("/app/mo/newMemberBenefits");
          break;

        case R.id.layout_shopping_member_join_btn:
          loadPage("/app/mo/simple/join");
          break;

        case R.id.layout_shopping_member_my_member_ship_btn:
          loadPage("/app/ro/aroShop/memberShip");
          break;

        case R.id.layout_shopping_my_wish_list_btn:
          loadPage("/app/my/Wish");
          break;

        case R.id.layout_shopping_notice_btn:
          loadPage("/app/board/cr/CustNoticeList?boardWkCd=041");
          break;

        case R.id.layout_shopping_order_list_btn:
          // The order list is not loaded directly: a page-side function is run with an action id
          // and the target path, and it performs the navigation.
          loadInMainWebView("javascript:" + createNetFunnelFunction("act_13", "/app/my/OrderList"));
          break;

        default:
          break;
      }

      // Every handled or unhandled shopping button ends by closing the drawer.
      setDrawerState(3);
    }
  };

  // 좌측 카테고리 선택시 우측 리스트를 갱신
  public View.OnClickListener categoryClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag holds the MenuItem set when the menu was built; views without one are ignored.
      Object obj = v.getTag(R.id.id_tag_object);

      if (obj instanceof MenuItem) {
        MenuItem item = (MenuItem)obj;
        // 선택 카테고리 설정 (좌측 리스트 컨트롤)
        int selectedIndex = item.index;

        if (DEBUG) {
          Logger.logDebugObjects(TAG, " selectedIndex = ", selectedIndex);
        }

        // The selected left category is highlighted first, then its sub-menus replace the right
        // list's data.
        menuHolder.selectCategory(selectedIndex);

        // 우측 리스트 재설정 (우측 리스트 컨트롤)
        menuHolder.expandAdapter.updateData(item.subMenus);
        menuHolder.expandAdapter.notifyDataSetChanged();

        // 전체 열어줌
        int countGroup = menuHolder.expandAdapter.getGroupCount();
        // Every group on the right is expanded and the list scrolls back to the top.
        for (int i = 0; i < countGroup; i++) {
          menuHolder.rightExpandListView.expandGroup(i);
        }

        // 우측 리스트 최상단으로 이동
        menuHolder.rightExpandListView.setSelection(0);
      }
    }
  };

  ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
      if (DEBUG) {
        Logger.logWarnObjects(TAG, "int groupPosition = ", groupPosition + " long id = ", id);
      }

      // Returning true consumes header taps, so ExpandableListView never toggles a group by
      // itself; groups change only through expandGroup and collapseGroup calls.
      return true;
    }
  };

  ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {

    @Override
    public void onGroupExpand(int groupPosition) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "groupPosition = ", groupPosition);
      }

      int countGroup = menuHolder.expandAdapter.getGroupCount();
      int groupType = menuHolder.expandAdapter.getGroupType(groupPosition);

      // Keeps at most one group open: every group except the one just expanded is collapsed.
      for (int i = 0; i < countGroup; i++) {
        // 선택한 그룹정보 이외의 그룹은 닫힘 처리
        if (i != groupPosition) {
          menuHolder.rightExpandListView.collapseGroup(i);
        }
      }

      // Group type 1 is the group whose expansion also records a product-search event and starts
      // the barcode permission check.
      if (1 == groupType) {
        trackProductSearch();

        checkBarcodePermission();
      }
    }
  };

  DownloadListener downloadListener = new DownloadListener() {
    @Override
    public void onDownloadStart(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimetype,
                                long contentLength) {
      if (DEBUG) {
        Logger.logErrorObjects(TAG,
            "String url = ", url + " userAgent = ",
            userAgent + " contentDisposition = ",
            contentDisposition + " mimetype = ",
            mimetype + " long contentLength = ",
            contentLength);
      }

      // Downloads are handed to whatever app handles the URL through ACTION_VIEW; a failure such
      // as having no handler is only printed.
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        // Zero arguments remove the transition animation.
        overridePendingTransition(0, 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  protected BaseFragmentActivity hostActivity = null;
  private boolean progressTracing = false;

  View.OnClickListener bottomMenuListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Bottom bar clicks share the same handler as onClickMenuBottom, including its 300 ms click
      // lock.
      onClickMenuBottom(view);
    }
  };

  View.OnClickListener drawerToggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (view == null) {
        return;
      }
      synchronized (nativeDoubleClickFlag) {
        boolean bNativeDoubleClick = nativeDoubleClickFlag.get();
        if (DEBUG) {
          Logger.logDebugObjects(TAG, "boolean bNativeDoubleClick = ", bNativeDoubleClick);
        }
        if (bNativeDoubleClick) {
          return;
        }
        lockNativeClick();
      }

      // Only the bottom button toggles the drawer: state 3 when the right drawer is open, 2 when
      // it is closed.
      if (view.getId() == R.id.layout_main_bottom_btn) {
        trackMenuRightBottom();

        DrawerLayout drawerLayout = layoutHolder.drawerLayout;

        if (drawerLayout != null) {
          if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            setDrawerState(3);
          } else {
            setDrawerState(2);
          }
        }
      }
    }
  };

  View.OnClickListener viewLogListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "View v = ", view);
      }
    }
  };

  View.OnClickListener menuItemListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (DEBUG) { Logger.logDebugObjects(TAG, "View v = ", view); }

      // The tag holds the menu entry; it is opened by its option and the drawer is then closed.
      // Views without a MenuItem tag do nothing.
      Object tagObj = view.getTag(R.id.id_tag_object);

      if (tagObj instanceof MenuItem) {
        MenuItem item = (MenuItem)tagObj;

        openMenuItem(item);
        closeDrawer();
      }
    }
  };

  View.OnClickListener menuItemTouchListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "View v = ", view);
      }

      // Same behaviour as menuItemListener: open the tagged entry, then close the drawer.
      Object tagObj = view.getTag(R.id.id_tag_object);

      if (tagObj instanceof MenuItem) {
        MenuItem item = (MenuItem)tagObj;

        openMenuItem(item);
        closeDrawer();
      }
    }
  };

  TextView.OnEditorActionListener searchEditorListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

      switch (actionId) {
        // An unspecified IME action is consumed without effect. The search action takes the same
        // path as the search button, click lock included; other actions return false so the field
        // handles them.
        case EditorInfo.IME_ACTION_UNSPECIFIED:
          return true;

        case EditorInfo.IME_ACTION_SEARCH:
          onClickSearchBtn(v);
          return true;

        default:
          break;
      }

      return false;
    }
  };

  // 정보 수신 결과 (HTTP)
  protected TaskListener httpResponseListenerTask = new TaskListener() {
    @Override
    public void onResult(HttpRequest request, Object result) {
      // The request tag, when it is a String, is the id that picks the branch below; the body is
      // read only when the result is an HttpResult wrapping a String, otherwise it stays empty.
      setLoading(false); // 로딩 종료
      final String name = StringUtils.orEmpty(request.getName());
      final String url = StringUtils.orEmpty(request.getUrl()); // 요청 주소
      final Object tagObj = request.getTag();
      String body = "";
      String id = (tagObj instanceof String)?( (String)tagObj ): ( "" );

      if (result instanceof HttpResult) {
        Object temp = ( (HttpResult) result ).getData();
        if (temp instanceof String) {
          body = (String) temp;
        }
      }

      if (DEBUG) { Logger.logDebugObjects(TAG, "id = ", id); }

      // Startup operation data: version and integrity checks run first, then the menu is built and
      // the start page loads. The dialogs from checkOperationData do not stop the menu build or
      // the start page load. An empty body still loads the start page.
      if ("ID_REQUEST_APPLICATION_OPERATION_DATA".equalsIgnoreCase(id)) {
        if (StringUtils.hasValue(body)) {
          checkOperationData(body);
          applyMenuData(body);
          loadStartPage();

        } else {
          loadStartPage();
        }

      } else if ("ID_REQUEST_MENU_DATA".equalsIgnoreCase(id)) {
        if (StringUtils.hasValue(body)) {
          applyMenuData(body);
        } else {
          showNoMenuError();
        }
      } else {
        // Any other id is a page-initiated POST. The id, request name, URL and body go back to
        // onResNativeHttpPost as escaped string arguments.
        loadInMainWebView(createJsFunction("onResNativeHttpPost", id, name, url, body));
      }
    }

    @Override
    public void onTimeout () {
      if (DEBUG) {
        Logger.logDebug(TAG);
      }

      // A timeout only closes the loading indicator; nothing is reported to the page.
      setLoading(false); // 로딩 종료
    }

    @Override
    public void onProgress(HttpRequest request, int code) {
      if (DEBUG) {
        Logger.logDebug(TAG);
      }

      // A progress callback also closes the loading indicator.
      setLoading(false); // 로딩 종료
    }
  };

  CustomWebView.OnLoadListener webLoadListener = new CustomWebView.OnLoadListener() {

    @Override
    public void onLoadUrl(String url) {
      isFinishingAndDestroy();
    }
  };

  ChatbotWebView.ChatEventListener chatbotListener = new ChatbotWebView.ChatEventListener() {
    @Override
    public void onChatShown() {
    }

    @Override
    public void onChatClosed() {
    }

    @Override
    public void onNativeAction(String url) {
      // Only the exact main-page action URL is acted on; every other URL from the chatbot is
      // ignored.
      if ("exampleapp://aroweb?action=main".equals(url)) {
        loadPage(AppUrlMapper.baseUrl);
      }
    }
  };

  ChatbotWebView.PageProgressListener chatbotProgressListener = new ChatbotWebView.PageProgressListener() {
    @Override
    public void onDismissed() {
      setProgressVisible(false);
    }

    @Override
    public void onProgress(int newProgress) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "int newProgress = ", newProgress);
      }

      // 100 means the chatbot page finished. Any other value shows the bar, and setProgressVisible
      // and updateProgress route it to the VR or main bar depending on whether the VR view is
      // visible.
      if (newProgress == 100) {
        setProgressVisible(false);
      } else {
        setProgressVisible(true);
        updateProgress(newProgress);
      }
    }

    @Override
    public void onPageLoaded() {
      setProgressVisible(false);
    }
  };

  WebContentView.ModeListener vrListener = new WebContentView.ModeListener() {
    @Override
    public void onShowing() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onSchemeUrl(String url) {
    }
  };

  WebContentView.ProgressListener vrProgressListener = new WebContentView.ProgressListener() {
    @Override
    public void onReset() {
      setProgressVisible(false);
    }

    @Override
    public void onProgress(int newProgress) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "int newProgress = ", newProgress);
      }

      // Same routing as the chatbot listener: 100 hides the bar, anything else shows and updates
      // it.
      if (newProgress == 100) {
        setProgressVisible(false);
      } else {
        setProgressVisible(true);
        updateProgress(newProgress);
      }
    }

    @Override
    public void onPageLoaded() {
      setProgressVisible(false);
    }
  };

  /**
   * Each login-area button maps to a fixed site path, and the QR entry records a search event and
   * opens the scanner instead. A second tap within the 300 ms lock is ignored, and every accepted
   * tap ends by closing the drawer.
   */
  private void handleLoginMenuClick(View view) {
    if (view == null) {
      return;
    }

    synchronized (nativeDoubleClickFlag) {
      boolean bNativeDoubleClick = nativeDoubleClickFlag.get();
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "boolean bNativeDoubleClick = ", bNativeDoubleClick);
      }
      if (bNativeDoubleClick) {
        return;
      }
      lockNativeClick();
    }

    int id = view.getId();
    if (R.id.layout_login_btn == id) {
      loadPage("/app/mo/Login");

    } else if (R.id.layout_member_join_btn == id) {
      loadPage("/app/mo/simple/invite?channel=MOBILE");

    } else if (R.id.layout_web_member_join_btn == id) {
      loadPage("/app/mo/loginManage");

    } else if (R.id.button_logout_btn == id) {
      loadPage("/app/mo/Logout");

    } else if (R.id.layout_barcode_guide == id) {
      loadPage("/app/mo/barcode/barcodeList");

    } else if (R.id.layout_qr == id) {
      trackProductSearch();
      startBarcodeScan();
    }

    setDrawerState(3);
  }

  // 전체 화면 전환
  private void setFullScreen(boolean fullScreen) {
    // Toggles FLAG_FULLSCREEN on the host window. When leaving fullscreen it also resets system UI
    // visibility on the video view if one is still set, otherwise on contentRoot.
    Window window = hostActivity.getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();

    if (fullScreen) {
      attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    } else {
      attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

      if (customView != null) {
        customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
      } else {
        contentRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
      }
    }

    window.setAttributes(attributes);
  }

  private void openWebViewStoreAndFinish() {
    try {
      // Opens the store listing for the system WebView package. The screen closes even when the
      // store could not be opened.
      AppUtils.openMarket(this, "com.google.android.webview");
    } catch (Exception e) {
      e.printStackTrace();
    }
    closeApp();
  }

  /**
   * Parses the operation or menu JSON, saves the membership-barcode flag, wires the login and
   * shopping buttons, then rebuilds the menu tree for the current login state and member type
   * before redrawing it. The menuVersion saved at the end is what checkMenuVersion later compares
   * against. Empty or unparsable JSON shows the no-menu dialog and changes nothing.
   */
  private void applyMenuData(final String result) {
    if (DEBUG) {
      Logger.logDebug(TAG);
    }

    JSONObject info = JsonUtils.parse(result);
    if (JsonUtils.isEmpty(info)) {
      showNoMenuError();
      return;
    }

    setMembershipBarcode(JsonUtils.getString(info, "isShowMembershipBarcode"));

    menuHolder.setLoginClickListeners(loginClickListener);
    menuHolder.setShoppingClickListeners(shoppingClickListener);

    menuData.setJson(result);
    menuData.setDistMode(memberSession.isLogin());
    menuData.setChannel(memberType);
    menuData.parseMenus();

    refreshMenu();

    // 버전 처리
    savePreference("menuVersion", JsonUtils.getString(JsonUtils.getObject(info, "versionInfo"), "menuVersion"));
  }

  private void openFileChooser() {
    // Accepts any openable file. Request code 111 routes the answer through onActivityResult to
    // the waiting file callbacks.
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("*/*");

    hostActivity.startActivityForResult(
        Intent.createChooser(i, "파일 선택"), 111);
  }

  private void launchVolumeApp(String param) {
    if (DEBUG) {
      Logger.logDebugObjects(TAG, "launchVolumeApp message = ", param);
    }

    // The param is Base64 JSON. A URL scheme is tried first and the package name only when no
    // scheme is given.
    JSONObject data = Base64Codec.decodeJsonObject(param);
    String scheme = JsonUtils.getString(data, "androidUrlScheme");
    String packageName = JsonUtils.getString(data, "androidPackageName");

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "launchVolumeApp androidUrlScheme = ", scheme
          + " androidPackageName = " + packageName);
    }

    try {
      if (StringUtils.hasValue(scheme)) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)));
      } else if (StringUtils.hasValue(packageName)) {
        AppUtils.launchApp(this, packageName);
      }
    } catch (Exception e) {
      // If starting the scheme throws, for example because no app handles it, the package launch
      // is tried instead.
      if (StringUtils.hasValue(packageName)) {
        AppUtils.launchApp(this, packageName);
      }
    }
  }

  /**
   * Routes a deep-link string by substring match, and the first match wins, so order matters: a
   * string containing both eventAnyPage and goMemberJoin is handled as eventAnyPage. eventAnyPage
   * without encScheme does nothing.
   */
  private void handleSceneScheme(final String uriString) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, uriString);
    }

    if (StringUtils.isEmpty(uriString)) {
      return;
    }

    if ( uriString.contains("eventAnyPage") ) {
      if ( uriString.contains("encScheme") ) {
        // encScheme holds Base64 JSON with page and params. An absolute http page goes through the
        // server check in loadSceneUrl; a relative one is joined with params and first matched
        // against the legacy web paths.
        JSONObject jsonObject = Base64Codec.decodeJsonObject(findQueryValue(uriString, "encScheme"));
        String page = JsonUtils.getString(jsonObject, "page");
        String param = JsonUtils.getString(jsonObject, "params");
        if (DEBUG) {
          Logger.logDebugObjects(TAG, "page = ", page,
            " ,param = ", param);
        }

        if (page.startsWith("http")) {
          loadSceneUrl(page);
        } else {
          String url = page + param;

          if ( !checkLocalNoticeAndActionWebview(url) ) {
            loadPage(url);
          }
        }
      }

    } else if ( uriString.contains("goMemberJoin") ) {
      loadPage("/app/mo/simple/invite?channel=MOBILE");

    } else if ( uriString.contains("goMyOrderHistory") ) {
      loadPage("/app/my/OrderList");

    } else if ( uriString.contains("goFindMemberId") ) {
      loadPage("/app/mo/FindId");

    } else if ( uriString.contains("goFindMemberPassword") ) {
      loadPage("/app/mo/FindPassword");

    } else if ( uriString.contains("goWebMemberJoin") ) {
      loadPage("/app/mo/SetupWeb");

    } else if (uriString.contains("goSerialNumber")) {
      loadPage("/app/cr/AgeSerialNumber");

    } else if (uriString.contains("eventBarcodeDetail")) {
      // For barcode and SMS links, encScheme is Base64 text holding another query string, and its
      // sku value picks the product page. A missing sku gives an empty pd_id.
      String barcodeUrl = StringUtils.orEmpty(StringCodec.decodeBase64(findQueryValue(uriString, "encScheme")));
      String skuValue = findQueryValue(barcodeUrl, "sku");

      if (DEBUG) {
        Logger.logDebugObjects(TAG, "barcodeUrl = ", barcodeUrl,
            " ,skuValue =", skuValue);
      }

      loadPage("/app/sp/ProductDetail?pd_id=" + skuValue);

    } else if (uriString.contains("eventSmsLinkDetail")) {
      String smsUrl = StringUtils.orEmpty(StringCodec.decodeBase64(findQueryValue(uriString, "encScheme")));
      String skuValue = findQueryValue(smsUrl, "sku");

      if (DEBUG) {
        Logger.logDebugObjects(TAG, "smsUrl = ", smsUrl,
            " ,skuValue =", skuValue);
      }

      loadPage("/app/sp/ProductDetail?pd_id=" + skuValue);

    } else if ( uriString.contains("http") ) {
      // Any other string containing http is taken as a direct address once the scene prefix is
      // removed.
      loadSceneUrl(uriString.replace("shopmallapp://scene?page=", ""));
    }
  }

  // 딥링크의 주소는 쇼핑몰 서버의 페이지만 메인 웹뷰에서 열고, 다른 사이트는 브라우저로 연다.
  private void loadSceneUrl(String url) {
    if (url.startsWith("http") && !url.startsWith(AppUrlMapper.getServerUrl() + "/")) {
      openBrowser(url);
    } else {
      loadPage(url);
    }
  }

  private void setupWebView() {
    // Builds the main WebView, sets up JavaScript, storage, cookies, zoom and multiple-window
    // support, attaches the bridge, download listener and both clients, and adds it as child 0 of
    // webviewLayout. loadInMainWebView and goBack treat child 0 as this main view.
    webView = new CustomWebView(getActivityContext());
    webView.setFromTag(TAG).setFromMethodTag("setWebViewSetting");
    webView.setOnLoadListener(webLoadListener);

    ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    webView.setLayoutParams(rlp);

    if (DEBUG) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();

    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    final WebSettings webSettings = webView.getSettings();

    // The app tag is appended to the default user agent; onPageStarted puts it back whenever
    // appendAppTag would change the current value.
    webSettings.setUserAgentString(AppUtils.appendAppTag(webSettings.getUserAgentString()));
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    webSettings.setLightTouchEnabled(false);

    // 멀티 윈도우 (window.open 팝업창) 처리를 위해 onCreateWindow 호출 허용
    webSettings.setSupportMultipleWindows(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setAllowUniversalAccessFromFileURLs(true);
    webSettings.setAllowFileAccessFromFileURLs(true);

    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webSettings.setDatabaseEnabled(true);
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setAllowFileAccess(true);
    webSettings.setDomStorageEnabled(true);

    final CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    // Compatibility mode lets some insecure subresources load on HTTPS pages, and third-party
    // cookies are accepted for this view.
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    cookieManager.setAcceptThirdPartyCookies(webView, true);

    // Exposes an AndroidBridge to page JavaScript as window.Android; each popup view gets its own
    // bridge instance in setupPopupWebView.
    webView.addJavascriptInterface(new AndroidBridge(this), "Android");

    webView.setDownloadListener(downloadListener);

    // The same client instances are given to every popup WebView, so their callbacks act on
    // whichever view the webView field points to.
    webViewClient = new MainWebViewClient();
    webView.setWebViewClient(webViewClient);

    webChromeClient = new MainChromeClient(this);
    webView.setWebChromeClient(webChromeClient);

    webView.setBackgroundResource(R.drawable.bg_web);

    // 터치 충돌 방지
    webView.setMotionEventSplittingEnabled(false);

    AppUtils.configureWebView(webView, false);

    layoutHolder.webviewLayout.addView(webView);
  }

  private void startBarcodeScan() {
    // Starts the scanner through the integrator with every barcode format, a custom capture
    // activity, no beep and the current app mode as an extra, with no transition animation.
    IntentIntegrator integrator = new IntentIntegrator(this);
    integrator.setDesiredBarcodeFormats(BarcodeFormats.all());
    integrator.setPrompt("");
    integrator.setCaptureActivity(BarcodeCaptureActivity.class);
    integrator.setBeepEnabled(false);
    integrator.addExtra("APP_MODE", memberSession.getAppMode()).initiateScan();
    overridePendingTransition(0, 0);
  }

  // 새 창(window.open)으로 생성된 웹뷰 설정
  private void setupPopupWebView(WebView view) {
    // Same settings as setupWebView except that zoom is off. It shares the main clients and
    // download listener, and onCreateWindow puts it on top of the stack.
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    if (DEBUG) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();

    view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    WebSettings webSettings = view.getSettings();
    webSettings.setUserAgentString(AppUtils.appendAppTag(webSettings.getUserAgentString()));
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    webSettings.setLightTouchEnabled(false);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setAllowUniversalAccessFromFileURLs(true);
    webSettings.setAllowFileAccessFromFileURLs(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webSettings.setDatabaseEnabled(true);
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setAllowFileAccess(true);
    webSettings.setDomStorageEnabled(true);

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    cookieManager.setAcceptThirdPartyCookies(view, true);

    view.addJavascriptInterface(new AndroidBridge(this), "Android");
    view.setDownloadListener(downloadListener);
    view.setWebViewClient(webViewClient);
    view.setWebChromeClient(webChromeClient);
    view.setBackgroundResource(R.drawable.bg_web);
    view.setMotionEventSplittingEnabled(false);

    AppUtils.configureWebView(view, false);
  }

  private void openMenuItem(MenuItem item) {
    String option = item.option;
    String link = item.link;
    String title = item.title;

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "title = ", title, " ,option = ", option, " ,link = ", link);
    }

    // Entries with no link do nothing.
    if (TextUtils.isEmpty(link)) {
      return;
    }

    // BROWSER opens the link outside the app, FUNCTION runs it as script in the main view after
    // popups are closed, and WEBVIEW or any other option loads it as a page.
    switch (option) {
      case "BROWSER":
        openBrowser(link);
        break;

      case "FUNCTION":
        loadInMainWebView("javascript:" + link);
        break;

      case "WEBVIEW":
      default:
        loadPage(link);
        break;
    }
  }

  private void openChatbot(String link) {
    // The link must already carry a query, since the icon state is appended with &. The URL,
    // CHATBOT mode, member id, stored auth key and server domain are then packed into Base64 JSON
    // for loadChatbot.
    link = link + "&chatbotStatus=" + chatbotIcon;

    String memberAuthKey = StringUtils.orEmpty( preferences.getString("memberAuthKey") );
    String domain = AppUrlMapper.getServerUrl();

    JSONObject data = new ActionParams().setUrl(link).setMode("CHATBOT").toJson();
    JsonUtils.put(data, "memberId", memberId);
    JsonUtils.put(data, "memberAuthKey", memberAuthKey);
    JsonUtils.put(data, "domain", domain);

    loadChatbot(Base64Codec.encodeJsonObject(data));
  }

  private void setMembershipBarcode(final String isShowMembershipBarcode) {
    // The flag is saved under SHOW_MEMBERSHIP_BARCODE before the layout holder refreshes the
    // barcode area.
    preferences.putString("SHOW_MEMBERSHIP_BARCODE", isShowMembershipBarcode);

    // 바코드 레이아웃을 갱신
    layoutHolder.updateMembershipBarcode();
  }

  private void showAlertDialog(final String description, final String dialogId, final String userData) {
    NoticeDialogs.showNotice(this, description, dialogId, userData);
  }

  /**
   * Checks run in order: system notice (only logged), forced update, then integrity. A forced
   * update shows the update dialog and skips the integrity check. Integrity Y passes quietly; N or
   * any other value, missing included, shows the integrity dialog, whose button finishes the
   * activity.
   */
  private void checkOperationData(final String param) {
    JSONObject data = JsonUtils.parse(param);

    // 시스템 관련 처리
    JSONObject systemData = JsonUtils.getObject(data, "systemInfo");
    String systemNotice = JsonUtils.getString(systemData, "isSystemNotice");

    if (DEBUG) {Logger.logDebugObjects(TAG, " systemInfo = ", systemData, " ,systemNotice = ", systemNotice);}

    // 버전 처리
    JSONObject verData = JsonUtils.getObject(data, "versionInfo");

    // Example: mustUpdate Y with ver 1.2.5 becomes 125 in needsUpdate, so an app whose version
    // code is 124 is told to update.
    if ("Y".equalsIgnoreCase(JsonUtils.getString(verData, "mustUpdate")) && needsUpdate(JsonUtils.getString(verData, "ver"))) {
      showNotice(getString(R.string.message_app_must_update), "DIALOG_FRAGMENT_ID_MUST_UPDATE", "");
      return;
    }

    // 무결성 처리
    String checkIntegrity = JsonUtils.getString(data, "checkIntegrity");

    if (DEBUG) {Logger.logDebugObjects(TAG, " checkIntegrity = ", checkIntegrity);}

    if ("N".equals(checkIntegrity)) {
      showAlertDialog(getString(R.string.message_check_integrity_n), "DIALOG_FRAGMENT_ID_CHECK_INTEGRITY", "");

    } else if ("Y".equals(checkIntegrity)) {
      if (DEBUG) {Logger.logDebugTagged(TAG, " checkIntegrity Y");}
    } else {
      // 올바르지 않은 값이 전송이 되는 경우
      showAlertDialog(getString(R.string.message_check_integrity_empty), "DIALOG_FRAGMENT_ID_CHECK_INTEGRITY", "");
    }
  }

  private void showJsAlert(final String url, final String description, final JsResult result) {
    // The result is kept so a later dialog callback can confirm or cancel it.
    pendingJsResult = result;

    NoticeDialogs.showJsAlert(this, url, description, result);
  }

  /**
   * Handles the intent that started the activity. Its URI is saved as a pending scheme, and if it
   * is a payment result or action link that is recorded too; an action link also starts the
   * spinner. Session cookies are cleared unless a payment result is pending, so the payment
   * session survives the round trip. Extras are then dropped.
   */
  private void handleLaunchIntent(final Intent intent) {
    if (intent == null) {
      return;
    }

    String scheme = intent.getScheme();

    if (DEBUG) { Logger.logErrorObjects(TAG, "String getScheme = ", scheme); }

    Uri uri = intent.getData();
    pendingScheme.save(uri);

    if (uri != null) {
      findPayPopScheme(uri.toString(), true);
      StringUtils.hasValue(paypopResultUrl);

      findActionScheme(uri.toString(), true);
      if (StringUtils.hasValue(pendingActionUrl)) {
        setActionProgress(true);
      }
    }

    if (!StringUtils.hasValue(paypopResultUrl)) {
      CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
        @Override
        public void onReceiveValue(Boolean value) {
          Logger.logDebugObjects(TAG, "value = ", value);
        }
      });
    }

    intent.replaceExtras((Bundle) null);
    resetIntentState();
  }

  private void openVr(final String url) {
    openVrPage(url);
  }

  private void showJsConfirm(final String url, final String description, final JsResult result) {
    pendingJsResult = result;

    NoticeDialogs.showJsConfirm(this, url, description, result);
  }

  // 이전 웹 주소를 앱 페이지로 연결
  private boolean checkLocalNoticeAndActionWebview(String vUrl) {
    if (DEBUG) {
      Logger.logDebugObjects(TAG, "checkLocalNoticeAndActionWebview vUrl = ", vUrl);
    }

    if (vUrl == null) {
      vUrl = "";
    }

    if ( vUrl.contains("/notice/notice01.html?noticeNo=") ) {
      String key = "noticeNo=";
      // Everything after noticeNo= becomes boardSeq, later parameters included. Example:
      // /notice/notice01.html?noticeNo=15 loads CustNoticeDetail with boardSeq=15.
      int range = vUrl.indexOf(key);

      if (range >= 0) {
        range = range+key.length();
        loadPage("/app/board/cr/CustNoticeDetail?boardWkCd=041&page=1&boardSeq=" + vUrl.substring(range));
      } else {
        loadPage("/app/board/cr/CustNoticeList?boardWkCd=041");
      }

      return true;
    }

    if ( vUrl.contains("/notice/notice01.html") ) {
      loadPage("/app/board/cr/CustNoticeList?boardWkCd=041");
      return true;
    }

    if ( vUrl.contains("/teamelite/teamelite_board.html") ) {
      loadPage("/app/board/bz/TERLoungeList?boardWkCd=070");
      return true;
    }

    // 주문내역 화면
    if ( vUrl.contains("/myoffice/myoffice03.html") ) {
      loadPage("/app/my/OrderList");
      return true;
    }

    // 쿠폰 할인 사용하기
    if ( vUrl.contains("/myoffice/myoffice_coupon_discount.html") ) {
      loadPage("/app/my/ReadMyMileage");
      return true;
    }

    return false;
  }

  private void showNoticeDialog(final String description,
      final String dialogId,
      final String userData) {

    NoticeDialogs.showNotice(this, description, dialogId, userData);
  }

  private void checkMenuVersion(final String version) {
    // Compares the stored menuVersion with the one reported by the page, ignoring case; only a
    // difference requests a fresh menu under the ID_REQUEST_MENU_DATA tag.
    String versionCode = preferences.getString("menuVersion");

    if (DEBUG) {
      Logger.logDebugObjects(TAG,
          "myMenuVersion = ", versionCode, " ,menuVersion = ", version);
    }

    if (versionCode.equalsIgnoreCase(version)) {
      return;
    }

    // 값이 달라지면 메뉴 재요청
    requestOperationData("ID_REQUEST_MENU_DATA");
  }

  private void showChoiceDialog(final String description,
      final String dialogId,
      final String positiveText,
      final String negativeText,
      final String userData) {

    NoticeDialogs.showConfirmWithId(this, description, dialogId, userData, positiveText, negativeText);
  }

  private void checkNetworkSsl(final String names) {
    // If an SSL_INVALID error was seen, the user is told and the dialog then sends them to the
    // WebView store listing; otherwise any app mode other than ARO closes the activity.
    if (sslInvalid) {
      showAlertDialog(getString(R.string.message_network_ssl_invalid), "DIALOG_FRAGMENT_ID_NETWORK_SSL_INVALID", "");
    } else if (!"ARO".equals(memberSession.getAppMode())) {
      closeApp();
    }
  }

  /**
   * Returns true when the URI was a payment, action, auth or pay scheme acted on now. Otherwise
   * the URI is saved as a pending scene scheme for onNewIntent to process.
   */
  private boolean handleNewIntent(Intent intent) {
    if (intent == null) {
      return false;
    }

    String scheme = intent.getScheme();

    if (DEBUG) { Logger.logErrorObjects(TAG, "String getScheme = ", scheme); }

    Uri uri = intent.getData();
    boolean result = handleSchemeUri(uri);

    if (!result) {
      pendingScheme.save(uri);
    }

    intent.replaceExtras((Bundle) null);
    resetIntentState();

    return result;
  }

  /**
   * Checks the URI in a fixed order: payment result, action link, then auth, easy pay and smart
   * pay markers found anywhere in the string. When no WebView exists the matching branch falls
   * through and false is returned.
   */
  private boolean handleSchemeUri(final Uri uri) {
    if (uri == null) {
      return false;
    }

    String param = uri.toString();

    if (DEBUG) { Logger.logDebugObjects(TAG, "String uriString = ", param); }

    // 결제 후 결과
    if (param.startsWith("shopmallapp://paypopresult")) {
      findPayPopScheme(param, false);
      StringUtils.hasValue(paypopResultUrl);
      sendPayPopSchemeResult();
      return true;
    }

    if (param.startsWith("shopmallapp://action?")) {
      findActionScheme(param, false);
      if (StringUtils.hasValue(pendingActionUrl)) {
        setActionProgress(true);
        runActionScheme();
        return true;
      }
    }

    // easypayOrderNumber also contains OrderNumber, so the easy-pay test must come before the
    // smart-pay test; auth is tested before both.
    int auth = param.indexOf("authGubun");
    int smartpay = param.indexOf("OrderNumber");
    int easyPay = param.indexOf("easypayOrderNumber");

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "int auth = ",
        auth + " smartpay = ",
        smartpay + " easyPay = ",
        easyPay);
    }

    if (auth >= 0) {
      int rangeData = param.indexOf("?data");
      if (DEBUG) { Logger.logDebugObjects(TAG, "int rangeData = ", rangeData); }
      rangeData = rangeData+6;
      String authData = param.substring(rangeData,param.length());
      if (DEBUG) { Logger.logDebugObjects(TAG, "String authData = ", authData); }

      if (webView != null) {
        loadWebUrl("javascript:appleSetAuth('" + escapeJsValue(authData) + "')");
        return true;
      }

    } else if (easyPay >= 0) {
      int rangeData = param.indexOf("?");
      if (DEBUG) { Logger.logDebugObjects(TAG, "int rangeData = ", rangeData); }
      // Everything after the first ? is passed on, escaped for a single-quoted script string.
      String strData = param.substring(rangeData+1,param.length());
      if (DEBUG) { Logger.logDebugObjects(TAG, "String strData = ", strData); }

      if (webView != null) {
        loadWebUrl("javascript:appleSetEasyPay('" + escapeJsValue(strData) + "')");
        return true;
      }

    } else if (smartpay >= 0) {
      int rangeData = param.indexOf("?");
      if (DEBUG) { Logger.logDebugObjects(TAG, "int rangeData = ", rangeData); }
      String strData = param.substring(rangeData+1,param.length());
      if (DEBUG) { Logger.logDebugObjects(TAG, "String strData = ", strData); }

      if (webView != null) {
        loadWebUrl("javascript:appleSetSmartPay('" + escapeJsValue(strData) + "')");
        return true;
      }
    }

    return false;
  }

  private void clearActionScheme() {
    pendingActionUrl = null;
  }

  // 스킴 값을 디코딩한 뒤 자바스크립트 문자열 리터럴에 넣을 수 있도록 이스케이프한다.
  private static String escapeJsValue(String value) {
    String decoded = StringUtils.orEmpty(Uri.decode(StringUtils.orEmpty(value)));
    StringBuilder builder = new StringBuilder(decoded.length() + 16);
    for (int i = 0; i < decoded.length(); i++) {
      char c = decoded.charAt(i);
      if (c == '\\' || c == '\'' || c == '"') {
        builder.append('\\').append(c);
      } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
        builder.append(String.format("\\u%04x", (int) c));
      } else {
        builder.append(c);
      }
    }
    return builder.toString();
  }

  private void setUserName(final boolean isLogin, final String userName) {
    layoutHolder.updateLoginState(isLogin, userName);
  }

  /**
   *  웹뷰 히스토리 초기화
   */
  private void clearWebHistory() {
    WebBackForwardList list = webView.copyBackForwardList();

    // 현재 웹뷰 백리스트가 입력되어 있는 상태이면 히스토리를 지운다.
    if (list.getCurrentIndex() > 0 || webView.canGoBack()) {
      webView.clearHistory();
    }

    list.getSize();
  }

  private void setUserTitle(final boolean isLogin, final String userTitle) {
    layoutHolder.decodeMemberName(isLogin, userTitle);
  }

  private void clearHistoryIfMain(boolean isMain) {
    if (isMain) {
      clearWebHistory();
    }
  }

  /**
   * Runs on every page start, history update, URL override and popup close. Reaching the main URL
   * wipes back history so back from the main page exits. The VR view is always hidden, and the
   * chatbot is closed unless skipClearChatbot is set, in which case the host is asked to hold it.
   */
  private void onUrlChanged(String url) {
    clearHistoryIfMain(isMainUrl(url));

    if (DEBUG && skipClearChatbot) {
      // Counts how many URL changes happened while the chatbot was being held; verbose builds
      // only.
      skipClearChatbotCount++;
    }

    if (DEBUG) {
      Logger.logDebugObjects(TAG,
          "mSkipClearChatbotMethodCallCount = ", skipClearChatbotCount,
          " mSkipClearChatbot = ", skipClearChatbot);
    }

    boolean show = vrWebView.isVisible();
    boolean showChatBot = chatbotView.isContainerVisible();

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "isVrShow = ", show, " isCbShow = ", showChatBot);
    }

    // VR화면이 보이면 숨겨줌
    vrWebView.hide();

    if (!skipClearChatbot) {
      // 채팅화면이 보이면 숨겨줌
      chatbotView.closeChat();
    } else {
      hostActivity.setHoldChatbot(true);
    }
  }

  private void setDrawerState(int state) {
    // In this class 2 opens and 3 closes the right drawer; the holder applies the change.
    layoutHolder.handleDrawerRequest(state);
  }

  /**
   * Resets the whole payment round trip: result URI, result data, retry count, and the saved
   * session data and order key in preferences. findPayPopScheme needs that saved order key to
   * accept a later result.
   */
  private void clearPayPopData() {
    paypopResultUrl = null;
    payPopResultData = new JSONObject();

    paypopRetryCount = 0;
    clearSavedPayPopData();
  }

  private void clearSavedPayPopData() {
    preferences.putString("SAVE_DATA_MOBILE_SESSION_KEY_DATA", "");
    preferences.putString("SAVE_DATA_ORDER_KEY", "");
  }

  /**
   * Called from onDestroy. Children are removed from the top down, each WebView is destroyed and
   * recycled, and then the layout reference is dropped, so later code sees a null container.
   */
  private void releaseWebViews() {
    ViewGroup parent = layoutHolder.webviewLayout;

    if (parent != null) {
      int count = parent.getChildCount();

      if (DEBUG) {
        Logger.logInfo(TAG, "count = " + count);
      }

      if (count > 0) {
        while (parent.getChildCount() > 0) {
          View oldView = parent.getChildAt(parent.getChildCount() - 1);

          parent.removeView(oldView);

          releaseWebView(oldView);

          ViewUtils.recycleView(oldView);
        }
      }

      layoutHolder.webviewLayout = null;
    }
  }

  private void showNoMenuError() {
    if (isFinishingAndDestroy()) {
      return;
    }

    // Skipped while the activity is finishing, since a dialog cannot be shown then.
    showNotice(getString(R.string.error_no_menu_error), "DIALOG_FRAGMENT_ID_NO_MENU", "");
  }

  private void closeDrawer() {
    setDrawerState(3);
  }

  private void refreshMenu() {
    // Redraws both the category list and the expandable list from menuData after each parse.
    layoutHolder.showCategories(menuData);
    layoutHolder.updateExpandList(menuData);
  }

  private void requestOperationData(final String id) {
    showLoading();

    final String serverUrl = AppUrlMapper.getServerUrl();
    String url = ("https://www.shop.example".equals(serverUrl) ? "https://update.shop.example" : serverUrl)
        + "/app/mobileApi/applicationOperationData";

    httpRequester.request(id, url);
  }

  private void setInfoText(String text) {
    TextHelper.bindText(menuHolder.pickupCarterText, text);
  }

  private void closeSearch() {
    // Clears searchPending too, so the next page start is not treated as the search result.
    searchPending = false;

    layoutHolder.setSearchVisible(false);
    hideKeyboard(layoutHolder.searchEditText);
  }

  /**
   * Stores the whole dimension JSON encrypted with a key made from the value of field 6 plus a
   * fixed suffix, and stores that value on its own so the key can be rebuilt. Empty input or an
   * empty field 6 stores nothing; any failure is only printed.
   */
  private void saveCustomDimension(final String param) {
    String path = StringUtils.orEmpty(param);

    if (path.length() <= 0) {
      return;
    }

    try {
      String code = JsonUtils.getString(JsonUtils.parse(path), "6");

      if (code.length() <= 0) {
        return;
      }

      savePreference("CUSTOM_DIMENSION", AesHelper.encrypt(code + "202012", path));
      savePreference("CUSTOM_DIMENSION_ENCRYPT_START_NAME", code);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Turns the pending action URI into either a login URL or a Base64 JSON payload of action and
   * value. For mecommerceLogin, value holds Base64 JSON whose token goes into the server's SSO
   * path. Returns empty when nothing is pending.
   */
  private String createActionData() {
    JSONObject data = new JSONObject();

    String actionUrl = pendingActionUrl;
    if (actionUrl != null) {
      Uri uri = Uri.parse(actionUrl);
      String action = StringUtils.orEmpty(uri.getQueryParameter("action"));
      String value = StringUtils.orEmpty(uri.getQueryParameter("value"));

      if ("mecommerceLogin".equalsIgnoreCase(action)) {
        String token = JsonUtils.getString(Base64Codec.decodeJsonObject(value), "token");
        String loginUrl = AppUrlMapper.getServerUrl() + "/app/mo/sso?token=" + token;

        if (DEBUG) {
          Logger.logDebugObjects(TAG, "actionUrl : ", loginUrl);
        }

        return loginUrl;
      }

      JsonUtils.put(data, "action", action);
      JsonUtils.put(data, "value", value);
    }

    if (JsonUtils.isEmpty(data)) {
      return "";
    }

    return Base64Codec.encodeJsonObject(data);
  }

  private void runActionScheme() {
    // Hides the spinner, loads the page built from the action, then clears the action so it runs
    // once.
    setLoading(false);

    loadPage(createActionData());

    clearActionScheme();
  }

  private String createNetFunnelFunction(String actionId, String url) {
    // Builds a statement calling a page-side function with the action id and target path as
    // single-quoted strings. The arguments are inserted as they are, and every call in this class
    // passes fixed literals.
    String fun = "NetFunnel_Action({action_id:'"
        + actionId +"'}, '"+ url +"');";

    if (DEBUG) {
      Logger.logInfoObjects(TAG, "createNetFunnelFunction fun = ", fun);
    }

    return fun;
  }

  // 주문 키와 tid 끝 16자리로 암호화 키를 만든다.
  private String createEncryptionKey(String orderKey, String tid) {
    // Example: order key ABC123 and a 40-character tid give 46 characters, and the last 16, all
    // from the tid, become the key. With 16 characters or fewer in total, the fixed constant below
    // is used instead.
    String keyReferenceData = StringUtils.orEmpty(orderKey) + StringUtils.orEmpty(tid);
    String encryptionKey;

    if (16 < keyReferenceData.length()) {
      int lastIndex = keyReferenceData.length();
      encryptionKey = keyReferenceData.substring(lastIndex - 16, lastIndex);
    } else {
      encryptionKey = "YOUR_16_CHAR_KEY";
    }

    return encryptionKey;
  }

  /**
   * Builds the RESULT_URL_SCHEME message from the payment result URI. A real approvalNo gives
   * result 1 and the number in resData; n or x give 0 with message1 as the message; no approvalNo
   * gives 0 with the cancel text. resData also carries the order key from inputTag1 and the saved
   * member id.
   */
  private JSONObject createPayPopResult() {
    JSONObject resultJSON = new JSONObject();

    JSONObject sessionData = JsonUtils.parseOrEmpty( preferences.getString("SAVE_DATA_MOBILE_SESSION_KEY_DATA") );

    JSONObject resDataInfo  = new JSONObject();
    String message = "";
    String approvalNoVal;
    String resultMessage;

    // 결과 URL 이 있다.
    if (paypopResultUrl != null) {
      // getQueryParameter decodes the value, while parseQuery below returns raw, undecoded values.
      approvalNoVal = StringUtils.orEmpty(Uri.parse(paypopResultUrl).getQueryParameter("approvalNo"));

      Map resultParam = parseQuery(paypopResultUrl);
      JsonUtils.put(resDataInfo, "orderKey", StringUtils.orEmpty((String) resultParam.get("inputTag1")));
      JsonUtils.put(resDataInfo, "memberId", JsonUtils.getString(sessionData, "paypopMemberId"));
      resultMessage = StringUtils.orEmpty((String) resultParam.get("message1"));
    } else {
      resultMessage = "";
      approvalNoVal = "";
    }

    String status = "0";

    if (approvalNoVal.length() > 0) {
      // "n" 은 실패, "x"는 사용자 취소
      if (!"n".equalsIgnoreCase(approvalNoVal) && !"x".equalsIgnoreCase(approvalNoVal)) {
        JsonUtils.put(resDataInfo, "approvalNo", approvalNoVal);
        status = "1";
      } else {
        message = resultMessage;
      }
    } else {
      message = "사용자 취소";
    }

    JsonUtils.put(resultJSON, "resData", resDataInfo.toString());
    JsonUtils.put(resultJSON, "action", "RESULT_URL_SCHEME");
    JsonUtils.put(resultJSON, "result", status);
    JsonUtils.put(resultJSON, "message", message);

    return resultJSON;
  }

  private void trackProductSearch() {
    // Records a product-search event with category, action and label taken from string resources.
    JSONObject param = new JSONObject();
    JsonUtils.putString(param, "CATEGORY", getString(R.string.ga_category_product_search));
    JsonUtils.putString(param, "ACTION", getString(R.string.ga_action_native_menu_product_search));
    JsonUtils.putString(param, "LABEL", getString(R.string.ga_label_native_menu_or_code_btn));
    sendTracking("TRACKING_NUSKIN_EVENT", param.toString());
  }

  /**
   * Must run before setupWebView: it binds the layout holders, whose webviewLayout setupWebView
   * fills, and creates the chatbot and VR views that onUrlChanged and progress routing use without
   * null checks.
   */
  private void init() {
    memberSession.setSupported(AppUtils.isSupported(this));

    layoutInflater = LayoutInflater.from(this);
    // 화면상의 최소 해상도
    int minResolution = AppUtils.getScreenMinSize(this);
    preferences.setScreenMinSize( String.valueOf(minResolution) );

    layoutHolder.bindViews();
    menuHolder.bindViews();

    searchInput = layoutHolder.searchEditText;

    layoutHolder.setSearchVisible(false);

    memberSession.setTablet(AppUtils.isTablet(this));

    externalLauncher.createSessionHelper();

    externalLauncher.sendDeviceType();

    chatbotView = new ChatbotWebView(this, layoutHolder.chatbotWebviewLayout);
    chatbotView.setChatListener(chatbotListener);
    chatbotView.setProgressListener(chatbotProgressListener);

    vrWebView = new WebContentView(this, layoutHolder.vrWebviewLayout);
    vrWebView.setModeListener(vrListener);
    vrWebView.setProgressListener(vrProgressListener);
  }

  private void findActionScheme(final String uri, final boolean onCreating) {
    if (DEBUG) {
      Logger.logDebugObjects(TAG, "findActionScheme uri = ", uri, " onCreating = ", onCreating);
    }

    if (uri == null) {
      return;
    }

    clearActionScheme();

    if (uri.startsWith("shopmallapp://action?")) {
      pendingActionUrl = uri;
    }
  }

  private void trackMenuRightBottom() {
    JSONObject param = new JSONObject();
    JsonUtils.putString(param, "CATEGORY", getString(R.string.ga_category_app_btn));
    JsonUtils.putString(param, "ACTION", getString(R.string.ga_action_menu_right_bottom));
    sendTracking("TRACKING_NUSKIN_EVENT", param.toString());
  }

  private void findPayPopScheme(final String uri, final boolean onCreating) {
    if (DEBUG) {
      Logger.logDebugObjects(TAG, "findPayPopScheme uri = ", uri, " onCreating = ", onCreating);
    }

    paypopResultUrl = null;

    if (uri == null) {
      return;
    }

    // A payment result is accepted only while an order key saved by reqPayPopCardPay exists;
    // otherwise paypopResultUrl stays null and the result is ignored.
    if (uri.startsWith("shopmallapp://paypopresult")
        && StringUtils.hasValue(preferences.getString("SAVE_DATA_ORDER_KEY"))) {
      paypopResultUrl = uri;

      if (onCreating) {
        paypopFromIntent = true;
      }
    }
  }

  private void trackMenu() {
    JSONObject param = new JSONObject();
    JsonUtils.putString(param, "CATEGORY", getString(R.string.ga_category_app_btn));
    JsonUtils.putString(param, "ACTION", getString(R.string.ga_action_menu));

    // The label is added only when the support object reports a non-empty session value.
    String category = StringUtils.orEmpty(externalLauncher.getSessionValue());
    if (category.length() > 0) {
      JsonUtils.putString(param, "LABEL", category);
    }

    sendTracking("TRACKING_NUSKIN_EVENT", param.toString());
  }

  // 결제 메시지에서 tid(40자리) 추출
  private String findPayPopTid(String message) {
    if (DEBUG) {
      Logger.logErrorObjects(TAG, "findPayPopTid text = ", message);
    }

    String tid = "";

    if ( !StringUtils.hasValue(message) ) {
      return "";
    }

    // Example: a message containing 1A followed by 40 characters gives those 40; without 1A, the
    // first 40 characters are taken. A message too short for 40 characters throws inside the try
    // and leaves tid empty, which callers treat as missing.
    try {
      if (!message.contains("1A")) {
        tid = message.substring(0, 40);

      } else {
        int startIndex = message.indexOf("1A") + 2;
        tid = message.substring(startIndex, startIndex + 40);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return tid;
  }

  private void sendTrackingId() {
    MainActivitySupport support = externalLauncher;
    AnalyticsManager analyticsManager;
    String trackingId;

    // Answers the page's GA_TRACKING_ID request through onResNativeMessage, sending an empty id
    // when the support object or its analytics helper is missing.
    if (support != null && (analyticsManager = support.sessionHelper) != null) {
      trackingId = StringUtils.orEmpty(analyticsManager.getTrackingId());
    } else {
      trackingId = "";
    }

    loadInMainWebView(createJsFunction("onResNativeMessage", "GA_TRACKING_ID", trackingId));
  }

  private void loadWebUrl(String url) {
    // Loads into the current top view, a popup if one is open, unlike loadInMainWebView, which
    // closes popups first.
    CustomWebView view = webView;
    if (view == null) {
      return;
    }
    view.loadUrl(url);
  }

  private String getSiteCode() {
    // Verbose builds send the first site code and all others the second; every payment-library
    // call passes this value.
    return DEBUG ? "SHOPSMAT" : "SHOPSMAR";
  }

  // 팝업 웹뷰를 모두 정리하고 메인 웹뷰에서 실행
  private void loadInMainWebView(String data) {
    if (webView == null) {
      return;
    }

    ViewGroup parent = layoutHolder.webviewLayout;
    int count = parent.getChildCount();

    if (DEBUG) {
      Logger.logErrorObjects(TAG, "String data = ", data);
      Logger.logErrorObjects(TAG, "int count = ", count);
    }

    // Child 0 is the main view. Every popup above it is removed, and when child 0 is a
    // CustomWebView, webView is pointed back at it and the removed views are destroyed and
    // recycled before the load.
    if (count > 1) {
      ArrayList<View> removedViews = new ArrayList<>();
      for (int i = 1; i < count; i++) {
        removedViews.add(parent.getChildAt(i));
      }

      parent.removeViews(1, count - 1);

      if (parent.getChildCount() > 0) {
        View firstView = parent.getChildAt(0);

        if (firstView instanceof CustomWebView) {
          webView = (CustomWebView) firstView;
          String url = webView.getUrl();

          if (DEBUG) {
            Logger.logErrorObjects(TAG, "String url = ", url);
          }

          for (int i = 0; i < removedViews.size(); i++) {
            View view = removedViews.get(i);
            if (view instanceof WebView) {
              ((WebView) view).destroy();
            }
            ViewUtils.recycleView(view);
          }
        } else {
          finish();
        }
      }
    }

    webView.loadUrl(data);
  }

  public static Map parseQuery(String url) {
    Map result = new HashMap<>();
    String[] parts = url.split("\\?");

    if (1 < parts.length) {
      String query = parts[1];

      if (query != null && query.length() > 0) {
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
          String[] pair = pairs[i].split("=");
          result.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
      }
    }

    return result;
  }

  private void loadUrlIfReady(String url) {
    if (webView != null) {
      loadWebUrl(url);
    }
  }

  private String findQueryValue(String url, String key) {
    // Case-insensitive match of ?key= or &key= followed by the value up to the next &; the first
    // match wins and the raw text after its first = is returned, or empty when there is none.
    // Example: x?SKU=12&y=3 with key sku gives 12. The key goes into the pattern unescaped, so it
    // must be a plain word.
    Matcher matcher = Pattern.compile("(?:[?&]|&)" + key + "=([^&]+)", Pattern.CASE_INSENSITIVE).matcher(url);

    if (matcher.find()) {
      String group = matcher.group();
      String value = group.substring(group.indexOf("=") + 1);
      Logger.logDebugObjects(TAG, "resultParam = ", value);
      return value;
    }

    return "";
  }

  private void sendPayPopResult(String action, String result, String message) {
    sendPayPopResultData(action, result, message, new JSONObject());
  }

  /**
   * Wraps action, result, message and resData (as a JSON string) into Base64 JSON and sends it to
   * onResNativeMessage under PAY_POP_PAYMENT. A null resData is sent as an empty object, and
   * nothing is sent without a WebView.
   */
  private void sendPayPopResultData(String action, String result, String message, JSONObject resData) {
    JSONObject data = new JSONObject();
    JsonUtils.put(data, "action", action);
    JsonUtils.put(data, "result", result);
    JsonUtils.put(data, "message", message);
    JsonUtils.put(data, "resData", (resData == null ? new JSONObject() : resData).toString());

    loadUrlIfReady(createJsFunction("onResNativeMessage", "PAY_POP_PAYMENT", Base64Codec.encodeJsonObject(data)));
  }

  /**
   * Final step of a successful payment. The first ListItems entry of the result-order-update
   * response is combined with the saved session key and member id, encrypted with a key from the
   * saved order key and tid, and sent to the page as START_SAP_ORDER. Missing response data or
   * missing saved data cancels the card payment instead.
   */
  private void sendPayPopOrderUpdateResult() {
    if (DEBUG) {
      Logger.logDebugObjects(TAG,
          "sendPayPopResultOrderUpdateNativeMsgToHtml mPayPopResultOrderUpdateJson = ",
          payPopResultData);
    }

    // 에러 처리
    if (payPopResultData == null || payPopResultData.length() <= 0) {
      actionPayPopCardPayCancel();
      return;
    }

    String saveOrderKey = preferences.getString("SAVE_DATA_ORDER_KEY");
    if (DEBUG) {
      Logger.logDebugObjects(TAG,"sendPayPopResultOrderUpdateNativeMsgToHtml saveOrderKey = ", saveOrderKey);
    }

    String reqDataJsonStr = preferences.getString("SAVE_DATA_MOBILE_SESSION_KEY_DATA");

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "sendPayPopResultOrderUpdateNativeMsgToHtml reqDataJsonStr = ", reqDataJsonStr);
    }

    // 저장 데이터가 없으면 결제 취소
    if (!StringUtils.hasValue(reqDataJsonStr)) {
      actionPayPopCardPayCancel();
      return;
    }

    JSONObject reqDataJson = JsonUtils.parseOrEmpty(reqDataJsonStr);

    JSONObject jsonObjectTemp = new JSONObject();

    JSONObject jsonObjectBase = payPopResultData;
    JSONObject resData = new JSONObject();

    JSONObject articleDatabase = JsonUtils.getObjectAt(JsonUtils.getArray(jsonObjectBase, "ListItems"), 0);

    String tid = JsonUtils.getString(articleDatabase, "tid");

    JsonUtils.putString(resData, "appDate", JsonUtils.getString(articleDatabase, "appDate")); // 승인된 날짜
    JsonUtils.putString(resData, "appTime", JsonUtils.getString(articleDatabase, "appTime")); // 승인된 시간
    // Masked digits become 0, so 1234****5678 is sent as 123400005678.
    JsonUtils.putString(resData, "cardNumber", JsonUtils.getString(articleDatabase, "cardNumber").replace("*","0"));
    JsonUtils.putString(resData, "noQuota", JsonUtils.getString(articleDatabase, "noQuota")); // 할부개월
    JsonUtils.putString(resData, "noAppl", JsonUtils.getString(articleDatabase, "noAppl")); // 승인번호
    JsonUtils.putString(resData, "cardCode", JsonUtils.getString(articleDatabase, "cardCode"));
    JsonUtils.putString(resData, "cardNm", JsonUtils.getString(articleDatabase, "cardNm"));
    JsonUtils.putString(resData, "tid", tid);
    JsonUtils.putString(resData, "mid", JsonUtils.getString(articleDatabase, "mid"));
    JsonUtils.putString(resData, "noOid", JsonUtils.getString(articleDatabase, "noOid"));
    JsonUtils.putString(resData, "prGoods", JsonUtils.getString(articleDatabase, "prGoods"));
    JsonUtils.putString(resData, "mobileSessionKey", JsonUtils.getString(reqDataJson, "mobileSessionKey"));
    JsonUtils.putString(resData, "memberId", JsonUtils.getString(reqDataJson, "paypopMemberId"));
    String resDataKtcTemp = resData.toString();

    String securityKey = createEncryptionKey(saveOrderKey, tid);

    String encrypt = CipherUtils.encrypt(resDataKtcTemp, securityKey);
    // An empty ciphertext falls back to plain Base64 of resData with no key sent; otherwise the
    // key travels with the ciphertext.
    if (encrypt.length() > 0) {
      JsonUtils.put(jsonObjectTemp, "resData", encrypt);
      JsonUtils.put(jsonObjectTemp, "encryptionKey", securityKey);

    } else {
      JsonUtils.put(jsonObjectTemp, "resData", Base64Codec.encodeBase64(resData.toString()));
    }

    JsonUtils.put(jsonObjectTemp, "action", "START_SAP_ORDER");
    JsonUtils.put(jsonObjectTemp, "result", "1");
    JsonUtils.put(jsonObjectTemp, "message", "");

    loadUrlIfReady(createJsFunction("onResNativeMessage", "PAY_POP_PAYMENT", Base64Codec.encodeJsonObject(jsonObjectTemp)));

    // 기존 데이터를 초기화 처리 함
    clearPayPopData();
  }

  private void goBack() {
    // Back goes to the chatbot first, then VR, then the WebView stack.
    if (chatbotView != null && chatbotView.handleBackPress()) {
      return;
    }

    if (vrWebView != null && vrWebView.onBackPressed()) {
      return;
    }

    if (webView != null) {
      ViewGroup parent = layoutHolder.webviewLayout;

      int count = parent.getChildCount();

      // With popups open, the top popup steps back in its own history; when it has none, it is
      // removed and destroyed and webView moves to the view below. If the view below is not a
      // CustomWebView the activity finishes.
      if (count > 1) {
        if (webView.canGoBack()) {
          webView.goBack();

        } else {
          // 마지막 팝업 웹뷰를 닫고 이전 웹뷰로 돌아감
          int lastIndex = count - 1;
          View oldView = parent.getChildAt(lastIndex);

          parent.removeViewAt(lastIndex);

          View newView = parent.getChildAt(parent.getChildCount() - 1);

          if (newView instanceof CustomWebView) {
            webView = (CustomWebView) newView;
            String url = webView.getUrl();

            if (DEBUG) { Logger.logErrorObjects(TAG, "String url = ", url); }

            if (oldView instanceof WebView) {
              ((WebView) oldView).destroy();
            }

            ViewUtils.recycleView(oldView);

          } else {
            finish();
          }
        }

      } else if (webView.canGoBack()) {
        webView.goBack();

      } else if (isMainUrl(webView.getUrl())) {
        exitApp();

      } else {
        loadPage(AppUrlMapper.baseUrl);
        webView.clearHistory();
      }
    }
  }

  private void sendPayPopSchemeResult() {
    // Sends the result built from the URI and clears payment state only for failure or cancel
    // (result 0 or empty). A successful result keeps the saved order key for the
    // result-order-update step that follows.
    JSONObject jsonObject = createPayPopResult();

    loadUrlIfReady(createJsFunction("onResNativeMessage", "PAY_POP_PAYMENT", Base64Codec.encodeJsonObject(jsonObject)));

    String resultCode = JsonUtils.getString(jsonObject, "result");
    if (resultCode.length() <= 0 || "0".equals(resultCode)) {
      clearPayPopData();
    }
  }

  private void handlePayPopMessage(Message msg) {
    if (isFinishingAndDestroy()) {
      return;
    }

    if (DEBUG) {
      Logger.logErrorObjects(TAG, "Message msg = ", msg);
    }

    // Message 3 is the delayed retry queued by actionPayPopEvent and the response handlers; it
    // starts another result-order-update request.
    if (msg.what == 3) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "handleMessagePayPop mPayPopRetryReqResultOrderUpdateCount = ", paypopRetryCount);
      }
      startPayPopApi(API.RESULTORDERUPDATE);
    }
  }

  private void handleMainMessage(Message msg) {
    if (isFinishingAndDestroy()) {
      return;
    }

    if (DEBUG) {
      Logger.logErrorObjects(TAG, "Message msg = ", msg);
    }

    // What 0 clears the URL and popup double-click state, 1 the new-window flag, and 2 the native
    // click lock queued by lockNativeClickFor. The same locks are held here as where the flags are
    // read. Nothing runs once the activity is finishing.
    switch (msg.what) {
      case 0:
        synchronized (urlDoubleClickFlag) {
          urlDoubleClickFlag.set(false);
          doubleResultCount.set(0);
        }
        break;

      case 1:
        doubleWindowFlag.set(false);
        break;

      case 2:
        synchronized (nativeDoubleClickFlag) {
          nativeDoubleClickFlag.set(false);
        }
        break;

      default:
        break;
    }
  }

  private void processPendingScheme() {
    // With no scheme waiting, the page is told through onFinishedNativeScheme('empty'); otherwise
    // the scheme is removed before routing so it runs only once.
    String scheme = StringUtils.orEmpty(pendingScheme.get());

    if (scheme.length() <= 0) {
      loadInMainWebView(createJsFunction("onFinishedNativeScheme", "empty"));
      return;
    }

    pendingScheme.clear();
    handleSceneScheme(scheme);
  }

  /**
   * Compares the app's version code with the server version with its dots removed. Example: ver
   * 2.1.0 becomes 210, so version code 209 must update and 210 need not. An unparsable version
   * gives 0, below any positive version code.
   */
  private boolean needsUpdate(String version) {
    if (StringUtils.isEmpty(version)) {
      return false;
    }

    int myVersionInt = AppUtils.getVersionCode(hostActivity);
    int verInt = StringUtils.parseIntOrDefault(version.replace(".", ""), 0);

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "myVersionInt = ", myVersionInt, " ,verInt = ", verInt);
    }

    return myVersionInt < verInt;
  }

  private boolean isMainUrl(String url) {
    // Matches baseUrl with or without one trailing slash, ignoring case; any query string or
    // fragment makes it a non-main URL.
    return (url != null &&
      (url.equalsIgnoreCase(AppUrlMapper.baseUrl)
      || url.equalsIgnoreCase(AppUrlMapper.baseUrl + "/")));
  }

  private boolean hasPendingSceneScheme() {
    // A pending payment result takes priority, so scene links wait while one exists.
    if (StringUtils.hasValue(paypopResultUrl)) {
      return false;
    }

    String scheme = StringUtils.orEmpty(pendingScheme.get());
    if (scheme.length() <= 0) {
      return false;
    }

    return scheme.contains("shopmallapp://scene?page=");
  }

  public void setCartCount(String count) {
    layoutHolder.setCarterText(count);
  }

  public void onChatbotClose() {
    chatbotView.closeChat();
  }

  public void onChatbotButton(String encodeData) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "encodeData :  " + encodeData);
    }

    if (chatbotView != null) {
      // The chatbot opens only when its view exists; search closes either way.
      openChatbot("/app/chatbotInMobileApp?whatChannel=app");
    }

    closeSearch();
  }

  @Override
  protected void onSendNativeMessage(String recipient, String message, String type,
      String callback, String purpose) {
    super.onSendNativeMessage(recipient, message, type, callback, purpose);
  }

  // 중복 클릭 방지 시작
  public void lockNativeClick() {
    // Starts the 300 ms native click lock.
    lockNativeClickFor(300L);
  }

  public void updateInfoText(String text) {
    setInfoText(text);
  }

  public void lockNativeClickFor(long delay) {
    // Any unlock already queued is cancelled before a new one is queued, so rapid calls keep the
    // lock on until delay after the last one.
    removeClickUnlock();
    mainHandler.sendEmptyMessageDelayed(2, delay);
    synchronized (nativeDoubleClickFlag) {
      nativeDoubleClickFlag.set(true);
    }
  }

  public void savePreference(String key, String value) {
    preferences.putString(key, value);
  }

  public void openStore(String packageName) {
    externalLauncher.openMarket(packageName);
  }

  public void updateProgress(final int progress) {
    // Feeds the VR progress bar while the VR view is visible and the main bar otherwise.
    if (vrWebView.isVisible()) {
      layoutHolder.setVrProgress(progress);
    } else {
      layoutHolder.setWkProgress(progress);
    }
  }

  /**
   * Cancels a card payment through the payment library using the tid taken from message3 of the
   * result URI. The outcome arrives in onResponse or onErrorResponse under PAYCANCELKTC, which
   * clear payment state and send GO_PREV_GO. Without a result URI or a saved order key, state is
   * cleared and the page is told at once.
   */
  public void actionPayPopCardPayCancel() {
    if (DEBUG) {Logger.logDebugTagged(TAG, "actionPayPopCardPayCancel");}

    if (paypopResultUrl == null) {
      clearPayPopData();
      sendPayPopResult("GO_PREV_GO", "0", "데이터가 없습니다. [결제 취소 - SCHEME]");
      return;
    }

    JsonUtils.parseOrEmpty(preferences.getString("SAVE_DATA_MOBILE_SESSION_KEY_DATA"));

    String saveOrderKey = preferences.getString("SAVE_DATA_ORDER_KEY");
    if (DEBUG) {Logger.logDebugObjects(TAG, "actionPayPopCardPayCancel saveOrderKey = ", saveOrderKey);}

    Map resultParam = parseQuery(paypopResultUrl);

    String schemeOrderKey = StringUtils.orEmpty((String) resultParam.get("inputTag1"));
    if (DEBUG) {Logger.logDebugObjects(TAG, "actionPayPopCardPayCancel schemeOrderKey = ", schemeOrderKey);}

    if ( StringUtils.hasValue(saveOrderKey) ) {
      String message3 = StringUtils.orEmpty((String) resultParam.get("message3"));
      if (DEBUG) {Logger.logDebugObjects(TAG, "actionPayPopCardPayCancel message3 = ", message3);}

      String tid = findPayPopTid(message3);
      if (DEBUG) {Logger.logDebugObjects(TAG, "actionPayPopCardPayCancel tid = ", tid);}

      // 결제 취소 하는부분
      paypopLib.payCancelKtc("ATST", getSiteCode(), tid, "");
    } else {
      clearPayPopData();
      sendPayPopResult("GO_PREV_GO", "0", "데이터가 없습니다. [결제 취소 - CANCEL]");
    }
  }

  public void openStoreAndFinish(String param) {
    // Opens the store page for this app's own package and closes the screen; the must-update
    // dialog's button leads here.
    externalLauncher.openMarket(getPackageName());
    finish();
  }

  public void exitForUpdate(String url) {
    // Hands the download URL to DownloadAppActivity and closes this screen.
    startActivity(new Intent(this, DownloadAppActivity.class).putExtra("APP_URL", url));
    finish();
  }

  /**
   * Entry point for PAY_POP_PAYMENT messages, Base64 JSON with an action. START_PAY_POP drops old
   * saved data, keeps the request and creates an order, whose success leads to reqPayPopCardPay.
   * PAYMENT_INFO_FROM_PAY_POP resets the retry count and queues a result-order-update 1.5 s later,
   * replacing any queued one.
   */
  public void actionPayPopEvent(final String param) {
    if (DEBUG) {
      Logger.logDebugObjects(TAG, "actionPayPopEvent message = ", param);
    }

    String messageTemp = StringUtils.orEmpty(param);
    if (messageTemp.length() <= 0) {
      sendPayPopResult("NATIVE_RES_FAIL", "0", "전체 데이터가 없습니다.");
      return;
    }

    JSONObject jsonObjectTemp = Base64Codec.decodeJsonObject(messageTemp);

    String actionType = JsonUtils.getString(jsonObjectTemp, "action");

    if (DEBUG) {Logger.logDebugObjects(TAG, "actionPayPopEvent action = ", actionType);}

    if ( "START_PAY_POP".equals(actionType) ) {
      clearSavedPayPopData();
      payPopReqData = jsonObjectTemp;
      startPayPopApi(API.CREATEORDER);

    } else if ( "PAYMENT_INFO_FROM_PAY_POP".equals(actionType) ) {
      paypopRetryCount = 0;

      removePayPopRetry();

      paypopHandler.sendEmptyMessageDelayed(3, 1500L);

    } else {
      sendPayPopResult("NATIVE_RES_FAIL", "0", "API 데이터가 없습니다.");
    }
  }

  public void actionPayPopRestoreEvent(final String param) {
    String messageTemp = StringUtils.orEmpty(param);

    if (messageTemp.length() <= 0) {
      loadStartPage();
      return;
    }

    JSONObject jsonObjectTemp = Base64Codec.decodeJsonObject(messageTemp);

    String actionType = JsonUtils.getString(jsonObjectTemp, "action");

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "actionPayPopRestoreEvent action = ", actionType);
    }

    String url = JsonUtils.getString(jsonObjectTemp, "domain") + JsonUtils.getString(jsonObjectTemp, "url");

    WebView view = webView;
    if (view != null) {
      // 페이지 리로드 후 URL 호출
      view.reload();
      loadPage(url);
    }
  }

  public void showChatbotMessage(JSONObject data) {
    String message = JsonUtils.getString(data, "MESSAGE");
    String messageEnc = JsonUtils.getString(data, "MESSAGE_ENC");

    // MESSAGE is Base64-decoded when MESSAGE_ENC is base64, and it is shown only while the chatbot
    // is visible.
    if (!TextUtils.isEmpty(messageEnc) && "base64".equalsIgnoreCase(messageEnc)) {
      message = Base64Codec.decodeBase64(message);
    }

    if (DEBUG) {
      Logger.logDebugTagged(TAG, "message : " + message);
    }

    if (chatbotView.isContainerVisible()) {
      showNotice(message, "chatbot", "");
    }
  }

  public void noOperation() {
  }

  public void showNotice(String description, String dialogId, String userData) {
    showNoticeDialog(description, dialogId, userData);
  }

  @Override
  protected void onStartBarcode() {
    startBarcodeScan();
  }

  public void updateChatbotIcon(JSONObject data) {
    String icon = JsonUtils.getString(data, "ICON");
    // The icon is stored even when unknown, so the next openChatbot sends it as chatbotStatus.
    // Only chat lets the chatbot be closed from native code.
    chatbotIcon = icon;

    // chat(채팅가능), talk(채팅종료후), unread(채팅 중 안읽음)
    switch (icon) {
      case "unread":
        chatbotView.setCloseWithNative(false);
        menuHolder.setMenuImage(R.drawable.chatbot_new02_90);
        break;

      case "chat":
        chatbotView.setCloseWithNative(true);
        menuHolder.setMenuImage(R.drawable.chatbot_new01_90);
        break;

      case "talk":
        chatbotView.setCloseWithNative(false);
        menuHolder.setMenuImage(R.drawable.chatbot_new03_90);
        break;

      default:
        break;
    }
  }

  /**
   * Acts only while the chatbot is visible. PAGE_TY picks the target: local maps web paths to app
   * pages, browser opens the link outside the app (with the server prefix when LOGIN_YN is Y), and
   * webview loads the link directly. A missing MODE defaults to SHOP.
   */
  public void openChatbotPage(JSONObject data) {
    String type = JsonUtils.getString(data, "PAGE_TY");
    String link = JsonUtils.getString(data, "LINK");
    String linkEnc = JsonUtils.getString(data, "LINK_ENC");
    String mode = JsonUtils.getString(data, "MODE");
    String loginYn = JsonUtils.getString(data, "LOGIN_YN");
    JsonUtils.getString(data, "LINK_SCRIPT_YN");

    if (TextUtils.isEmpty(mode)) {
      mode = "SHOP";
    }

    if (!TextUtils.isEmpty(link) && "base64".equalsIgnoreCase(linkEnc)) {
      link = Base64Codec.decodeBase64(link);
    }

    if (DEBUG) {
      Logger.logDebugTagged(TAG, "link : " + link);
    }

    // 채팅창이 열려있지 않으면 동작하지 않음
    if (!chatbotView.isContainerVisible()) {
      return;
    }

    // This page is forced onto the local ARO path; the lowercase mode still matches the
    // case-insensitive ARO check below.
    if (link.contains("aro_retention_gal_introduce.nse")) {
      mode = "ARO".toLowerCase();
      type = "local";
    }

    switch (type) {
      case "local": {
        // ARO 화면 이동 처리
        if (mode.equalsIgnoreCase("ARO")) {
          // ARO links go through resolveAroLink, and an empty result does nothing.
          String checkLink = AppUrlMapper.resolveAroLink(link);

          if (TextUtils.isEmpty(checkLink)) {
            return;
          }

          loadPage(checkLink);
          return;
        }

        String target;

        if (link.contains("/myoffice/myoffice03_01.html")) {
          // 주문상세 페이지이므로 주문번호를 가져온다.
          String sap = findQueryValue(link, "SAPOrderNumber");
          String web = findQueryValue(link, "WebOrderNumber");

          if (DEBUG) {
            Logger.logDebugObjects("sapOrderNumber  =" + sap, " ,webOrderNumber = ", web);
          }

          target = "/app/my/OrderDetail?sapOrderNo=" + sap + "&webOrderNo=" + web;

        } else {
          // 링크 매핑에 없고 스크립트 매핑에 있을 때만 스크립트로 실행
          boolean isScript = true;
          // The script table is consulted only when the link table gave nothing, and its lookup
          // overwrites target, so target ends up as the app path, the script, or empty.
          target = (String) AppUrlMapper.webToAppLinks.get(link);

          if (!StringUtils.isEmpty(target)
              || !StringUtils.hasValue(target = (String) AppUrlMapper.webToScriptCalls.get(link))) {
            isScript = false;
          }

          // Legacy notice and order paths win over both tables.
          if (checkLocalNoticeAndActionWebview(link)) {
            return;
          }

          if (TextUtils.isEmpty(target)) {
            return;
          }

          if (isScript) {
            loadInMainWebView("javascript:" + target);
            return;
          }
        }

        loadPage(target);
        break;
      }

      case "browser":
        if ("Y".equalsIgnoreCase(loginYn)) {
          openBrowserWithLogin(link);
          break;
        }
        externalLauncher.openExternalUrl(link);
        break;

      case "webview":
        loadPage(link);
        break;

      default:
        break;
    }
  }

  public void showChoice(String description, String dialogId, String positiveText, String negativeText, String userData) {
    showChoiceDialog(description, dialogId, positiveText, negativeText, userData);
  }

  /**
   * Order matters: init binds the views setupWebView attaches to, the WebView must exist before
   * the launch intent can start the action spinner, and the operation-data answer is what loads
   * the start page.
   */
  @Override
  protected void onLoadMain() {
    init();

    layoutHolder.showDebugLabel();

    setupWebView();

    clearWebHistory();

    // URL scheme 또는 푸시를 통해서 들어온 경우
    handleLaunchIntent(getIntent());

    // APP 실행시 마다 확인
    requestOperationData("ID_REQUEST_APPLICATION_OPERATION_DATA");
  }

  public void closeApp() {
    finish();
  }

  public void makeCall(String number) {
    // Without call support a toast is shown; an empty number is ignored.
    if (!memberSession.isCallAvailable()) {
      showErrorToast(getString(R.string.error_call_not_available));
      return;
    }

    if (StringUtils.orEmpty(number).length() > 0) {
      AppUtils.callPhone(this, number);
    }
  }

  public void openBrowser(String url) {
    externalLauncher.openExternalUrl(url);
  }

  public void openExternal(String url) {
    externalLauncher.openWebActivity(url);
  }

  // dialog 생성 처리
  protected Dialog createDialog(int id) {
    switch (id) {
      case 0:
        ProgressDialog dialog = new ProgressDialog(hostActivity,
            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        dialog.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);

        return dialog;

      case 2:
        ispDialog = new AlertDialog.Builder(
            hostActivity,
            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("알림")
            .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
            .setPositiveButton("설치", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
              }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
              }
            })
            .create();

        return ispDialog;

      default:
        return null;
    }
  }

  public void requestWebViewFocus() {
    View view = webView;
    if (view == null) {
      return;
    }
    // 터치시 포커스를 가져옴.
    view.requestFocusFromTouch();
  }

  /**
   * Logo clicks run the page's goMain. CURRENT_PAGE events record the page name and, for the
   * management or card-list page, its URL. Any other event clears the page name and is forwarded
   * to onNuPayEvent with eventType and param inserted unquoted, so both must already be valid
   * script expressions.
   */
  public void onNuPayEvent(String eventType, String param) {
    if (DEBUG) {
      Logger.logDebugObjects(TAG, "onNuPayEvent ", " eventType = ", eventType, " param = ", param,
          " mNuPayPageName = ", nuPayPageName, " mNuPayManagementUrl = ", nuPayManagementUrl,
          " mNuPayCardListUrl = ", nuPayCardListUrl);
    }

    if ("NUPAY_EVENT_LOGO_CLICK".equals(eventType)) {
      loadInMainWebView(createJsFunction("goMain"));

    } else if ("NUPAY_EVENT_CURRENT_PAGE".equals(eventType)) {
      JSONObject data = JsonUtils.parse(Uri.decode(param));
      nuPayPageName = JsonUtils.getString(data, "pageName");

      if ("NUPAY_PAGE_MANAGEMENT".equals(nuPayPageName)) {
        nuPayManagementUrl = JsonUtils.getString(data, "pageUrl");
      } else if ("NUPAY_PAGE_CARDLIST".equals(nuPayPageName)) {
        nuPayCardListUrl = JsonUtils.getString(data, "pageUrl");
      }

    } else {
      nuPayPageName = "";

      if (param != null && param.length() > 0) {
        loadWebUrl("javascript:onNuPayEvent(" + eventType + "," + param + ")");
      } else {
        loadWebUrl("javascript:onNuPayEvent(" + eventType + ")");
      }
    }
  }

  public void setKeyboardShown(final String isShow) {
    // Only the exact string true shows the keyboard for the focused view; any other value hides
    // it.
    if ("true".equals(isShow)) {
      setKeyboardVisible(getCurrentFocus(), true);
    } else {
      setKeyboardVisible(getCurrentFocus(), false);
    }
  }

  public void invalidateWebView() {
    webView.invalidate();
  }

  public void setBottomVisible(boolean isShow) {
    layoutHolder.setBottomLayoutVisible(isShow);
  }

  // 웹에서 전달된 회원 정보 갱신
  public void updateMemberInfo(String data) {
    // A payload equal to the last one, ignoring case, is skipped.
    boolean hasEncodeData = StringUtils.hasValue(encodedData);
    boolean isSameData;

    if (hasEncodeData) {
      isSameData = encodedData.equalsIgnoreCase(data);
    } else {
      isSameData = false;
    }

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "hasEncodeData  = ", hasEncodeData, " ,isSameData =", isSameData);
    }

    if (isSameData) {
      return;
    }

    encodedData = data;

    JSONObject info = Base64Codec.decodeJsonObject(data);
    String isLoginValue = JsonUtils.getString(info, "isLogin");
    memberId = JsonUtils.getString(info, "memberId");
    memberName = JsonUtils.getString(info, "memberName");
    memberTitle = JsonUtils.getString(info, "memberTitle");
    memberTitleName = JsonUtils.getString(info, "memberTitleName");
    memberType = JsonUtils.getString(info, "memberType");
    String basketCount = JsonUtils.getString(info, "nskBasketCount");
    String aroBasketCount = JsonUtils.getString(info, "aroBasketCount");

    boolean isLogin = "true".equalsIgnoreCase(isLoginValue);
    // True only for a logged-out to logged-in change, worked out before the session flag is
    // overwritten.
    boolean newLogin = !memberSession.isLogin() && isLogin;

    memberSession.setLogin(isLogin);

    // The menu is rebuilt for the new login state and member type.
    menuData.setDistMode(isLogin);
    menuData.setChannel(memberType);
    menuData.parseMenus();

    BaseExpandableListAdapter adapter = menuHolder.expandAdapter;
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }

    refreshMenu();

    if (isLogin) {
      setUserName(memberSession.isLogin(), memberName);
      setUserTitle(memberSession.isLogin(), memberTitle);

      try {
        // The cart shows both basket counts added up, so 2 and 3 show 5; if either is not a
        // number, the first count is shown as received.
        basketCount = Integer.toString(Integer.parseInt(basketCount) + Integer.parseInt(aroBasketCount));
      } catch (Exception e) {
      }

      setCartCount(basketCount);

    } else {
      setUserName(memberSession.isLogin(), "");
      setCartCount("0");
      memberId = "";
      memberName = "";
      memberTitle = "";
      memberTitleName = "";
      memberType = "";
    }

    if (newLogin) {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "mMainState = false isLogin true");
      }

      // After a fresh login with the chatbot open, the main page reloads while skipClearChatbot
      // keeps the chatbot open through the URL changes that follow.
      if (chatbotView.isContainerVisible()) {
        if (DEBUG) {
          Logger.logDebugTagged(TAG, "mChatbotWebViewContentView isShown true");
        }

        skipClearChatbot = true;
        skipClearChatbotCount = 0;
        loadPage(AppUrlMapper.baseUrl);
      }
    }

    if (isLogin) {
      menuHolder.updateLoginState(true, memberName);
    } else {
      menuHolder.updateLoginState(false, memberName);

      // The coupon tag changes only for an explicit Y or N.
      String showCoupon = JsonUtils.getString(info, "show20percentCoupon");
      if ("Y".equals(showCoupon)) {
        menuHolder.setCouponTag(true);
      } else if ("N".equals(showCoupon)) {
        menuHolder.setCouponTag(false);
      }
    }

    JSONObject versionInfo = JsonUtils.getObject(info, "versionInfo");

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "versionInfo = ", versionInfo);
    }

    if (JsonUtils.isEmpty(versionInfo)) {
      return;
    }

    // A forced update stops processing before the menu version check.
    if ("Y".equalsIgnoreCase(JsonUtils.getString(versionInfo, "mustUpdate"))
        && needsUpdate(JsonUtils.getString(versionInfo, "ver"))) {
      showNotice(getString(R.string.message_app_must_update), "DIALOG_FRAGMENT_ID_MUST_UPDATE", "");
      return;
    }

    checkMenuVersion(JsonUtils.getString(versionInfo, "menuVersion"));
  }

  /**
   * A callback still waiting from an earlier chooser is answered with null first, so the page is
   * not left waiting on it. The new callbacks are then stored and the chooser opened.
   */
  protected void setFileCallbacks(ValueCallback filePathCallbackFirst, ValueCallback filePathCallbackSecond) {

    if (fileCallbackFirst != null) {
      fileCallbackFirst.onReceiveValue(null);
      fileCallbackFirst = null;
    }

    if (filePathCallbackFirst != null) {
      fileCallbackFirst = filePathCallbackFirst;
    }

    if (fileCallbackSecond != null) {
      fileCallbackSecond.onReceiveValue(null);
      fileCallbackSecond = null;
    }

    if (filePathCallbackSecond != null) {
      fileCallbackSecond = filePathCallbackSecond;
    }

    openFileChooser();
  }

  // 전달 받은 웹뷰를 해제 처리 한다.
  protected void destroyWebView(WebView oldView) {
    ViewParent viewParent = oldView.getParent();

    if (DEBUG) {
      Logger.logDebugTagged(TAG, "viewParent = " + viewParent);
    }

    boolean bViewAttachedToWindow = oldView.isAttachedToWindow();

    if (DEBUG) {
      Logger.logDebugTagged(TAG, "isAttachedToWindow = " + bViewAttachedToWindow);
    }

    // Child views are removed and history, cache including disk files, and form data are cleared
    // before destroy.
    oldView.removeAllViews();

    oldView.clearHistory();
    oldView.clearCache(true);
    oldView.clearFormData();

    oldView.destroy();
  }

  public void changeDrawerState(int state) {
    setDrawerState(state);
  }

  public void removeClickUnlock() {
    // Drops a queued unlock so a new lock or an explicit release decides the state.
    if (mainHandler.hasMessages(2)) {
      mainHandler.removeMessages(2);
    }
  }

  public void removePayPopRetry() {
    // Drops a queued retry so at most one is pending.
    if (paypopHandler.hasMessages(3)) {
      paypopHandler.removeMessages(3);
    }
  }

  public void setLoadingLayoutVisible(final boolean isShow) {
    // The bottom bar is hidden while loading shows and restored afterwards.
    setLoading(isShow);

    setBottomVisible(!isShow);
  }

  protected void releaseWebView(View oldView) {
    // Removes the view from webviewLayout only when it still has a parent, then destroys it
    // through destroyWebView; children that are not WebViews are left alone.
    if (oldView instanceof WebView) {
      WebView oldWebView = (WebView) oldView;

      ViewParent viewParent = oldWebView.getParent();

      if (DEBUG) {
        Logger.logDebugTagged(TAG, "viewParent = " + viewParent);
      }

      if (viewParent != null) {
        ViewGroup parent = layoutHolder.webviewLayout;

        if (parent != null) {
          parent.removeView(oldWebView);
        }
      }

      destroyWebView(oldWebView);
    }
  }

  public void shutdownChatbot(final JSONObject data) {
    // SHUTDOWN_MO of wait asks the chatbot view to keep its WebView while closing.
    boolean preserveWebView = "wait".equalsIgnoreCase(JsonUtils.getString(data, "SHUTDOWN_MO"));

    chatbotView.dismissChat(preserveWebView);
  }

  /**
   * Runs after a successful create-order response. Price, installment, product name and session
   * key from the request and the order key from the response are checked, and the first missing
   * one is reported. The request data and order key are then saved for the result handling, and
   * card pay starts with the paypopresult scheme as its return address.
   */
  public void reqPayPopCardPay() {
    if (DEBUG) {Logger.logDebugTagged(TAG, "reqPayPopCardPay");}

    JSONObject reqDataObject = JsonUtils.parseOrEmpty( JsonUtils.getString(payPopReqData, "reqData") );

    String price = JsonUtils.getString(reqDataObject, "totalPrice");
    if ( !StringUtils.hasValue(price) ) {
      sendPayPopResult("NATIVE_RES_FAIL", "0", "가격 데이터가 없습니다. [카드페이]");
      return;
    }

    String installment = JsonUtils.getString(reqDataObject, "installment");
    if ( !StringUtils.hasValue(installment) ) {
      sendPayPopResult("NATIVE_RES_FAIL", "0", "할부 데이터가 없습니다. [카드페이]");
      return;
    }

    String goodName = JsonUtils.getString(reqDataObject, "productName");
    if ( !StringUtils.hasValue(goodName) ) {
      sendPayPopResult("NATIVE_RES_FAIL", "0", "제품 이름명이 없습니다. [카드페이]");
      return;
    }

    if ( !StringUtils.hasValue(JsonUtils.getString(reqDataObject, "mobileSessionKey")) ) {
      sendPayPopResult("NATIVE_RES_FAIL", "0", "데이터가 없습니다. [카드페이 - 시뮬레이션 KEY]");
      return;
    }

    String samsungPayUseStatus = JsonUtils.getString(reqDataObject, "samsungPayUseStatus");

    String orderKey = JsonUtils.getString(payPopOrderData, "orderKey");
    if ( !StringUtils.hasValue(orderKey) ) {
      sendPayPopResult("NATIVE_RES_FAIL", "0", "데이터가 없습니다. [카드페이 - ORDER_KEY]");
      return;
    }

    // 요청 데이터와 주문 키 저장
    preferences.putString("SAVE_DATA_MOBILE_SESSION_KEY_DATA", reqDataObject.toString());
    preferences.putString("SAVE_DATA_ORDER_KEY", orderKey);

    // A Y in samsungPayUseStatus sets the familyPay argument to the literal below; anything else
    // sends it empty.
    String familyPay = "Y".equals(samsungPayUseStatus) ? "samsungpay" : "";

    paypopLib.cardPay("ATST", // serverType
        getSiteCode(),
        "YOUR_SITE_CODE",
        orderKey,
        price,
        installment,
        "",
        goodName,
        "",
        "",
        "shopmallapp://paypopresult", // resultUrl
        "2",
        familyPay);
  }

  /**
   * Records the current URL as the one the spinner belongs to, which onBackPressed compares with
   * the URL at back time. webView must already exist.
   */
  public void setActionProgress(boolean show) {
    String url = webView.getUrl();

    if (DEBUG) {
      Logger.logErrorObjects(TAG, "String url = ", url);
    }

    if (show) {
      memberSession.setCurrentUrlToProgress(url);
      showActionLoading(false);
    } else {
      memberSession.setCurrentUrlToProgress("");
      setLoading(false);
    }
  }

  public void shutdownVr(final JSONObject data) {
    "wait".equalsIgnoreCase(JsonUtils.getString(data, "SHUTDOWN_MO"));
    vrWebView.hide();
  }

  /**
   * Called on every page start. The first start after a search only clears searchPending; later
   * starts close the search bar unless the URL is a search result page. An empty URL always closes
   * it.
   */
  public void checkSearchState(final String url) {
    if (TextUtils.isEmpty(url)) {
      closeSearch();
      return;
    }

    if (searchPending) {
      searchPending = false;
      return;
    }

    // 검색 결과 페이지가 아니면 검색창을 닫는다.
    if (!url.contains("/app/sp/Search?searchProduct=")) {
      closeSearch();
    }
  }

  public void setProgressVisible(boolean visible) {
    // The bar of the content that is not in front is always hidden, so the two bars never show
    // together.
    if (vrWebView.isVisible()) {
      layoutHolder.setWkProgressVisible(false);
      layoutHolder.setVrProgressVisible(visible);
    } else {
      layoutHolder.setVrProgressVisible(false);
      layoutHolder.setWkProgressVisible(visible);
    }
  }

  public void goMain(final String url) {
    // Closes the chatbot and VR overlays, loads the site root and closes search.
    if (chatbotView != null) {
      chatbotView.closeChat();
    }

    if (vrWebView != null) {
      vrWebView.hide();
    }

    loadPage(AppUrlMapper.baseUrl);

    closeSearch();
  }

  /**
   * CREATEORDER needs totalPrice and productName from the saved request. RESULTORDERUPDATE needs a
   * saved order key, a result URI with a real approval number (not n, x or empty), a tid from
   * message3 and an inputTag1 equal to the saved order key; a mismatch cancels the card payment,
   * and any other gap clears state and sends GO_PREV_GO.
   */
  public void startPayPopApi(int type) {
    if (DEBUG) {
      Logger.logDebugObjects(TAG, "startPayPopApi apiType = ", type);
    }

    if (API.CREATEORDER == type) {
      JSONObject reqDataJson = JsonUtils.parseOrEmpty(JsonUtils.getString(payPopReqData, "reqData"));

      String totalAmount = JsonUtils.getString(reqDataJson, "totalPrice");
      if ( !StringUtils.hasValue(totalAmount) ) {
        sendPayPopResult("NATIVE_RES_FAIL", "0", "가격 데이터가 없습니다.");
        return;
      }

      String productName = JsonUtils.getString(reqDataJson, "productName");
      if ( !StringUtils.hasValue(productName) ) {
        sendPayPopResult("NATIVE_RES_FAIL", "0", "제품 이름명이 없습니다.");
        return;
      }

      paypopLib.createOrder("ATST", getSiteCode(), productName, totalAmount);

    } else if (API.RESULTORDERUPDATE == type) {
      // 저장되었던 order_key
      String saveOrderKey = preferences.getString("SAVE_DATA_ORDER_KEY");
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "startPayPopApi saveOrderKey = ", saveOrderKey);
      }

      if ( !StringUtils.hasValue(saveOrderKey) ) {
        clearPayPopData();
        sendPayPopResult("GO_PREV_GO", "0", "데이터가 없습니다. [정보 갱신 - ORDER_KEY]");
        return;
      }

      String resultUrl = paypopResultUrl;
      if (resultUrl == null) {
        clearPayPopData();
        sendPayPopResult("GO_PREV_GO", "0", "데이터가 없습니다. [정보 갱신 - SCHEME]");
        return;
      }

      String approvalNoVal = StringUtils.orEmpty(Uri.parse(resultUrl).getQueryParameter("approvalNo"));
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "startPayPopApi approvalNoVal = ", approvalNoVal);
      }

      if (approvalNoVal.length() > 0) {
        if ("n".equalsIgnoreCase(approvalNoVal) || "x".equalsIgnoreCase(approvalNoVal)) {
          clearPayPopData();
          sendPayPopResult("GO_PREV_GO", "0", "데이터가 없습니다. [정보 갱신 - 승인 번호]");
          return;
        }

        Map resultParam = parseQuery(paypopResultUrl);

        String schemeOrderKey = StringUtils.orEmpty( (String)resultParam.get("inputTag1") );
        if (DEBUG) {
          Logger.logDebugObjects(TAG, "startPayPopApi schemeOrderKey = ", schemeOrderKey);
        }

        String message3 = StringUtils.orEmpty( (String)resultParam.get("message3") );
        if (DEBUG) {
          Logger.logDebugObjects(TAG, "startPayPopApi message3 = ", message3);
        }

        String tid = findPayPopTid(message3);
        if (DEBUG) {
          Logger.logDebugObjects(TAG, "startPayPopApi tid = ", tid);
        }

        if (!StringUtils.hasValue(tid)) {
          clearPayPopData();
          sendPayPopResult("GO_PREV_GO", "0", "데이터가 없습니다. [정보 갱신 - tid 없음]");
          return;
        }

        // A result carrying another order's key is cancelled rather than applied.
        if ( !saveOrderKey.equals(schemeOrderKey) ) {
          actionPayPopCardPayCancel();
          return;
        }

        paypopLib.resultOrderUpdate("ATST", getSiteCode(), "", "", schemeOrderKey, "", "", tid);

      } else {
        clearPayPopData();
        sendPayPopResult("GO_PREV_GO", "0", "데이터가 없습니다. [정보 갱신 - 승인 번호 (번호 없음)]");
      }
    }
  }

  // javascript 함수 호출 문자열 생성
  public String createJsFunction(final String method, final String... params) {
    jsBuilder.setLength(0);
    jsBuilder.append("javascript:").append(method).append("(");
    if (params != null) {
      int length = params.length;
      if (length > 0) {
        final int END_INDEX = length - 1;

        for (int index = 0; index < length; index++) {
          // 값이 그대로 돌아오도록 인코딩한 뒤 escapeJsValue 로 자바스크립트 문자열 리터럴에 맞게 이스케이프한다.
          String param = escapeJsValue(Uri.encode(StringUtils.orEmpty( params[index] )));

          if (index == END_INDEX) {
            jsBuilder.append("'").append(param).append("'");
          } else {
            jsBuilder.append("'").append(param).append("',");
          }
        }
      }
    }

    jsBuilder.append(")");
    String methodText = jsBuilder.toString();

    if (DEBUG) { Logger.logDebugObjects(TAG, "methodText = ", methodText); }

    return methodText;
  }

  public void openBrowserWithLogin(String url) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "url :  " + url);
    }

    // Relative paths get the server URL prefix; null does nothing.
    if (url != null) {
      String fullUrl = !url.startsWith("http") ? AppUrlMapper.getServerUrl() + url : url;
      externalLauncher.openExternalUrl(fullUrl);
    }
  }

  public void loadChatbot(String encodeData) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "encodeData :  " + encodeData);
    }

    // The payload from openChatbot is decoded for domain and mode, and also passed unchanged as
    // encodeData to the domain's MobileLogin page, which the chatbot view opens.
    JSONObject data = Base64Codec.decodeJsonObject(encodeData);
    String domain = JsonUtils.getString(data, "domain");
    String mode = JsonUtils.getString(data, "mode");

    String serverUrl = domain + "/app/mo/MobileLogin";

    String url = serverUrl + "?encodeData=" + encodeData;

    ChatbotWebView view = chatbotView;
    if (view != null) {
      // 채팅창 열거라고 알려줌
      view.setOpening(true);
      chatbotView.showStartUrlWithData(mode, url, data);
    }
  }

  public void onChatbotEvent(final String encodeData) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "encodeData :  " + encodeData);
    }

    if (chatbotView != null) {
      JSONObject data = Base64Codec.decodeJsonObject(encodeData);
      String action = JsonUtils.getString(data, "ACTION");

      // Dispatches on ACTION. Shutdown and page also end the chatbot hold by clearing
      // skipClearChatbot; unknown actions do nothing.
      switch (action) {
        case "shutdown":
          if (DEBUG) {
            Logger.logInfoObjects(TAG, "mSkipClearChatbot = ", skipClearChatbot);
          }
          skipClearChatbot = false;
          shutdownChatbot(data);
          break;

        case "icon":
          updateChatbotIcon(data);
          break;

        case "page":
          if (DEBUG) {
            Logger.logInfoObjects(TAG, "mSkipClearChatbot = ", skipClearChatbot);
          }
          skipClearChatbot = false;
          openChatbotPage(data);
          break;

        case "message":
          showChatbotMessage(data);
          break;

        default:
          break;
      }
    }
  }

  @Override
  protected void onBaseEnter() {
    handleBaseEnter();
  }

  @Override
  protected void onBaseExit() {
    handleBaseExit();
  }

  public BrandSettings getMemberSession() {
    return memberSession;
  }

  public void setNativeDoubleClick(String value) {
    synchronized (nativeDoubleClickFlag) {
      // true releases the lock at once and cancels the queued unlock; any other value starts or
      // extends the 300 ms lock.
      if ("true".equals(value)) {
        removeClickUnlock();
        nativeDoubleClickFlag.set(false);
      } else {
        boolean bNativeDoubleClick = nativeDoubleClickFlag.get();
        if (DEBUG) {
          Logger.logDebugObjects(TAG, "boolean bNativeDoubleClick = ", bNativeDoubleClick);
        }
        lockNativeClick();
      }
    }
  }

  // 저장된 값을 리턴
  public synchronized String getSavedValue(String key) {
    if (key == null) {
      return "";
    }

    if (DEBUG) {
      Logger.logErrorObjects(TAG, "final String name = ", key);
    }

    // WINDOWS_COUNT is computed, not stored: the number of stacked WebViews with the main one
    // included, or 0 once they are released.
    if ("WINDOWS_COUNT".equals(key)) {
      ViewGroup layout = layoutHolder.webviewLayout;
      return layout != null ? String.valueOf(layout.getChildCount()) : "0";
    }

    return preferences.getString(key);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 11 is the chatbot, 111 the file chooser from openFileChooser and 1111 the VR view;
    // the chatbot and VR results are forwarded only while those views are visible.
    if (11 == requestCode) {
      // Chatbot
      if (chatbotView != null && chatbotView.isContainerVisible()) {
        chatbotView.handleActivityResult(requestCode, resultCode, data);
      }

    } else if (111 == requestCode) {
      // 파일 선택 결과를 웹뷰에 넘겨줌
      if (RESULT_OK == resultCode) {
        if (data != null) {
          // Only one callback is answered per result, and the first wins; the URI is also kept in
          // resultPhotoPath.
          if (fileCallbackFirst != null) {
            Uri uri = data.getData();

            if (DEBUG) {
              Logger.logDebugObjects(TAG, "onActivityResult dataUri = ", uri);
            }

            resultPhotoPath = uri;

            if (DEBUG) {
              Logger.logDebugObjects(TAG, "onActivityResult mFileUploadCallbackFirst mResultPhotoPath = ", uri);
            }

            fileCallbackFirst.onReceiveValue(uri);

            fileCallbackFirst = null;

          } else if (fileCallbackSecond != null) {
            Uri[] dataUris;

            try {
              // If getDataString is null, parsing throws and the callback receives null.
              Uri target = Uri.parse(data.getDataString());

              if (DEBUG) {
                Logger.logDebugObjects(TAG, "onActivityResult mFileUploadCallbackSecond target = ", target);
              }

              dataUris = new Uri[]{target};
            } catch (Exception e) {
              e.printStackTrace();
              dataUris = null;
            }

            if (DEBUG) {
              Logger.logDebugObjects(TAG, "onActivityResult dataUris = ", dataUris);
            }

            resultPhotoPaths = dataUris;

            if (DEBUG) {
              Logger.logDebugObjects(TAG, "onActivityResult mFileUploadCallbackSecond mResultPhotoPaths = ", dataUris);
            }

            fileCallbackSecond.onReceiveValue(dataUris);

            fileCallbackSecond = null;
          }
        }
      } else {
        // Cancel or failure answers the waiting callback with null.
        if (fileCallbackFirst != null) {
          fileCallbackFirst.onReceiveValue(null);
          fileCallbackFirst = null;

        } else if (fileCallbackSecond != null) {
          fileCallbackSecond.onReceiveValue(null);
          fileCallbackSecond = null;
        }
      }

    } else if (1111 == requestCode) {
      if (vrWebView != null && vrWebView.isVisible()) {
        vrWebView.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  // 백버튼
  @Override
  public void onBackPressed() {
    // Back is handled by the first layer that applies: click lock, open drawer, focused search,
    // chatbot, VR, fullscreen video, a spinner for another URL, the base click guard, then the
    // WebView stack.
    synchronized (nativeDoubleClickFlag) {
      boolean bNativeDoubleClick = nativeDoubleClickFlag.get();

      if (DEBUG) {
        Logger.logDebugObjects(TAG, "boolean bNativeDoubleClick = ", bNativeDoubleClick);
      }

      // 연속 클릭을 방지
      if (bNativeDoubleClick) {
        return;
      }
    }

    if (DEBUG) {
      Logger.logErrorObjects(TAG, "String mMainNoticeFlag = ", memberSession.getMainNoticeFlag());
    }

    // 오른쪽 슬라이드바가 활성화 되어있는경우
    if (layoutHolder.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
      layoutHolder.drawerLayout.closeDrawer(Gravity.RIGHT);
      return;
    }

    // 검색창을 입력하고 있을 경우
    if (layoutHolder.searchEditText.isFocused()) {
      closeSearch();
      return;
    }

    // 채팅창이 활성화 되어있는경우
    if (chatbotView != null && chatbotView.handleBackPress()) {
      if (DEBUG) {
        Logger.logErrorObjects(TAG, "mSkipClearChatbot = ", skipClearChatbot);
      }

      skipClearChatbot = false;
      return;
    }

    // VR창이 활성화 되어있는경우
    if (vrWebView != null && vrWebView.onBackPressed()) {
      return;
    }

    // 전체 화면 영상 재생중인 경우
    if (customView != null) {
      // Same teardown as onHideCustomView, plus invalidating the WebView.
      setFullScreen(false);
      ((FrameLayout) hostActivity.getWindow().getDecorView()).removeView(customViewContainer);
      customViewContainer = null;
      AppUtils.configureWebView(webView, false);
      customView = null;
      customViewCallback.onCustomViewHidden();
      hostActivity.setRequestedOrientation(savedOrientation);
      webView.invalidate();
      return;
    }

    String url = webView.getUrl();

    if (DEBUG) {
      Logger.logErrorObjects(TAG, "String url = ", url);
      Logger.logErrorObjects(TAG, "String mCurrentUrlToProgress = ", memberSession.getCurrentUrlToProgress());
    }

    // Example: setActionProgress started the spinner on /a, the current URL is /b and the spinner
    // is still showing, so back only hides the spinner.
    String currentProgressUrl = StringUtils.orEmpty(memberSession.getCurrentUrlToProgress());

    // 진행중인 주소가 있는 상태에서 백버튼은 로딩을 중단한다.
    if (currentProgressUrl.length() > 0 && isLoadingShowing()
        && !currentProgressUrl.equals(url)) {

      setLoading(false);
      return;
    }

    // 연속 클릭을 방지
    if ( !clickGuard.isClickable() ) {
      return;
    }

    if (webView != null) {
      String currentUrl = StringUtils.orEmpty(url);

      // On the main URL, back clears history and exits; with popups or history, goBack steps back.
      if ( isMainUrl(currentUrl) ) {
        clearWebHistory();
        exitApp();
        return;
      }

      if (layoutHolder.webviewLayout.getChildCount() > 1) {
        goBack();
        return;
      }

      if (webView.canGoBack()) {
        goBack();
        return;
      }

      // Reached only with no popups and no history, so goBack loads the main page.
      if (isMainUrl( StringUtils.orEmpty(currentUrl) )) {
        exitApp();
      } else {
        goBack();
      }
      return;
    }

    super.onBackPressed();
  }

  /**
   * Bottom bar actions, sharing the 300 ms native click lock.
   */
  public void onClickMenuBottom(View view) {
    if (view == null) {
      return;
    }

    synchronized (nativeDoubleClickFlag) {
      boolean bNativeDoubleClick = nativeDoubleClickFlag.get();

      if (DEBUG) {
        Logger.logDebugObjects(TAG, "boolean bNativeDoubleClick = ", bNativeDoubleClick);
      }

      if (bNativeDoubleClick) {
        return;
      }

      lockNativeClick();
    }

    switch (view.getId()) {
      case R.id.maac_layout_back:
        goBack();
        break;

      case R.id.maac_layout_carter:
        loadPage("/app/sp/Cart");
        break;

      case R.id.maac_layout_chatbot: {
        // The chatbot button hides the VR view before opening the chatbot.
        WebContentView vrView = vrWebView;
        if (vrView != null) {
          if (DEBUG) {
            Logger.logDebugObjects(TAG, "boolean mVRWebViewContentView.isShown() = ", vrView.isVisible());
          }
          vrWebView.hide();
        }

        if (chatbotView != null) {
          openChatbot("/app/chatbotInMobileApp?whatChannel=app");
        }

        closeSearch();
        break;
      }

      case R.id.maac_layout_menu:
        trackMenu();

        // The drawer opens only after menu JSON has been loaded; otherwise the no-menu dialog
        // appears.
        if (!menuData.hasJson()) {
          showNoMenuError();
          break;
        }

        setDrawerState(2);
        hideKeyboard(null);
        break;

      case R.id.maac_layout_shopping:
        loadInMainWebView("javascript:" + createNetFunnelFunction("act_9", "/app/sp/HotAndNewList"));
        break;

      default:
        break;
    }
  }

  /**
   * A tap while the input is unfocused shows the bar and focuses it with the keyboard; a tap while
   * focused submits. Empty text shows a toast. Submitting sets searchPending, so checkSearchState
   * leaves the bar open for the results page.
   */
  public void onClickSearchBtn(View view) {
    if (view == null) {
      return;
    }

    synchronized (nativeDoubleClickFlag) {
      if (nativeDoubleClickFlag.get()) {
        return;
      }

      lockNativeClick();
    }

    layoutHolder.setSearchVisible(true);

    if (searchInput.isFocused()) {
      String keyword = searchInput.getText().toString();

      if (StringUtils.orEmpty(keyword).length() <= 0) {
        showToast(getString(R.string.msg_search_data_empty));
        return;
      }

      searchInput.clearFocus();
      hideKeyboard(searchInput);

      String encoded = StringCodec.urlEncode(keyword);

      if (webView != null) {
        searchPending = true;
        loadPage("/app/sp/Search?searchProduct=" + encoded);
      }
    } else {
      searchInput.requestFocus();
      setKeyboardVisible(searchInput, true);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Creates the requester, payment library, handlers and holders before the permission check;
    // the holders bind their views later, in init.
    super.onCreate(savedInstanceState);

    String cookie = CookieManager.getInstance().getCookie(AppUrlMapper.getServerUrl());

    if (DEBUG) {
      Logger.logDebugObjects(TAG, "String cookie = ", cookie);
    }

    httpRequester = new HttpRequester(this);
    httpRequester.setListener(httpResponseListenerTask);

    paypopLib = new PaypopLib(this, this);

    layoutTimer.start();
    setContentView(R.layout.main_activity);
    layoutTimer.logElapsed();

    mainHandler = new MainHandler(this);
    paypopHandler = new PayPopHandler(this);
    preferences = AppPreferences.getInstance();
    externalLauncher = new MainActivitySupport(this);
    layoutHolder = new MainActivityViewHolder(this);
    menuHolder = new MainActivityMenuViewHolder(this);
    menuData = new MenuDataLoader(this);

    CookieSyncManager.createInstance(this);

    startPermissionCheck();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialogs built here take priority; any id not built here goes to the superclass.
    Dialog result = createDialog(id);

    if (result != null) {
      return result;
    }

    return super.onCreateDialog(id);
  }

  @Override
  protected void onDestroy() {
    // WebViews are released before the superclass teardown.
    releaseWebViews();

    super.onDestroy();
  }

  /**
   * Failure callback of the payment library, keyed by API id. When the body is JSON, Msg becomes
   * the message and the object is sent as resData; otherwise both stay null and an empty object is
   * sent. Nothing runs while the activity is finishing.
   */
  @Override
  public void onErrorResponse(int id, String requester) {

    boolean bIsFinishingAndDestroy = isFinishingAndDestroy();

    if (DEBUG) {
      Logger.logDebugObjects(TAG,
          "onErrorResponse int = ", id, " s = ",
          requester + " isFinishingAndDestroy = "
              + bIsFinishingAndDestroy);
    }

    // 액티비티가 종료 중이면 리턴
    if (bIsFinishingAndDestroy) {
      return;
    }

    String errorMsg = null;
    JSONObject jsonObj = null;

    try {
      jsonObj = new JSONObject(requester);

      String result = (String) jsonObj.get("Result");
      errorMsg = (String) jsonObj.get("Msg");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    switch (id) {
      case API.PAYCANCELKTC:
        // 저장되있던 주문 정보 버림
        clearPayPopData();
        sendPayPopResultData("GO_PREV_GO", "0", errorMsg, jsonObj);
        break;

      case API.CREATEORDER:
        sendPayPopResultData("NATIVE_RES_FAIL", "0", errorMsg, jsonObj);
        break;

      case API.RESULTORDERUPDATE: {
        // Example: the tenth failure in a row reaches 10 and cancels the payment instead of
        // queueing an eleventh attempt.
        int count = ++paypopRetryCount;

        if (DEBUG) {
          Logger.logDebugObjects(TAG, "onErrorResponse mPayPopRetryReqResultOrderUpdateCount = ", count);
        }

        if (10 <= paypopRetryCount) {
          actionPayPopCardPayCancel();
        } else {
          removePayPopRetry();

          paypopHandler.sendEmptyMessageDelayed(3, 1500L);
        }
        break;
      }

      case API.CARDPAY:
        sendPayPopResultData("NATIVE_RES_FAIL", "0", errorMsg, jsonObj);
        break;

      default:
        break;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // A URI not handled at once is processed as a scene link now, but only when the WebView
    // already shows a page; otherwise it stays pending for loadStartPage or the page's
    // SCHEME_SCENE request.
    boolean handled = handleNewIntent(intent);

    WebView view = webView;
    if (view != null && StringUtils.orEmpty(view.getUrl()).length() > 0 && !handled) {
      processPendingScheme();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    WebView view = webView;
    if (view != null) {
      // pauseTimers applies to every WebView in the process, so it is paired with resumeTimers in
      // onResume.
      view.pauseTimers();
    }

    CookieSyncManager.getInstance().stopSync();
  }

  /**
   * Success callback of the payment chain. NET_R000 from create-order stores the order and starts
   * card pay; from result-order-update it stores the data and sends the final order message. Any
   * other result-order-update answer retries like the error path. Card pay success needs nothing
   * here, since its outcome returns as the paypopresult scheme.
   */
  @Override
  public void onResponse(int id, String requester) {

    boolean bIsFinishingAndDestroy = isFinishingAndDestroy();

    if (DEBUG) {
      Logger.logDebugObjects(TAG,
          "onResponse int = ", id, " s = ",
          requester + " isFinishingAndDestroy = "
              + bIsFinishingAndDestroy);
    }

    // 액티비티가 종료 중이면 리턴
    if (bIsFinishingAndDestroy) {
      return;
    }

    String result = null;
    JSONObject jsonObj = null;
    String errorMsg = null;

    try {
      jsonObj = new JSONObject(requester);

      result = (String) jsonObj.get("Result");
      errorMsg = (String) jsonObj.get("Msg");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    switch (id) {
      case API.PAYCANCELKTC:
        // 결제 취소 결과
        clearPayPopData();

        if (ServerResult.NET_R000.equals(result)) {
          sendPayPopResult("GO_PREV_GO", "0", "걸제가 취소 되었습니다.");
        } else {
          sendPayPopResultData("GO_PREV_GO", "0", errorMsg, jsonObj);
        }
        break;

      case API.CREATEORDER:
        // 주문 생성 결과
        if (ServerResult.NET_R000.equals(result)) {
          payPopOrderData = jsonObj;
          reqPayPopCardPay();
        } else {
          sendPayPopResultData("NATIVE_RES_FAIL", "0", errorMsg, jsonObj);
        }
        break;

      case API.RESULTORDERUPDATE:
        // 결제 결과 데이터 수신 처리
        if (ServerResult.NET_R000.equals(result)) {
          payPopResultData = jsonObj;
          sendPayPopOrderUpdateResult();
        } else {
          int count = ++paypopRetryCount;

          if (DEBUG) {
            Logger.logDebugObjects(TAG, "onResponse mPayPopRetryReqResultOrderUpdateCount = ", count);
          }

          if (10 <= paypopRetryCount) {
            actionPayPopCardPayCancel();
          } else {
            removePayPopRetry();

            paypopHandler.sendEmptyMessageDelayed(3, 1500L);
          }
        }
        break;

      case API.CARDPAY:
        if (!ServerResult.NET_R000.equals(result)) {
          sendPayPopResultData("NATIVE_RES_FAIL", "0", errorMsg, jsonObj);
        }
        break;

      default:
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    WebView view = webView;
    if (view != null) {
      view.resumeTimers();
      webView.invalidate();
    }

    CookieSyncManager.getInstance().startSync();
  }

  @Override
  protected void onStart() {
    super.onStart();

    CookieSyncManager.createInstance(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  // 웹에서 전달된 네이티브 메시지 처리
  public void onNativeMessage(String notifyId, String message) {

    if (DEBUG) {
      Logger.logInfoObjects(TAG, "notifyId = ", notifyId + " message = ", message);
    }

    // Each notifyId maps to one handler and unknown ids are ignored. Matching is exact, except
    // CHATBOT and VR, which ignore case. TEL opens the dialer with message as the tel: URI, and a
    // failure is only printed.
    if ("TEL".equals(notifyId)) {
      try {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(message));
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if ("SCHEME_SCENE".equals(notifyId)) {
      processPendingScheme();

    } else if ("LAUNCH_ASSESSMENT_APP".equals(notifyId)) {
      AppUtils.launchApp(this, message);

    } else if ("LAUNCH_BARCODE_SCAN".equals(notifyId)) {
      checkBarcodePermission();

    } else if ("CUSTOMDIMENSION".equals(notifyId)) {
      saveCustomDimension(message);

    } else if ("GA_TRACKING_ID".equals(notifyId)) {
      sendTrackingId();

    } else if ("NETWORK_SSL_ERROR_CHECK".equals(notifyId)) {
      checkNetworkSsl(message);

    } else if ("MEMBERSHIP_BARCODE_SHOW_LAYOUT".equals(notifyId)) {
      setMembershipBarcode(message);

    } else if ("PAY_POP_PAYMENT".equals(notifyId)) {
      actionPayPopEvent(message);

    } else if ("LAUNCH_VOLUME_APP".equals(notifyId)) {
      launchVolumeApp(message);

    } else if ("PAY_POP_PAYMENT_RESTORE".equals(notifyId)) {
      actionPayPopRestoreEvent(message);

    } else if ("goWebBrowserFromServer".equals(notifyId)) {
      openBrowser(message);

    } else if ("goMemberJoinFromServer".equals(notifyId)) {
      loadPage("/app/mo/simple/invite?channel=MOBILE");

    } else if ("goNoticeDetailFromServer".equals(notifyId)) {
      loadPage("/app/board/cr/CustNoticeDetail?boardWkCd=041&page=1&boardSeq=" + message);

    } else if ("moveWkShoppingPageFromServer".equals(notifyId)) {
      loadPage(message);

    } else if ("CHATBOT".equalsIgnoreCase(notifyId)) {
      onChatbotEvent(message);

    } else if ("VR".equalsIgnoreCase(notifyId)) {
      onVrEvent(message);
    }
  }

  public void traceCall() {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "");
    }
  }

  // 서버 주소를 붙여 메인 웹뷰에서 페이지를 연다.
  public void loadPage(String url) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "url :  " + url);
    }

    // Example: /app/my/Wish becomes the server URL followed by /app/my/Wish, and an http or https
    // URL is used unchanged. Any URL containing CHATBOT goes to loadChatbot instead, and nothing
    // loads when no chatbot view exists.
    String fullUrl = (!url.startsWith("http") ? AppUrlMapper.getServerUrl() : "") + url;

    if (url.contains("CHATBOT")) {
      if (chatbotView != null) {
        loadChatbot(url);
      }
      return;
    }

    CustomWebView view = webView;
    if (view != null) {
      view.loadUrl(fullUrl);
    }
  }

  /**
   * Picks the first page after startup: the site root, or the smart-pay page carrying a Base64
   * result when a payment result is pending, or the action data when an action link is pending,
   * which replaces the payment URL. A pending scene link overrides all of these. Payment state is
   * cleared for failed or cancelled results.
   */
  public void loadStartPage() {
    if (webView != null) {
      String url = AppUrlMapper.baseUrl;

      if (paypopResultUrl != null) {
        JSONObject result = createPayPopResult();
        url = url + "/sh/mobileSmartPay?PARAM_PAY_POP_PAYMENT=" + Base64Codec.encodeJsonObject(result);

        String resultCode = JsonUtils.getString(result, "result");
        if (resultCode.length() <= 0 || "0".equals(resultCode)) {
          clearPayPopData();
        }
      }

      if (pendingActionUrl != null) {
        String actionData = createActionData();
        if (StringUtils.hasValue(actionData)) {
          url = actionData;
        }
        clearActionScheme();
      }

      if (hasPendingSceneScheme()) {
        processPendingScheme();
        return;
      }

      loadPage(url);
    }
  }

  @Override
  public void onDialogClose(FragmentManager manager, String tag, int requestCode, String dialogId, Object data, Object extra) {
    // Page-defined dialogs report button 0 to callbackPopup with their own id and extra.
    if (dialogId.contains("DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID")) {
      if (data instanceof NoticeDialogSettingData) {
        NoticeDialogSettingData settingData = (NoticeDialogSettingData) data;
        loadWebUrl("javascript:callbackPopup('" + StringUtils.orEmpty(settingData.dialogId) + "', 0, '"
            + StringUtils.orEmpty(settingData.extra) + "')");
      }
    } else if ("DIALOG_FRAGMENT_ID_ERROR_HTML_NOT_EXSIT".equals(dialogId)) {
      finish();
    } else if ("DIALOG_FRAGMENT_ID_NETWORK_SSL_INVALID".equals(dialogId)) {
      openWebViewStoreAndFinish();
    } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED".equals(dialogId)) {
      finish();
    } else {
      "DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE".equals(dialogId);
    }

    // Every close also cancels a pending JavaScript alert or confirm, so the page is not left
    // waiting.
    JsResult result = pendingJsResult;
    if (result != null) {
      result.cancel();
      pendingJsResult = null;
    }
  }

  @Override
  public void onDialogButtonClick(FragmentManager manager, String tag, int requestCode, String dialogId, int which, Object data, Object extra) {
    // Button 1 confirms a pending JavaScript alert or confirm; any other button cancels it.
    if ("DIALOG_FRAGMENT_ID_NOTICE_JSALERT".equals(dialogId)) {
      JsResult result = pendingJsResult;
      if (result != null) {
        if (1 == which) {
          result.confirm();
        } else {
          result.cancel();
        }
        pendingJsResult = null;
      }
    } else if (dialogId.contains("DIALOG_FRAGMENT_ID_NO_MENU")) {
      finish();
    } else if (dialogId.contains("DIALOG_FRAGMENT_ID_MUST_UPDATE")) {
      openStoreAndFinish("");
    } else if (dialogId.contains("DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID")) {
      if (data instanceof NoticeDialogSettingData) {
        NoticeDialogSettingData settingData = (NoticeDialogSettingData) data;
        loadWebUrl("javascript:callbackPopup('" + StringUtils.orEmpty(settingData.dialogId) + "', " + which + ", '"
            + StringUtils.orEmpty(settingData.extra) + "')");
      }
    } else if ("DIALOG_FRAGMENT_ID_ERROR_HTML_NOT_EXSIT".equals(dialogId)) {
      finish();
    } else if ("DIALOG_FRAGMENT_ID_NETWORK_SSL_INVALID".equals(dialogId)) {
      openWebViewStoreAndFinish();
    } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED".equals(dialogId)) {
      // Denied core permissions always end the activity; button 1 first opens this app's settings
      // page.
      if (1 == which) {
        // 앱 설정 화면으로 이동
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
      } else {
        finish();
      }
    } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE".equals(dialogId)) {
      // For the barcode permission only button 1 acts, opening settings while the activity stays
      // open.
      if (1 == which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
      }
    } else if ("DIALOG_FRAGMENT_ID_CHECK_INTEGRITY".equals(dialogId)) {
      finish();
    }

    // Clears a JavaScript result still pending after any other dialog's button.
    JsResult result = pendingJsResult;
    if (result != null) {
      result.cancel();
      pendingJsResult = null;
    }
  }

  public void requestHttpPost(String id, String url, String param) {
    httpRequester.post(id, url, param);
  }

  @Override
  public void onDialogDismiss(FragmentManager manager, String tag, ExtendedDialogFragment dialog, int requestCode, String dialogId, Object data, Object extra) {
    // Dismissals of the no-menu, must-update and integrity dialogs are ignored here, leaving those
    // to their button handlers. For other dialogs, after the page callback and JavaScript-result
    // cancel, dismissByButton runs and then the same finishing rules as in onDialogClose apply.
    if (!dialogId.contains("DIALOG_FRAGMENT_ID_NO_MENU") && !dialogId.contains("DIALOG_FRAGMENT_ID_MUST_UPDATE")
        && !dialogId.contains("DIALOG_FRAGMENT_ID_CHECK_INTEGRITY")) {
      if (dialogId.contains("DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID") && data instanceof NoticeDialogSettingData) {
        NoticeDialogSettingData settingData = (NoticeDialogSettingData) data;
        loadWebUrl("javascript:callbackPopup('" + StringUtils.orEmpty(settingData.dialogId) + "', 0, '"
            + StringUtils.orEmpty(settingData.extra) + "')");
      }

      JsResult result = pendingJsResult;
      if (result != null) {
        result.cancel();
        pendingJsResult = null;
      }

      dialog.dismissByButton();

      if ("DIALOG_FRAGMENT_ID_ERROR_HTML_NOT_EXSIT".equals(dialogId)) {
        finish();
      } else if ("DIALOG_FRAGMENT_ID_NETWORK_SSL_INVALID".equals(dialogId)) {
        openWebViewStoreAndFinish();
      } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED".equals(dialogId)) {
        finish();
      } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE".equals(dialogId) && DEBUG) {
        Logger.logDebugTagged(TAG, "DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE");
      }
    }
  }

  public void sendTracking(String type, String data) {
    // Tracking events go through the support object under the given type.
    externalLauncher.forwardValue(type, data);
  }

  public void openVrPage(final String link) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "pathName :  " + link);
    }

    // Opens the server path in the VR view with empty params; the VR progress bar takes over while
    // it is visible.
    JSONObject params = new JSONObject();
    StringUtils.orEmpty( preferences.getString("memberAuthKey") );

    String url = AppUrlMapper.getServerUrl() + link;

    WebContentView vrView = vrWebView;
    if (vrView != null) {
      vrView.setOpening(true);
      vrWebView.showUrlWithData("VR", url, params);
    }
  }

  public void onVrEvent(String encodeData) {
    if (DEBUG) {
      Logger.logDebugTagged(TAG, "encodeData :  " + encodeData);
    }

    JSONObject data = Base64Codec.decodeJsonObject(encodeData);
    String action = JsonUtils.getString(data, "ACTION");

    // Only shutdown is acted on, and it hides the VR view.
    switch (action) {
      case "shutdown":
        shutdownVr(data);
        break;

      default:
        break;
    }
  }

  // 중복 클릭 해제 메시지 처리
  static class MainHandler extends Handler {
    /**
     * A weak reference, so a queued unlock message does not keep a destroyed activity alive;
     * handleMainMessage also returns early while finishing.
     */
    private final WeakReference<MainActivity> activityRef;

    MainHandler(MainActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      MainActivity activity = activityRef.get();
      if (activity != null) {
        activity.handleMainMessage(msg);
      }
    }
  }

  // 결제 결과 재요청 메시지 처리
  private static class PayPopHandler extends Handler {
    /**
     * Weak reference for the same reason as MainHandler; queued retries are ignored once the
     * activity is gone or finishing.
     */
    private final WeakReference<MainActivity> activityRef;

    PayPopHandler(MainActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      MainActivity activity = activityRef.get();
      if (activity != null) {
        activity.handlePayPopMessage(msg);
      }
    }
  }

  /**
   * Shared by the main and popup views. Page starts and history updates feed onUrlChanged and the
   * search-bar check, and shouldOverrideUrlLoading routes schemes other than web ones to other
   * apps.
   */
  class MainWebViewClient extends WebViewClient {

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url + " boolean isReload = ", isReload);
      }

      onUrlChanged(url);
      super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "Message dontResend = ", dontResend + " resend = ", resend);
      }

      // Form resubmission always resends without asking the user.
      resend.sendToTarget();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url);
      }

      super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url);
      }

      super.onPageFinished(view, url);

      // Cookies are written to storage after every page so they persist.
      CookieManager.getInstance().flush();
      String cookie = CookieManager.getInstance().getCookie(AppUrlMapper.getServerUrl());

      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String cookie = ", cookie);
      }

      setProgressVisible(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url + " Bitmap favicon = ", favicon);
      }

      // user-agent 재설정
      WebSettings webSettings = view.getSettings();
      String userAgent = webSettings.getUserAgentString();
      String newUserAgent = AppUtils.appendAppTag(userAgent);

      // Set only when appendAppTag changed the string.
      if( !newUserAgent.equals(userAgent) ) {
        webSettings.setUserAgentString(newUserAgent);
      }

      super.onPageStarted(view, url, favicon);

      // The search state is checked before onUrlChanged.
      checkSearchState(url);
      onUrlChanged(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG,
            "int errorCode = ", errorCode + " String description = ",
            description + " String failingUrl = ",
            failingUrl);
      }

      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG,
            "HttpAuthHandler handler = ", handler + " String host = ",
            host + " String realm = ",
            realm);
      }

      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG,
            "String realm = ", realm + " account = ",
            account + " args = ", args);
      }

      super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "SslErrorHandler handler = ", handler + " SslError error = ", error);
      }

      // super decides the error, and its default cancels the load; this flag only records an
      // SSL_INVALID error for the later NETWORK_SSL_ERROR_CHECK message.
      super.onReceivedSslError(view, handler, error);

      if (error != null && SslError.SSL_INVALID == error.getPrimaryError()) {
        sslInvalid = true;
      }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "float oldScale = ", oldScale + " newScale = ", newScale);
      }

      super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "Message cancelMsg = ", cancelMsg + " continueMsg = ", continueMsg);
      }

      super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "KeyEvent event = ", event);
      }

      super.onUnhandledKeyEvent(view, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url);
      }

      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "KeyEvent event = ", event);
      }

      return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * Returning true stops the WebView from loading url itself. Checks run in order: repeated URL
     * while locked, intent links to the app's own scene, smartpayapp, other non-web schemes,
     * market, intent, tel, then social and magazine links sent to the browser. Everything else
     * loads in place after onUrlChanged.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url);
      }

      // 중복 클릭 방지.
      synchronized (urlDoubleClickFlag) {
        boolean bDoubleResult = urlDoubleClickFlag.get();
        if (DEBUG) {
          Logger.logErrorObjects(TAG,"boolean bDoubleResult = ", bDoubleResult);
          Logger.logErrorObjects(TAG,"String mUrlDoubleClick = ", lastUrlForDoubleClick);
        }

        // The same URL within the lock window is swallowed; lastUrlForDoubleClick is updated on
        // every other call, including when the lock is off.
        if (bDoubleResult && url.equals(lastUrlForDoubleClick)) {
          return true;
        }

        lastUrlForDoubleClick = url;
      }

      if (url != null
          && url.startsWith("intent://")
          && url.contains("scene?page=eventAnyPage")) {

        try {
          // 14 is the length of Intent;scheme=, so the text after that marker is opened with
          // ACTION_VIEW; any failure is printed and the URL is still consumed.
          String uriString = url.substring(url.indexOf("Intent;scheme=") + 14);

          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
          hostActivity.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }

        return true;
      }

      if (url != null && url.startsWith("smartpayapp")) {
        externalLauncher.openIntentUrl(url);
        return true;
      }

      // 결제 앱 등 외부 스킴 처리
      if (url != null
          && !url.startsWith("http://")
          && !url.startsWith("https://")
          && !url.startsWith("javascript:")) {

        Intent intent;
        try {
          Logger.logDebugTagged("<INIPAYMOBILE>", "intent url : " + url);

          // Parsed as an intent URI, but only its data string is reopened as a plain ACTION_VIEW
          // intent. A syntax error returns false and leaves the URL to the WebView.
          intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

          Logger.logDebugTagged("<INIPAYMOBILE>", "intent getDataString : " + intent.getDataString());
          Logger.logDebugTagged("<INIPAYMOBILE>", "intent getPackage : " + intent.getPackage());

        } catch (URISyntaxException ex) {
          Logger.logError("<INIPAYMOBILE>", "URI syntax error : " + url + ":" + ex.getMessage());
          return false;
        }

        Uri uri = Uri.parse(StringUtils.orEmpty(intent.getDataString()));
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);

        try {
          hostActivity.startActivity(viewIntent);
          url.startsWith("ispmobile://");

          return true;
        } catch (ActivityNotFoundException e) {
          Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
          Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()" + viewIntent.getDataString());

          if (url.startsWith("ispmobile://")) {
            MainActivity.this.showDialog(2);
            return true;
          }

          if (viewIntent.getDataString().startsWith("hdcardappcardansimclick://")) {
            Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");
            return true;
          }

          if (viewIntent.getDataString().startsWith("shinhan-sr-ansimclick://")) {
            Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");
            return true;
          }

          if (viewIntent.getDataString().startsWith("mpocket.online.ansimclick://")) {
            Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ");
            return true;
          }

          // 롯데 모바일 결제설치
          if (viewIntent.getDataString().startsWith("lottesmartpay://")) {
            Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, 롯데모바일결제 설치 ");
            return true;
          }

          // 롯데 모바일 카드설치
          if (viewIntent.getDataString().startsWith("lotteappcard://")) {
            Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, 롯데앱카드 설치 ");
            return true;
          }

          // KB 모바일
          if (viewIntent.getDataString().startsWith("kb-acp://")) {
            Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ");
            return true;
          }

          // 하나카드 모바일
          if (viewIntent.getDataString().startsWith("hanaansim://")) {
            Logger.logError("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");
            return true;
          }

          if (viewIntent.getDataString().startsWith("droidxantivirusweb")) {
            Logger.logDebugTagged("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
            startActivity(marketIntent);
            return true;

          } else if (url.startsWith("intent://")) {
            Logger.logDebugTagged("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");

            try {
              String packageName = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
              Logger.logDebugTagged("<INIPAYMOBILE>", "excepIntent getPackage : " + packageName);

              Intent marketIntent = new Intent(Intent.ACTION_VIEW);
              marketIntent.setData(Uri.parse("market://search?q=" + packageName));
              startActivity(marketIntent);
              return true;

            } catch (URISyntaxException e1) {
              Logger.logError("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + e1);
            }
          }
        }
      }

      // Store links go straight to the store app; a failure is printed and the URL is still
      // consumed.
      if (url != null && url.startsWith("market")) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }

        return true;
      }

      // Fallback for intent links that got past the block above: the data string is opened, or on
      // failure the store page for the intent's package.
      if (url != null && url.startsWith("intent")) {
        try {
          String dataString = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(dataString));
          startActivity(intent);

          return true;
        } catch (Exception e) {
          e.printStackTrace();

          // 앱이 없으면 마켓으로 이동
          try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

            Intent intentGoMarket = new Intent(Intent.ACTION_VIEW);
            intentGoMarket.setData(Uri.parse("market://details?id=" + intent.getPackage()));
            startActivity(intentGoMarket);
          } catch (Exception e2) {
            e2.printStackTrace();
          }

          return true;
        }
      }

      // Dial-pad fallback; a missing dialer is only printed.
      if (url != null && url.startsWith("tel:")) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }

        return true;
      }

      // 외부 영상/매거진 링크는 브라우저로 연다.
      if (url != null && (url.contains("instagram")
          || url.contains("youtube.com")
          || url.contains("youtu.be")
          || url.contains("magazine.shop.example"))) {
        openBrowser(url);
        return true;
      }

      // Only ordinary web URLs get here; onUrlChanged runs before the default decision lets the
      // WebView load them.
      onUrlChanged(url);

      boolean result = super.shouldOverrideUrlLoading(view, url);

      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String result = ", result);
      }

      return result;
    }
  }

  class MainChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The constructor is where hostActivity gets its value, so setFullScreen, openFileChooser and
     * the intent handlers depend on setupWebView having built this client.
     */
    public MainChromeClient(BaseFragmentActivity activity) {
      hostActivity = activity;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "");
      }

      return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "");
      }

      return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "ValueCallback<String[]> callback = ", callback);
      }

      super.getVisitedHistory(callback);
    }

    /**
     * window.close() from a popup removes the top view, destroys it, makes the view below current
     * and reruns onUrlChanged for its URL. With only the main view there is nothing to remove.
     */
    @Override
    public void onCloseWindow(WebView window) {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "");
      }

      super.onCloseWindow(window);

      ViewGroup parent = layoutHolder.webviewLayout;

      int count = parent.getChildCount();

      if (count > 1) {
        int lastIndex = count - 1;
        View oldView = parent.getChildAt(lastIndex);

        parent.removeViewAt(lastIndex);

        View newView = parent.getChildAt(parent.getChildCount() - 1);

        if (newView instanceof CustomWebView) {
          webView = (CustomWebView) newView;

          if (oldView instanceof WebView) {
            ((WebView) oldView).destroy();
          }

          ViewUtils.recycleView(oldView);

          onUrlChanged(webView.getUrl());

        } else {
          MainActivity.this.finish();
        }
      }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
      // Media end stops the player and leaves fullscreen.
      mp.stop();

      onHideCustomView();
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String message = ", message + " int lineNumber = ", lineNumber + " String sourceID = ", sourceID);
      }

      super.onConsoleMessage(message, lineNumber, sourceID);
    }

    /**
     * Creates a popup WebView for window.open and pushes it on top of the stack, and webView then
     * points to it. While urlDoubleClickFlag is set, the first request is allowed and counted and
     * later ones are answered with no WebView. doubleWindowFlag, when set, swallows one request
     * and clears itself.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG,
            "boolean isDialog = ", isDialog + " boolean isUserGesture = ",
            isUserGesture + " Message resultMsg = ",
            resultMsg);
      }

      // 중복 클릭 방지.
      synchronized (urlDoubleClickFlag) {
        boolean bDoubleResult = urlDoubleClickFlag.get();

        if (DEBUG) {
          Logger.logErrorObjects(TAG, "boolean bDoubleResult = ", bDoubleResult);
        }

        if (bDoubleResult) {
          int iDoubleResult = doubleResultCount.get();

          if (DEBUG) {
            Logger.logErrorObjects(TAG, "int iDoubleResult = ", iDoubleResult);
          }

          if (iDoubleResult >= 1) {
            resultMsg.sendToTarget();
            return true;
          }

          doubleResultCount.set(1);
        }
      }

      boolean bDoubleWindowResult = doubleWindowFlag.get();

      if (DEBUG) {
        Logger.logErrorObjects(TAG, "boolean bDoubleWindowResult = ", bDoubleWindowResult);
      }

      if (bDoubleWindowResult) {
        doubleWindowFlag.set(false);
        resultMsg.sendToTarget();

        return true;
      }

      WebView.HitTestResult result = view.getHitTestResult();

      if (result != null) {
        int type = result.getType();
        String data = result.getExtra();

        if (DEBUG) {
          Logger.logDebugObjects(TAG, "int type = ", type + " data = ", data);
          Logger.logDebugObjects(TAG, "next int type = ", type + " data = ", data);
        }
      }

      CustomWebView newWebView = new CustomWebView(getActivityContext());

      newWebView.setFromTag(TAG).setFromMethodTag("onCreateWindow");
      newWebView.setOnLoadListener(webLoadListener);

      setupPopupWebView(newWebView);

      webView = newWebView;
      layoutHolder.webviewLayout.addView(webView);

      // Giving the new view to the transport and sending resultMsg tells WebView to load the popup
      // there.
      WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
      transport.setWebView(newWebView);

      resultMsg.sendToTarget();

      if (DEBUG) {
        Logger.logDebugTagged(TAG, "onCreateWindow");
      }

      return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      // Returning false lets the player go on to its own completion handling after fullscreen is
      // left.
      mp.stop();

      onHideCustomView();

      return false;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG,
            "String url = ", url + " String databaseIdentifier = ",
            databaseIdentifier + " long quota = ",
            quota + " long estimatedDatabaseSize = ",
            estimatedDatabaseSize + " long totalQuota = ",
            totalQuota + " String QuotaUpdater = " + quotaUpdater);
      }

      super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "");
      }

      super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String origin = ", origin + " Callback callback = ", callback);
      }

      super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * Undoes onShowCustomView: leave fullscreen, detach the container, restore orientation, then
     * report the hidden view to the callback. Does nothing when no video is showing.
     */
    @Override
    public void onHideCustomView() {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "");
      }

      if (customView == null) {
        return;
      }

      setFullScreen(false);

      ((FrameLayout) hostActivity.getWindow().getDecorView()).removeView(customViewContainer);
      customViewContainer = null;

      hostActivity.setRequestedOrientation(savedOrientation);
      AppUtils.configureWebView(webView, false);
      customView = null;
      customViewCallback.onCustomViewHidden();
    }

    /**
     * Messages containing auth or card are opened as external URLs, and UUID triggers setUUID with
     * the app's UUID; each of these confirms at once. Other alerts wait for the native dialog with
     * the result in pendingJsResult. Returning true tells WebView the app handles the dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url + " String message = ", message + " JsResult result = ", result);
      }

      pendingJsResult = result;

      if ( TextHelper.containsText("auth", message) ) {
        pendingJsResult.confirm();
        pendingJsResult = null;
        externalLauncher.openExternalUrl(message);
        return true;
      }

      if ( TextHelper.containsText("UUID", message) ) {
        pendingJsResult.confirm();
        pendingJsResult = null;
        loadWebUrl("javascript:setUUID('" + BaseApplication.getUuid() + "')");
        return true;
      }

      if ( TextHelper.containsText("card", message) ) {
        pendingJsResult.confirm();
        pendingJsResult = null;
        externalLauncher.openExternalUrl(message);
        return true;
      }

      showJsAlert(url, message, result);

      return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url + " String message = ", message + " JsResult result = ", result);
      }

      return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * Same special messages as onJsAlert; others go to a native confirm dialog where button 1
     * confirms.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url + " String message = ", message + " JsResult result = ", result);
      }

      pendingJsResult = result;

      if ( TextHelper.containsText("auth", message) ) {
        pendingJsResult.confirm();
        pendingJsResult = null;
        externalLauncher.openExternalUrl(message);
        return true;
      }

      if ( TextHelper.containsText("UUID", message) ) {
        pendingJsResult.confirm();
        pendingJsResult = null;
        loadWebUrl("javascript:setUUID('" + BaseApplication.getUuid() + "')");
        return true;
      }

      if ( TextHelper.containsText("card", message) ) {
        pendingJsResult.confirm();
        pendingJsResult = null;
        externalLauncher.openExternalUrl(message);
        return true;
      }

      // 기본 WebView 다이얼로그 대신 커스텀 CONFIRM 창 사용
      showJsConfirm(url, message, result);

      return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG,
            "String url = ", url + " String message = ",
            message + " String defaultValue = ",
            defaultValue + " JsPromptResult result = " + result);
      }

      return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "");
      }

      return super.onJsTimeout();
    }

    /**
     * Drives the progress bar of whichever content is in front. In verbose builds it also times
     * each load, from the first progress below 100 until 100.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);

      if (DEBUG) {
        Logger.logDebugObjects(TAG, "int newProgress = ", newProgress);
      }

      if ( newProgress == 100 ) {
        setProgressVisible(false);

        if (DEBUG) {
          loadTimer.logElapsed();
          progressTracing = false;
        }

      } else {
        setProgressVisible(true);
        updateProgress(newProgress);

        if (DEBUG && !progressTracing) {
          progressTracing = true;
          loadTimer.start();
        }
      }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "Bitmap icon = ", icon);
      }

      super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String title = ", title);
      }

      super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "String url = ", url + " boolean precomposed = ", precomposed);
      }

      super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
      if (DEBUG) {
        Logger.logDebugTagged(TAG, "");
      }

      super.onRequestFocus(view);
    }

    /**
     * Moves the video view into a black, touch-consuming container on top of the decor view,
     * switches to fullscreen and saves the callback for teardown. The orientation before
     * fullscreen is kept in savedOrientation.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "CustomViewCallback callback = ", callback);
      }

      savedOrientation = hostActivity.getRequestedOrientation();

      FrameLayout decor = (FrameLayout) hostActivity.getWindow().getDecorView();
      customViewContainer = new FullScreenContainer(hostActivity);
      customViewContainer.addView(view, FULL_SCREEN_PARAMS);
      decor.addView(customViewContainer, FULL_SCREEN_PARAMS);

      customView = view;
      AppUtils.configureWebView(webView, true);
      setFullScreen(true);

      customViewCallback = callback;

      hostActivity.setRequestedOrientation(savedOrientation);

      super.onShowCustomView(view, callback);
    }

    /**
     * Stores the callback as the second (array) callback, answering any earlier one with null, and
     * opens the chooser; returning true tells WebView the app will answer it.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG,
            "5.0+ onShowFileChooser webView = ", view, " filePathCallback = ",
            filePathCallback, " fileChooserParams = ",
            fileChooserParams);
      }

      setFileCallbacks(null, filePathCallback);

      return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "ConsoleMessage consoleMessage = ", consoleMessage);
      }

      // Level, line, message and source are logged in verbose builds only; super keeps the default
      // handling.
      if (consoleMessage != null) {
        ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();

        if (level != null) {
          int levelOrdinal = level.ordinal();
          String levelName = level.name();

          if (DEBUG) { Logger.logDebugObjects(TAG, "int levelOrdinal = ", levelOrdinal + " String levelName = ", levelName); }
        }

        int lineNumber = consoleMessage.lineNumber();
        String message = consoleMessage.message();
        String sourceId = consoleMessage.sourceId();

        if (DEBUG) {
          Logger.logDebugObjects(TAG,
            "int lineNumber = ", lineNumber + " String message = ",
            message + " sourceId = ", sourceId);
        }
      }

      return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Same as the two-argument version, except that the orientation requested by the page is
     * applied.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
      if (DEBUG) {
        Logger.logDebugObjects(TAG, "int requestedOrientation = ", requestedOrientation + " CustomViewCallback callback = ", callback);
      }

      savedOrientation = hostActivity.getRequestedOrientation();

      FrameLayout decor = (FrameLayout) hostActivity.getWindow().getDecorView();
      customViewContainer = new FullScreenContainer(hostActivity);
      customViewContainer.addView(view, FULL_SCREEN_PARAMS);
      decor.addView(customViewContainer, FULL_SCREEN_PARAMS);

      customView = view;
      AppUtils.configureWebView(webView, true);
      setFullScreen(true);

      customViewCallback = callback;

      hostActivity.setRequestedOrientation(requestedOrientation);
      super.onShowCustomView(view, requestedOrientation, callback);
    }
  }

  // 전체 화면 영상용 검은 배경 컨테이너 (터치 이벤트를 소비)
  private static class FullScreenContainer extends FrameLayout {
    public FullScreenContainer(Context context) {
      super(context);
      setBackgroundColor(context.getResources().getColor(android.R.color.black));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      return true;
    }
  }
}
