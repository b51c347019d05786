/*
 * Supplies rows for an expandable list of group title strings, each with a child list at the same
 * index. Children have an open element type, and built-in rows cast them to AppInfoItem to show an
 * icon and a name. Rows come either from a supplied IWPList_AdapterGetViews callback, which is
 * handed the whole group or child list, or from inflated layouts with fixed heights taken from
 * WPList_ListView when the adapter is built. WPList_ListView calls configurePinnedHeader and
 * getPinnedHeaderState to fill and place the floating group header and the header that follows it.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.data.AppInfoItem;

import java.util.List;

/**
 * Expandable list adapter for apps grouped under pinned headers of a
 * {@link WPList_ListView}.
 */
public class WPList_TrafficAdapter extends BaseExpandableListAdapter implements
		WPList_ListView.PinnedExpandableListViewAdapter {
	/**
	 * Unlike the notify adapter's callback, each method receives the whole list instead of one
	 * row's data, and uses the positions to index it.
	 */
	public interface IWPList_AdapterGetViews {
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent,
				List<? extends List<?>> child, AbsListView.LayoutParams p);

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent, List<String> group,
				AbsListView.LayoutParams p);
	}

	private List<String> group = null;

	/**
	 * The element type is open here, but the built-in child row needs AppInfoItem elements.
	 */
	private List<? extends List<?>> child = null;

	private int groupViewId = -1;

	private int childViewId = -1;

	LayoutInflater mInflater;
	private Context mContext = null;
	private WPList_ListView mPinnedExpandableListView = null;
	/**
	 * Read once in the constructor and used as the fixed height of built-in rows. Callback rows
	 * get WRAP_CONTENT instead.
	 */
	private int mGroupHeight = 0;
	private int mChildHeight = 0;

	private IWPList_AdapterGetViews mIWPList_AdapterGetViews = null;

	public WPList_TrafficAdapter(Context context,
			WPList_ListView pinnedExpandableListView,
			int groupViewResourceById, int childViewResourceById) {
		mPinnedExpandableListView = pinnedExpandableListView;
		mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		mChildHeight = mPinnedExpandableListView.getChildHeight();
		groupViewId = groupViewResourceById;
		childViewId = childViewResourceById;
		Init(context);
	}

	public WPList_TrafficAdapter(Context context,
			WPList_ListView pinnedExpandableListView,
			IWPList_AdapterGetViews iWPList_AdapterGetViews) {
		mIWPList_AdapterGetViews = iWPList_AdapterGetViews;
		mPinnedExpandableListView = pinnedExpandableListView;
		mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		mChildHeight = mPinnedExpandableListView.getChildHeight();
		Init(context);
	}

	public WPList_TrafficAdapter(Context context,
			WPList_ListView pinnedExpandableListView) {
		mPinnedExpandableListView = pinnedExpandableListView;
		mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		mChildHeight = mPinnedExpandableListView.getChildHeight();
		Init(context);
	}

	/**
	 * Only the inflater is needed, since icons come already loaded on each AppInfoItem.
	 */
	private void Init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Sets only the title, since this header has no check box. When pinned group P is not the
	 * last, nextHeader gets group P + 1, so with 4 groups P = 3 leaves nextHeader untouched.
	 */
	@Override
	public void configurePinnedHeader(View header, View nextHeader,
			int groupPosition, int childPosition, int alpha,
			int pinnedGroupPosition) {
		Object groupData = getGroup(groupPosition);
		((TextView) header.findViewById(R.id.head_txt))
				.setText((String) groupData);
		header.setTag(groupPosition);

		if (getGroupCount() - 1 > pinnedGroupPosition) {
			Object nextGroupData = getGroup(pinnedGroupPosition + 1);
			((TextView) nextHeader.findViewById(R.id.head_txt))
					.setText(nextGroupData.toString());
			nextHeader.setTag(pinnedGroupPosition + 1);
			nextHeader.setFadingEdgeLength(0);
		}
	}

	/**
	 * No bounds check; the indices must exist in child.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	public List<? extends List<?>> getChild() {
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = null;

		if (mIWPList_AdapterGetViews != null) {
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			v = mIWPList_AdapterGetViews.getChildView(groupPosition,
					childPosition, isLastChild, convertView, parent, child, p);
		} else {

			// A child that is not an AppInfoItem throws ClassCastException here.
			AppInfoItem item = (AppInfoItem) child.get(groupPosition).get(
					childPosition);
			v = getChildView(childPosition, item);

		}
		return v;
	}

	/**
	 * Inflates a new row on each call, from childViewId if set or the default child layout
	 * otherwise, and sizes it to mChildHeight.
	 */
	public View getChildView(final int childPosition, AppInfoItem item) {
		View cv = null;
		if (childViewId != -1) {
			cv = mInflater.inflate(this.childViewId, null, false);
		} else {
			cv = mInflater.inflate(R.layout.pm_list_child_item, null, false);
		}

		AbsListView.LayoutParams p = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mChildHeight);

		((ImageView) cv.findViewById(R.id.app_ico)).setBackgroundDrawable(item
				.getAppIcon());

		((TextView) cv.findViewById(R.id.app_name)).setText(item.getAppName());

		cv.setLayoutParams(p);
		return cv;
	}

	/**
	 * Returns 0 when no child list is set or the group index is past its end, so a group with no
	 * child list shows as empty.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int cc = 0;
		if (child == null) {
			cc = 0;
		} else if (child.size() <= groupPosition) {
			cc = 0;
		} else {
			cc = child.get(groupPosition).size();
		}
		return cc;
	}

	/**
	 * Returns the title, or Integer 0 (autoboxed) when groups are unset or the index is out of
	 * range.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return group == null ? 0 : (group.size() <= groupPosition ? 0
				: group.get(groupPosition));
	}

	public List<String> getGroup() {
		return group;
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Inflates a new header row, from groupViewId if set or the default layout otherwise, sized to
	 * mGroupHeight, with no expand indicator.
	 */
	public View getGroupView(int groupPosition, String title) {
		View cv = null;
		if (groupViewId != -1) {
			cv = mInflater.inflate(groupViewId, null, false);
		} else {
			cv = mInflater.inflate(R.layout.list_head_item, null, false);
		}

		AbsListView.LayoutParams p = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mGroupHeight);

		((TextView) cv.findViewById(R.id.head_txt)).setText(title);

		cv.setLayoutParams(p);
		return cv;
	}

	/**
	 * The built-in path reads group.get(groupPosition) directly, so the position must be below
	 * getGroupCount.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = null;

		if (mIWPList_AdapterGetViews != null) {
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			v = mIWPList_AdapterGetViews.getGroupView(groupPosition,
					isExpanded, convertView, parent, group, p);
		} else {
			v = getGroupView(groupPosition, group.get(groupPosition));
		}
		return v;
	}

	/**
	 * Returns PUSHED_UP on a group's last child. Returns VISIBLE when the group is expanded and
	 * the first visible row is scrolled partly above the top. Otherwise returns GONE.
	 */
	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition,
			boolean isExpanded) {
		// An empty group is not tested first. With no children the count minus one is -1, so a
		// childPosition of -1 also yields PUSHED_UP.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else if (mPinnedExpandableListView.getChildAt(0) != null
				&& mPinnedExpandableListView.getChildAt(0).getTop() < 0
				&& isExpanded) {
			return PINNED_HEADER_VISIBLE;
		}

		// Reached when the header is neither pushed up nor visible, including collapsed groups and
		// a first row whose top is not above the list top.
		return PINNED_HEADER_GONE;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Stores the list as given. Its group order must match that of setGroup.
	 */
	public void setChild(List<? extends List<?>> child) {
		this.child = child;
	}

	public void setChildViewById(int viewId) {
		this.childViewId = viewId;
	}

	public void setGroup(List<String> group) {
		this.group = group;
	}

	public void setGroupViewById(int viewId) {
		this.groupViewId = viewId;
	}
}
