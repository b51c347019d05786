/*
 * Inflates a layout holding an expandable app list with two groups, user apps at index 0 and
 * system apps at index 1, plus pinned header and footer views. Callers go through the constructor,
 * then initView, then initList; after that notifyDataSetChanged rewrites the group titles from the
 * child counts, and clearListAdapter or onDestroy empties or drops the list. Each child row shows
 * an icon, a name, a red status line chosen from the app's enable flags, and its permissions.
 * Tapping a row toggles its detail section, and the edit button passes the row's AppInfoItem to
 * the listener registered with setOnButtonClickListener.
 */
package com.ixtano.gbz.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPList_ListAdapter;
import com.ixtano.gbz.control.WPList_ListView;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.util.AppHiddenUtil;
import com.ixtano.gbz.util.AppManagerUtil;

import java.util.List;

public class PmHiddenView {

	private PackageManager pm;
	private Context mContext;
	private Animation listAnimation;// listView动画

	private int mListClickedColor;
	private int mListNormalColor;
	private View paperView;
	private LayoutInflater mInflater = null;
	private PmManagerActivity.OnButtonClickListener onButtonClickListener;

	/**
	 * The layout is inflated without a parent, and nothing inside it is looked up until initView
	 * runs.
	 */
	public PmHiddenView(Context context, int resourceId) {
		this.mContext = context;
		paperView = LayoutInflater.from(mContext).inflate(resourceId, null);

	}

	/**
	 * Does nothing before initList has created the adapter.
	 */
	public void clearListAdapter() {
		if (mListAdapter != null) {
			mListAdapter.setChild(null);
			mListAdapter.setGroup(null);
			mListAdapter.notifyDataSetChanged();
		}
	}

	public View getPaperView() {
		return paperView;
	}

	private View footView;
	private View headView;

	public WPList_ListView mListView;
	private WPList_ListAdapter mListAdapter;
	private IWPList_AdapterCallBack mWPList_AdapterGetViews;

	/**
	 * initView must run first, because mListView is used here. The adapter is created once and
	 * reused on later calls. The group list is expected to hold the user entry at 0 and the system
	 * entry at 1, since both are expanded here and notifyDataSetChanged reads children 0 and 1.
	 */
	public void initList(List<String> group, List<List<AppInfoItem>> child) {
		if (mWPList_AdapterGetViews == null) {
			mWPList_AdapterGetViews = new IWPList_AdapterCallBack();
		}

		if (mListAdapter == null) {
			mListAdapter = new WPList_ListAdapter(mContext, mListView,
					mWPList_AdapterGetViews);
			mListView.setAdapter(mListAdapter);
		}

		mListAdapter.setGroup(group);
		mListAdapter.setChild(child);
		mListAdapter.notifyDataSetChanged();
		mListView.expandGroup(0);
		mListView.expandGroup(1);

	}

	/**
	 * Loads the click animation and the two row colours used by the child click listener, then
	 * attaches the pinned header, the pinned footer and that listener to the list.
	 */
	public void initView() {

		listAnimation = AnimationUtils.loadAnimation(mContext, R.anim.list_click);
		mListClickedColor = mContext.getResources().getColor(
				R.color.list_item_clicked);
		mListNormalColor = mContext.getResources().getColor(
				R.color.list_item_normal);

		mListView = (WPList_ListView) paperView.findViewById(R.id.wp_list);

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headView = mInflater.inflate(R.layout.list_head_item, null, false);
		footView = mInflater.inflate(R.layout.list_foot_item, null, false);
		mListView.setPinnedHeaderView(headView);
		mListView.setPinnedFooterView(footView);

		mListView.setOnChildClickListener(monChildClickListener);

	}

	/**
	 * The row shows the clicked colour while the animation runs and the normal colour once it
	 * ends. The check box state decides whether the permission section, the separator and the edit
	 * button are shown or hidden.
	 */
	private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, final View v,
				int groupPosition, int childPosition, long id) {
			v.startAnimation(listAnimation);
			listAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					v.setBackgroundColor(mListClickedColor);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setBackgroundColor(mListNormalColor);

				}
			});
			CheckBox app_checked = (CheckBox) v.findViewById(R.id.app_check);
			LinearLayout permission_show = (LinearLayout) v
					.findViewById(R.id.permission_show);

			LinearLayout base_line = (LinearLayout) v
					.findViewById(R.id.base_line);

			Button edite_btn = (Button) v.findViewById(R.id.app_edite_btn);

			if (app_checked.isChecked()) {
				app_checked.setChecked(false);
				permission_show.setVisibility(View.GONE);
				base_line.setVisibility(View.GONE);
				edite_btn.setVisibility(View.GONE);

			} else {
				app_checked.setChecked(true);
				permission_show.setVisibility(View.VISIBLE);
				base_line.setVisibility(View.VISIBLE);
				edite_btn.setVisibility(View.VISIBLE);

			}
			mListView.setSelectedChild(groupPosition, childPosition, true);
			return false;
		}
	};

	/**
	 * Builds the group and child rows for WPList_ListAdapter, reusing convertView whenever one is
	 * given.
	 */
	private class IWPList_AdapterCallBack implements
			WPList_ListAdapter.IWPList_AdapterGetViews {

		@Override
		public View getGroupView(final int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent,
				List<String> data, AbsListView.LayoutParams layoutParams) {
			View divider;
			if (convertView == null) {
				divider = mInflater.inflate(R.layout.list_head_item, null);
			} else {
				divider = convertView;
			}

			TextView dividerTextView = (TextView) divider
					.findViewById(R.id.head_txt);
			dividerTextView.setText(data.get(groupPosition));
			divider.setLayoutParams(layoutParams);
			// An expanded group shows the down icon and a collapsed group shows the up icon.
			if (isExpanded) {
				((ImageView) divider.findViewById(R.id.list_header_img))
						.setImageResource(R.drawable.list_ico_down);

			} else
				((ImageView) divider.findViewById(R.id.list_header_img))
						.setImageResource(R.drawable.list_ico_up);
			return divider;

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent, List<List<AppInfoItem>> childs,
				AbsListView.LayoutParams layoutParams) {

			final PmManagerActivity.ViewHolder holder;
			// The PackageManager is fetched on first use and kept for later rows.
			if (pm == null) {
				pm = mContext.getPackageManager();
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pm_list_child_item,
						null);

				holder = new PmManagerActivity.ViewHolder();

				holder.app_ico = (ImageView) convertView
						.findViewById(R.id.app_ico);
				holder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.app_check = (CheckBox) convertView
						.findViewById(R.id.app_check);

				holder.app_edite_btn = (Button) convertView
						.findViewById(R.id.app_edite_btn);

				holder.app_detail = (TextView) convertView
						.findViewById(R.id.app_detail);

				holder.permission_list = (LinearLayout) convertView
						.findViewById(R.id.permission_list);
				holder.permission_show = (LinearLayout) convertView
						.findViewById(R.id.permission_show);
				holder.base_line = (LinearLayout) convertView
						.findViewById(R.id.base_line);
				holder.permission_show_txt = (TextView) convertView
						.findViewById(R.id.permission_show_txt);

				convertView.setTag(holder);

			} else {
				holder = (PmManagerActivity.ViewHolder) convertView.getTag();

			}

			// Recycled rows keep whatever state they last had, so every bind resets the row to
			// collapsed; an expanded row therefore collapses again after it scrolls away and back.
			holder.app_check.setChecked(false);
			holder.permission_show.setVisibility(View.GONE);
			holder.base_line.setVisibility(View.GONE);
			holder.app_edite_btn.setVisibility(View.GONE);

			final AppInfoItem item = childs.get(groupPosition).get(childPosition);
			final Context context = mInflater.getContext();

			// When no icon can be loaded, a placeholder is used: the user icon when the flag
			// equals "user", otherwise the system one.
			Drawable icon = AppHiddenUtil.loadIcon(pm, item.getPackageName());
			if (icon == null) {
				int id = -1;
				if (item.getFlage().equals("user")) {
					id = R.drawable.pm_icon_user;
				} else {
					id = R.drawable.pm_icon_sys;
				}
				icon = context.getResources().getDrawable(id);
			}
			holder.app_ico.setBackgroundDrawable(icon);
			holder.app_name.setText(item.getAppName());

			// the app itself cannot be edited from this list
			if (item.getPackageName().equals("com.ixtano.gbz")) {
				holder.app_edite_btn.setEnabled(false);
			} else {
				holder.app_edite_btn.setEnabled(true);
			}
			// A fresh listener is attached on every bind and captures this row's item, so a
			// recycled row always reports the app it currently shows.
			holder.app_edite_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onButtonClickListener != null) {
						onButtonClickListener.onClick(
								item, v);
					}

				}
			});

			holder.app_detail.setTextColor(Color.RED);

			// Priority runs as follows: a disabled app gets the disabled text, then an app whose
			// main component is disabled gets the icon text, and anything else gets the plugin
			// text.
			String detail;
			if (!item.isEnable()) {
				detail = context
						.getString(R.string.pm_hidden_disable_desc);

			} else if (!item.isMainEnable()) {
				detail = context
						.getString(R.string.pm_hidden_icon_desc);
			} else {
				detail = context
						.getString(R.string.pm_hidden_plugin_desc);
			}
			holder.app_detail.setText(detail);

			// The same permission_show_txt view is added back on every bind. Removing it first
			// matters because adding a view that already has a parent throws
			// IllegalStateException.
			holder.permission_list.removeAllViews();

			StringBuilder sb = new StringBuilder();
			String permssion = "";
			if (item.getUserPermissions() != null) {
				String[] userPermissions = item.getUserPermissions();
				for (String permissionName : userPermissions) {

					// Permissions whose info lookup returns null are skipped, and each one kept
					// becomes a line of the form "● text". Example: two known permissions and one
					// unknown give two lines, and if all are unknown the text is empty.
					if (AppManagerUtil.getPermissionInfo(context,
							permissionName) != null) {
						sb.append("● ");
						sb.append(AppManagerUtil.getPermissionInfo(context,
								permissionName));
						sb.append("\n");
					}

				}
				permssion = sb.toString();
				holder.permission_show_txt.setText(permssion);
				holder.permission_list.addView(holder.permission_show_txt);
			} else {
				permssion = context.getString(R.string.no_permission);
				holder.permission_show_txt.setText(permssion);
				holder.permission_list.addView(holder.permission_show_txt);
			}

			return convertView;
		}

	}

	public void setOnButtonClickListener(
			PmManagerActivity.OnButtonClickListener onButtonClickListener) {

		this.onButtonClickListener = onButtonClickListener;
	}

	/**
	 * Needs initList to have run. The group titles are rebuilt in place from the sizes of children
	 * 0 and 1; for example, 12 user apps and 40 system apps put 12 into the user_pm format and 40
	 * into sys_pm.
	 */
	public void notifyDataSetChanged() {

		List<String> group = mListAdapter.getGroup();
		group.clear();
		List<List<AppInfoItem>> child = mListAdapter.getChild();

		int user = child.get(0).size();
		int sys = child.get(1).size();
		String userApp = String.format(mContext.getString(R.string.user_pm),
				user);
		String sysApp = String.format(mContext.getString(R.string.sys_pm), sys);
		group.add(userApp);
		group.add(sysApp);
		mListAdapter.setGroup(group);

		mListAdapter.notifyDataSetChanged();

	}

	/**
	 * Drops the list and the adapter; clearListAdapter becomes a no-op after this, while the other
	 * list methods would hit null.
	 */
	public void onDestroy() {

		mListView = null;
		mListAdapter = null;
	}
}
