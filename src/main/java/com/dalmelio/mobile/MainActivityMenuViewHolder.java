/*
 * Holds the main screen's bottom bar, category list, login and logout areas, shopping buttons and
 * right-drawer list, and changes their visibility, text and images when MainActivity asks.
 * bindViews looks each view up once and attaches listeners owned by mainActivity, so it has to run
 * before any other method here; only selectCategory guards against the fields still being null.
 * showCategories builds one row per top-level MenuItem and tags the row with that item, which
 * selectCategory later reads back to highlight a row. updateExpandList fills the right-drawer list
 * with the submenus of category 0.
 */
package com.dalmelio.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helper.Logger;
import app.helper.ViewUtils;

import app.support.BaseActivityHelper;
import app.support.BrandSettings;
import app.support.TextHelper;

import com.dalmelio.mobile.view.CategoryLayout;

import adapter.ExpandAdapter;

import menu.MenuDataLoader;
import menu.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Main 화면의 리소스 홀더 역할을 한다.
 *	- menu layout	
 *	- gnb layout
 *	- bottom button layout
 *	- login button layout
 *	- shopping button layout
 *	- right drawer layout
 */
public class MainActivityMenuViewHolder extends BaseActivityHelper {
	
	/**
	 * Read once when the class is initialised, so later changes to Logger's verbosity do not
	 * switch this class's logging on or off.
	 */
	private static final boolean VERBOSE = Logger.isVerbose();
	
	protected View rightDrawerRootView;
	protected View rightListButton;
	protected ExpandableListView rightExpandListView;
	
	protected ViewGroup mainBottomMainButton;

	protected ViewGroup mainBottomMenuButton;
	protected ViewGroup backLayout;
	protected ViewGroup menuLayout;
	protected ViewGroup shoppingLayout;
	protected ViewGroup pickupCarterLayout;
	protected ViewGroup carterLayout;
	protected ViewGroup chatbotLayout;
	protected ImageView menuImage;  
	
	protected TextView pickupCarterText;
	protected TextView carterText;
	
	protected ViewGroup mainBottomButton;
	protected ExpandAdapter expandAdapter;
	protected View bottomMenuRootView;	
	protected LinearLayout categoryListLayout;
	
	protected ViewGroup loginArea;
	protected ViewGroup loginButton;

	protected ViewGroup logoutArea;
	protected LinearLayout logoutButton;
	protected TextView memberNameView;
	
	protected ViewGroup memberJoinButton;
	protected ViewGroup webMemberJoinButton;
	
	protected ViewGroup shoppingCarterButton;
	protected ViewGroup shoppingMemberBenefitsButton;
	protected ViewGroup shoppingMemberJoinButton;
	protected ViewGroup shoppingInquiryResultButton;
	protected ViewGroup shoppingNoticeButton;
	protected ViewGroup shoppingCouponMileageButton;
	protected ViewGroup shoppingWishListButton;
	protected ViewGroup shoppingOrderListButton;
	protected ViewGroup shoppingMyMembershipButton;
	protected ViewGroup shoppingMemberBenefitsCouponButton;
	
	protected ViewGroup shoppingOverTopLayout;
	
	protected TextView carterCountView;
	protected View barcodeGuideLayout;
	protected View qrLayout;
	protected ImageView memberBenefitsCouponCountImage;
	
	/**
	 * Source of every listener attached in bindViews and of the preferences and resources read by
	 * the update methods.
	 */
	protected MainActivity mainActivity;
	protected BrandSettings appData;

	/**
	 * Keeps the parent as mainActivity. appData is the memberSession reference read here, at
	 * construction time.
	 */
	public MainActivityMenuViewHolder( MainActivity parent ) {
		super( parent );
		this.mainActivity = parent;
		this.appData = parent.memberSession;
	}

	/**
	 * Rebuilds the category list from menuData.getMenus(), one CategoryLayout per item in list
	 * order, all sharing mainActivity.categoryClickListener; an empty list leaves the layout
	 * empty. No row is highlighted until selectCategory is called.
	 */
	public void showCategories(MenuDataLoader menuData ){
		
		// Clearing first keeps a second call from appending a duplicate set of rows.
		this.categoryListLayout.removeAllViews();
		
		ArrayList<MenuItem> menuItemList =	menuData.getMenus();

		if( menuItemList.size() > 0 ){
			for( MenuItem menuItem : menuItemList ){
				CategoryLayout categoryLayout = new CategoryLayout(this.mainActivity);
				// The MenuItem stored under this key is what selectCategory reads to compare
				// indexes.
				categoryLayout.setTag(R.id.id_tag_object, menuItem );				
				categoryLayout.setCategoryTitle(menuItem.title);
				categoryLayout.setOnClickListener(this.mainActivity.categoryClickListener);				
				this.categoryListLayout.addView(categoryLayout);				
			}
		}
	}

	public void setMenuImage(int menuResource) {	
		this.menuImage.setImageResource(menuResource);
	}
	
	/**
	 * Fills every view field and wires the listeners that stay fixed for the screen's life; the
	 * login and shopping buttons are wired later through setLoginClickListeners and
	 * setShoppingClickListeners. Several views share one listener: both main-bottom buttons share
	 * bottomButtonClickListener and the six bottom layouts share bottomMenuListener, so each
	 * listener must tell its source apart by the view it is given.
	 */
	public void bindViews() {
		this.rightDrawerRootView = findView(R.id.right_drawer_layout_root_nuskin);
		
		this.rightListButton = findView(R.id.maac_layout_list_right_btn);
		this.rightListButton.setOnClickListener(this.mainActivity.viewLogListener);
		
		this.rightExpandListView = (ExpandableListView) findView(R.id.maac_expand_listview_right);
		// Removes the list's built-in arrow; updateExpandList also tells the adapter not to draw
		// one.
		this.rightExpandListView.setGroupIndicator(null);
		
		this.mainBottomMainButton = (ViewGroup) findView(R.id.layout_main_bottom_btn_main_img);
		this.mainBottomMenuButton = (ViewGroup) findView(R.id.layout_main_bottom_btn_menu_img);
		
		this.mainBottomMainButton.setOnClickListener( this.mainActivity.bottomButtonClickListener );
		this.mainBottomMenuButton.setOnClickListener( this.mainActivity.bottomButtonClickListener );
		
		this.backLayout = (ViewGroup) findView(R.id.maac_layout_back);
		this.menuLayout = (ViewGroup) findView(R.id.maac_layout_menu);
		this.shoppingLayout = (ViewGroup) findView(R.id.maac_layout_shopping);
		this.pickupCarterLayout = (ViewGroup) findView(R.id.maac_layout_pickup_carter);
		this.carterLayout = (ViewGroup) findView(R.id.maac_layout_carter);
		this.chatbotLayout = (ViewGroup) findView(R.id.maac_layout_chatbot);
		this.menuImage = (ImageView) findView(R.id.image_view_menu6);
		
		this.backLayout.setOnClickListener( this.mainActivity.bottomMenuListener );
		this.menuLayout.setOnClickListener( this.mainActivity.bottomMenuListener );
		this.shoppingLayout.setOnClickListener( this.mainActivity.bottomMenuListener );
		this.pickupCarterLayout.setOnClickListener( this.mainActivity.bottomMenuListener );
		this.carterLayout.setOnClickListener( this.mainActivity.bottomMenuListener );
		this.chatbotLayout.setOnClickListener( this.mainActivity.bottomMenuListener );
		
		this.pickupCarterText = (TextView) findView(R.id.maac_text_view_pickup_carter);
		this.carterText = (TextView) findView(R.id.maac_text_view_carter);
		
		this.mainBottomButton = (ViewGroup) findView(R.id.layout_main_bottom_btn);
		this.mainBottomButton.setOnClickListener( this.mainActivity.drawerToggleListener );
		
		this.bottomMenuRootView = findView(R.id.bottom_menu_layout_root_nuskin);
		this.categoryListLayout = (LinearLayout) findView(R.id.category_list_layout);
		
		this.loginArea = (ViewGroup) findView(R.id.layout_login_area);
		this.logoutArea = (ViewGroup) findView(R.id.layout_logout_area);
		this.logoutButton = (LinearLayout) findView(R.id.button_logout_btn);
		this.memberNameView = (TextView) findView(R.id.text_view_member_name);
		this.loginButton = (ViewGroup) findView(R.id.layout_login_btn);
		
		this.memberJoinButton = (ViewGroup) findView(R.id.layout_member_join_btn);
		this.webMemberJoinButton = (ViewGroup) findView(R.id.layout_web_member_join_btn);
		
		this.shoppingCarterButton = (ViewGroup) findView(R.id.layout_shopping_carter_btn);
		this.shoppingMemberBenefitsButton = (ViewGroup) findView(R.id.layout_shopping_member_benefits_btn);
		this.shoppingMemberJoinButton  = (ViewGroup) findView(R.id.layout_shopping_member_join_btn);
		this.shoppingInquiryResultButton = (ViewGroup) findView(R.id.layout_shopping_inquiry_result_btn);
		this.shoppingNoticeButton = (ViewGroup) findView(R.id.layout_shopping_notice_btn);
		this.shoppingCouponMileageButton = (ViewGroup) findView(R.id.layout_shopping_coupon_mileage_btn);
		this.shoppingWishListButton = (ViewGroup) findView(R.id.layout_shopping_my_wish_list_btn);
		this.shoppingOrderListButton = (ViewGroup) findView(R.id.layout_shopping_order_list_btn);
		this.shoppingMyMembershipButton = (ViewGroup) findView(R.id.layout_shopping_member_my_member_ship_btn);
		this.shoppingMemberBenefitsCouponButton = (ViewGroup) findView(R.id.layout_shopping_member_benefits_coupon_btn);
		
		this.shoppingOverTopLayout = (ViewGroup) findView(R.id.layout_shopping_over_top);
		
		this.carterCountView = (TextView) findView(R.id.text_view_carter_count);
		this.barcodeGuideLayout = findView(R.id.layout_barcode_guide);
		this.qrLayout = findView(R.id.layout_qr);
	
		this.memberBenefitsCouponCountImage = (ImageView) findView(R.id.image_view_member_benefits_coupon_count);
	}

	/**
	 * Highlights every row whose MenuItem.index equals category and clears all the others.
	 * If two rows share an id, both are highlighted. Children that are not CategoryLayout, or have
	 * no MenuItem tag, are left as they are.
	 */
	public void selectCategory( int category ) {

		// Returns quietly when bindViews has not yet run.
		if( this.categoryListLayout == null ){
			return ;
		}		
		
		/* 현재 선택된 카테고리의 뷰를 찾아서 배경이미지를 설정한다.  */
		int count = this.categoryListLayout.getChildCount();
		if( VERBOSE ) Logger.logInfo( "MainActivityNuskinViewHolder", " count = " + count );
		
		for( int nn = 0; nn < count; nn++ ){
			View child = this.categoryListLayout.getChildAt( nn );
			if( child instanceof CategoryLayout ){
				CategoryLayout categoryLayout = (CategoryLayout)child;
				
				Object tagObject = categoryLayout.getTag( R.id.id_tag_object );
				
				if( tagObject instanceof MenuItem ){
					MenuItem menuItem = (MenuItem)tagObject;
					// Matching is by MenuItem.index, not by child position, so rows out of index
					// order still match; updateExpandList passes 0.
					if( category == menuItem.index ){
						categoryLayout.selectCategoryView(true);
					} else {
						categoryLayout.selectCategoryView(false);
					}
				}
			}
		}
	}
	
	/**
	 * The six login-area views share one listener, which tells them apart by the view it receives.
	 * Call after bindViews, otherwise the fields are null.
	 */
	public void setLoginClickListeners( View.OnClickListener listener ){
		this.loginButton.setOnClickListener(listener);
		this.memberJoinButton.setOnClickListener(listener);
		this.webMemberJoinButton.setOnClickListener(listener);
		this.logoutButton.setOnClickListener(listener);
		this.barcodeGuideLayout.setOnClickListener(listener);
		this.qrLayout.setOnClickListener(listener);
	}
	
	public void setShoppingClickListeners( View.OnClickListener listener ){
		
		this.shoppingCarterButton.setOnClickListener(listener);
		this.shoppingMemberBenefitsButton.setOnClickListener(listener);
		this.shoppingMemberJoinButton.setOnClickListener(listener);
		this.shoppingInquiryResultButton.setOnClickListener(listener);
		this.shoppingNoticeButton.setOnClickListener(listener);
		this.shoppingCouponMileageButton.setOnClickListener(listener);
		this.shoppingWishListButton.setOnClickListener(listener);
		this.shoppingOrderListButton.setOnClickListener(listener);
		this.shoppingMyMembershipButton.setOnClickListener(listener);
	}

	public void setExpandListScrollEnabled( boolean enable ){
		this.rightExpandListView.setVerticalScrollBarEnabled(enable);
	}
	
	/**
	 * Writes the same ImageView as setKakaoCouponTag, so whichever of the two runs last decides
	 * the image; false on either gives newcoupon_tag_3.
	 */
	public void setCouponTag(boolean isNew) {
		if(isNew)
			this.memberBenefitsCouponCountImage.setImageResource(R.drawable.newcoupon_tag_3_1);
		else
			this.memberBenefitsCouponCountImage.setImageResource(R.drawable.newcoupon_tag_3);
	}
	
	public void setKakaoCouponTag(boolean isKakao) {
		if(isKakao){
			this.memberBenefitsCouponCountImage.setImageResource(R.drawable.kakaocoupon_tag);
		} else {
			this.memberBenefitsCouponCountImage.setImageResource(R.drawable.newcoupon_tag_3);
		}
	}

	/**
	 * The same count goes to both the bottom-bar cart text and the separate count view, keeping
	 * the two in step.
	 */
	public void setCarterText(String count){
		TextHelper.bindText(this.carterText, count);
		TextHelper.bindText(this.carterCountView, count);
	}
	
	public void updateMembershipBarcode(){
		
		ViewUtils.showView( this.barcodeGuideLayout );
		
		// The guide is shown unless the stored value of "SHOW_MEMBERSHIP_BARCODE" is exactly "N";
		// a missing value (null) or any other text such as "Y" leaves it visible.
		if( !"N".equals( this.mainActivity.preferences.getValue( "SHOW_MEMBERSHIP_BARCODE" ))){
			ViewUtils.showView( this.barcodeGuideLayout );
		} else {
			ViewUtils.hideView( this.barcodeGuideLayout );
		}
	}

	/**
	 * With isContentsUrl true the button is shown, unless appData.getCode() returns "false", in
	 * which case it is left as it is rather than hidden; with isContentsUrl false it is always
	 * hidden.
	 */
	public void setBottomButtonVisible(boolean isContentsUrl) {

		if( isContentsUrl ){
			if( "false".equals(this.appData.getCode()) ){
				return ;
			}
			
			ViewUtils.showView(this.mainBottomButton);
		} else {
			ViewUtils.hideView(this.mainBottomButton);
		}
	}

	/**
	 * Switches between the logged-in layout (logout area and my-membership button) and the
	 * logged-out layout (login area and member-join button); exactly one of each pair is visible
	 * afterwards.
	 */
	public void updateLoginState(boolean isLogin, String memberName) {
		
		if( isLogin ) {
			String name = "";
			try {
				// Percent escapes and '+' become characters, e.g. "A%20B" decodes to "A B"; a
				// malformed escape such as "%zz" throws IllegalArgumentException, which is caught
				// and leaves name empty, so only the suffix is shown.
				name = URLDecoder.decode( memberName, "UTF-8"); 
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			// E.g. "A B" plus a space plus the member_name_end string resource.
			String userText = name + " " + this.mainActivity.getResources().getString(R.string.member_name_end);
			
			this.memberNameView.setText(userText);
			
			ViewUtils.showView( this.logoutArea );
			ViewUtils.hideView( this.loginArea );
			ViewUtils.showView( this.shoppingMyMembershipButton );
			ViewUtils.hideView( this.shoppingMemberJoinButton );
		} else {
			ViewUtils.showView( this.loginArea );
			ViewUtils.hideView( this.logoutArea );
			
			this.memberNameView.setText("");
			
			ViewUtils.showView( this.shoppingMemberJoinButton );
			ViewUtils.hideView( this.shoppingMyMembershipButton );
		}
	}

	/**
	 * Only UnsupportedEncodingException is caught here, so a malformed escape in memberName
	 * reaches the caller as IllegalArgumentException; no view is changed.
	 */
	public void decodeMemberName(boolean isLogin, String memberName) {
		if( isLogin ) {
			try {
				URLDecoder.decode( memberName, "UTF-8"); 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void setTopMenuVisible(boolean visible) {
		
		if( visible ){
			ViewUtils.showView( this.bottomMenuRootView );
		} else {
			ViewUtils.hideView( this.bottomMenuRootView );
		}
	}

	/**
	 * Fills the right-drawer list with getSubMenus(0) and highlights category 0. The first call
	 * creates the adapter, attaches mainActivity's item, group-touch and group-expand listeners
	 * and sets it on the list; later calls only swap the data and notify, so those listeners are
	 * set once. Every group is then expanded, so after each call all groups are open.
	 */
	public void updateExpandList(MenuDataLoader menuDataLoader) {
		
		ArrayList<MenuItem> subMenus = menuDataLoader.getSubMenus( 0 );

		selectCategory(0);

		if( this.expandAdapter == null ){
			this.expandAdapter = new ExpandAdapter( this.mainActivity, subMenus );
			this.expandAdapter.setItemClickListener( this.mainActivity.menuItemListener );
			this.expandAdapter.setGroupClickListener(this.mainActivity.menuItemTouchListener);
			this.expandAdapter.setHasGroupIndicator(false);
			this.expandAdapter.setGroupExpandListener(this.mainActivity.groupExpandListener);
			this.rightExpandListView.setOnGroupClickListener(this.mainActivity.groupClickListener);
			
			this.rightExpandListView.setAdapter(this.expandAdapter);  
		} else {
			this.expandAdapter.updateData( subMenus );
			this.expandAdapter.notifyDataSetChanged(); // 모든 메뉴를 갱신한다.
		}		
		
		// Read after setAdapter or notifyDataSetChanged so the count matches the new data; e.g.
		// three groups expand groups 0, 1 and 2.
		int groupCount = this.expandAdapter.getGroupCount();
		for( int nn = 0; nn < groupCount; nn++ ){
			this.rightExpandListView.expandGroup(nn);
		}
	}

	/**
	 * Exactly one of the two bottom buttons is visible afterwards: true shows the main button,
	 * false the menu button.
	 */
	public void setBottomMenuSwitch(boolean enable) {
		if( enable ){
			
			ViewUtils.hideView(this.mainBottomMenuButton);
			ViewUtils.showView(this.mainBottomMainButton);
			
		} else {
		
			ViewUtils.hideView(this.mainBottomMainButton);
			ViewUtils.showView(this.mainBottomMenuButton);
		}
	}

	/**
	 * Nothing in this class shows the pickup layout again once it is hidden.
	 */
	public void hidePickupCarter() {
		ViewUtils.hideView(this.pickupCarterLayout);
	}
}
