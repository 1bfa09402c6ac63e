/*
 * Wraps a card-payment server and two external payment apps behind one listener. Each public
 * method checks its arguments and reports the first failure to responseListener as a JSON string
 * with Result and Msg. If the checks pass, it either posts a request or launches another app.
 * Requests go through donetwork, which turns a ReqApi object into form fields by reflection and
 * posts them to DOMAIN plus a path. cardPay and cardPayCancel first ask /offpay/catId for the
 * terminal id, then build a deep-link URI whose scheme depends on isKovan and pass it to runUri.
 * resultOrderUpdate and payCancelKtc send after a five-second delay, and the update may retry,
 * counted in the shared tryUpdateKtcCount field.
 */
package com.lorreno.user.paypoplibrary.network;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.lorreno.user.paypoplibrary.network.crypto.AesCrypto;
import com.lorreno.user.paypoplibrary.network.network.DialogRequester;
import com.lorreno.user.paypoplibrary.network.network.ResponseListener;
import com.lorreno.user.paypoplibrary.network.network.VolleyPostRequester;
import com.lorreno.user.paypoplibrary.network.network.VolleyQueue;
import com.lorreno.user.paypoplibrary.network.network_info.API;
import com.lorreno.user.paypoplibrary.network.network_info.ReqApi;
import com.lorreno.user.paypoplibrary.network.network_info.ServerResult;
import com.lorreno.user.paypoplibrary.network.utils.DataUtil;
import com.lorreno.user.paypoplibrary.network.utils.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaypopLib {

    /**
     * The caller's listener. Validation failures, local results such as getVersion and runUri
     * outcomes, and forwarded or rewritten server replies are delivered here. The anonymous
     * listeners below only translate server replies before passing them on.
     */
    ResponseListener responseListener;
    /**
     * Used for the package-manager lookup and for startActivity in runUri. Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context, and runUri adds no
     * such flag, so an Activity context is expected.
     */
    Context mContext;
    /**
     * Read once when the instance is built; donetwork posts to DOMAIN + net_url by plain string
     * concatenation.
     */
    private String DOMAIN = NetworkConfig.prodUrl;      // 서버 주소
    NetworkConfig config;

    // api 상태
    private static final boolean serverState = true;
    /**
     * Chooses between the two payment-app flows: the date format paramNumDateCheck accepts, the
     * URI scheme cardPay and cardPayCancel build, the package runUri launches, and whether
     * tryUpdateKtc retries. It starts from NetworkConfig.enabled and can be changed later with
     * setKovan.
     */
    boolean isKovan = NetworkConfig.enabled;        // 코반 true / 티페이 false

    /**
     * Sent unchanged as the PSN argument of every key-in request that cardPayKeyIn builds.
     */
    private static final String CARDPAYKEYIN_PSN = "13030316000214000000";
    /**
     * Fixed suffix that cardPayKeyIn appends after the card number and expiry date before the
     * whole string is encrypted; it is passed through as is.
     */
    private static final String CARDPAYKEYIN_TRACKNO = "2010000071400050?>;00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000?4";

    /**
     * Runs the public constructor's setup first, then stores the dialog that donetwork hands to
     * DialogRequester.
     */
    private PaypopLib(Context context, Dialog dialog, ResponseListener responseListener) {
        this(context, responseListener);
        mDialog = dialog;
    }

    /**
     * VolleyQueue.init runs on each construction, before any method of this instance can reach
     * donetwork.
     */
    public PaypopLib(Context context, ResponseListener responseListener) {
        this.mContext = context;
        config = NetworkConfig.getInstance();

        VolleyQueue.init(mContext);
        this.responseListener = responseListener;
    }

    /**
     * Stays null unless the private constructor supplied a dialog; donetwork reads it on each
     * request to choose which DialogRequester constructor to use.
     */
    Dialog mDialog = null;


    /**
     * 네트워크 요청 함수. 최종적으로 이 함수를 거쳐야한다.
     * @param net_url 서버 api 주소
     * @param object request 객체 (ReqApi)
     * @param responseListener 응답값 보내줄 인터페이스.
     */
    final void donetwork(String net_url, Object object, ResponseListener responseListener) {
        // Conversion happens before sending. A field-read failure is reported to the class field
        // responseListener, not to the listener passed in here, and the fields that were read are
        // still sent.
        LinkedHashMap linkedHashMap = convertToRequestData(object, net_url);    // 객체에 담긴 데이터를 파라미터 형태로 추출함.


        // 다이얼로그가 있으면 다이얼로그를 사용해서 요청
        if (mDialog != null) {
            // Both branches post DOMAIN + net_url with the same field map and listener; they
            // differ only in whether mDialog is given to DialogRequester.
            new DialogRequester(new VolleyPostRequester(), mDialog).send(DOMAIN, net_url, responseListener, linkedHashMap);
        } else {            // 다이얼로그가 없으면 다이얼로그 없이 요청
            new DialogRequester(new VolleyPostRequester()).send(DOMAIN, net_url, responseListener, linkedHashMap);
        }

        Log.i("donetwork", "==================================================");
        Log.i("donetwork", "REQUEST : DOMAIN + net_url = " + DOMAIN + net_url);
        Log.i("donetwork", "REQUEST : linkedHashMap = " + linkedHashMap.toString());
    }

    /**
     * Logs only the EUC-KR byte count of str, the same measure appendSpace and byteCheck use. This
     * lets the logged length of each padded field be compared with its width, for example 64 for
     * the order key.
     */
    private void euckrByteLengthLog(String logtag, String str) {
        int byteName = 0;
        try {
            byteName = str.getBytes("EUC-KR").length;
            Log.i("euckrByteLengthLog", "euckrByteLengthLog: " + logtag);
            Log.i("euckrByteLengthLog", "euckrByteLengthLog: length = " + byteName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 11 and later a package is visible here only when the manifest's queries name it.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is absent or not
            // visible, and that becomes false; the returned info itself is not used.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Accepts only a String or an Integer and tries a strict yyyyMMdd parse; any other type yields
     * false without parsing. setLenient(false) makes an impossible day or month number, such as
     * month 13, throw instead of rolling over into the next month or year.
     */
    private boolean isParseableDateByFormat(Object object) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setLenient(false);
        boolean bResult = false;
        if (object instanceof String || object instanceof Integer) {
            try {
                dateFormat.parse(object instanceof String ? (String) object : String.valueOf(object));
                bResult = true;
            } catch (ParseException | IllegalArgumentException e) {
                return false;
            }
        }
        return bResult;
    }

    /**
     * Passes only values of exactly two digits: "00" and "03" pass, "3" fails on length and "3a"
     * fails on the pattern. On failure it reports NET_R302 with the key before returning false, so
     * callers simply return.
     */
    private boolean paramInstallmentCheck(int apiType, String key, String param) {
        boolean ret = param.matches("^[0-9]*$") && Integer.parseInt(param) >= 0;
        ret = (param.length() != 2) ? false : ret;
        if (!ret)
            responseListener.onResponse(apiType, getResultMsg(ServerResult.NET_R302, "Parameter " + key + " 검증 실패"));
        return ret;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, and both report NET_R302 with the key name.
     * Callers run this check first because the later checks call matches or parseInt on the value,
     * which would fail on null.
     */
    private boolean paramNullCheck(int apiType, String key, String param) {
        if (TextUtils.isEmpty(param)) {
            responseListener.onResponse(apiType, getResultMsg(ServerResult.NET_R302, "Parameter " + key + " 검증 실패"));
            return false;
        }
        return true;
    }

    /**
     * The pattern allows zero or more digits, so an empty string passes; each use therefore
     * follows paramNullCheck. Signs, commas and decimal points fail, so "1000" passes and "1,000"
     * is rejected.
     */
    private boolean paramNumCheck(int apiType, String key, String res) {
        if (!res.matches("^[0-9]*$")) {
            responseListener.onResponse(apiType, getResultMsg(ServerResult.NET_R302, "Parameter " + key + " 검증 실패"));
            return false;
        }
        return true;
    }

    /**
     * With isKovan set, the value must be 8 digits that form a strict yyyyMMdd date, with a month
     * of 1..12 and a day of 1..32. Otherwise it must be 6 digits read as yyMMdd, with a month of
     * 1..12 and a day of 1..31 and no calendar check; "251301" fails because its month digits are
     * 13. A single NET_R302 report is sent after whichever branch ran.
     */
    private boolean paramNumDateCheck(int apiType, String key, String res) {
        boolean ret;
        if (isKovan) {
            ret = isParseableDateByFormat(res) && res.length() == 8 && res.matches("^[0-9]*$");
            if (ret) {
                // The range checks run only after the length and digit checks pass, so substring
                // and parseInt always see exactly 8 digits here.
                ret = (Integer.parseInt(res.substring(4, 6)) < 1 || Integer.parseInt(res.substring(4, 6)) > 12) ? false : ret;
                ret = (Integer.parseInt(res.substring(6)) < 1 || Integer.parseInt(res.substring(6)) > 32) ? false : ret;
            }
        } else {
            ret = res.length() == 6 && res.matches("^[0-9]*$");
            if (ret) {
                // Same guard for the 6-digit form: month at indexes 2-3, day at indexes 4-5.
                ret = (Integer.parseInt(res.substring(2, 4)) < 1 || Integer.parseInt(res.substring(2, 4)) > 12) ? false : ret;
                ret = (Integer.parseInt(res.substring(4)) < 1 || Integer.parseInt(res.substring(4)) > 31) ? false : ret;
            }
        }
        if (!ret)
            responseListener.onResponse(apiType, getResultMsg(ServerResult.NET_R302, "Parameter " + key + " 검증 실패"));
        return ret;
    }

    /**
     * Replaces each character found in the list with '_'. For example "A&B(1)" becomes "A_B_1_".
     * Characters outside the list, such as spaces, hyphens, slashes and Hangul, are kept, and null
     * or empty input gives "".
     */
    private static String replaceSpecialCharToUnderscore(String str) {
        StringBuilder result = new StringBuilder("");
        String[] spcArr = {"~", "!", "@", "#", "%", "^", "&", "*", "(", ")", "{", "}", "[", "]", ";", ":", "'", "$"};
        if (!TextUtils.isEmpty(str))
            for (int i = 0; i < str.length(); i++)
                result.append(Arrays.asList(spcArr).contains(Character.toString(str.charAt(i))) ? "_" : Character.toString(str.charAt(i)));
        return result.toString();
    }

    /**
     * Ref 객체에 들어있는 필드들을 LinkedHashMap 형태로 변환함.
     * @param ref 요청 데이터가 필드로 담긴 객체
     * @return LinkedHashMap<필드명, 필드값>
     */

    private LinkedHashMap convertToRequestData(Object ref, String apiType) {
        // Fields are first collected into a HashMap, so the returned LinkedHashMap follows the
        // hash iteration order, not the order in which the fields are declared.
        Map map = new HashMap();
        // getDeclaredFields returns the fields declared on the object's own class, static ones
        // included, but not fields inherited from superclasses.
        Field[] fieldArray = ref.getClass().getDeclaredFields();
        for (int i = 0; i < fieldArray.length; i++) {
            fieldArray[i].setAccessible(true);
            try {
                // Fields holding null are left out entirely, so an unset value sends no parameter
                // at all rather than an empty one.
                if (fieldArray[i].get(ref) != null)
                    map.put(fieldArray[i].getName(), fieldArray[i].get(ref));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // The error is reported under the API constant that DataUtil.getApiType derives
                // from the path, and the loop goes on with the remaining fields.
                responseListener.onResponse(DataUtil.getApiType(apiType), getResultMsg(ServerResult.NET_R302));
            }
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(map);
        // Removed because getDeclaredFields also returns a static serialVersionUID field, which
        // would otherwise be sent as a request parameter.
        linkedHashMap.remove("serialVersionUID");
        return linkedHashMap;
    }

    /**
     * If the target app is installed, it is started with the URI and NET_R000 is reported as soon
     * as startActivity returns. Success here means the app was opened, not that the payment went
     * through. Otherwise the store page for that package is opened and NET_R303 is reported.
     */
    private void runUri(int apiType, String uri) {
        String package_name;

        // The target app is chosen from the isKovan field, as the callers' URIs are, so after
        // setKovan() the URI goes to the app it was built for.
        if (isKovan)
            package_name = "kr.infinix.hpay.appposw";       // 코반용
        else
            package_name = "kr.co.JTNet.security.mobilepayment";     // 티페이용

        if (isAppInstalled(package_name)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri tempUri;
            if (isKovan) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Only the isKovan URI gets the extra authKey parameter, the default and browsable
                // categories and the exclude-from-recents flag; the other app receives the URI
                // unchanged.
                tempUri = Uri.parse(uri + "&authKey=1234");
            } else {
                tempUri = Uri.parse(uri);
            }
            intent.setData(tempUri);
            mContext.startActivity(intent);
            responseListener.onResponse(apiType, getResultMsg(ServerResult.NET_R000));
            // The logged byte length is that of the URI the caller built, without the authKey
            // suffix.
            euckrByteLengthLog("runUri: uri bytes", uri);
        } else {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("market://details?id=" + package_name ));
            mContext.startActivity(goToMarket);
            responseListener.onResponse(apiType, getResultMsg(ServerResult.NET_R303));
        }
    }

    /**
     * Sends the cancel five seconds later through a Handler bound to the calling thread's Looper.
     * new Handler() throws on a thread without a Looper, so this must be called from one that has
     * one. Unlike tryUpdateKtc, it makes a single attempt.
     */
    private void tryPayCancelKtc(String appId, String mid, String tid, String noTrade) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReqApi req = new ReqApi();
                // ReqApi.payCancelKtc takes tid before mid. The two nulls, the Base64 of a single
                // space and "0" are the same for every cancel.
                req.payCancelKtc(appId, tid, mid, null, null, DataUtil.encodeTobase64(" "), "0", noTrade);

                donetwork("/offpay/payCancelKtc", req, new ResponseListener() {
                    @Override
                    public void onErrorResponse(int apiType, String error) {
                        // The transport error text is not passed on; the caller gets NET_R312
                        // tagged PAYCANCELKTC.
                        responseListener.onErrorResponse(API.PAYCANCELKTC, getResultMsg(ServerResult.NET_R312));
                    }

                    @Override
                    public void onResponse(int apiType, String response) {
                        String result = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // get throws JSONException when Result or Msg is missing, so such a
                            // reply is reported as NET_R311 instead of being forwarded.
                            result = (String) jsonObject.get("Result");
                            String msg = (String) jsonObject.get("Msg");
                        } catch (JSONException e) {
                            responseListener.onResponse(API.PAYCANCELKTC, getResultMsg(ServerResult.NET_R311));
                            e.printStackTrace();
                            return;
                        }

                        if (ServerResult.NET_R000.equals(result)) {
                            // The raw server response is forwarded with PAYCANCELKTC whether or not Result
                            // is success.
                            responseListener.onResponse(API.PAYCANCELKTC, response);
                        } else {
                            responseListener.onResponse(API.PAYCANCELKTC, response);
                        }
                    }
                });
            }
        }, 5 * 1000);
    }

    /**
     * Attempt counter for tryUpdateKtc, shared by the whole instance. resultOrderUpdate sets it to
     * 1 and each retry adds one. A second resultOrderUpdate started while retries are pending
     * therefore resets the count that both chains read.
     */
    int tryUpdateKtcCount = 0;

    /**
     * Each attempt waits five seconds, then posts /offpay/resultOrderUpdate. With isKovan false, a
     * transport error or a non-NET_R000 Result schedules another attempt while the counter is
     * below 5. Starting from 1, attempts run at counts 1 to 5, so at most five requests are sent,
     * with at least 25 seconds of delays, before the last error or reply is forwarded.
     */
    final void tryUpdateKtc(String appId, String mid, String goodName, String price, String orderKey, String dtTrade, String noTrade, String tid) {
        Log.i("testUpdate", "tryUpdateKtc: ");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReqApi req = new ReqApi();
                // ReqApi.resultOrderUpdateKtc takes dtTrade and noTrade before orderKey, which
                // differs from this method's parameter order.
                req.resultOrderUpdateKtc(appId, mid, goodName, price, dtTrade, noTrade, orderKey, tid);

                donetwork("/offpay/resultOrderUpdate", req, new ResponseListener() {
                    @Override
                    public void onErrorResponse(int apiType, String error) {
                        // With isKovan true, the first transport error goes straight to
                        // onErrorResponse as NET_R312; retries happen only when it is false.
                        if (!isKovan && tryUpdateKtcCount < 5) {
                            tryUpdateKtcCount++;
                            tryUpdateKtc(appId, mid, goodName, price, orderKey, dtTrade, noTrade, tid);
                        } else {
                            responseListener.onErrorResponse(API.RESULTORDERUPDATE, getResultMsg(ServerResult.NET_R312));
                        }
                    }

                    @Override
                    public void onResponse(int apiType, String response) {
                        String result = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            result = (String) jsonObject.get("Result");
                            String msg = (String) jsonObject.get("Msg");
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks Result or Msg, ends the
                            // chain with NET_R311 and is not retried.
                            responseListener.onResponse(API.RESULTORDERUPDATE, getResultMsg(ServerResult.NET_R311));
                            e.printStackTrace();
                            return;
                        }

                        if (ServerResult.NET_R000.equals(result)) {
                            responseListener.onResponse(API.RESULTORDERUPDATE, response);
                        } else {
                            // A well-formed failure reply is retried under the same counter rule
                            // as transport errors; once the limit is reached, the last raw reply
                            // is forwarded.
                            if (!isKovan && tryUpdateKtcCount < 5) {
                                tryUpdateKtcCount++;
                                tryUpdateKtc(appId, mid, goodName, price, orderKey, dtTrade, noTrade, tid);
                            } else {
                                responseListener.onResponse(API.RESULTORDERUPDATE, response);
                            }
                        }
                    }
                });
            }
        }, 5 * 1000);
    }

    /**
     * Builds {"Result": code, "Msg": text} with the text looked up in ServerResult.resultAndMsg.
     * This matches the Result/Msg keys read from server replies, so listeners can parse local and
     * server results the same way. org.json's put removes the key when the value is null, so a
     * code with no mapped text yields only Result.
     */
    final String getResultMsg(String resultCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("Result", resultCode);
            json.put("Msg", ServerResult.resultAndMsg.get(resultCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Same JSON shape with a message given by the caller; used for validation failures that name
     * the rejected parameter.
     */
    private String getResultMsg(String resultCode, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("Result", resultCode);
            json.put("Msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Fits str to exactly byteNum EUC-KR bytes for the fixed-width record built in cardPay and
     * cardPayCancel. Shorter values are padded with one-byte spaces, so "abc" at width 10 becomes
     * "abc" plus seven spaces. Longer values are cut to their first byteNum bytes and turned back
     * into a String. Null counts as "", which for a positive width becomes all spaces.
     */
    private String appendSpace(String str, int byteNum) {
        if (TextUtils.isEmpty(str))
            str = "";
        try {
            byte[] bytes = str.getBytes("EUC-KR");
            int strLength = bytes.length;
            Log.i("testByte ", "appendSpace: strLength " + strLength);

            if (strLength < byteNum) {
                int spaceNum = byteNum - strLength;
                for (int i = 0; i < spaceNum; i++) {
                    str += " ";
                }
            } else if (strLength > byteNum) {
                byte[] tempByte = new byte[byteNum];
                System.arraycopy(bytes, 0, tempByte, 0, byteNum);
                str = new String(tempByte);
            }

            if (str.length() == 0) {        // 결과 문자열이 비어 있는 경우
                byte[] tempByte = new byte[byteNum];
                System.arraycopy(bytes, 0, tempByte, 0, byteNum - 1);
                str = new String(tempByte);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return str;
    }

    /**
     * Returns true when the EUC-KR encoding fits in byteNum bytes; null or empty counts as zero
     * bytes and passes. EUC-KR uses two bytes per Hangul syllable and one per ASCII character, so
     * the goodName limit of 80 allows 40 syllables or 80 Latin letters.
     */
    private boolean byteCheck(String str, int byteNum) {
        if (TextUtils.isEmpty(str))
            str = "";
        try {
            int strLength = str.getBytes("EUC-KR").length;
            if (strLength > byteNum) {
                return false;
            } else {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 서버 연동 확인용
     */
    public boolean getServerState() {
        return serverState;
    }

    public boolean isKovan() {
        return isKovan;
    }

    /**
     * Affects everything that reads isKovan afterwards, including replies to requests already
     * sent. cardPay builds its URI, and runUri picks the app, when the catId reply arrives, not
     * when cardPay was called.
     */
    public void setKovan(boolean kovan) {
        isKovan = kovan;
    }

    /**
     * 버전 정보
     */
    public void getVersion() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", "2.3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Answers synchronously through onResponse under API.GETVERSION; no request is sent.
        this.responseListener.onResponse(API.GETVERSION, jsonObject.toString());
    }

    /**
     * 주문등록 요청 함수
     *
     * @param appId    appId(apiKey)
     * @param mid      상점 mId
     * @param goodName 상품명
     * @param price    결제 금액, ',' 없는 금액
     */
    public void createOrder(String appId, String mid, String goodName, String price) {
        // The checks stop at the first failure, which has already been reported with the parameter
        // name, so a bad call reports only its first problem.
        if (!paramNullCheck(API.CREATEORDER, "appId", appId)) return;
        if (!paramNullCheck(API.CREATEORDER, "mid", mid)) return;
        if (!paramNullCheck(API.CREATEORDER, "goodName", goodName)) return;
        if (!paramNullCheck(API.CREATEORDER, "price", price)) return;
        if (!paramNumCheck(API.CREATEORDER, "price", price)) return;
        // goodName is measured before special characters are replaced. The byte count does not
        // change, because every listed character and '_' are single EUC-KR bytes.
        if (!byteCheck(goodName, 80)) {
            responseListener.onResponse(API.CREATEORDER, getResultMsg(ServerResult.NET_R302, "Parameter goodName 길이초과"));
            return;
        }

        ReqApi req = new ReqApi();
        req.createOrder(appId, mid, replaceSpecialCharToUnderscore(goodName), price, "", "");
        // The server reply is passed to the caller's listener without any checks, unlike nointCard
        // and cardPay.
        donetwork("/offpay/createOrder", req, responseListener);
    }

    /**
     * 결제 가능한 카드 정보 요청 함수
     *
     * @param appId api_key
     * @param mid   상점코드
     */
    public void nointCard(String appId, String mid) {
        if (!paramNullCheck(API.NOINTCARD, "appId", appId)) return;
        if (!paramNullCheck(API.NOINTCARD, "mid", mid)) return;

        ReqApi req = new ReqApi();
        req.nointCard(appId, mid, null, null, "1");
        donetwork("/offpay/nointCard", req, new ResponseListener() {
            @Override
            public void onErrorResponse(int apiType, String error) {
                responseListener.onErrorResponse(API.NOINTCARD, getResultMsg(ServerResult.NET_R312));
            }

            @Override
            public void onResponse(int apiType, String response) {
                // A NET_R000 reply is forwarded only when ListItems is a non-empty array; a
                // missing or empty list becomes NET_R304. A ListItems that is not an array makes
                // getJSONArray throw, which becomes NET_R311. Replies with any other Result are
                // forwarded unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.optString("Result");
                    if (ServerResult.NET_R000.equals(result)) {
                        String listItems = jsonObject.optString("ListItems");
                        Log.i("testListItems", "onResponse: ListItems " + listItems);

                        // optString returns "" for a missing key, which is caught here. An empty
                        // array still gives the text "[]", so its length is checked again below.
                        if (TextUtils.isEmpty(listItems)) {
                            responseListener.onResponse(API.NOINTCARD, getResultMsg(ServerResult.NET_R304));
                            return;
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("ListItems");
                        if (jsonArray.length() < 1) {
                            responseListener.onResponse(API.NOINTCARD, getResultMsg(ServerResult.NET_R304));
                            return;
                        }
                        responseListener.onResponse(API.NOINTCARD, response);
                    } else {
                        responseListener.onResponse(API.NOINTCARD, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseListener.onResponse(API.NOINTCARD, getResultMsg(ServerResult.NET_R311));
                }
            }
        });
    }

    /**
     * 간편 결제(KTC) 카드 승인 요청 함수
     *
     * @param appId           appId(apiKey)
     * @param mid             상점 mId
     * @param tid             사업자 번호
     * @param orderkey        주문 고유 키
     * @param price           결제 금액, ',' 제외
     * @param installMent     할부 개월 수
     * @param userName        사용자명
     * @param goodName        상품명
     * @param tel             사용자 전화번호
     * @param mail            사용자 이메일
     * @param resultCallUrl   결과 리턴 콜 url
     * @param tempReqResource 참조값 (사용하지 않음)
     * @param reserved        예약 값 ("samsungpay" 이면 payKind 로 전달)
     */
    public void cardPay(String appId, String mid, String tid, String orderkey, String price,
                        String installMent, String userName, String goodName, String tel, String mail,
                        String resultCallUrl, String tempReqResource, String reserved) {
        if (!paramNullCheck(API.CARDPAY, "appId", appId)) return;
        if (!paramNullCheck(API.CARDPAY, "mid", mid)) return;
        // tid is checked and reported under the name noComp and must be digits only.
        if (!paramNullCheck(API.CARDPAY, "noComp", tid)) return;
        if (!paramNumCheck(API.CARDPAY, "noComp", tid)) return;
        if (!paramNullCheck(API.CARDPAY, "orderKey", orderkey)) return;
        if (!paramNullCheck(API.CARDPAY, "price", price)) return;
        if (!paramNumCheck(API.CARDPAY, "price", price)) return;
        if (!paramNullCheck(API.CARDPAY, "installment", installMent)) return;
        // installment must be two digits, such as "03" rather than "3". It is parsed again later
        // to choose between inputMonth and inputMonth2.
        if (!paramInstallmentCheck(API.CARDPAY, "installment", installMent)) return;
        if (!paramNullCheck(API.CARDPAY, "goodName", goodName)) return;
        // resultCallUrl is reported under the name resScheme. userName, tel and mail are optional,
        // and appendSpace turns a missing value into all spaces.
        if (!paramNullCheck(API.CARDPAY, "resScheme", resultCallUrl)) return;

        // 고정길이로 추가할 것들 (주문키, 주문자명, 상품명, 전화번호, 이메일, 상점 mId), EUC-KR 바이트 기준

        String byteGoodName;
        String byteCustName;
        String byteTel;
        String byteEmail;
        String byteOrderKey;
        String byteMid;

        String all_params = "";
        // The record starts with the four-character tag and is followed by six padded fields. With
        // every field within its limit, it totals 4+64+30+80+20+40+10 = 248 EUC-KR bytes.
        all_params += "INIC";
        // The concatenation order fixes each field's position in the record, so reordering or
        // resizing one field shifts every field after it.
        byteOrderKey = appendSpace(orderkey, 64);

        all_params += byteOrderKey;
        euckrByteLengthLog("byteOrderKey", byteOrderKey);
        Log.i("testLength", "cardPay: byteOrderKey " + byteOrderKey);

        byteCustName = appendSpace(userName, 30);
        all_params += byteCustName;
        euckrByteLengthLog("byteCustName", byteCustName);
        Log.i("testLength", "cardPay: byteCustName " + byteCustName);

        byteGoodName = appendSpace(goodName, 80);
        all_params += byteGoodName;
        euckrByteLengthLog("byteGoodName", byteGoodName);
        Log.i("testLength", "cardPay: byteGoodName " + byteGoodName);

        byteTel = appendSpace(tel, 20);
        all_params += byteTel;
        euckrByteLengthLog("byteTel", byteTel);
        Log.i("testLength", "cardPay: byteTel " + byteTel);

        byteEmail = appendSpace(mail, 40);
        all_params += byteEmail;
        euckrByteLengthLog("byteEmail", byteEmail);
        Log.i("testLength", "cardPay: byteEmail " + byteEmail);

        byteMid = appendSpace(mid, 10);
        all_params += byteMid;
        euckrByteLengthLog("byteMid", byteMid);
        Log.i("testLength", "cardPay: byteMid " + byteMid);


        // The length checks run after the record is built but before any request, so a value that
        // appendSpace would truncate is rejected before anything is sent.
        if (!byteCheck(orderkey, 64)) {
            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R302, "Parameter orderKey 길이초과"));
            return;
        }
        if (!byteCheck(userName, 30)) {
            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R302, "Parameter custName 길이초과"));
            return;
        }
        if (!byteCheck(goodName, 80)) {
            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R302, "Parameter goodName 길이초과"));
            return;
        }
        if (!byteCheck(tel, 20)) {
            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R302, "Parameter tel 길이초과"));
            return;
        }
        if (!byteCheck(mail, 40)) {
            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R302, "Parameter email 길이초과"));
            return;
        }
        if (!byteCheck(mid, 10)) {
            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R302, "Parameter mid 길이초과"));
            return;
        }
        // Copied into a final variable so the anonymous listener below can read it; all_params
        // itself is reassigned and cannot be captured.
        final String finalAllParams = all_params;


//        응답 받은 결과값에서 'tid' 값을 추출해 작업 해야하므로 우선 요청
        ReqApi req = new ReqApi();
        // The lookup is sent with "S", the merchant id, null and tid (the business number checked
        // as noComp).
        req.catId("S", mid, null, tid);
        donetwork("/offpay/catId", req, new ResponseListener() {
            @Override
            public void onErrorResponse(int apiType, String error) {
                // A transport error on the lookup means no app is launched; the caller gets
                // NET_R312 tagged CARDPAY.
                responseListener.onErrorResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R312));
            }

            @Override
            public void onResponse(int apiType, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.optString("Result");
                    // get throws if Msg is missing, which sends the reply to the NET_R311 handler
                    // at the bottom.
                    String msg = (String) json.get("Msg");

                    if (ServerResult.NET_R311.equals(result)) {     // 파싱 에러
                        // A NET_R311 Result from the server is forwarded unchanged rather than
                        // rewritten.
                        responseListener.onResponse(API.CARDPAY, response);
                        return;
                    }

                    if (ServerResult.NET_R000.equals(result)) {     // 성공

                        String catIdList = json.optString("CatIdList");
                        Log.i("testmidItems", "onResponse: CatIdList " + catIdList);
                        if (TextUtils.isEmpty(catIdList)) {
                            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        JSONArray jsonArray = json.getJSONArray("CatIdList");
                        if (jsonArray == null) {
                            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        // Only the first entry is used. An empty CatIdList makes getJSONObject(0)
                        // throw, which ends in NET_R311.
                        String tempCatid = DataUtil.getJsonValueCheck(jsonArray.getJSONObject(0), "catId");

                        // The catId value is split on '_': "T100_42" gives catId "T100" and serNo
                        // "0IN42", and parts after the second are ignored. A value without '_'
                        // yields one part and leads to NET_R307.
                        String[] splitedTempCatid = tempCatid.split("_");
                        Log.i("testCatid", "onResponse: tempCatid " + tempCatid);
                        if (splitedTempCatid.length < 2) {
                            Log.i("testCatid", "onResponse: tid_serNo X");
                            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        String catId = splitedTempCatid[0];
                        String serNo = "0IN" + splitedTempCatid[1];
                        Log.i("testCatid", "onResponse: catId " + catId);
                        Log.i("testCatid", "onResponse: serialNo " + serNo);


                        Log.i("testmidItems", "onResponse: catId " + catId);
                        // An empty first part, as in "_42", passes the split check but fails here
                        // with NET_R307.
                        if (TextUtils.isEmpty(catId)) {
                            responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        String uri = "";
                        if (isKovan) {
                            String tempInstall;
                            String tempInstall2 = "";
                            // Installments of 60 or more go into inputMonth2 with inputMonth
                            // empty; smaller ones, such as "03", go into inputMonth with
                            // inputMonth2 empty.
                            if (Integer.parseInt(installMent) >= 60) {
                                tempInstall2 = installMent;
                                tempInstall = "";
                            } else {
                                tempInstall = installMent;
                            }

                            String cardKind = "";
                            // payKind is filled only when reserved equals the one literal checked;
                            // any other reserved value sends an empty payKind.
                            if ("samsungpay".equals(reserved))
                                cardKind = reserved;

                            // Amount and months are locked with the Editable=false flags.
                            // returnUrl is URL-encoded as UTF-8, and the fixed-width record is
                            // Base64-encoded and then URL-encoded as EUC-KR. price, orderkey and
                            // tid are inserted without encoding.
                            uri = "appposw://card-approval" +
                                    "?showResult=false" +
                                    "&needPrint=false" +
                                    "&inputAmount=" + price +
                                    "&inputAmountEditable=false" +
                                    "&inputMonth=" + tempInstall +
                                    "&inputMonthEditable=false" +
                                    "&inputMonth2=" + tempInstall2 +
                                    "&inputMonthEditable2=false" +
                                    "&inputTag1=" + orderkey +
                                    "&regNo=" + tid +
                                    "&tid=" + catId +
                                    "&autoDownload=true" +
                                    "&fixedDeviceSn=" + serNo +
                                    "&payKind=" + cardKind +
                                    "&vanKind=KOVAN" +
                                    "&runMode=scheme" +
                                    "&returnUrl=" + DataUtil.urlEncode_utf8(resultCallUrl) +

                                    "&vanUserSpecialField=" + DataUtil.urlEncode_euckr(DataUtil.encodeTobase64(finalAllParams));
                            Log.i("vanUserSpecialField", "cardPay: vanUserSpecialField 1. String " + finalAllParams + "끝");
                            Log.i("vanUserSpecialField", "cardPay: vanUserSpecialField 2. after base64 " + DataUtil.encodeTobase64(finalAllParams));
                            Log.i("vanUserSpecialField", "cardPay: vanUserSpecialField 3. after urlEncode " + DataUtil.urlEncode_euckr(DataUtil.encodeTobase64(finalAllParams)));
                            euckrByteLengthLog("vanUserSpecialField 1. String", finalAllParams);
                            euckrByteLengthLog("vanUserSpecialField 2. after base64", DataUtil.encodeTobase64(finalAllParams));
                            euckrByteLengthLog("vanUserSpecialField  3. after urlEncode", DataUtil.urlEncode_euckr(DataUtil.encodeTobase64(finalAllParams)));
                        } else {
                            // This scheme inserts orderkey and resultCallUrl without URL-encoding
                            // and uses neither serNo nor the fixed-width record. authType is 0
                            // with empty authNo and authDate, while cardPayCancel sends 1 with
                            // both filled.
                            uri = "tpay://bill" +
                                    "?orderKey=" + orderkey + "&terminalNo=" + catId + "&billType=0" +
                                    "&authType=0&authNo=&authDate=" +
                                    "&amount=" + price +
                                    "&tax=0&tip=0" +
                                    "&installment=" + installMent +
                                    "&isSign=1" +
                                    "&cashType=&customerNo=&reserved1=&resScheme=" + resultCallUrl;
                        }
                        // The response to this call comes from runUri: NET_R000 if the app opened,
                        // NET_R303 if the store page was shown.
                        runUri(API.CARDPAY, uri);
                        Log.i("intentUri", "onResponse: uri = " + uri);
                    } else {
                        // Any other server Result is replaced by NET_R307 rather than forwarded,
                        // unlike nointCard.
                        responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R307));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseListener.onResponse(API.CARDPAY, getResultMsg(ServerResult.NET_R311));
                }
            }
        });
    }

    /**
     * 간편 취소 KtC 취소요청 함수
     *
     * @param appId       appId(apiKey)
     * @param mid         상점 mId
     * @param tid         사업자 번호
     * @param orderKey    주문 고유 키
     * @param noAppl      승인 번호
     * @param appDate     승인 일자
     * @param price       결제 금액, ',' 제외
     * @param installment 할부 개월 수
     * @param custName    사용자명
     * @param goodName    상품명
     * @param tel         사용자 전화번호
     * @param email       사용자 이메일
     * @param resScheme   결과 리턴 콜 url
     * @param reserved    예약 값 (사용하지 않음)
     */
    public void cardPayCancel(String appId, String mid, String tid,
                              String orderKey, String noAppl, String appDate,
                              String price, String installment, String custName,
                              String goodName, String tel, String email,
                              String resScheme, String reserved) {
        if (!paramNullCheck(API.CARDPAYCANCEL, "appId", appId)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "mid", mid)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "noComp", tid)) return;
        if (!paramNumCheck(API.CARDPAYCANCEL, "noComp", tid)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "orderKey", orderKey)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "noAppl", noAppl)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "appDate", appDate)) return;
        // appDate must match the isKovan date format: 8 digits as yyyyMMdd when set, 6 digits as
        // yyMMdd otherwise.
        if (!paramNumDateCheck(API.CARDPAYCANCEL, "appDate", appDate)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "price", price)) return;
        if (!paramNumCheck(API.CARDPAYCANCEL, "price", price)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "installment", installment)) return;
        if (!paramInstallmentCheck(API.CARDPAYCANCEL, "installment", installment)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "goodName", goodName)) return;
        if (!paramNullCheck(API.CARDPAYCANCEL, "resScheme", resScheme)) return;

        String byteCustName;
        String byteGoodName;
        String byteTel;
        String byteEmail;
        String byteOrderKey;
        String byteMid;

        String all_params = "";

        // Same record layout and widths as cardPay, built from the cancel's own values.
        all_params += "INIC";
        byteOrderKey = appendSpace(orderKey, 64);

        all_params += byteOrderKey;
        Log.i("testLength", "cardPayCancel: byteOrderKey " + byteOrderKey);
        euckrByteLengthLog("byteOrderKey", byteOrderKey);

        byteCustName = appendSpace(custName, 30);
        all_params += byteCustName;

        Log.i("testLength", "cardPayCancel: byteCustName " + byteCustName);
        euckrByteLengthLog("byteCustName", byteCustName);

        byteGoodName = appendSpace(goodName, 80);
        all_params += byteGoodName;

        Log.i("testLength", "cardPayCancel: byteGoodName " + byteGoodName);
        euckrByteLengthLog("byteGoodName", byteGoodName);

        byteTel = appendSpace(tel, 20);
        all_params += byteTel;

        Log.i("testLength", "cardPayCancel: byteTel " + byteTel);
        euckrByteLengthLog("byteTel", byteTel);

        byteEmail = appendSpace(email, 40);
        all_params += byteEmail;

        Log.i("testLength", "cardPayCancel: byteEmail " + byteEmail);
        euckrByteLengthLog("byteEmail", byteEmail);

        byteMid = appendSpace(mid, 10);
        all_params += byteMid;

        euckrByteLengthLog("byteMid", byteMid);
        Log.i("testLength", "cardPay: byteMid " + byteMid);

        // As in cardPay, the limits are enforced after the record is built and before the catId
        // lookup, so nothing is sent when a value is too long.
        if (!byteCheck(orderKey, 64)) {
            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R302, "Parameter orderKey 길이초과"));
            return;
        }
        if (!byteCheck(custName, 30)) {
            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R302, "Parameter custName 길이초과"));
            return;
        }
        if (!byteCheck(goodName, 80)) {
            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R302, "Parameter goodName 길이초과"));
            return;
        }
        if (!byteCheck(tel, 20)) {
            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R302, "Parameter tel 길이초과"));
            return;
        }
        if (!byteCheck(email, 40)) {
            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R302, "Parameter email 길이초과"));
            return;
        }
        if (!byteCheck(mid, 10)) {
            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R302, "Parameter mid 길이초과"));
            return;
        }
        final String finalAllParams = all_params;

//        응답 받은 결과값에서 'tid' 값을 추출해 작업 해야하므로 우선 요청
        ReqApi req = new ReqApi();
        // Same terminal lookup as cardPay; the catId and serNo in the revoke URI come from its
        // reply.
        req.catId("S", mid, null, tid);
        donetwork("/offpay/catId", req, new ResponseListener() {
            @Override
            public void onErrorResponse(int apiType, String error) {
                responseListener.onErrorResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R312));
            }

            @Override
            public void onResponse(int apiType, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.optString("Result");
                    String msg = (String) json.get("Msg");
                    // The NET_R311 branch and the success branch form one if/else chain here, with
                    // the same outcomes as in cardPay.
                    if (ServerResult.NET_R311.equals(result)) {     // 파싱 에러
                        responseListener.onResponse(API.CARDPAYCANCEL, response);
                    } else if (ServerResult.NET_R000.equals(result)) {
                        String catIdList = json.optString("CatIdList");
                        Log.i("testmidItems", "onResponse: CatIdList " + catIdList);
                        if (TextUtils.isEmpty(catIdList)) {
                            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        JSONArray jsonArray = json.getJSONArray("CatIdList");
                        if (jsonArray == null) {
                            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        String tempCatid = DataUtil.getJsonValueCheck(jsonArray.getJSONObject(0), "catId") ;

                        String[] splitedTempCatid = tempCatid.split("_");
                        Log.i("testCatid", "cardPayCancel: tempCatid " + tempCatid);
                        if (splitedTempCatid.length < 2) {
                            Log.i("testCatid", "cardPayCancel: tid_serNo X");
                            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        String catId = splitedTempCatid[0];
                        String serNo = "0IN" + splitedTempCatid[1];
                        Log.i("testCatid", "cardPayCancel: catId " + catId);
                        Log.i("testCatid", "cardPayCancel: serialNo " + serNo);

                        if (TextUtils.isEmpty(catId)) {
                            responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R307));
                            return;
                        }

                        String uri = "";
                        if (isKovan) {
                            String tempInstall = "";
                            String tempInstall2 = "";
                            // Same split at 60 months as cardPay; both fields start empty, so only
                            // one of them carries the value.
                            if (Integer.parseInt(installment) >= 60) {
                                tempInstall2 = installment;
                            } else {
                                tempInstall = installment;
                            }

                            Log.i("vanUserSpecialField", "cardPayCancel():" + finalAllParams);
                            // The revoke URI adds the approval number and date, both locked, and
                            // has no payKind field.
                            uri = "appposw://card-revoke" +
                                    "?showResult=false" +
                                    "&needPrint=false" +
                                    "&inputAmount=" + price +
                                    "&inputAmountEditable=false" +
                                    "&inputMonth=" + tempInstall +
                                    "&inputMonthEditable=false" +
                                    "&inputMonth2=" + tempInstall2 +
                                    "&inputMonthEditable2=false" +
                                    "&inputApprovalNo=" + noAppl +
                                    "&inputApprovalNoEditable=false" +
                                    "&inputApprovalDate=" + appDate +
                                    "&inputApprovalDateEditable=false" +
                                    "&inputTag1=" + orderKey +
                                    "&regNo=" + tid +
                                    "&tid=" + catId +
                                    "&autoDownload=true" +
                                    "&fixedDeviceSn=" + serNo +
                                    "&vanKind=KOVAN" +
                                    "&runMode=scheme" +
                                    "&returnUrl=" + DataUtil.urlEncode_utf8(resScheme) +
                                    "&vanUserSpecialField=" + DataUtil.urlEncode_euckr(DataUtil.encodeTobase64(finalAllParams));
                            Log.i("vanUserSpecialField", "cardPayCancel: vanUserSpecialField 1. String " + finalAllParams);
                            Log.i("vanUserSpecialField", "cardPayCancel: vanUserSpecialField 2. after base64 " + DataUtil.encodeTobase64(finalAllParams));
                            Log.i("vanUserSpecialField", "cardPayCancel: vanUserSpecialField 3. after urlEncode " + DataUtil.urlEncode_euckr(DataUtil.encodeTobase64(finalAllParams)));
                            euckrByteLengthLog("vanUserSpecialField 1. String ", finalAllParams);
                            euckrByteLengthLog("vanUserSpecialField 2. after base64 ", DataUtil.encodeTobase64(finalAllParams));
                            euckrByteLengthLog("vanUserSpecialField 3. after urlEncode ", DataUtil.urlEncode_euckr(DataUtil.encodeTobase64(finalAllParams)));
                        } else {
                            // Cancels in the other scheme send authType=1 with the approval number
                            // and date; everything else matches the approval URI in cardPay.
                            uri = "tpay://bill" + "?orderKey=" + orderKey + "&terminalNo=" + catId + "&billType=0" +
                                    "&authType=1&authNo=" + noAppl + "&authDate=" + appDate + "&amount=" + price + "&tax=0&tip=0" +
                                    "&installment=" + installment + "&isSign=1&cashType=&customerNo=&reserved1=&resScheme=" + resScheme;
                        }
                        // As in cardPay, the response to this call is the outcome of runUri.
                        runUri(API.CARDPAYCANCEL, uri);
                    } else {
                        responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R307));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseListener.onResponse(API.CARDPAYCANCEL, getResultMsg(ServerResult.NET_R311));
                }
            }
        });
    }

    /**
     * 카드 번호 직접 입력(Key-in) 결제 요청 함수
     *
     * @param appId              appId(apiKey)
     * @param mid                상점 mId
     * @param noComp             사업자 번호
     * @param goodName           상품명
     * @param price              결제 금액, ',' 제외
     * @param installment        할부 개월 수
     * @param installmentInterest 할부 이자 (숫자)
     * @param holderInfo         생략가능 (비어 있거나 "null" 이면 빈 값을 암호화해서 전달)
     * @param pgCode             pgCode
     * @param cardNumber         카드 번호
     * @param cardDate           카드 유효기간
     * @param custUserID         사용자 ID
     * @param ordernumber        주문키
     * @param token              token
     * @param lmsMessage         lmsMessage
     * @param reserved           예약 값
     */
    public void cardPayKeyIn(String appId,
                             String mid,
                             String noComp,
                             String goodName,
                             String price,
                             String installment,
                             String installmentInterest,
                             String holderInfo,
                             String pgCode,
                             String cardNumber,
                             String cardDate,
                             String custUserID,
                             String ordernumber,
                             String token,
                             String lmsMessage,
                             String reserved) {
        if (!paramNullCheck(API.CARDPAYKEYIN, "appId", appId)) return;
        if (!paramNullCheck(API.CARDPAYKEYIN, "mid", mid)) return;
        if (!paramNullCheck(API.CARDPAYKEYIN, "noComp", noComp)) return;
        if (!paramNumCheck(API.CARDPAYKEYIN, "noComp", noComp)) return;
        if (!paramNullCheck(API.CARDPAYKEYIN, "goodName", goodName)) return;
        if (!paramNullCheck(API.CARDPAYKEYIN, "price", price)) return;
        if (!paramNumCheck(API.CARDPAYKEYIN, "price", price)) return;
        if (!paramNullCheck(API.CARDPAYKEYIN, "installment", installment)) return;
        // Here installment only has to be digits, so both "3" and "03" pass, unlike the two-digit
        // rule in cardPay and cardPayCancel.
        if (!paramNumCheck(API.CARDPAYKEYIN, "installment", installment)) return;
        if (!paramNullCheck(API.CARDPAYKEYIN, "installmentInterest", installmentInterest)) return;
        if (!paramNumCheck(API.CARDPAYKEYIN, "installmentInterest", installmentInterest)) return;


        if (!paramNullCheck(API.CARDPAYKEYIN, "cardNumber", cardNumber)) return;
        if (!paramNumCheck(API.CARDPAYKEYIN, "cardNumber", cardNumber)) return;
        if (!paramNullCheck(API.CARDPAYKEYIN, "cardDate", cardDate)) return;
        if (!paramNumCheck(API.CARDPAYKEYIN, "cardDate", cardDate)) return;
        // ordernumber is reported under the name orderKey. pgCode, custUserID, token, lmsMessage
        // and reserved are not checked.
        if (!paramNullCheck(API.CARDPAYKEYIN, "orderKey", ordernumber)) return;

        if (!byteCheck(goodName, 80)) {
            responseListener.onResponse(API.CARDPAYKEYIN, getResultMsg(ServerResult.NET_R302, "Parameter goodName 길이초과"));
            return;
        }
        // The track string is ';' + card number + '=' + expiry date + the fixed suffix, encrypted
        // with AesCrypto and then URL-encoded as UTF-8. If that encoding throws, the unencoded
        // ciphertext is sent.
        String trackNo = AesCrypto.encrypt(";" + cardNumber + "=" + cardDate + CARDPAYKEYIN_TRACKNO);
        try {
            trackNo = URLEncoder.encode(trackNo , "UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The literal text "null" is treated like a missing value. Any other holderInfo is sent as
        // given, with no encryption here.
        if (TextUtils.isEmpty(holderInfo) || TextUtils.equals("null", holderInfo)) {
            holderInfo = AesCrypto.encrypt("") ;        // Empty 처리
        }

        ReqApi req = new ReqApi();
        // Besides the caller's values, the request carries "11", "WON", CARDPAYKEYIN_PSN, "0" and
        // several empty strings at fixed positions.
        req.cardPayNew(appId, mid, "", noComp, goodName, price, installment, "11", "WON", installmentInterest, holderInfo, pgCode,
                trackNo, CARDPAYKEYIN_PSN, "0", "", custUserID, "", ordernumber, token, lmsMessage, reserved);

        // The reply goes to the caller unchanged; key-in payments launch no app.
        donetwork("/offpay/cardPayNew", req, responseListener);
    }

    /**
     * 결제후 결과 업데이트 함수
     *
     * @param appId    appId(apiKey)
     * @param mid      상점 mId
     * @param goodName 상품명
     * @param price    결제 금액
     * @param orderKey 주문키
     * @param dtTrade  거래 일자 (코반 yyyyMMdd / 티페이 yyMMdd)
     * @param noTrade  거래 번호
     * @param tid      tid
     */
    public void resultOrderUpdate(String appId, String mid, String goodName, String price, String orderKey, String dtTrade, String noTrade, String tid) {
        if (!paramNullCheck(API.RESULTORDERUPDATE, "appId", appId)) return;
        if (!paramNullCheck(API.RESULTORDERUPDATE, "mid", mid)) return;
        if (!paramNullCheck(API.RESULTORDERUPDATE, "orderKey", orderKey)) return;
        // dtTrade is optional; when present, it must match the isKovan date format. goodName and
        // price are not checked here.
        if (!TextUtils.isEmpty(dtTrade) && !paramNumDateCheck(API.RESULTORDERUPDATE, "dtTrade", dtTrade)) return;
        // At least one of tid and noTrade is required. When both are empty, the tid check runs
        // first and reports tid, so the noTrade check is never reached.
        if (TextUtils.isEmpty(tid) && TextUtils.isEmpty(noTrade)) {
            if (!paramNullCheck(API.RESULTORDERUPDATE, "tid", tid)) return;
            if (!paramNullCheck(API.RESULTORDERUPDATE, "noTrade", noTrade)) return;
        }

        // Reset before the first attempt, so each call starts its own count of up to five attempts
        // when isKovan is false.
        tryUpdateKtcCount = 1;
        tryUpdateKtc(appId, mid, goodName, price, orderKey, dtTrade, noTrade, tid);
    }

    /**
     * Checks appId, mid and that tid or noTrade is present, then hands off to tryPayCancelKtc,
     * which sends one cancel after five seconds.
     */
    public void payCancelKtc(String appId, String mid, String tid, String noTrade) {
        if (!paramNullCheck(API.PAYCANCELKTC, "appId", appId)) return;
        if (!paramNullCheck(API.PAYCANCELKTC, "mid", mid)) return;
        // Same either-or rule as resultOrderUpdate: the tid check reports first when both values
        // are empty.
        if (TextUtils.isEmpty(tid) && TextUtils.isEmpty(noTrade)) {
            if (!paramNullCheck(API.PAYCANCELKTC, "tid", tid)) return;
            if (!paramNullCheck(API.PAYCANCELKTC, "noTrade", noTrade)) return;
        }

        tryPayCancelKtc(appId, mid, tid, noTrade);
    }

    /**
     * 영수증 요청
     *
     * @param appId appId
     * @param regNo tid
     */
    public void stmtStoreView(String appId, String regNo) {
        if (!paramNullCheck(API.STMTSTOREVIEW, "appId", appId)) return;
        // regNo is reported under the name tid when it is empty.
        if (!paramNullCheck(API.STMTSTOREVIEW, "tid", regNo)) return;

        ReqApi req = new ReqApi();
        // The middle argument is always an empty string, and the reply is passed to the caller
        // unchanged.
        req.stmtStoreView(appId, "", regNo);
        donetwork("/offpay/stmtStoreView", req, responseListener);
    }
}
