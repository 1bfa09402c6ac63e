/*
 * Turns a menu JSON string into a tree of MenuItem objects. The caller sets the JSON, distribution
 * mode and channel. getMenus or getSubMenus then parse on first use and cache the result, so later
 * setter calls take effect only after parseMenus is called again. Parsing walks three nested
 * arrays and builds each child list before judging the parent. Kept items are numbered from 0
 * within each list.
 */
package menu;

import android.content.Context;
import android.text.TextUtils;

import app.helper.JsonUtils;
import app.helper.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the category menu JSON into up to three levels of MenuItem, keeping only entries that
 * shouldShow allows for the current mode and channel.
 */
public class MenuDataLoader {
    private static final boolean DEBUG = Logger.isVerbose();

    /**
     * Raw JSON from setJson, read anew on each parseMenus call.
     */
    private String json;

    private Context context = null;

    private ArrayList menus = null;

    //是否为讯息分发模式
    private boolean distMode = false;

    private String channel = ""; // e.g. "DIST"

    public MenuDataLoader(Context context) {
        this.context = context;
    }

    /**
     * Compares the flags to true ignoring case; a null flag never matches. A true showAlways, or
     * an empty or null showLogin, shows the item. A true showLogin shows it only in distribution
     * mode, and then only on channel DIST if showDist is true. Any other showLogin shows it only
     * outside distribution mode. Example: showLogin true, showDist true, distMode on and channel
     * dist give true; channel web gives false.
     */
    private boolean shouldShow(MenuItem menu) {
        boolean showAlways = "true".equalsIgnoreCase(menu.showAlways);

        if(showAlways) return true;

        if(TextUtils.isEmpty(menu.showLogin)) {
            return true;
        }

        if("true".equalsIgnoreCase(menu.showLogin)) {
            if(distMode) {
                if("true".equalsIgnoreCase(menu.showDist)) {
                    if("DIST".equalsIgnoreCase(channel)) {
                        return true;
                    }
                    return false;
                }
                else {
                    return true;
                }
            }
            else {
                return false;
            }
        }
        else {
            if(distMode) {
                return false;
            }
            return true;
        }
    }

    /**
     * Parses only on the first call and returns the same list object afterwards.
     */
    public ArrayList getMenus() {
        if(DEBUG)Logger.logDebug("RenewMenuDataUtils");
        if(menus==null) {
            parseMenus();
        }
        return menus;
    }

    /**
     * index is a position in the filtered top-level list, equal to that item's index field. An
     * empty menu yields a fresh empty list, and an out-of-range index throws from ArrayList.get.
     */
    public ArrayList getSubMenus(int index) {
        if(DEBUG)Logger.logDebug("RenewMenuDataUtils");
        if(menus==null) {
            parseMenus();
        }

        ArrayList subMenus = new ArrayList();
        if(menus.isEmpty()) {
            return subMenus;
        }

        MenuItem item = (MenuItem) menus.get(index);
        return item.subMenus;
    }

    //是否有加载json数据
    public boolean hasJson() {
        return json!=null&&json.isEmpty()==false;
    }

    public void parseMenus() {
        if(DEBUG)Logger.logDebug("RenewMenuDataUtils");
        // Replaces any earlier result on every call.
        menus= new ArrayList();

        // Top-level titles come from categoryTitle, level 1 titles from menuTitle and level 2
        // titles from subMenuTitle.
        JSONArray json = JsonUtils.getJsonArray(
                JsonUtils.toJsonObject(this.json),"categoryMenuList");
        // Counts only kept items, so hidden ones leave no gap: with three entries and the second
        // hidden, the others get 0 and 1.
        int index = 0;
        for(int i=0;i<json.length();i++) {
            // A JSONException skips this top-level entry with all its children, and the loop goes
            // on with the next entry.
            try {
                JSONObject object=json.getJSONObject(i);

                String title=JsonUtils.getString(object,"categoryTitle");
                String menuId=JsonUtils.getString(object,"menuId");
                String showAlways=JsonUtils.getString(object,"showAlways");
                String showLogin = JsonUtils.getString(object,"showLogin");
                String showDist = JsonUtils.getString(object,"showDist");

                JSONArray subMenuList = JsonUtils.getJsonArray(object,"menuList");

                // Top-level items get no link or option.
                MenuItem item=new MenuItem();
                item.level=0;
                item.menuId=menuId;
                item.title=title;
                item.showAlways = showAlways;
                item.showLogin = showLogin;
                item.showDist = showDist;

                ArrayList subItems = new ArrayList();
                int subIndex = 0;
                for(int j=0;j<subMenuList.length();j++) {
                    JSONObject subObject = JsonUtils.getJsonObject(subMenuList,j);

                    String subTitle=JsonUtils.getString(subObject,"menuTitle");
                    String subMenuId=JsonUtils.getString(subObject,"menuId");
                    String option = JsonUtils.getString(subObject,"option");
                    String subLink=JsonUtils.getString(subObject,"menuLink");

                    String subShowAlways=JsonUtils.getString(subObject,"showAlways");
                    String subShowLogin=JsonUtils.getString(subObject,"showLogin");
                    String subShowDist=JsonUtils.getString(subObject,"showDist");
                    JSONArray subSubMenuList = JsonUtils.getJsonArray(subObject,"subMenuList");

                    MenuItem subItem=new MenuItem();
                    subItem.level=1;
                    subItem.menuId=subMenuId;
                    subItem.title=subTitle;
                    subItem.link=subLink;
                    subItem.option = option;
                    subItem.showAlways = subShowAlways;
                    subItem.showLogin = subShowLogin;
                    subItem.showDist = subShowDist;

                    ArrayList subSubItems=new ArrayList();
                    int subSubIndex = 0;
                    for(int k=0;k<subSubMenuList.length();k++) {
                        JSONObject subSubObject = JsonUtils.getJsonObject(subSubMenuList,k);

                        String subSubTitle=JsonUtils.getString(subSubObject,"subMenuTitle");
                        String subSubMenuId=JsonUtils.getString(subSubObject,"menuId");
                        String subSubOption = JsonUtils.getString(subSubObject,"option");
                        String subSubLink=JsonUtils.getString(subSubObject,"subMenuLink");

                        String subSubShowAlways=JsonUtils.getString(subSubObject,"showAlways");
                        String subSubShowLogin=JsonUtils.getString(subSubObject,"showLogin");
                        String subSubShowDist=JsonUtils.getString(subSubObject,"showDist");
                        MenuItem subSubItem=new MenuItem();
                        subSubItem.level=2;
                        subSubItem.menuId=subSubMenuId;
                        subSubItem.title=subSubTitle;
                        subSubItem.link=subSubLink;
                        subSubItem.option = subSubOption;

                        subSubItem.showAlways = subSubShowAlways;
                        subSubItem.showLogin = subSubShowLogin;
                        subSubItem.showDist = subSubShowDist;

                        if(shouldShow(subSubItem)) {
                            subSubItem.index = subSubIndex;
                            subSubIndex++;
                            subSubItems.add(subSubItem);
                        }
                    }

                    // Children are attached before the parent is judged, so a hidden parent drops
                    // its visible children with it.
                    subItem.subMenus=subSubItems;

                    if(shouldShow(subItem)) {
                        subItem.index = subIndex;
                        subIndex++;
                        subItems.add(subItem);
                    }
                }

                item.subMenus=subItems;

                if(shouldShow(item)) {
                    item.index = index;
                    index++;
                    menus.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //设置是否为讯息分发模式
    public void setDistMode(boolean b) {
        this.distMode = b;
    }

    /**
     * shouldShow compares this to DIST ignoring case.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Leaves any parsed menus in place; getMenus shows the new data only after parseMenus is
     * called.
     */
    public void setJson(String json) {
        this.json = json;
    }
}
