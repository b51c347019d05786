/*
 * Supplies rows for an expandable list of notifying apps, where each group is a map holding a
 * title and a Boolean check flag, and each group has a matching list of AppNotifyItem children at
 * the same index. Rows come either from a supplied IWPList_NotifyAdapterGetViews callback or from
 * layouts inflated here, which show an app icon loaded through PackageManager, a count and a
 * last-time label. The check boxes keep group and child check state in step inside the shared
 * group and child lists, then call notifyDataSetChanged so the list redraws. WPList_ListView calls
 * configurePinnedHeader and getPinnedHeaderState to fill and place the floating group header and
 * the header that follows it.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.service.notification.AppNotifyItem;
import com.ixtano.gbz.util.MathUtil;

import java.util.List;
import java.util.Map;

/**
 * Expandable list adapter for notifying apps, with a checkable pinned group
 * header for {@link WPList_ListView}.
 */
public class WPList_NotifyAdapter extends BaseExpandableListAdapter implements
		WPList_ListView.PinnedExpandableListViewAdapter {

	/**
	 * Keys read from each group map. The title is shown as header text, and the check entry must
	 * hold a non-null Boolean because getGroupCheck and the check box code unbox it.
	 */
	public static final String GROUP_KEY_TITLE_STRING = "group_title";
	public static final String GROUP_KEY_CHECK_BOOLEAN = "group_check";

	/**
	 * When passed to the constructor, replaces the built-in row views. It receives one row's data
	 * plus a MATCH_PARENT by WRAP_CONTENT layout params object for the returned view.
	 */
	public interface IWPList_NotifyAdapterGetViews {
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent,
				AppNotifyItem data, AbsListView.LayoutParams p);

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent,
				Map<String, Object> groupData, AbsListView.LayoutParams p);
	}

	/**
	 * Loads each child's app icon by package name.
	 */
	private PackageManager pm;

	/**
	 * Group i pairs with child.get(i), so both lists must keep the same order.
	 */
	private List<Map<String, Object>> group = null;

	private List<List<AppNotifyItem>> child = null;

	/**
	 * -1 selects the built-in layout; setGroupViewById and setChildViewById change these after
	 * construction.
	 */
	private int groupViewId = -1;

	private int childViewId = -1;

	LayoutInflater mInflater;
	private Context mContext = null;
	private WPList_ListView mPinnedExpandableListView = null;
	private int mGroupHeight = 0;
	private int mChildHeight = 0;

	private IWPList_NotifyAdapterGetViews mIWPList_AdapterGetViews = null;

	/**
	 * Every constructor reads row heights from the list view first, so it must not be null, and
	 * each one ends in Init.
	 */
	public WPList_NotifyAdapter(Context context,
			WPList_ListView pinnedExpandableListView,
			int groupViewResourceById, int childViewResourceById) {
		mPinnedExpandableListView = pinnedExpandableListView;
		mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		mChildHeight = mPinnedExpandableListView.getChildHeight();
		groupViewId = groupViewResourceById;
		childViewId = childViewResourceById;
		Init(context);
	}

	public WPList_NotifyAdapter(Context context,
			WPList_ListView pinnedExpandableListView,
			IWPList_NotifyAdapterGetViews iWPList_AdapterGetViews) {
		mIWPList_AdapterGetViews = iWPList_AdapterGetViews;
		mPinnedExpandableListView = pinnedExpandableListView;
		mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		mChildHeight = mPinnedExpandableListView.getChildHeight();
		Init(context);
	}

	public WPList_NotifyAdapter(Context context,
			WPList_ListView pinnedExpandableListView) {
		mPinnedExpandableListView = pinnedExpandableListView;
		mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		mChildHeight = mPinnedExpandableListView.getChildHeight();
		Init(context);
	}

	/**
	 * Takes the inflater and package manager from the given context, because each built-in row is
	 * inflated and given an icon through them.
	 */
	private void Init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.pm = context.getPackageManager();
	}

	/**
	 * Fills the floating header with the title and check state of groupPosition. When the pinned
	 * group is not the last, it also fills nextHeader with the group that follows. For example,
	 * with 3 groups and pinned group 1, 2 > 1, so nextHeader shows group 2. With pinned group 2, 2
	 * > 2 is false, so nextHeader is left as it was.
	 */
	@Override
	public void configurePinnedHeader(View header, View nextHeader,
			int groupPosition, int childPosition, int alpha,
			int pinnedGroupPosition) {
		Object groupData = getGroup(groupPosition);
		((TextView) header.findViewById(R.id.head_txt))
				.setText((String) groupData);
		((CheckBox) header.findViewById(R.id.app_check))
				.setChecked(getGroupCheck(groupPosition));
		// The position tag lets code handling the header view find which group it stands for.
		header.setTag(groupPosition);

		if (getGroupCount() - 1 > pinnedGroupPosition) {
			Object nextGroupData = getGroup(pinnedGroupPosition + 1);
			((TextView) nextHeader.findViewById(R.id.head_txt))
					.setText(nextGroupData.toString());
			((CheckBox) nextHeader.findViewById(R.id.app_check))
					.setChecked(getGroupCheck(pinnedGroupPosition + 1));

			nextHeader.setTag(pinnedGroupPosition + 1);
			nextHeader.setFadingEdgeLength(0);
		}
	}

	/**
	 * No bounds check, unlike getChildrenCount, so the indices must exist in child.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	public List<List<AppNotifyItem>> getChild() {
		return child;
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates a new row on each call, from childViewId if set or the default layout otherwise,
	 * then binds the item's icon, name, count, last time and check state.
	 */
	public View getChildView(final int gPosition, final int childPosition,
			AppNotifyItem item) {
		View convertView = null;
		if (childViewId != -1) {
			convertView = mInflater
					.inflate(this.childViewId, null, false);
		} else {
			convertView = mInflater.inflate(R.layout.notify_app_list_item, null,
					false);
		}

		AbsListView.LayoutParams p = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// If the package cannot be found, the exception is only printed and appIcon stays null, so
		// the fallback below supplies an icon.
		Drawable appIcon = null;
		try {
			appIcon = pm.getApplicationIcon(item.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Fall back to a generic icon when the package cannot be resolved
		if (appIcon == null) {
			// A flag of "system" picks the system icon and any other value picks the user icon.
			// getFlage must not return null.
			if (item.getFlage().equals("system")) {
				appIcon = mContext.getResources().getDrawable(
						R.drawable.pm_icon_sys);
			} else {
				appIcon = mContext.getResources().getDrawable(
						R.drawable.pm_icon_user);
			}
		}

		((ImageView) convertView.findViewById(R.id.app_icon))
				.setBackgroundDrawable(appIcon);

		((TextView) convertView.findViewById(R.id.app_name)).setText(item
				.getAppName());
		TextView tvCount = (TextView) convertView.findViewById(R.id.app_count);

		String countText = String.format(
				mContext.getString(R.string.notify_count),
				item.getCount());
		String lastTimeText = String.format(
				mContext.getString(R.string.notify_last_time),
				MathUtil.timeMillis2String(item
						.getLastTime()));

		tvCount.setText(countText);

		((TextView) convertView.findViewById(R.id.app_time)).setText(lastTimeText);

		// The listener is attached only after setChecked, so setting the stored state here does
		// not run the group-sync code.
		CheckBox cb_checked = ((CheckBox) convertView
				.findViewById(R.id.app_check));
		cb_checked.setChecked(item.isChecked());
		cb_checked.setClickable(true);

		// The tag carries this row's item, so the listener updates the item this box was bound to.
		cb_checked.setTag(item);
		cb_checked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking a child clears the group's check mark
						if (isChecked == false) {
							// Reads the group flag, which must be a non-null Boolean for the
							// unboxing below.
							Boolean groupChecked = (Boolean) group.get(gPosition).get(
									GROUP_KEY_CHECK_BOOLEAN);

							if (groupChecked.booleanValue() == true) {
								group.get(gPosition).put(
										GROUP_KEY_CHECK_BOOLEAN, false);
								// The redraw is what shows the cleared group box. It runs only
								// when the flag actually changed.
								notifyDataSetChanged();
							}
						}
						((AppNotifyItem) buttonView.getTag()).setChecked(isChecked);
					}
				});
		convertView.setLayoutParams(p);
		convertView.setTag(item);
		return convertView;
	}

	/**
	 * Uses the callback when one was given and the built-in row otherwise. In both cases the item
	 * must exist at these indices.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AppNotifyItem item = child.get(groupPosition).get(childPosition);
		View v = null;

		if (mIWPList_AdapterGetViews != null) {
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			v = mIWPList_AdapterGetViews.getChildView(groupPosition,
					childPosition, isLastChild, convertView, parent, child
							.get(groupPosition).get(childPosition), p);
		} else {
			v = getChildView(groupPosition, childPosition, item);
		}
		return v;
	}

	/**
	 * Returns 0 when no child list is set or the group index is past it. For example, with 2 child
	 * lists, group 2 gives 0 instead of throwing.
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
	 * Returns the group's title, or Integer 0 when groups are unset or the index is out of range.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Object ret = null;

		if (group == null) {
			ret = Integer.valueOf(0);
		} else if (group.size() <= groupPosition) {
			ret = Integer.valueOf(0);
		} else {
			ret = group.get(groupPosition).get(GROUP_KEY_TITLE_STRING);
		}

		return ret;
	}

	/**
	 * Returns the list given to setGroup itself, so changing it changes what the adapter shows.
	 */
	public List<Map<String, Object>> getGroup() {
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
	 * Inflates a new header row, sets its title, picks the arrow from isExpanded (down when
	 * expanded, up when collapsed) and binds the group check box.
	 */
	public View getGroupView(final int gPosition, Map<String, Object> groupData,
			boolean isExpanded) {
		View convertView = null;

		if (groupViewId != -1) {
			convertView = mInflater
					.inflate(groupViewId, null, false);
		} else {
			convertView = mInflater
					.inflate(R.layout.notify_app_head_item, null, false);
		}

		AbsListView.LayoutParams p = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		((TextView) convertView.findViewById(R.id.head_txt)).setText((String) groupData.get(GROUP_KEY_TITLE_STRING));

		if (isExpanded) {
			((ImageView) convertView.findViewById(R.id.list_header_img))
					.setImageResource(R.drawable.list_ico_down);
		} else {
			((ImageView) convertView.findViewById(R.id.list_header_img))
					.setImageResource(R.drawable.list_ico_up);
		}

		CheckBox cb_check = ((CheckBox) convertView
				.findViewById(R.id.app_check));

		// Unboxing fails if the map has no Boolean under the check key.
		cb_check.setChecked(((Boolean) groupData
				.get(GROUP_KEY_CHECK_BOOLEAN)).booleanValue());
		cb_check.setClickable(true);
		// Attached after setChecked, so the initial state does not overwrite the children's
		// checks.
		cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Apply the group's check state to all of its children
				List<AppNotifyItem> childList = child.get(gPosition);
				for (AppNotifyItem item : childList) {
					item.setChecked(isChecked);
				}
				// The group flag is stored after its children so the redraw shows both in their
				// new state.
				group.get(gPosition).put(GROUP_KEY_CHECK_BOOLEAN, isChecked);
				notifyDataSetChanged();
			}
		});

		convertView.setLayoutParams(p);
		convertView.setTag(groupData);
		return convertView;
	}

	/**
	 * Returns false when groups are unset or the index is out of range, so configurePinnedHeader
	 * can ask about any position.
	 */
	public boolean getGroupCheck(int gPosition) {
		boolean ret = false;

		if (group == null) {
			ret = false;
		} else if (group.size() <= gPosition) {
			ret = false;
		} else {
			ret = ((Boolean) group.get(gPosition)
					.get(GROUP_KEY_CHECK_BOOLEAN)).booleanValue();
		}

		return ret;
	}

	/**
	 * Reads group.get(groupPosition) directly, so the position must be below getGroupCount.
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
					isExpanded, convertView, parent, group.get(groupPosition),
					p);
		} else {
			v = getGroupView(groupPosition, group.get(groupPosition), isExpanded);
		}
		return v;
	}

	/**
	 * Returns GONE for an empty group and PUSHED_UP on a group's last child. Otherwise it returns
	 * VISIBLE only when the group is expanded and the first visible row is scrolled partly above
	 * the top.
	 */
	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition,
			boolean isExpanded) {
		// Stays GONE whenever the first visible row's top is not above the list top.
		int headerState = PINNED_HEADER_GONE;
		int childCount = getChildrenCount(groupPosition);
		if (childCount == 0) {

			headerState = PINNED_HEADER_GONE;

		} else if (childPosition == childCount - 1) {
			headerState = PINNED_HEADER_PUSHED_UP;
		} else if (mPinnedExpandableListView.getChildAt(0) != null
				&& mPinnedExpandableListView.getChildAt(0).getTop() < 0) {
			if (!isExpanded) {
				headerState = PINNED_HEADER_GONE;
			} else {
				headerState = PINNED_HEADER_VISIBLE;
			}
		}
		return headerState;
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
	public void setChild(List<List<AppNotifyItem>> child) {
		this.child = child;
	}

	public void setChildViewById(int viewId) {
		this.childViewId = viewId;
	}

	public void setGroup(List<Map<String, Object>> group) {
		this.group = group;
	}

	public void setGroupViewById(int viewId) {
		this.groupViewId = viewId;
	}
}
