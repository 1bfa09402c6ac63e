/*
 * Feeds an ExpandableListView from a list of MenuItem: each top-level item is a group and its
 * subMenus are that group's children. Every row, group or child, is a plain TextView built or
 * reused by bindRow, which sets indent, text, colour, the item tag and the click listener, so
 * click handlers find the row's MenuItem through the tag and not through positions. The listener
 * setters and updateData only replace fields, which take effect the next time rows are bound;
 * updateData does not itself call notifyDataSetChanged, so the caller has to.
 */
package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalmelio.mobile.R;

import menu.MenuItem;

import java.util.ArrayList;

/**
 * The menu's right list: groups are a category's level-1 items, children their level-2 items.
 * Every row carries its MenuItem under R.id.id_tag_object and hands clicks to the listener set for
 * its kind. Group type 1 is the product-search (barcode) group, whose option is "BARCODE": its tap
 * reaches the group-expand listener, as a user's expand of that group would.
 */
public class ExpandAdapter extends BaseExpandableListAdapter {

	private final Context context;
	/**
	 * Never null: the constructor and updateData both put an empty list in place of null.
	 */
	private ArrayList<MenuItem> items;
	private View.OnClickListener itemClickListener;
	private View.OnClickListener groupClickListener;
	private ExpandableListView.OnGroupExpandListener groupExpandListener;

	public ExpandAdapter(Context context, ArrayList<MenuItem> items) {
		this.context = context;
		this.items = items != null ? items : new ArrayList<MenuItem>();
	}

	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public void setGroupClickListener(View.OnClickListener listener) {
		groupClickListener = listener;
	}

	public void setGroupExpandListener(ExpandableListView.OnGroupExpandListener listener) {
		groupExpandListener = listener;
	}

	/** Rows draw no group indicator; the menu turns it off. */
	public void setHasGroupIndicator(boolean hasGroupIndicator) {
	}

	public void updateData(ArrayList<MenuItem> items) {
		this.items = items != null ? items : new ArrayList<MenuItem>();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Requires the group's subMenus to be non-null, since size() is called on it directly.
		return getGroup(groupPosition).subMenus.size();
	}

	@Override
	public MenuItem getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public MenuItem getChild(int groupPosition, int childPosition) {
		return (MenuItem) getGroup(groupPosition).subMenus.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are bare positions, so child ids repeat across groups; hasStableIds returning false
		// tells the list not to rely on them.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupTypeCount() {
		// Two group view types keep the barcode row apart from ordinary group rows when the list
		// recycles views, so getGroupType must only return 0 or 1.
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// The match ignores case, so "barcode" counts too; a null option gives type 0.
		return "BARCODE".equalsIgnoreCase(getGroup(groupPosition).option) ? 1 : 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		MenuItem item = getGroup(groupPosition);
		String title = item.title == null ? "" : item.title;
		// Only a type 1 group with an expand listener gets the lambda, which reports its
		// groupPosition as an expand would; every other group uses groupClickListener, which may
		// be null, leaving the row with no click action.
		View.OnClickListener listener = getGroupType(groupPosition) == 1 && groupExpandListener != null
				? v -> groupExpandListener.onGroupExpand(groupPosition) : groupClickListener;
		// Group rows indent 16 dp and child rows 32 dp, so the nesting shows without a group
		// indicator.
		return bindRow(convertView, item, title, 16, 0xFF212121, listener);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MenuItem item = getChild(groupPosition, childPosition);
		return bindRow(convertView, item, item.title, 32, 0xFF616161, itemClickListener);
	}

	private View bindRow(View convertView, MenuItem item, String title, int indentDp, int color, View.OnClickListener listener) {
		// Group and child rows are both TextViews, so a recycled row of either kind can be reused
		// here.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// The size of 1 dp is cast to int before scaling: at density 2.0 unit is 2 and a 16 dp
		// indent is 32 px, while at density 1.5 unit is 1 and the indent is 16 px.
		int unit = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
		row.setPadding(indentDp * unit, 12 * unit, 16 * unit, 12 * unit);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		row.setTextColor(color);
		row.setText(title);
		// Every bind overwrites the tag and the listener, so a recycled row never keeps the
		// previous item or its handler.
		row.setTag(R.id.id_tag_object, item);
		row.setOnClickListener(listener);
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
