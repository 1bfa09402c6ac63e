/*
 * Plain data holder for one menu node. Its public fields are set directly, and its children go
 * into subMenus.
 */
package menu;

import java.util.ArrayList;

/**
 * One menu entry at level 0 (category), 1 (group) or 2 (item), as MenuDataLoader parses it.
 */
public class MenuItem {

	public int level;
	/** Position among the shown siblings. */
	public int index;

	public String menuId;
	public String title;
	public String link;
	/** "BROWSER", "FUNCTION" or "WEBVIEW"; "BARCODE" marks the product-search group. */
	public String option;
	public String showAlways;
	public String showLogin;
	public String showDist;

	/**
	 * Children of this node, kept in an untyped list that starts empty rather than null.
	 */
	public ArrayList subMenus = new ArrayList();
}
