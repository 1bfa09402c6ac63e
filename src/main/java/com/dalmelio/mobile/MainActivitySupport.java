/*
 * Launches other screens and external apps for MainActivity and forwards tracked key-value pairs
 * to an AnalyticsManager. createSessionHelper must run first: until then getSessionValue throws
 * NullPointerException, and forwardValue logs the failure and drops the value.
 */
package com.dalmelio.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import analytics.AnalyticsManager;

import app.helper.AppUtils;
import app.helper.Logger;
import app.helper.StringUtils;

import app.support.BrandSettings;

public class MainActivitySupport  {
	
	private static final boolean debugEnabled = Logger.isVerbose();
	
	protected MainActivity activity;
	protected BrandSettings appData;
	protected AnalyticsManager sessionHelper;

	/**
	 * Fails at construction on a null parent rather than on a later call.
	 */
	public MainActivitySupport( MainActivity parent ) {
		if( parent == null ){
			throw new NullPointerException( this.toString() );
		}
		
		this.activity = parent;
		this.appData = parent.memberSession;
	}

	public void createSessionHelper() {
		this.sessionHelper = new AnalyticsManager(this.activity);
	}

	public String getSessionValue(){
		return this.sessionHelper.getScreenName();
	}
	
	public void openMarket(String packageName) {
		AppUtils.openMarket( this.activity, packageName );
	}

	/**
	 * A null url becomes "" before parsing. If no activity can take the view intent, a url
	 * starting with "smartpayapp" opens the store page of the payment app instead; other failures
	 * are only printed.
	 */
	public void openIntentUrl(String url) {
		try {
			url = StringUtils.orEmpty( url );

			// 스마트 페이 호출
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
			this.activity.startActivity( intent );
			// Passing (0, 0) turns off the enter and exit animations.
			this.activity.overridePendingTransition( 0, 0 );
		} catch(Exception e) {
			e.printStackTrace();
			if(url.startsWith("smartpayapp")) {
				openMarket( "com.example.smartpay.isp" );
			}
		}
	}
	
	public void openWebActivity(String url) {
		try {
			url = StringUtils.orEmpty( url );

			if( debugEnabled ) Logger.logErrorObjects("MainActivitySupport", "String url = ", url );
			
			// Null or empty urls start nothing.
			if( url.length() <= 0 ){
				return ;
			}
			Intent intent = new Intent(this.activity, WebActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a WebActivity already in the task and closes anything
			// above it; the address travels under the "MOVE_URL" extra.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			
			Bundle bundle = new Bundle();
			bundle.putString( "MOVE_URL", url ); 	
			intent.putExtras(bundle);
			
			this.activity.startActivity( intent );
			this.activity.overridePendingTransition( 0, 0 );
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike openIntentUrl, url is passed to Uri.parse unchanged, and the store fallback applies
	 * to the "examplesmartpay" prefix.
	 */
	public void openExternalUrl( String url ) {
		if( debugEnabled ) Logger.logErrorObjects("MainActivitySupport", "String url = ", url );
		
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
			this.activity.startActivity( viewIntent );
			this.activity.overridePendingTransition( 0, 0 );
		} catch(Exception e) {
			e.printStackTrace();
			if( url != null && url.startsWith("examplesmartpay") ){
				openMarket( "com.example.smartpay.isp" );
			}
		}
	}

	public void sendDeviceType() {
		if( this.appData.isSelected() ){
			this.activity.preferences.setDeviceType( "pad" ); 
		} else {
			this.activity.preferences.setDeviceType( "phone" ); 
		}
	}

	public void forwardValue(String key, String value ) {
		if( value == null ){
			return ;
		}
		
		try {
			this.sessionHelper.track( key, value );
		} catch (Exception e) {
			Logger.logError( "MainActivitySupport", e.getMessage() );
		}
	}
}
