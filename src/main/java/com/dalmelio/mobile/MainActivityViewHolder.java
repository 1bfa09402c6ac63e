/*
 * Looks up the main screen's drawer, webview containers, progress bars, search bar and server-mode
 * label, and drives their visibility and progress. Calls about the menu, cart, login state and
 * bottom buttons are passed through unchanged to mainActivity.menuHolder. The right drawer is
 * locked against swipes, so it moves only through handleDrawerRequest, which also switches the
 * click listener on touchLayout.
 */
package com.dalmelio.mobile;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.helper.Logger;
import app.helper.ViewUtils;

import app.support.BaseActivityHelper;
import app.support.BrandSettings;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalmelio.mobile.view.FullScreenDrawerLayout;

import menu.MenuDataLoader;

/**
 * Main 화면의 리소스 홀더 역할을 한다.
 */
public class MainActivityViewHolder extends BaseActivityHelper {
	
	private static final boolean debugEnabled = Logger.isVerbose();
	
	protected MainActivity mainActivity;
	protected BrandSettings appData;
	
	protected FullScreenDrawerLayout drawerLayout;
	protected View rightRootLayout;
	protected ViewGroup webviewLayout;
	protected ViewGroup bottomLayout;
	protected ViewGroup searchLayout;
	/**
	 * Package-private, so MainActivity and other classes in this package can reach these
	 * containers and bars directly.
	 */
	ViewGroup wkWebviewLayout;
	ViewGroup chatbotWebviewLayout;
	ProgressBar wkProgressBar;
	ProgressBar vrProgressBar;
	
	protected ImageView searchGoImage;
	protected ImageView searchButton;
	protected ImageView searchCloseImage;
	protected EditText searchEditText;
	protected TextView serverModeText;
	protected ImageView vrButton; 
	  
	ViewGroup vrWebviewLayout;
	
	protected View touchLayout;
		
	/**
	 * Most methods below hand off to mainActivity.menuHolder, so that holder must exist and be bound
	 * first.
	 */
	public MainActivityViewHolder( MainActivity parent ) {
		
		super( parent );
		this.mainActivity = parent;
		this.appData = parent.memberSession;
	}

	
	public void showCategories( MenuDataLoader menuData ){
		this.mainActivity.menuHolder.showCategories( menuData );
	}

	/**
	 * Must run before any other method here that touches views, since the fields stay null until
	 * it does. The search, go, close and VR buttons share searchClickListener, and rightRootLayout
	 * shares bottomButtonClickListener with the menu holder's bottom buttons.
	 */
	public void bindViews() {
		this.touchLayout = findView( R.id.maac_layout_touch );
		
		this.drawerLayout = (FullScreenDrawerLayout) this.findView(R.id.maac_drawer_layout_root);
		// A transparent scrim leaves the content behind an open drawer undimmed.
		this.drawerLayout.setScrimColor( Color.TRANSPARENT );
		// Locked closed means a swipe cannot open the drawer, while openDrawer and closeDrawer
		// still work.
		this.drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
		this.drawerLayout.setDrawerListener(mainActivity.drawerListener);
        
		this.rightRootLayout = findView( R.id.maac_layout_root_right );
		this.rightRootLayout.setOnClickListener(mainActivity.bottomButtonClickListener);

		this.webviewLayout = (ViewGroup) findView( R.id.maac_layout_webview );
		this.bottomLayout = (ViewGroup) findView( R.id.maac_layout_bottom );
		this.wkWebviewLayout = (ViewGroup) findView(R.id.maac_layout_wk_webview);
		this.chatbotWebviewLayout = (ViewGroup) findView(R.id.maac_layout_chatbot_webview);
		this.wkProgressBar = (ProgressBar) findView(R.id.maac_wk_top_progress_bar);
		this.vrProgressBar = (ProgressBar) findView(R.id.maac_vr_top_progress_bar);
		
		this.searchLayout = (ViewGroup) findView( R.id.search_layout );
		
		this.searchButton = (ImageView) findView(R.id.layout_search_btn);
		this.searchEditText = (EditText) findView(R.id.edit_text_search);
		this.searchCloseImage  = (ImageView) findView(R.id.layout_search_close);
		this.searchGoImage = (ImageView) findView( R.id.image_search_go_main_btn );
		
		this.vrButton = (ImageView) findView(R.id.layout_vr_btn);
		
		this.searchButton.setOnClickListener( mainActivity.searchClickListener );
		this.searchGoImage.setOnClickListener( mainActivity.searchClickListener );
		this.searchCloseImage.setOnClickListener( mainActivity.searchClickListener );
		this.searchEditText.setOnEditorActionListener( mainActivity.searchEditorListener );
		this.vrButton.setOnClickListener( mainActivity.searchClickListener );

		this.serverModeText = (TextView) findView( R.id.maac_server_mode_text_view );
		
		this.vrWebviewLayout = (ViewGroup) findView( R.id.maac_layout_vr_webview );
	}

	  
	/**
	 * setOnClickListener also makes the view clickable, so the disabled branch both removes the
	 * listener and clears clickable to stop the layout taking taps.
	 */
	public void setTouchEnabled( boolean enable ) {
		if( enable ) {
			this.touchLayout.setOnClickListener( this.mainActivity.viewLogListener );
		} else {
			this.touchLayout.setOnClickListener( null );
			this.touchLayout.setClickable( false );
		}
	}

	/**
	 * Only sets the value; the bar's visibility is changed by setVrProgressVisible alone.
	 */
	public void setVrProgress(int progress) {
		this.vrProgressBar.setProgress( progress );
	}
	
	public void setExpandScrollEnabled(boolean enable) {
		this.mainActivity.menuHolder.setExpandListScrollEnabled( enable );
	}


	public void setWkProgress(int progress) {
		this.wkProgressBar.setProgress( progress );		
	}


	public void setCarterText(String count) {
		this.mainActivity.menuHolder.setCarterText( count );
	}


	public void updateMembershipBarcode() {
		this.mainActivity.menuHolder.updateMembershipBarcode();
	}


	public void setCarterVisible(boolean isContentsUrl) {
		this.mainActivity.menuHolder.setBottomButtonVisible( isContentsUrl );
	}


	public void updateLoginState(boolean isLogin, String memberName) {
		this.mainActivity.menuHolder.updateLoginState( isLogin, memberName );
	}

	public void decodeMemberName(boolean isLogin, String memberName) {
		this.mainActivity.menuHolder.decodeMemberName( isLogin, memberName );
	}

	/**
	 * Each request acts only when the drawer is not already in the target state: e.g. request 2
	 * with the drawer closed turns touch handling on and opens it, while request 2 with it already
	 * open only turns touch handling off. Any other value does nothing.
	 */
	public void handleDrawerRequest(int request) {
		// 2: open the right drawer, 3: close it
		switch( request ) {
		case 2:
			if( this.drawerLayout.isDrawerOpen( Gravity.RIGHT ) == true ) {
				setTouchEnabled( false );
			} else {
				setTouchEnabled( true );
				this.drawerLayout.openDrawer( Gravity.RIGHT );
			}
			break;
			
		case 3:
			if( this.drawerLayout.isDrawerOpen( Gravity.RIGHT ) == false ){
				setTouchEnabled( false );
			} else {
				setTouchEnabled( true );
				this.drawerLayout.closeDrawer( Gravity.RIGHT );
			}
			break;
			
		default:
			break;
		}		
	}

	/**
	 * Visible true switches the bottom buttons so the menu button shows, then shows both the top
	 * menu and the bottom layout; false shows the main button and hides the bottom layout but
	 * leaves the top menu as it was.
	 */
	public void setBottomLayoutVisible(boolean visible) { 
		
		this.setBottomMenuSwitch(!visible);

		if( visible ) {
			this.mainActivity.menuHolder.setTopMenuVisible(true);
			
			ViewUtils.showView(this.bottomLayout);
		} else {
			ViewUtils.hideView(bottomLayout);
		}
	}

	public void updateExpandList(MenuDataLoader menuDataLoader) {
		this.mainActivity.menuHolder.updateExpandList( menuDataLoader );
	}


	/**
	 * Hiding clears the typed text so the field is empty when shown again; the field uses
	 * makeInvisible while the close image uses hideView.
	 */
	public void setSearchVisible(boolean visible) {
		if( visible ) {
			ViewUtils.showView(this.searchEditText);
			ViewUtils.showView(this.searchCloseImage);	
		} else {
			this.searchEditText.setText("");
			ViewUtils.makeInvisible(this.searchEditText);
			ViewUtils.hideView(this.searchCloseImage);
		}
	}

	/**
	 * Shows the log prefix in serverModeText; for the "REAL" prefix the label is hidden when
	 * Logger.level is exactly 8 and reads "DEBUG" at any other level.
	 */
	public void showDebugLabel() {
		
		String logPrefix = Logger.logPrefix;
		if( "REAL".equals( logPrefix ) ) {
			
			boolean isRealTraceLevel = Logger.level == 8 ? true : false;
			if( debugEnabled ) Logger.logDebugObjects("MainActivityViewHolder", "isRealTraceLevel = {}", isRealTraceLevel );
			
			if( isRealTraceLevel ){
				this.serverModeText.setVisibility( View.GONE );
			} else {
				this.serverModeText.setVisibility( View.VISIBLE );
				this.serverModeText.setText( "DEBUG" );
			}
		} else {
			this.serverModeText.setVisibility( View.VISIBLE );
			this.serverModeText.setText( logPrefix );
		}
	}

	public void setBottomMenuSwitch(boolean enable) {
		this.mainActivity.menuHolder.setBottomMenuSwitch( enable );		
	}

	public void hidePickupCarter() {
		this.mainActivity.menuHolder.hidePickupCarter();
	}

	public void setVrProgressVisible( boolean visible ) {
		
		if( visible ) {
			ViewUtils.showView( this.vrProgressBar );		
		} else {
			ViewUtils.hideView( this.vrProgressBar );
		}
	}

	public void setWkProgressVisible( boolean visible ) {

		if( visible ) {
			ViewUtils.showView( this.wkProgressBar );
		} else {
			ViewUtils.hideView( this.wkProgressBar );
		}
	}
}
