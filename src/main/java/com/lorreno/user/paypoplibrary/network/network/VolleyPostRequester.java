/*
 * Sends one encrypted form POST through VolleyQueue. send adds a timestamp to the caller's
 * parameters and joins them into a query string. It encrypts that string with AesCrypto,
 * URL-encodes it and posts it as the "data" field beside fixed fields. The response body is
 * decrypted and checked to parse as JSON before being handed on. Failures are reported as JSON
 * built by errorJson. Encryption, decryption and JSON failures arrive through onResponse; only
 * Volley errors use onErrorResponse. Listeners must therefore read Result even on the success
 * path.
 */
package com.lorreno.user.paypoplibrary.network.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorreno.user.paypoplibrary.network.crypto.AesCrypto;
import com.lorreno.user.paypoplibrary.network.network_info.ServerResult;
import com.lorreno.user.paypoplibrary.network.utils.DataUtil;
import com.lorreno.user.paypoplibrary.network.utils.Log;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VolleyPostRequester implements HttpRequester{

    /**
     * Formats the current time in the device's default time zone as 14 digits, year down to
     * second. A new SimpleDateFormat per call means no formatter is shared between threads.
     */
    public static String currentTimestamp() {

        long curTime = System.currentTimeMillis();

        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        String currentTimestamp = df.format(curTime);
        return currentTimestamp;
    }

    /**
     * Joins entries as key=value with "&" in the map's insertion order, with no URL-encoding of
     * keys or values. For {a=1, timestamp=T} and paramType 1 the result is "a=1&timestamp=T"; any
     * other paramType gives "?a=1&timestamp=T". An empty map gives "" with no "?".
     */
    private static String buildQuery(LinkedHashMap<String, String> subParam, int paramType) {
        if (subParam.isEmpty())
            return "";

        StringBuilder query = new StringBuilder();

        if (paramType != 1) {
            query.append("?");
        }

        Iterator<String> it = subParam.keySet().iterator();
        while(it.hasNext()) {
            String tmp = it.next();
            query.append(tmp)
                    .append("=")
                    .append(subParam.get(tmp));

            if (it.hasNext()) {
                query.append("&");
            }
        }
        return query.toString();
    }

    @Override
    public void send(final String domain, final String url, final ResponseListener responseListener, LinkedHashMap<String, String> subParam) {

        Log.i("testNetUrl", "REQUEST post : url = " + url);

        final String tsValue = currentTimestamp();
        // This writes into the caller's map. An existing "timestamp" key is overwritten but keeps
        // its position in the LinkedHashMap. The same value is later sent unencrypted as
        // pTimestamp.
        subParam.put("timestamp", tsValue);

        // paramType 1 omits the "?" because this string becomes the encrypted payload, not a URL
        // suffix.
        String strSubParam = buildQuery(subParam, 1);

        Log.i("testParameter", "post: ======================================================== ");
        Log.i("testParameter", "post: domain " + domain);
        Log.i("testParameter", "post: url " + url);

        //파라미터 데이터 암호화
        String encryption = AesCrypto.encrypt(strSubParam);

        // A return of "fail" from AesCrypto.encrypt is treated as an encryption failure, and no
        // request is queued.
        if("fail".equals(encryption)){
            responseListener.onResponse(DataUtil.getApiType(url), errorJson(ServerResult.NET_R305, "Parameter 암호화 실패"));
            return;
        }

        String aesData;
        try {
            // An encoding exception is reported with the same R305 code and message as an
            // encryption failure, so callers cannot tell the two apart.
            aesData = URLEncoder.encode(encryption, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            responseListener.onResponse(DataUtil.getApiType(url), errorJson(ServerResult.NET_R305, "Parameter 암호화 실패"));
            return;
        }

        // Built once here and captured by the getParams override below, which returns this same
        // map each time Volley asks.
        final Map<String,String> apiParam = buildParams(aesData, tsValue);

        Request request;
        request = new StringRequest(Request.Method.POST, domain + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                String returnVal = AesCrypto.decrypt(res);

                // A decrypt result of "fail" ends the callback with R306 through onResponse.
                if ("fail".equals(returnVal)) {
                    responseListener.onResponse(DataUtil.getApiType(url), errorJson(ServerResult.NET_R306, "Parameter 복호화 실패"));
                    return; // 복호화 실패 에러 메시지
                }

                try {
                    // The parse only checks that the decrypted text is valid JSON; the object is
                    // discarded and the decrypted string itself is passed on.
                    JSONObject jsonObject = new JSONObject(returnVal);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseListener.onResponse(DataUtil.getApiType(url), errorJson(ServerResult.NET_R311, "Parameter json 변환 실패"));
                    return;
                }
                Log.i("testVolley", "onResponse: url " + url);
                responseListener.onResponse(DataUtil.getApiType(url), returnVal);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("testVolley", "onErrorResponse: url " + url + "\nerror " + error);
                // Any Volley error, such as the 30 s timeout set in VolleyQueue, becomes R312
                // here; the VolleyError is only logged.
                responseListener.onErrorResponse(DataUtil.getApiType(url), errorJson(ServerResult.NET_R312, "api 통신 실패"));
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                return apiParam;
            }
        };
        // VolleyQueue.init must have run before this call.
        VolleyQueue.add(request);
    }

    /**
     * Four form fields: the encrypted data, the fixed sid and enc values, and the same timestamp
     * that is also inside the encrypted data.
     */
    private static Map<String, String> buildParams(String aesData, String tsValue){
        Map<String,String> apiParam = new HashMap<>();

        apiParam.put("data",aesData);
        apiParam.put("sid","PAYPOP_A");
        apiParam.put("enc","1");
        apiParam.put("pTimestamp", tsValue);

        return apiParam;
    }
    /**
     * For ("R305", msg) the result is {"Result":"R305","Msg":msg}. If a put throws, the exception
     * is printed and whatever was already added is returned.
     */
    private static String errorJson(String NET_CODE, String NET_MESSAGE) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Result", NET_CODE);
            jsonObject.put("Msg", NET_MESSAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
