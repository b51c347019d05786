/*
 * Builds and drives a screen that shows phone and SD storage on two dials, plus a sliding drawer
 * holding an expandable list of installed apps. The constructor inflates the page; initView must
 * run next to look up widgets, create the inflater and wire drawer and list listeners. After that,
 * InitViewData feeds megabyte sizes to the dials, and initList fills the list. Each dial calls
 * back into an inner class that rewrites its used and remaining text and colour swatch. The list
 * adapter delegates row building to another inner class, and tapping a row toggles its permission
 * detail.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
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
import com.ixtano.gbz.control.WPSlildingDrawer;
import com.ixtano.gbz.control.WPWheel;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.data.RomInfoDataProvider;
import com.ixtano.gbz.data.SDInfoDataProvider;
import com.ixtano.gbz.util.AppManagerUtil;

import java.text.DecimalFormat;
import java.util.List;

public class PmManagerView {
	private View paperView;
	private Context mContext;
	/**
	 * Set by initList and recomputed by notifyDataSetChanged from the sizes of child groups 0 and
	 * 1; both feed the subtitle.
	 */
	private int pm_user_count,pm_sys_count;
	private View headView,footView;  //顶置View
	private LinearLayout wpwheel_contant,drawer_title;
	private WPWheel mWPWheel_phone,mWPWheel_sd;//表盘控件
	public WPSlildingDrawer mWPSlildingDrawer;
	private ImageView drawer_title_img;
	private LayoutInflater mInflater = null;   //获取布局文件的工具
	private TextView pm_total_info,phone_usesize_txt,phone_lastsize_txt,sd_usesize_txt,sd_lastsize_txt,pm_sd_info;  //各项信息
	private ImageView phone_usesize_img,sd_usesize_img;  //各颜色小方块
	/**
	 * All in megabytes after getBite2MBSize. A totalMem_sd of zero or less is treated as no SD
	 * card.
	 */
	private float totalMem_phone,lastMem_phone,totalMem_sd,lastMem_sd;  //内存总内存和剩余内存
	private PmManagerActivity.OnButtonClickListener onButtonClickListener;
	private Animation listAnimation;
	private IWPList_AdapterCallBack mIWPList_AdapterCallBack;
	/**
	 * One fixed decimal with at least one integer digit, e.g. 0.5 gives "0.5" and 3.14159 gives
	 * "3.1".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0");
	private int mListClickedColor,mListNormalColor;
	/**
	 * The context is cast to Activity, so it must be one. The container found here is replaced in
	 * initView by the one inside the inflated page.
	 */
	public PmManagerView(Context context,int layout){
		mContext = context;
		wpwheel_contant = (LinearLayout)(((Activity)mContext).findViewById(R.id.paperview_contant));
		paperView = LayoutInflater.from(mContext).inflate(layout, null);
	}
	
	
	/******************************************************************************************************************************************************/
	/** WpWheel相关操作
	 * 当WPWheel绘制完成时，会有绘制结果的回调
	 */
	class IWPWheelChangeCallBack_Phone implements WPWheel.IWPWheelChange{

		@Override
		public void StatChange() {
			// Reads the dial's shown value rather than lastMem_phone, so the text matches what the
			// dial draws. E.g. total 2048 with shown 512 gives "512.0MB" used and "1.5GB" left of
			// "2.0GB".
			phone_usesize_txt.setText(String.format(mContext.getString(R.string.usesize_txt), getValueFormBite(mWPWheel_phone.getShown_Value())));
			phone_lastsize_txt.setText(String.format(mContext.getString(R.string.pm_lastsize_txt), getValueFormBite(totalMem_phone-mWPWheel_phone.getShown_Value()),getValueFormBite(totalMem_phone)));
			phone_usesize_img.setBackgroundColor(mWPWheel_phone.getCurrent_Color());
		}
		
	}
	
	class IWPWheelChangeCallBack_SD implements WPWheel.IWPWheelChange{

		@Override
		public void StatChange() {
			// Remaining is total minus shown, the same derivation as the phone callback.
			float lastsize = totalMem_sd - mWPWheel_sd.getShown_Value();
			float usedsize = mWPWheel_sd.getShown_Value();
			sd_usesize_txt.setText(String.format(mContext.getString(R.string.usesize_txt), getValueFormBite(usedsize)));
			sd_lastsize_txt.setText(String.format(mContext.getString(R.string.pm_lastsize_txt), getValueFormBite(lastsize),getValueFormBite(totalMem_sd)));
			sd_usesize_img.setBackgroundColor(mWPWheel_sd.getCurrent_Color());
		}
		
	}
	/**
	 * One callback instance per dial, registered in InitViewData.
	 */
	private WPWheel.IWPWheelChange mIWPWheelChange_phone = new IWPWheelChangeCallBack_Phone();
	private WPWheel.IWPWheelChange mIWPWheelChange_sd = new IWPWheelChangeCallBack_SD();

	/**
	 * Needs initView first, because the dials and pm_sd_info are looked up there. The phone dial
	 * is always started. The SD dial is only given total 0 when there is no card, with no callback
	 * and no start, so the SD used and remaining texts keep their layout values.
	 */
	public void InitViewData(RomInfoDataProvider rom_provider,SDInfoDataProvider sd_provider){
		totalMem_phone = AppManagerUtil.getBite2MBSize(rom_provider.getTotalRomSize());
		lastMem_phone = AppManagerUtil.getBite2MBSize(rom_provider.getAvailableRomSize());
		totalMem_sd = AppManagerUtil.getBite2MBSize(sd_provider.getTotalSdMemory());
		
		mWPWheel_phone.setTotal_Vaule(totalMem_phone);
		mWPWheel_phone.setLast_Value(lastMem_phone);
		mWPWheel_phone.setIWPWheelChange(mIWPWheelChange_phone);
		mWPWheel_phone.start();
		if(totalMem_sd>0){
			pm_sd_info.setText(mContext.getString(R.string.has_sdcard));
			lastMem_sd = AppManagerUtil.getBite2MBSize(sd_provider.getAvailableSdMemory());
			mWPWheel_sd.setTotal_Vaule(totalMem_sd);
			mWPWheel_sd.setLast_Value(lastMem_sd);
			mWPWheel_sd.setIWPWheelChange(mIWPWheelChange_sd);
			mWPWheel_sd.start();
		}else{
			mWPWheel_sd.setTotal_Vaule(totalMem_sd);
			pm_sd_info.setText(mContext.getString(R.string.no_sdcard));
		}
	}
	
	/**
	 * Input is megabytes. Below 1024 the value prints as MB, otherwise it is divided by 1024 and
	 * printed as GB: 1536 gives "1.5GB". Rounding can give "1024.0MB" for 1023.96.
	 */
	private String getValueFormBite(float mb){
		String result;
		if(mb<1024){
			result = df.format(mb)+"MB";
		}else{
			result = df.format(mb/1024)+"GB";
		}
		return result;
	}
	
	/**
	 * 更新用户程序和系统程序的个数
	 * @param user_count
	 * @param sys_count
	 */
	private void updateSubTitle(int user_count,int sys_count){
		// The format string takes the user count first, then the system count.
		String subTitle_str = String.format(mContext.getString(R.string.pm_total_info), user_count,sys_count);
		pm_total_info.setText(subTitle_str);
	}
	
	/******************************************************************************************************************************************************/
	/** 列表操作*****
	 * 
	 * @param offset
	 * @param groups
	 * @param childs
	 */
	public void initList(int offset, List<String> groups, List<List<AppInfoItem>> childs,int userCount,int sysCount){
		// The drawer's bottom offset uses the wheel container's measured height, which is 0 before
		// a layout pass. So this should run after the page has been measured.
		mWPSlildingDrawer.setVisibility(View.VISIBLE);
		Rect outRect = new Rect();
		((Activity) mContext).getWindow().findViewById(android.R.id.content).getWindowVisibleDisplayFrame(outRect);
		mWPSlildingDrawer.setTopOffset(0);
		// E.g. container 600, offset 100 and title image height 40 give a bottom offset of 560.
		mWPSlildingDrawer.setBottomOffset(wpwheel_contant.getMeasuredHeight()-offset+drawer_title_img.getLayoutParams().height+20);
		
		// The callback and adapter are created once and reused, so later calls only swap in new
		// groups and children.
		if(mIWPList_AdapterCallBack==null){
			mIWPList_AdapterCallBack = new IWPList_AdapterCallBack();
		}
		
		if (mWPList_ListAdapter == null) {
			mWPList_ListAdapter = new WPList_ListAdapter(mContext,mWPList_ListView,mIWPList_AdapterCallBack);
			mWPList_ListView.setAdapter(mWPList_ListAdapter); 
		}
		mWPList_ListAdapter.setGroup(groups);
		mWPList_ListAdapter.setChild(childs);
		mWPList_ListAdapter.notifyDataSetChanged();
		// Requires at least one group, or expanding index 0 has nothing to open.
		mWPList_ListView.expandGroup(0);
		
		pm_user_count = userCount;
		pm_sys_count = sysCount;
		updateSubTitle(pm_user_count,pm_sys_count);
	}
	
	/**
	 * Builds list rows for WPList_ListAdapter; it uses mInflater, which initView sets.
	 */
	class IWPList_AdapterCallBack implements WPList_ListAdapter.IWPList_AdapterGetViews{

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, final List<List<AppInfoItem>> childs,
				AbsListView.LayoutParams layoutParams) {
			PmManagerActivity.ViewHolder cHolder;
			View view = null;
			// Holder pattern: a new row stores its looked-up widgets in the tag, and a recycled
			// row reads them back.
			if(convertView==null){
			view = mInflater.inflate(R.layout.pm_list_child_item, null);
			cHolder = new PmManagerActivity.ViewHolder();
			cHolder.app_ico = (ImageView)view.findViewById(R.id.app_ico);
			cHolder.app_name = (TextView)view.findViewById(R.id.app_name);
			cHolder.app_check = (CheckBox)view.findViewById(R.id.app_check);
			cHolder.app_edite_btn = (Button)view.findViewById(R.id.app_edite_btn);
			cHolder.app_detail = (TextView)view.findViewById(R.id.app_detail);
			cHolder.permission_list = (LinearLayout)view.findViewById(R.id.permission_list);
			cHolder.permission_show = (LinearLayout)view.findViewById(R.id.permission_show);
			cHolder.base_line = (LinearLayout)view.findViewById(R.id.base_line);
			cHolder.permission_show_txt = (TextView)view.findViewById(R.id.permission_show_txt);
			view.setTag(cHolder);
			}else{
				view = convertView;
				cHolder = (PmManagerActivity.ViewHolder)view.getTag();
			}
			// Every bind resets the row to collapsed, since the click handler expands views
			// directly. A row that scrolls away and back therefore loses its expanded state.
			cHolder.app_check.setChecked(false);
			cHolder.permission_show.setVisibility(View.GONE);
			cHolder.base_line.setVisibility(View.GONE);
			cHolder.app_edite_btn.setVisibility(View.GONE);
			final AppInfoItem item = childs.get(groupPosition).get(childPosition);
			
			cHolder.app_ico.setBackgroundDrawable(AppManagerUtil.getAppIcon(item.getPackageName(),mContext));
			cHolder.app_name.setText(item.getAppName());
			view.setLayoutParams(layoutParams);
			// The row for this app's own package gets a disabled edit button.
			if(item.getPackageName().equals("com.ixtano.gbz")){
				cHolder.app_edite_btn.setEnabled(false);
			}else{
				cHolder.app_edite_btn.setEnabled(true);
			}
			// A fresh listener per bind captures this row's item, so a recycled view never reports
			// its previous app.
			cHolder.app_edite_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View clickedView) {
					if(onButtonClickListener!=null)
						onButtonClickListener.onClick(item,clickedView);
				}
			});
			cHolder.app_detail.setText(String.format(mContext.getString(R.string.pm_app_detail), item.getAppSize(),item.isSdCache()?mContext.getString(R.string.sdcard_install):mContext.getString(R.string.phone_install)));
			// The list is emptied and the holder's text view added back, so after binding it holds
			// that one view.
			cHolder.permission_list.removeAllViews();
			if(item.getUserPermissions()!=null){
			String[] permissions = item.getUserPermissions();
			String permission_detail = "";
			// Permissions whose info lookup returns null are skipped. Each other one adds a "●
			// info" line, and an empty array gives empty text.
			for(String permission:permissions){
				if(AppManagerUtil.getPermissionInfo(mContext, permission)!=null)
					permission_detail = permission_detail+"●"+" "+AppManagerUtil.getPermissionInfo(mContext, permission)+"\n";
			}
			cHolder.permission_show_txt.setText(permission_detail);
			cHolder.permission_list.addView(cHolder.permission_show_txt);
			}else{
				String noPermission = mContext.getString(R.string.no_permission);
				cHolder.permission_show_txt.setText(noPermission);
				cHolder.permission_list.addView(cHolder.permission_show_txt);
			}
			return view;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent,
				List<String> groups, AbsListView.LayoutParams layoutParams) {
			View gView = null;
			if(convertView==null)
				gView = mInflater.inflate(R.layout.list_head_item, null);
			else
				gView = convertView;
			((TextView)gView.findViewById(R.id.head_txt)).setText(groups.get(groupPosition));
			gView.setLayoutParams(layoutParams);
	        // Expanded groups show the down icon and collapsed ones the up icon.
	        if(isExpanded){
	            ((ImageView)gView.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_down);
	        }else{
	            ((ImageView)gView.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_up);
	        }
			
			return gView;
		}
		
	}

	public WPList_ListAdapter mWPList_ListAdapter;
	
	public WPList_ListView mWPList_ListView;
	
	/**
	 * The row's checkbox doubles as its expanded flag: checked means the permission area, divider
	 * and edit button are shown.
	 */
	private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView parent,final View child_view, int groupPosition, int childPosition, long id) {
			child_view.startAnimation(listAnimation);
			// The one shared animation gets its listener replaced on every click, so colour
			// callbacks go to the most recently clicked row. That row is tinted at start and
			// restored at end.
			listAnimation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					child_view.setBackgroundColor(mListNormalColor);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					child_view.setBackgroundColor(mListClickedColor);
				}
				
			});
			CheckBox app_check_btn = (CheckBox)child_view.findViewById(R.id.app_check);
			LinearLayout permission_show = (LinearLayout)child_view.findViewById(R.id.permission_show);
			LinearLayout permission_base_line = (LinearLayout)child_view.findViewById(R.id.base_line);
			Button app_edit_btn = (Button)child_view.findViewById(R.id.app_edite_btn);
			if(app_check_btn.isChecked()){
				app_check_btn.setChecked(false);
				permission_show.setVisibility(View.GONE);
				permission_base_line.setVisibility(View.GONE);
				app_edit_btn.setVisibility(View.GONE);
			}else{
				app_check_btn.setChecked(true);
				permission_show.setVisibility(View.VISIBLE);
				permission_base_line.setVisibility(View.VISIBLE);
				app_edit_btn.setVisibility(View.VISIBLE);
			}
			// Selects the clicked child so the list scrolls to it.
			mWPList_ListView.setSelectedChild(groupPosition, childPosition, true);
			// Returning false reports the click as not consumed.
			return false;
		}
		
	};
	

	
	/*************************************************************************************************************************************
	 *初始化 
	 */
	public void initView(){
		drawer_title = (LinearLayout)paperView.findViewById(R.id.drawer_title);
		drawer_title_img = (ImageView)paperView.findViewById(R.id.drawer_title_img);
		
		// Replaces the constructor's lookup with the container inside this page, which is the one
		// initList measures.
		wpwheel_contant = (LinearLayout)paperView.findViewById(R.id.wpwheel_contant);
		
		mWPSlildingDrawer = (WPSlildingDrawer)paperView.findViewById(R.id.wp_drawer);
		mWPSlildingDrawer.setOnDrawerOpenListener(new WPSlildingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				drawer_title.setBackgroundResource(R.drawable.drawer_up_bg);
				drawer_title_img.setBackgroundResource(R.drawable.drawer_up);
				// Relayout after the title background swap so the new drawable size takes effect;
				// the close listener does the same.
				mWPSlildingDrawer.requestLayout();
			}
		});
		mWPSlildingDrawer.setOnDrawerCloseListener(new WPSlildingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				drawer_title.setBackgroundResource(R.drawable.drawer_down_bg);
				drawer_title_img.setBackgroundResource(R.drawable.drawer_down);
				mWPSlildingDrawer.requestLayout();
			}
		});
		
		mWPList_ListView = (WPList_ListView)paperView.findViewById(R.id.wp_list);
		mWPList_ListView.setOnChildClickListener(monChildClickListener);
		// Set here and only here; both row builders depend on it, so rows cannot be built before
		// initView.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headView = mInflater.inflate(R.layout.list_head_item,null, false);
		footView = mInflater.inflate(R.layout.list_foot_item,null,false);
		
		// Pinned header and footer use the same layouts as group rows and the list foot.
		mWPList_ListView.setPinnedHeaderView(headView);
		mWPList_ListView.setPinnedFooterView(footView);
		
		 //加载动画
		listAnimation = AnimationUtils.loadAnimation(mContext, R.anim.list_click);
		
		mWPWheel_phone = (WPWheel)paperView.findViewById(R.id.WPWheel_phone);
		mWPWheel_sd = (WPWheel)paperView.findViewById(R.id.WPWheel_sd);
		
		pm_total_info = (TextView)paperView.findViewById(R.id.pm_total_info);
		
		phone_usesize_img = (ImageView)paperView.findViewById(R.id.phone_usesize_img);
		phone_usesize_txt = (TextView)paperView.findViewById(R.id.phone_usesize_txt);
		phone_lastsize_txt = (TextView)paperView.findViewById(R.id.phone_lastsize_txt);
		
		sd_usesize_img = (ImageView)paperView.findViewById(R.id.sd_usesize_img);
		sd_usesize_txt = (TextView)paperView.findViewById(R.id.sd_usesize_txt);
		sd_lastsize_txt = (TextView)paperView.findViewById(R.id.sd_lastsize_txt);
		
		pm_sd_info = (TextView)paperView.findViewById(R.id.pm_sd_info);
		
		// Colours for the clicked-row flash, applied by the animation listener.
		mListClickedColor = mContext.getResources().getColor(R.color.list_item_clicked);
		mListNormalColor = mContext.getResources().getColor(R.color.list_item_normal);
	}
	
	
	/**
	 * Needs an adapter from initList and at least two child groups, with index 0 as user apps and
	 * index 1 as system apps. Group titles are rebuilt from the current child sizes so they stay
	 * in step with removals.
	 */
	public void notifyDataSetChanged(){
		List<String> groups = mWPList_ListAdapter.getGroup();
		groups.clear();
		List<List<AppInfoItem>>childs = mWPList_ListAdapter.getChild();
		pm_user_count = childs.get(0).size();
		pm_sys_count = childs.get(1).size();
		String uSubTile = String.format(mContext.getString(R.string.user_pm), pm_user_count);
		String sSubTile = String.format(mContext.getString(R.string.sys_pm), pm_sys_count);
		groups.add(uSubTile);
		groups.add(sSubTile);
		mWPList_ListAdapter.setGroup(groups);
		mWPList_ListAdapter.notifyDataSetChanged();
		updateSubTitle(pm_user_count,pm_sys_count);
	}
	
	/**
	 * Drops the list, adapter and animation. Later calls to initList, notifyDataSetChanged or a
	 * row click would hit null.
	 */
	public void onDestroy(){
		mWPList_ListView = null;
		mWPList_ListAdapter = null;
		listAnimation = null;
	}
	
	/////对外接口
	public View getPaperView(){
		return paperView;
	}
	
	/**
	 * Keeps the adapter but empties its data, so the next initList reuses it and only sets new
	 * lists.
	 */
	public void clearListAdapter(){
		if(mWPList_ListAdapter!=null){
			mWPList_ListAdapter.setChild(null);
			mWPList_ListAdapter.setGroup(null);
			mWPList_ListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Read at click time, so the listener can be set before or after the list is filled.
	 */
	public void setOnButtonClickListener(PmManagerActivity.OnButtonClickListener listener){
		onButtonClickListener = listener;
	}

	
}
