/*
 * Static helpers around network calls: Base64 encoding of a bitmap or a string, mapping API
 * constants to request paths and paths back to constants, and drawing a view into a bitmap. They
 * also read JSON strings without failing on null, group amounts with commas, and URL-encode in
 * UTF-8 or EUC-KR. The two API mappings are separate chains, so a path added to one is not known
 * to the other.
 */
package com.lorreno.user.paypoplibrary.network.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;

import com.lorreno.user.paypoplibrary.network.network_info.API;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네트워크에 사용되는 데이터 관련 기능을 모아둔 Util
 * Bitmap, 통화포맷체크, URLEncode 등
 */
public class DataUtil {
	
	// 이미지를 Base64로 인코딩
	public static String encodeTobase64(Bitmap image) {
		// JPEG at quality 100, then Base64 DEFAULT, which wraps lines with newlines, then
		// URL-encoding so +, /, = and newlines become percent escapes; an encoding failure returns
		// "".
		String imageEncoded = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();

		imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
		String encodePath = "";
		try {
			encodePath = URLEncoder.encode(imageEncoded, "EUC-KR");
		} catch (Exception e) {
		}
		return encodePath;
	}

	/**
	 * Encodes the EUC-KR bytes with URL_SAFE and NO_WRAP, so - and _ replace + and / and no line
	 * breaks appear. Only UnsupportedEncodingException is caught, so a null where throws. The
	 * Log.i calls go to this package's Log, which prints nothing while OUTPUT_LOG is false, though
	 * the Base64 argument is still computed.
	 */
	public static String encodeTobase64(String where) {
		Log.i("testEncoding", "URLEncoder: String " + where );
		try {
		Log.i("testEncoding", "URLEncoder:  Base64 " +  Base64.encodeToString(where.getBytes("EUC-KR"), Base64.URL_SAFE|Base64.NO_WRAP));
			return Base64.encodeToString(where.getBytes("EUC-KR"), Base64.URL_SAFE|Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		} 
	}
				
	// Request Type에 따로 Api 조회
	public static String getApiUrl( int where ) {
		// Stays null for any constant not listed below.
		String apiUrl = null;
		switch ( where ){
		case API.NOINTCARD : // 무이자카드
			apiUrl = "/offpay/nointCard" ; 
			break;
		case API.STMTSTOREVIEW : //  정산내역조회
			apiUrl = "/offpay/stmtStoreView"; 
			break;
		case API.CREATEORDER : // 결제 오더 받기
			apiUrl = "/offpay/createOrder"; 
			break; 
		case API.GETVERSION : // 현재 버전 받기
			apiUrl =  "getVersion"; 
			break; 
		case API.RESULTORDERUPDATE : // 결제 결과 업데이트
			apiUrl = "/offpay/resultOrderUpdate";
			break;
		case API.MIDALIASLIT : // mid list 요청
			apiUrl = "/offpay/midAliasList";
			break;
		case API.CARDPAY : // 카드결제 요청
			apiUrl = "cardPay";
			break;
		case API.CARDPAYKEYIN : // 카드결제 keyIn 요청
			apiUrl = "cardPayKeyIn";
			break;
		case API.CARDPAYCANCEL : // 카드 취소 요청
			apiUrl = "cardPayCancel";
			break;
		case API.PAYCANCEL : // 카드 취소 요청
			apiUrl = "/offpay/payCancel";
			break;
		case API.PAYCANCELKTC : // 카드 취소 요청
			apiUrl = "/offpay/payCancelKtc";
			break;
		default :
			break;
		}
		
		return apiUrl;
	}

	public static int getApiType( String path ) {
		// The first contained substring wins, in this order; a path matching none yields 0.
		// "/offpay/cardPayNew" maps to CARDPAYKEYIN, whose getApiUrl path is "cardPayKeyIn".
		if (path.contains("/offpay/createOrder"))
			return API.CREATEORDER;
		else if (path.contains("/offpay/nointCard"))
			return API.NOINTCARD;
		else if (path.contains("/offpay/resultOrderUpdate"))
			return API.RESULTORDERUPDATE;
		else if (path.contains("/offpay/stmtStoreView"))
			return API.STMTSTOREVIEW;
		else if (path.contains("/offpay/midAliasList"))
			return API.MIDALIASLIT;
		else if (path.contains("/offpay/cardPayNew"))
			return API.CARDPAYKEYIN;
		return 0;
	}


	// View에 있는 내용을 이미지로
	public static Bitmap getBitmapFromView(View view) {
		// createBitmap rejects a zero width or height, so the view must already be laid out.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else{
			// Without a background the bitmap is filled white, so transparent parts of the view
			// come out white rather than clear.
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);
		return returnedBitmap;
	}

	public static String getJsonValueCheck(JSONObject jsonObject, String key) {
		String strResult = "";
		try {
			// isNull is true both for a missing key and for JSON null, and either gives "";
			// getString turns numbers and booleans into their text.
			if (jsonObject.isNull(key))
				return strResult;

			strResult = jsonObject.getString(key);
		} catch (JSONException e) {
		}
		return strResult;
	}
		
	// 금액에 콤마 붙이기
	public static String makeStringComma(final String str) {
		// str must not be null, since length() runs outside the try. "1234567" gives "1,234,567"
		// where the locale groups with commas; text that is not a whole number, or is too large
		// for a long, gives "0".
		if (str.length() == 0)
			return "";
		
		try {
			long value = Long.parseLong(str);
			DecimalFormat df = new DecimalFormat("###,###");
			return df.format(value);
		} catch (Exception e) {
			return "0";
		}
	}
	
	// URL Encoding
	public static String urlEncode_utf8(final String data) {
		try {
			// Spaces become + and reserved characters are escaped, so "a b&c" gives "a+b%26c".
			return java.net.URLEncoder.encode(data, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String urlEncode_euckr(final String data) {
		try {
			// Same rules as urlEncode_utf8, but non-ASCII characters are escaped from their EUC-KR
			// bytes, so the output differs from the UTF-8 form.
			return java.net.URLEncoder.encode(data, "EUC-KR");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
