/*
 * Shows apps ranked by monthly traffic in an expandable list inside an inflated page, and opens a
 * per-app chart when a row is tapped. The constructor inflates the page. initView finds the list,
 * loads the colors and click animation, and pins the head and foot views. iniData must follow
 * initView, because it hands mListView to the adapter it creates. Rows come from the getter
 * callback given to the adapter, and refreshListSort re-sorts every child list with
 * ComparatorTrafficItem.
 */
package com.ixtano.gbz.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPList_ListView;
import com.ixtano.gbz.control.WPList_TrafficAdapter;
import com.ixtano.gbz.control.WP_Table_View;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.service.traffic.ITrafficManagerService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.ComparatorTrafficItem;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TrafficRankView{
	// 数据
	private WPList_TrafficAdapter mAdapter;
	
	// 界面
	private Context mContext;
	private View paperView;
	private WPList_ListView mListView;
	private LayoutInflater mInflater;
	
	private Animation listAnimation;
	private int mListClickedColor;
	private int mListNormalColor;
	
	private ITrafficManagerService mTrafficManagerService;
	
	/**
	 * Captured once at construction, so the chart's marked position is the day of the month on
	 * which this view was built, not the day of the click.
	 */
	private Date date;
	
	public View getPaperView() {
		return paperView;
	}
	
	public TrafficRankView(Context context){
		date = new Date();
		mContext = context;
		mInflater = LayoutInflater.from(mContext); 
		paperView = mInflater.inflate(R.layout.traffic_ranking, null);
	}
	
	/**
	 * Creates the adapter only on the first call; later calls reuse it and replace its groups and
	 * children. The list is then redrawn with the first group open.
	 */
	public void iniData( List<String> groups, List<List<TrafficItem>> childs){
		if( mAdapter == null ){
			mAdapter = new WPList_TrafficAdapter(mContext, mListView, mWPList_AdapterGetViews);
			mListView.setAdapter(mAdapter);
		}
		
		mAdapter.setGroup(groups);
		mAdapter.setChild(childs);
		
		mListView.expandGroup(0);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Must run before iniData, since iniData calls setAdapter on mListView, which stays null until
	 * it is found here.
	 */
	public void initView(){
		mListClickedColor = mContext.getResources().getColor(R.color.list_item_clicked);
		mListNormalColor = mContext.getResources().getColor(R.color.list_item_normal);
		
		listAnimation = AnimationUtils.loadAnimation(mContext, R.anim.list_click);
		
		
		mListView = (WPList_ListView) paperView.findViewById(R.id.wp_list);
		// Both views are inflated without a parent and handed to the list as pinned views rather
		// than added as rows.
		View head = mInflater.inflate(R.layout.list_head_item, null, false);
		View footer = mInflater.inflate(R.layout.list_foot_item, null, false);
		
		mListView.setOnChildClickListener(monChildClickListener);
		
		mListView.setPinnedHeaderView(head);
		mListView.setPinnedFooterView(footer);
	}
	
	/**
	 * 用户点击列表中的某一项item
	 */
	private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition,
				int childPosition, long id) {
			// One animation object is shared by all rows, so each click replaces its listener with
			// one bound to this row. The clicked color is set when the animation starts and the
			// normal color is restored when it ends.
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
					v.setBackgroundColor( mListNormalColor );
				}
			});
			
			
			// The checkbox records whether the row's detail area is open; each click flips both
			// together.
			CheckBox checkBox = (CheckBox) v.findViewById( R.id.app_check );
			LinearLayout showLayout =  (LinearLayout)v.findViewById(R.id.table_show);
			if( checkBox.isChecked() ){
				checkBox.setChecked( false );
				showLayout.setVisibility( View.GONE );
			}
			else{
				checkBox.setChecked( true );
				showLayout.setVisibility( View.VISIBLE );
				
				// The chart is filled only when the row opens and a service has been set through
				// setTrafficManagerService; otherwise the area opens unfilled.
				if( mTrafficManagerService != null ){
					TextView trafficView = (TextView) v.findViewById( R.id.traffic_average );
					WP_Table_View tableMobileView = (WP_Table_View) v.findViewById( R.id.table_mobile_view );
					// 设置流量数据
					TrafficItem item = (TrafficItem) v.getTag();
					List<TrafficItem> list = mTrafficManagerService.getMonTrafficList( item.getUid() );
					tableMobileView.setPosition( date.getDate() );
					// setTableViewData returns the average it computed from the list, and that
					// average is shown through the traffic_average format string.
					long mobileAverage = tableMobileView.setTableViewData(list);
					trafficView.setText(String.format(mContext.getString(R.string.traffic_average), AppManagerUtil.formatFileSize(mobileAverage)));
				}
			}
			
			mListView.setSelectedChild(groupPosition, childPosition, true);
			
			// Returns false, so the click is not reported as consumed.
			return false;
		}
	}; 
	
	/**
	 * 封装列表中每一项的数据
	 */
	private WPList_TrafficAdapter.IWPList_AdapterGetViews mWPList_AdapterGetViews = new WPList_TrafficAdapter.IWPList_AdapterGetViews() {
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent, List<String> group,
				AbsListView.LayoutParams layoutParams) {
			// A new view is inflated on each call; convertView is never reused.
			return getGroupView( groupPosition, group.get(groupPosition) );
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent,
				List<? extends List<?>> child, AbsListView.LayoutParams layoutParams) {
			// Every child entry is cast to TrafficItem, so the adapter's child lists must hold
			// only TrafficItem.
			return getChildView( childPosition, (TrafficItem)child.get(groupPosition).get(childPosition) );
		}

		public View getGroupView(int groupPosition, String group) { 
			View groupView = mInflater.inflate(R.layout.list_head_item, null, false);
		    AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );
			
			TextView title = (TextView) groupView.findViewById( R.id.head_txt );
			title.setText( group );
			
			groupView.setLayoutParams( params );
			return groupView;
		}

		public View getChildView(int childPosition, TrafficItem trafficItem) { 
			View childView = mInflater.inflate(R.layout.traffic_rank_list_item,null, false);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );
			
			ImageView appView = (ImageView)childView.findViewById( R.id.app_ico);
			appView.setImageDrawable(AppManagerUtil.getAppIcon(trafficItem.getPackageName(), mContext));
			
			TextView name = (TextView) childView.findViewById(R.id.app_name);
			name.setText( trafficItem.getAppName() );
			
			String strTotal = AppManagerUtil.formatFileSize(trafficItem.getMonTraffic());
			TextView total = (TextView) childView.findViewById(R.id.item_total_desc);
			total.setText(strTotal);
			
			String strUp = AppManagerUtil.formatFileSize(trafficItem.getMonUpTraffic());
			TextView up = (TextView) childView.findViewById(R.id.item_up_desc);
			up.setText(strUp);
			
			String strDown = AppManagerUtil.formatFileSize(trafficItem.getMonDownTraffic());
			TextView down = (TextView) childView.findViewById(R.id.item_down_desc);
			down.setText(strDown);
			
			childView.setLayoutParams(params);
			// The click handler reads this tag back to find the row's app.
			childView.setTag(trafficItem);
			
			return childView;
		}
	};
	
	/**
	 * 判断是否已经进行过初始化
	 */
	public boolean isInit(){
		// True only once iniData has run and the adapter holds a non-null group list.
		return mAdapter != null && mAdapter.getGroup() != null;
	}
	
	/**
	 * 重新刷新列表的排序
	 */
	public void refreshListSort(){
		// Does nothing before iniData. Otherwise it sorts each group's list in place and then
		// redraws.
		if( mAdapter == null || mAdapter.getChild() == null )
			return;
		
		for( List list : mAdapter.getChild() ){
			Collections.sort(list, new ComparatorTrafficItem());
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * May be null; clicks then open rows without loading chart data.
	 */
	public void setTrafficManagerService(ITrafficManagerService trafficManagerService) {
		mTrafficManagerService = trafficManagerService;
	}
}
