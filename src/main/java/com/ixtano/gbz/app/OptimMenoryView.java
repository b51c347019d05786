/*
 * Drives a memory-cleanup page. A wheel shows used and free RAM, and an expandable list shows
 * running processes in a user group and a system group, whose rows the user can tick. Scan results
 * arrive through ProcessScanCallBack, which sorts items into the two groups and posts START, END
 * or CANCEL messages to MyHandler. On START the handler hides the drawer and shows the loading
 * dialog; on END it fills the lazily created adapter with the callback's lists. KillProssTask uses
 * the same messages around a background call that hands the user group to the service, then
 * relabels the groups and rereads memory. Callers construct the page, call initView before any
 * scan can finish, and supply the service through setOptimizationService, whose tab index 0 starts
 * the first scan.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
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
import com.ixtano.gbz.data.MemInfoDataProvider;
import com.ixtano.gbz.service.optimization.IOptimizationService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.WP_AsyncTask;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OptimMenoryView{
	
	private WPList_ListView mWPList_ListView;
	/**
	 * Null until the first END message creates it. scanProcessList and KillProssTask both test for
	 * null before using it.
	 */
	private WPList_ListAdapter mWPList_ListAdapter;
	private LayoutInflater mInflater = null;
	private WPWheel mWPWheel;
	/**
	 * Values that getValueFormBite treats as megabytes; lastMem is the free amount. Each
	 * starWPWheel call rereads both.
	 */
	private float totalMem,lastMem;
	/**
	 * Used-memory percentage shown in total_info_txt. The initial 26 is overwritten by the
	 * starWPWheel call that Init makes.
	 */
	private float mem_Percen = 26;
	private DecimalFormat df = new DecimalFormat("#0.0"); 
	private TextView usesize_txt, lastsize_txt, total_info_txt;
	private ImageView usesize_img, lastsize_img,drawer_title_img;
	private LinearLayout drawer_title,wpwheel_contant;
	private Context mContext;
	private LinearLayout titleView;
	private View paperView;
	private IOptimizationService mIOptimizationService;
	private WPWheel.IWPWheelChange mIWPWheelChange = new IWPWheelChangeCallBack();
	ProcessScanCallBack mProcessScanCallBack = new ProcessScanCallBack();
	private MemInfoDataProvider mMemInfoDataProvider;
	private WPSlildingDrawer mWPSlildingDrawer;
	private int mListClickedColor,mListNormalColor;
	private Button btn_speed_up;
	/**
	 * Message codes shared by ProcessScanCallBack and KillProssTask; MyHandler.handleMessage
	 * switches on them.
	 */
	private final int START_WHAT = 1;
	private final int END_WHAT = 2;
	private final int CANCEL_WHAT = 3;
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so messages sent from
	 * other threads are handled on that thread.
	 */
	private MyHandler mhandler = new MyHandler();
	private Animation listAnimation;
	private KillProssTask mKillProssTask;
	private IWPList_AdapterCallBack mIWPList_AdapterCallBack = new IWPList_AdapterCallBack();
	
	/**
	 * The Context must be an Activity: it is cast here, in showDialog and in MyHandler. The page
	 * layout is inflated without a parent, and getPaperView hands it to the caller.
	 */
	public OptimMenoryView(Context mContext, int id){	
		this.mContext = mContext;		
		titleView = (LinearLayout) ((Activity)mContext).findViewById(R.id.paperview_contant);
		paperView = LayoutInflater.from(mContext).inflate(id, null);		
	}
	
	/**
	 * Returning false leaves group expand and collapse to the list's default handling.
	 */
	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

	    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
	            long id) {
	        return false;
	    }
	};
	
	private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener() {
		
        public boolean onChildClick(ExpandableListView parent, final View view, int groupPosition,
                int childPosition, long id) {			
        		view.startAnimation(listAnimation);
        		// One Animation instance is shared by all rows, so each click replaces its
        		// listener. The row is tinted when the flash starts and reset to the normal colour
        		// when it ends.
        		listAnimation.setAnimationListener(new Animation.AnimationListener() {					
        			public void onAnimationStart(Animation animation) {
        				view.setBackgroundColor(mListClickedColor);
        			}       			
        			public void onAnimationRepeat(Animation animation) {
        			}        			
        			public void onAnimationEnd(Animation animation) {
        				view.setBackgroundColor(mListNormalColor);	
        			}
        		});
        		// toggle the check state of the clicked item
        		CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.app_check);
        		if(mCheckBox.isEnabled()){
        			// The tag is the AppInfoItem bound in getChildView, so the model's checked
        			// flag follows the checkbox and survives row recycling.
        			AppInfoItem mAppInfoItem = (AppInfoItem) view.getTag();
        			if(mCheckBox.isChecked()){
        				mCheckBox.setChecked(false);
        				mAppInfoItem.setChecked(false);
        			}else{
        				mCheckBox.setChecked(true);
        				mAppInfoItem.setChecked(true);
        			}
        		}        		
            // Returning false reports the click as not consumed.
            return false;
        }
    };
    
   /**
    * Called only from initView. The wheel and the memory provider must be set before starWPWheel
    * reads them.
    */
   private void Init(){
	   
	   mWPList_ListView = (WPList_ListView) paperView.findViewById(R.id.wp_list);
	   mWPList_ListView.setOnChildClickListener(monChildClickListener);	   
	   
	   mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   View head_view = mInflater.inflate(R.layout.list_head_item, null, false);
	   View foot_view = mInflater.inflate(R.layout.list_foot_item,null, false);
	   // Header and footer come from separate inflations; list_head_item is also the layout used
	   // for group rows.
	   mWPList_ListView.setPinnedHeaderView(head_view);
	   mWPList_ListView.setPinnedFooterView(foot_view);
	   
	   listAnimation = AnimationUtils.loadAnimation(mContext, R.anim.list_click);	   
	   mMemInfoDataProvider = MemInfoDataProvider.getInstance();	   
	   mWPWheel = (WPWheel) paperView.findViewById(R.id.wp_wheel);
	   starWPWheel();
	   
	   mListClickedColor = paperView.getResources().getColor(R.color.list_item_clicked);
	   mListNormalColor = paperView.getResources().getColor(R.color.list_item_normal);
	   btn_speed_up = (Button)paperView.findViewById(R.id.btn_speed_up);
	   // Each press starts a new KillProssTask and overwrites the reference to any earlier one.
	   btn_speed_up.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
				mKillProssTask = new KillProssTask();
				mKillProssTask.execute((Void) null);
		}
	});
   }
	
    /**
     * Takes a value in MB and switches to GB from 1024 up, with one decimal. For example, 1536
     * gives "1.5GB" and 512 gives "512.0MB".
     */
    private String getValueFormBite(float value){
    	String mCurrentValue = "";
		if(value>=1024){
			mCurrentValue = df.format(value/1024)+"GB";
		}else{
			mCurrentValue =df.format(value)+"MB";
		}		
		return mCurrentValue;
	}
    
    /**
     * Because the adapter's child list becomes null, the next scanProcessList call starts a fresh
     * scan.
     */
    public void clearData(){
    	mProcessScanCallBack.clearData();
    }
    
    public View getPaperView() {
		return paperView;
	}
    
    /**
     * Must run after the constructor and before any scan message arrives, since MyHandler and the
     * callbacks use the views found here.
     */
    public void initView(){
        usesize_img = (ImageView) paperView.findViewById(R.id.usesize_img); 
    	lastsize_img = (ImageView) paperView.findViewById(R.id.lastsize_img); 
    	usesize_txt = (TextView) paperView.findViewById(R.id.usesize_txt); 
    	lastsize_txt = (TextView) paperView.findViewById(R.id.lastsize_txt);
		total_info_txt = (TextView) paperView.findViewById(R.id.total_info_txt);
		drawer_title = (LinearLayout)paperView.findViewById(R.id.drawer_title);
		drawer_title_img = (ImageView) paperView.findViewById(R.id.drawer_title_img);
    	wpwheel_contant = (LinearLayout) paperView.findViewById(R.id.wpwheel_contant);
    	mWPSlildingDrawer = (WPSlildingDrawer) paperView.findViewById(R.id.wp_drawer);
    	
    	// The open and close listeners swap the title background and arrow images, then request a
    	// relayout of the drawer.
    	mWPSlildingDrawer.setOnDrawerOpenListener(new WPSlildingDrawer.OnDrawerOpenListener() {			
			public void onDrawerOpened() {
				drawer_title.setBackgroundResource(R.drawable.drawer_up_bg);
				drawer_title_img.setBackgroundResource(R.drawable.drawer_up); 
				mWPSlildingDrawer.requestLayout();
				
			}
		});
    	
    	mWPSlildingDrawer.setOnDrawerCloseListener(new WPSlildingDrawer.OnDrawerCloseListener() {
			
			public void onDrawerClosed() {
				drawer_title.setBackgroundResource(R.drawable.drawer_down_bg);
				drawer_title_img.setBackgroundResource(R.drawable.drawer_down); 
				mWPSlildingDrawer.requestLayout();
			}
		});
    	Init();
    }
    
    /**
     * Scans only when a service is set and the list holds no data yet. Repeated calls after a
     * finished scan do nothing until clearData runs.
     */
    public void scanProcessList(){
    	if(mIOptimizationService!=null){
    		if(mWPList_ListAdapter == null || mWPList_ListAdapter.getChild()==null){
    			mIOptimizationService.scanProcessList(mProcessScanCallBack);
    		}
    	}
    }
    
    public void setOptimizationService(IOptimizationService service, int tabIndex){
    	// The first service supplied is kept and later ones are ignored. While another tab than
    	// this page (0) is shown, the scan is left to a later scanProcessList() call.
    	if(this.mIOptimizationService == null){
    		this.mIOptimizationService = service;
    	}
    	if(tabIndex == 0){
    		scanProcessList();
    	}
    }
    
    /**
	 * 显示loading对话框
	 */
	public void showDialog(){
		((Activity) mContext).showDialog(OptimizationClearActivity.LOAD_DIALOD);
	}
    
    /**
     * Rereads RAM, recomputes the used percentage and restarts the wheel with the new free and
     * total values.
     */
    public void starWPWheel(){
    	totalMem = AppManagerUtil.getBite2MBSize(mMemInfoDataProvider.getTotalRam());
		lastMem = AppManagerUtil.getBite2MBSize(mMemInfoDataProvider.getFreeRam(mContext));
		// Float division: with total 2048 and free 512, the result is 1536/2048*100 = 75. A zero
		// total yields a non-finite value instead of an exception.
		mem_Percen = ((totalMem-lastMem)/totalMem)*100;
		mWPWheel.setLast_Value(lastMem);
		mWPWheel.setTotal_Vaule(totalMem);
		mWPWheel.setIWPWheelChange(mIWPWheelChange);		
        mWPWheel.start();        
        mWPWheel.invalidate();
    }

	/**
	 * On a wheel change, the used text shows the wheel's shown value and the free text shows
	 * totalMem minus it. With total 2048 and shown 1536 this gives "1.5GB" used and "512.0MB"
	 * free.
	 */
	class IWPWheelChangeCallBack implements WPWheel.IWPWheelChange{

		public void StatChange() {			
			usesize_txt.setText(String.format(mContext.getString(R.string.usesize_txt), getValueFormBite(mWPWheel.getShown_Value())));
			lastsize_txt.setText(String.format(mContext.getString(R.string.lastsize_txt), getValueFormBite(totalMem-mWPWheel.getShown_Value())));
			usesize_img.setBackgroundColor(mWPWheel.getCurrent_Color());

		}
		
	}
	
	/**
	 * Receives scan events from the service. Its lists are reused across scans, and MyHandler
	 * gives them to the adapter on END.
	 */
	class ProcessScanCallBack implements IOptimizationService.IProcessScanObserver{
		private List<List<AppInfoItem>> childList = new ArrayList<List<AppInfoItem>>();
		private List<String> groupList = new ArrayList<String>();
		private Message message;
		/**
		 * These are the same list objects that scanEnd adds to childList, so clearing them empties
		 * the groups.
		 */
		List<AppInfoItem> sysItem = new ArrayList<AppInfoItem>();
		List<AppInfoItem> userItem = new ArrayList<AppInfoItem>();	
		
		private void InitData(){
			clearData();	
		}
		
		/**
		 * Besides emptying the lists, clears the adapter's data and notifies it, so the list stops
		 * showing the previous scan.
		 */
		public void clearData() {
			for(List<AppInfoItem> item :childList){
				item.clear();
			}
			childList.clear(); 
			groupList.clear();
			
			if(mWPList_ListAdapter!=null){
				mWPList_ListAdapter.setChild(null);
				mWPList_ListAdapter.setGroup(null);
				mWPList_ListAdapter.notifyDataSetChanged();
			}
			
			sysItem.clear();
			userItem.clear();
			System.gc();
		}

		public List<List<AppInfoItem>> getChildList() {
			return childList;
		}

		public List<String> getGroupList() {
			return groupList;
		}

		public void scanCancel() {	
			message = new Message();
			message.what = CANCEL_WHAT;
			mhandler.sendMessage(message);
		}

		public void scanEnd() {
			String userprocess = String.format(mContext.getString(R.string.user_process), userItem.size());
			String sysprocess = String.format(mContext.getString(R.string.sys_process), sysItem.size());
			// Group 0 holds user processes and group 1 system ones. KillProssTask and
			// expandGroup(0) rely on this order.
			groupList.add(userprocess);
			groupList.add(sysprocess);
			
			childList.add(userItem);
			childList.add(sysItem);
			
			// Uses the percentage from the latest starWPWheel call.
			total_info_txt.setText(String.format(mContext.getString(R.string.total_info_txt), userItem.size(), sysItem.size(), df.format(mem_Percen)+"%"));			
			message = new Message();
			message.what = END_WHAT;
			mhandler.sendMessage(message);
		}

		/**
		 * Only an item whose flag equals "system" goes to the system group; any other value goes
		 * to the user group. A null flag throws NullPointerException.
		 */
		public void scanOneItem(AppInfoItem mAppInfoItem) {
			if(mAppInfoItem.getFlage().equals("system")){
				sysItem.add(mAppInfoItem);
			}else{
				userItem.add(mAppInfoItem);
			}
		}

		/**
		 * Old results are cleared before new items arrive. START then hides the drawer and shows
		 * the loading dialog.
		 */
		public void scanStart() {
			InitData();
			message = new Message();
			message.what = START_WHAT;
			mhandler.sendMessage(message);
		}
		
	}
	
	class IWPList_AdapterCallBack implements WPList_ListAdapter.IWPList_AdapterGetViews{
		AppInfoItem mAppInfoItem;
		/**
		 * Binds one process row: icon, name, PSS detail and checkbox state. A recycled convertView
		 * is reused, and only a missing one is inflated.
		 */
		public View getChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent, List<List<AppInfoItem>> mChild, AbsListView.LayoutParams itemCont_params) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.list_child_item, null);		
			}
			mAppInfoItem = mChild.get(groupPosition).get(childPosition);
			((ImageView)convertView.findViewById(R.id.app_ico)).setBackgroundDrawable(
					AppManagerUtil.getAppIcon(
							mAppInfoItem.getPackageName(), mContext));
			((TextView)convertView.findViewById(R.id.app_name)).setText(mAppInfoItem.getAppName());
			String pssFormat = mContext.getString(R.string.pss_value);
			String detailText = "";
			
			
			// The service suffix is added only when the item has a service name; otherwise an
			// empty string fills the second placeholder.
			if(mAppInfoItem.getServiceName()==null){
				detailText = String.format(pssFormat, mAppInfoItem.getPss_Size(),"");
			}else{
				detailText = String.format(pssFormat, mAppInfoItem.getPss_Size(), mContext.getString(R.string.pss_value_service));
			}
			((TextView)convertView.findViewById(R.id.app_detail)).setText(detailText);			
			convertView.setLayoutParams(itemCont_params);
			
			// system processes and this app itself cannot be selected
			CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.app_check);
			if(mAppInfoItem.getFlage().equals("system") || mAppInfoItem.getPackageName().equals("com.ixtano.gbz") ){
				mCheckBox.setEnabled(false);
				mAppInfoItem.setChecked(false);
			}else{
				mCheckBox.setEnabled(true);	
				mCheckBox.setChecked(mAppInfoItem.isChecked());	
			}
			
			// onChildClick reads this tag to update the item's checked flag.
			convertView.setTag(mAppInfoItem);
			return convertView;
		}

		/**
		 * Binds a group header with its label and an arrow that points down when the group is
		 * expanded and up when it is collapsed.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent, List<String> mGroup,AbsListView.LayoutParams groupCont_params) {
			
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.list_head_item, null);
			}		
			((TextView)convertView.findViewById(R.id.head_txt)).setText(mGroup.get(groupPosition));
			convertView.setLayoutParams(groupCont_params);
			
			if(isExpanded){
				((ImageView)convertView.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_down);
			}else{
				((ImageView)convertView.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_up);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Runs a kill of user processes on a worker. START and END messages bracket it, so the loading
	 * dialog covers the work.
	 */
	class KillProssTask extends WP_AsyncTask<Void, Void, Integer>{	
	private List<List<AppInfoItem>>  list;
	private Message message;
	private AppManagerUtil mAppManagerUtil; 
	private WeakReference<Context> mWeakReference_context;
	private Context mKillContext;
    
	@Override
    protected void onPreExecute() {    
		message = new Message();
		message.what = START_WHAT;
		mhandler.sendMessage(message);
    }
	
	@Override
	protected void onCancelled() {
		message = new Message();
		message.what = CANCEL_WHAT;
		mhandler.sendMessage(message);		
		super.onCancelled();
	}
    
	@Override
    protected Integer doInBackground(Void... params) {   
		
		// The list is the adapter's child data from the last END message: user group at index 0,
		// system group at index 1.
		if(mWPList_ListAdapter!=null){
			list = mWPList_ListAdapter.getChild();
			if(list != null && list.size()>0){
				mWeakReference_context = new WeakReference<Context>(mContext);
				mKillContext = mWeakReference_context.get();
				mAppManagerUtil = new AppManagerUtil(mKillContext);
				// Only the user group is passed, with each item's checked flag as set by clicks.
				// System processes are never handed to the service.
				mIOptimizationService.killProcessList(list.get(0));
			}
		}		
        return null;
	}
    
	@Override
    protected void onPostExecute(Integer result) { 	
		if(list!=null){
			String userprocess = String.format(mContext.getString(R.string.user_process), list.get(0).size());
			String sysprocess = String.format(mContext.getString(R.string.sys_process), list.get(1).size());
			mWPList_ListAdapter.getGroup().clear();
			mWPList_ListAdapter.getGroup().add(userprocess);
			mWPList_ListAdapter.getGroup().add(sysprocess);
			mWPList_ListAdapter.notifyDataSetChanged();
			starWPWheel();
			total_info_txt.setText(String.format(mContext.getString(R.string.total_info_txt), list.get(0).size(), list.get(1).size(), df.format(mem_Percen)+"%"));			
			message = new Message();
			message.what = END_WHAT;
			mhandler.sendMessage(message);		
		}		
    }
	
}
	/**
	 * Runs the UI side of scans and kills: it shows or hides the drawer and the loading dialog and
	 * loads the list data.
	 */
	class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case START_WHAT:
				
				mWPSlildingDrawer.setVisibility(View.GONE);
				showDialog();
			break;
			case END_WHAT:
				mWPSlildingDrawer.setVisibility(View.VISIBLE);
				Rect mRect = new Rect();
				Activity activity = ((Activity) mContext);
				activity.getWindow().findViewById(android.R.id.content).getWindowVisibleDisplayFrame(mRect);
				mWPSlildingDrawer.setTopOffset(0);
				// Sets the drawer's bottom offset in pixels. With a wheel area of 400, a page of
				// 900 and a title image 60 high, it is 400 - 900 + 60 + 5 = -435.
				mWPSlildingDrawer.setBottomOffset((wpwheel_contant.getMeasuredHeight()-paperView.getHeight()+drawer_title_img.getLayoutParams().height)+5);
				// dismissDialog throws IllegalArgumentException if the loading dialog was never
				// shown. Catching it lets the list update below still run.
				try {
					activity.dismissDialog(OptimizationClearActivity.LOAD_DIALOD);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The adapter is created once, on the first END, and reused afterwards.
				if(mWPList_ListAdapter==null){
					mWPList_ListAdapter = new WPList_ListAdapter(mContext, mWPList_ListView, mIWPList_AdapterCallBack);
					mWPList_ListView.setAdapter(mWPList_ListAdapter);
				}			
				
				// The adapter gets the scan callback's own lists, which clearData later empties.
				mWPList_ListAdapter.setGroup(mProcessScanCallBack.getGroupList());
				mWPList_ListAdapter.setChild(mProcessScanCallBack.getChildList());
				mWPList_ListAdapter.notifyDataSetChanged();
				// Opens group 0, the user processes.
				mWPList_ListView.expandGroup(0);
			break;
			case CANCEL_WHAT:
				// A cancelled scan or kill closes the loading dialog and shows the drawer again.
				mWPSlildingDrawer.setVisibility(View.VISIBLE);
				try {
					((Activity) mContext).dismissDialog(OptimizationClearActivity.LOAD_DIALOD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			default:
				break;
			}
			
		}
	}
	
}
