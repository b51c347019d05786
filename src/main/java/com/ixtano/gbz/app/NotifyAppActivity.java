/*
 * Shows a three-page swipeable screen for notification interception. The first page lists apps to
 * tick for interception, the second lists logged notifications and the third lists intercepted
 * ones. Page changes, lifecycle starts and dialog answers all post codes to the inner handler. The
 * handler loads each page from SqlDataInstance and NotifyInterceptManager, retrying every 300 ms
 * until the manager is ready. Each page keeps two parallel lists, group maps and child item lists,
 * with index 0 for user apps and index 1 for system apps. Ticks on the settings page reach the
 * manager as the full set of ticked uids, and the static page index lets a new instance reopen on
 * the last page.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.control.WP_TabBarView;
import com.ixtano.gbz.control.WP_ViewPagesLayout;
import com.ixtano.gbz.data.AppInfoItem;
import com.ixtano.gbz.service.notification.AppNotifyItem;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;
import com.ixtano.gbz.util.AppViewActionUtil;
import com.ixtano.gbz.util.ComparatorNotifySetting;
import com.ixtano.gbz.util.DialogFactory;
import com.ixtano.gbz.util.PublicConstant;
import com.ixtano.gbz.util.SettingUtil;
import com.ixtano.gbz.util.UidUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *  通知管理界面：拦截设置、通知记录、拦截记录三个分页。
 */
public class NotifyAppActivity extends Activity implements View.OnTouchListener{

	/**
	 * Largest movement, in touch event coordinates on either axis, between down and up for onTouch
	 * to treat the gesture as a tap.
	 */
	private static final float FINGER_WIDTH = 20.0f;

	/**
	 * Dialog ids, from LOADING to SELECT_ALL_SYSTEM_APP, go to showDialog and are switched on in
	 * onCreateDialog and the shared observer. They are numbered apart from the handler codes
	 * further down.
	 */
	private static final int LOADING = 1;

	private static final int OPEN_ASSESSIBILITY = 2;

	private static final int DELETE_NOTIFY_ITEMS = 3;

	private static final int SELECT_SYSTEM_APP = 4;

	private static final int SELECT_ALL_SYSTEM_APP = 5;

	/**
	 * Handler message code, not a dialog id. It shares the value 5 with SELECT_ALL_SYSTEM_APP, but
	 * the two are only compared in different switches.
	 */
	private static final int INTERCEPT_ONE_NOTIFY = 5;

	private static final int INTERCEPT_LIST_NOTIFY = 6;

	private WP_ViewPagesLayout mViewPages;

	private WP_TabBarView tabHeardBar;

    private Button titleOne;

	private Button titleTwo;

	private Button titleThree;

	private LinearLayout notifySetting;

	private LinearLayout notifyList;

	private LinearLayout notifyIntercept;

	private NotifySettingView notifySettingView;

	private NotifyListView notifyListView;

	private NotifyListView notifyInterceptView;

	/**
	 * Static, so it outlives the activity: onCreate and onStart use it to reopen and reload the
	 * last page shown.
	 */
	private static int currentPage = 0;

	private static final int PAGE_SETTING = 0;

	private static final int PAGE_LIST = 1;

	private static final int PAGE_INTERCEPT = 2;

	/**
	 * Default pixel widths. Init overwrites both from the layout params of the line_move and line
	 * views before any tab offset is computed.
	 */
	private static int TAB_MOVE_WIDTH = 119;

	private static int TAB_LINE_WIDTH = 1;

	/**
	 * Static left offset of the moving underline after the last page change; mPageListener
	 * animates from it.
	 */
	private static int currentLineLeft = 0;

	private LinearLayout lineOne;

	private NotifyAPPHandler mHandler = null;

	/**
	 * Handler message codes, switched on in NotifyAPPHandler.handleMessage.
	 */
	private static final int GET_NOTIFY_SETTING = 1;

	private static final int GET_NOTIFY_LIST = 2;

	private static final int GET_NOTIFY_INTERCEPT = 3;

	private static final int DELETE_NOFITY_LIST = 4;

	/**
	 * Groups for the notification log page. Each map holds "group_title" and "group_check", and
	 * childList holds the items of the group at the same index.
	 */
	private List<Map<String, Object>> groupList = null;

	private List<List<AppNotifyItem>> childList = null;

	/**
	 * Same layout as groupList, for the settings page; a ticked child means its uid is to be
	 * intercepted.
	 */
	private List<Map<String, Object>> settingGroupList = null;

	private List<List<AppNotifyItem>> settingChildList = null;

	/**
	 * Same layout as groupList, for the intercepted-notification page.
	 */
	private List<Map<String, Object>> interceptGroupList = null;

	private List<List<AppNotifyItem>> interceptChildList = null;

	private NotifyInterceptManager mNotifyInterceptManager;

	private float mDownX;

	private float mDownY;

	private SqlDataInstance mSqlDataInstance;

	/**
	 * Child last toggled on the settings page. The SELECT_SYSTEM_APP dialog text and the
	 * INTERCEPT_ONE_NOTIFY code both read it later.
	 */
	private AppNotifyItem mSelectItem;

	/**
	 * Group index last toggled as a whole; INTERCEPT_LIST_NOTIFY cancels notifications for this
	 * group's packages.
	 */
	private int selectPostion;

	/**
	 * Set by each list page's delete button, so DELETE_NOFITY_LIST knows which page's ticked items
	 * to delete.
	 */
	private boolean isInterceptClick;

	/**
	 * Dialog awaiting an answer, which the shared observer switches on; it stays -1 until a dialog
	 * other than LOADING has been shown.
	 */
	private int currentDialogId = -1;

    /**
     * Creates the three page views only once, so a later call reuses them and only re-binds the
     * title buttons. The log and intercept pages share NotifyListView and differ in description
     * string, intercepted flag and button listener.
     */
    private void Init(){

    	if(null == notifySettingView){

    		notifySettingView = new NotifySettingView(this);
    		notifySettingView.setOnListSelectListner(mOnListSelectListener);
    		notifySetting = (LinearLayout)notifySettingView.getPaperView();
    	}

    	if(null == notifyListView){
    		notifyListView = new NotifyListView(this);
    		notifyListView.setDescViewStringId(R.string.notify_all_count);
    		notifyListView.setIntercepted(false);
    		notifyListView.setOnButtonClickListener(mListListener);
    		notifyList = (LinearLayout)notifyListView.getPaperView();
    	}

    	if(null == notifyInterceptView){
    		notifyInterceptView = new NotifyListView(this);
    		notifyInterceptView.setDescViewStringId(R.string.notify_intercept_total);
    		notifyInterceptView.setIntercepted(true);
    		notifyInterceptView.setOnButtonClickListener(mInterceptListener);
 			notifyIntercept = (LinearLayout)notifyInterceptView.getPaperView();
    	}

    	titleOne = (Button) findViewById(R.id.title_setting);
    	titleOne .setOnClickListener(onClickListener);
        titleOne.setOnTouchListener(this);
        titleOne.setClickable(true);

		titleTwo = (Button) findViewById(R.id.title_list);
        titleTwo.setOnTouchListener(this);
        titleTwo.setOnClickListener(onClickListener);
        titleTwo.setClickable(true);

		titleThree = (Button) findViewById(R.id.title_intercept);
        titleThree .setOnClickListener(onClickListener);
        titleThree .setOnTouchListener(this);
        titleThree .setClickable(true);

		lineOne = (LinearLayout) findViewById(R.id.line_one);

		tabHeardBar = (WP_TabBarView) findViewById(R.id.tab_header_bar);

		// Must run before any tab offset is computed, because the static widths feed onCreate and
		// mPageListener.
		TAB_MOVE_WIDTH = findViewById(R.id.line_move).getLayoutParams().width;
		TAB_LINE_WIDTH = findViewById(R.id.line).getLayoutParams().width;

    }

    /**
     * Empties each child list and group map before the outer lists, then the view's adapter data.
     * The outer lists are kept for initNotifyLogData to refill.
     */
    private void clearListData(){
    	if(null != childList){

    		for (List<AppNotifyItem> items : childList) {
				items.clear();
			}

    		childList.clear();
    	}

    	if(null != groupList){

    		for (Map<String, Object> maps : groupList) {
				maps.clear();
			}

    		groupList.clear();
    	}

    	notifyListView.clearNotifyAdapterData();
    	System.gc();
    }

    /**
     * Settings-page counterpart of clearListData; setSettingList calls it before rebuilding, and
     * onStop calls it too.
     */
    private void clearSettingList(){

    	if(null != settingChildList){
    		for (List<AppNotifyItem> items : settingChildList) {
				items.clear();
			}
    		settingChildList.clear();
    	}

    	if(null != settingGroupList){

    		for (Map<String, Object> maps : settingGroupList) {
				maps.clear();
			}

    		settingGroupList.clear();
    	}

    	notifySettingView.clearSettinngAdapterData();
    	System.gc();
    }

    /**
     * Collects ticked intercept-log items, removes them from the page lists and deletes them from
     * the database with the flag true, then refreshes titles and counts. A checked group gives up
     * all its items; otherwise only ticked children go. Relies on interceptChildList matching
     * interceptGroupList index for index.
     */
    private void deleteNotifyIntercept(){
    	if(null != interceptGroupList){

    		List<AppNotifyItem> selectItems = new ArrayList<AppNotifyItem>();
    		for(int i = 0; i < interceptGroupList.size(); i++){

    			if((Boolean) interceptGroupList.get(i).get("group_check")){

    				selectItems.addAll(interceptChildList.get(i));
    				interceptChildList.get(i).clear();

    			}else{

    				List<AppNotifyItem> childItems = interceptChildList.get(i);
    				// Walks backwards so that removing an item does not shift the indexes still to
    				// be visited.
    				for(int j = childItems.size() -1; j >= 0; j--){

    					AppNotifyItem tempItem = childItems.get(j);
    					if(tempItem.isChecked()){
    						selectItems.add(tempItem);
    						childItems.remove(tempItem);
    					}

    				}

    			}

    		}

    		mSqlDataInstance.deleteAppNotify(selectItems, true);

    		notifyInterceptChange();
    	}
    }

    /**
     * Works like deleteNotifyIntercept for the log page, but first cancels the live notifications
     * of each deleted item's package and deletes with the flag false.
     */
    private void deleteNotifyList(){
    	if(null != groupList){

    		List<AppNotifyItem> selectItems = new ArrayList<AppNotifyItem>();
    		for(int i = 0; i < groupList.size(); i++){

    			if((Boolean) groupList.get(i).get("group_check")){

    				selectItems.addAll(childList.get(i));
    				childList.get(i).clear();

    			}else{

    				List<AppNotifyItem> childItems = childList.get(i);
    				for(int j = childItems.size() -1; j >= 0; j--){

    					AppNotifyItem tempItem = childItems.get(j);
    					if(tempItem.isChecked()){
    						selectItems.add(tempItem);
    						childItems.remove(tempItem);
    					}

    				}

    			}

    		}

    		// One package name per deleted item, in selection order, so a package with several
    		// deleted items appears more than once.
    		int size = selectItems.size();
    		String[] packageNames = new String[size];
    		int index = 0;

    		for (AppNotifyItem item : selectItems) {
				if(index >= size){
					break;
				}
				packageNames[index++] = item.getPackageName();
			}

    		mNotifyInterceptManager.cancelAllNotifications(packageNames);
    		mSqlDataInstance.deleteAppNotify(selectItems, false);

    		notifyListDataChange();

    	}
    }

    /**
     * Rebuilds the log page from getAppNotifyItemList(false). Every item starts ticked and is
     * marked intercepted when its uid is in interceptUidsMaps. Items flagged "system" go to group
     * 1 and all others to group 0, and both groups start checked.
     */
    private void initNotifyLogData(Map<Integer, Integer> interceptUidsMaps){
    	clearListData();

		if(null == groupList){
			groupList = new ArrayList<Map<String, Object>>();
		}

		if(null == childList){
			childList = new ArrayList<List<AppNotifyItem>>();
		}

		List<AppNotifyItem> userApp = new ArrayList<AppNotifyItem>();
		List<AppNotifyItem> systemApp = new ArrayList<AppNotifyItem>();

		List<AppNotifyItem> allApp = mSqlDataInstance.getAppNotifyItemList(false);

		for (AppNotifyItem notifyItem : allApp) {

			notifyItem.setIntercepted(interceptUidsMaps.containsKey(notifyItem.getUid()));
			notifyItem.setChecked(true);

			if(notifyItem.getFlage().equals("system")){
				systemApp.add(notifyItem);
			}else{
				userApp.add(notifyItem);
			}

		}

    	int userCount = userApp.size();
    	int systemCount = systemApp.size();

    	// Group titles embed each group's item count through the user_pm and sys_pm format
    	// strings.
    	String uName = String.format(getString(R.string.user_pm), userCount);
    	String sName = String.format(getString(R.string.sys_pm), systemCount);

    	Map<String, Object> user = new HashMap<String, Object>(2);
    	user.put("group_title", uName);
    	user.put("group_check", true);

    	Map<String, Object> system = new HashMap<String, Object>(2);
    	system.put("group_title" , sName);
    	system.put("group_check", true);

    	groupList.add(user);
		groupList.add(system);

		childList.add(userApp);
		childList.add(systemApp);
    }
	/**
	 * Adds the page views in page order, so PAGE_SETTING, PAGE_LIST and PAGE_INTERCEPT match the
	 * positions the pager reports to mPageListener and takes in snapToScreen.
	 */
	private void intialiseViewPager() {
		List<View> views = new Vector<View>();
		try {
			views.add(notifySetting);
			views.add(notifyList);
			views.add(notifyIntercept);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mViewPages = (WP_ViewPagesLayout) findViewById(R.id.viewpager);

		mViewPages.setPageListener(mPageListener);

		mViewPages.setEndPageListener(mEndPageListener);

		for (View view : views) {
			mViewPages.addView(view);
		}
	}
	/**
	 * True when the intercept page has no lists, no groups or no ticked child; group flags are not
	 * looked at. The delete button opens its dialog only when this is false.
	 */
	private boolean isInterceptAllNotSelect(){

		if(null !=  interceptChildList){

			if(interceptChildList.size() > 0){
				for (List<AppNotifyItem> notifyItems : interceptChildList) {

					for (AppNotifyItem notifyItem : notifyItems) {
						if(notifyItem.isChecked()){
							return false;
						}
					}

				}
				return true;
			}

		}
		return true;
	}

	/**
	 * Same test as isInterceptAllNotSelect, for the log page.
	 */
	private boolean isListAllNotSelect(){
		if(null !=  childList){

			if(childList.size() > 0){

				for (List<AppNotifyItem> notifyItems : childList) {

					for (AppNotifyItem notifyItem : notifyItems) {
						if(notifyItem.isChecked()){
							return false;
						}
					}
				}
				return true;
			}

		}
		return true;
	}

	/**
	 * Scrolls the tab bar and recolours the titles. Tab buttons sit at even child indexes, so page
	 * p's button is child 2p; the new page's title turns blue and the previous one grey. Callers
	 * pass negated line offsets, so setTitle_w gets their difference.
	 */
	private void moveBar(int from, int to, int pre, int current) {
		tabHeardBar.setTitle_w(from - to);
		tabHeardBar.ScrollTab(pre, current);
		((Button) tabHeardBar.getChildAt(current * 2))
				.setTextColor(Color.rgb(0, 153, 204));
		if (pre != current) {
			((Button) tabHeardBar.getChildAt(pre * 2)).setTextColor(Color.rgb(
					153, 153, 153));
		}
	}

	/**
	 * Slides the underline from offset from to offset to over 300 ms, and fill after keeps it at
	 * the end. to is clamped so the line stays on screen: with display width 480 and
	 * TAB_MOVE_WIDTH 160, a to of 400 becomes 320.
	 */
	private void moveLine(int from, int to) {
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (to + TAB_MOVE_WIDTH > displayWidth) {
			to = displayWidth - TAB_MOVE_WIDTH;
		}
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setFillEnabled(true);
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(300l);
		lineOne.startAnimation(animation);
	}
    /**
     * Recomputes the group titles from the items left after a deletion, then hands the page fresh
     * database counts. Expects two groups at indexes 0 and 1.
     */
    private void notifyInterceptChange(){
    	if(null != interceptChildList && null != interceptGroupList){

    		int userSize  = interceptChildList.get(0).size();
    		int sysSize = interceptChildList.get(1).size();

    		String uName = String.format(getString(R.string.user_pm), userSize);
        	String sName = String.format(getString(R.string.sys_pm), sysSize);

        	interceptGroupList.get(0).put("group_title", uName);
        	interceptGroupList.get(1).put("group_title", sName);

        	final Map<String, Integer> map = mSqlDataInstance.getAppNotifyCount(true);

        	notifyInterceptView.notifyListDataChange(map);

    	}
    }

    /**
     * Same refresh as notifyInterceptChange, for the log page, with database counts read using the
     * flag false.
     */
    private void notifyListDataChange(){

    	if(null != childList && null != groupList){

    		int userSize  = childList.get(0).size();
    		int sysSize = childList.get(1).size();

    		String uName = String.format(getString(R.string.user_pm), userSize);
        	String sName = String.format(getString(R.string.sys_pm), sysSize);

        	groupList.get(0).put("group_title", uName);
        	groupList.get(1).put("group_title", sName);

        	final Map<String, Integer> map = mSqlDataInstance.getAppNotifyCount(false);

        	notifyListView.notifyListDataChange(map);

    	}
    }

    /**
     * Applies a group tick to every child of that settings group and to the group's own flag, then
     * redraws. The listener's handler message runs after the callback returns, so interceptUids
     * already sees these ticks.
     */
    private void selectGroupNotifyDataSetChanged(int postion, boolean checked){

		List<AppNotifyItem> childItems = settingChildList.get(postion);

		for (AppNotifyItem selectAppItem : childItems) {
			selectAppItem.setChecked(checked);
		}

		settingGroupList.get(postion).put("group_check", checked);

		notifySettingView.mListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the settings groups from the installed app list, skipping uids that UidUtil.inSysUids
     * reports, and ticks each app whose uid is in interceptUidsMaps. Returns the ticked counts as
     * {user, system}. The map passed in is emptied before returning.
     */
    private int[] setSettingList(List<AppInfoItem> allApp, Map<Integer, Integer> interceptUidsMaps){

    	clearSettingList();

		if(null == settingGroupList){
			settingGroupList = new ArrayList<Map<String, Object>>();
		}

		if(null == settingChildList){
			settingChildList = new ArrayList<List<AppNotifyItem>>();
		}

		List<AppNotifyItem> userApp = new ArrayList<AppNotifyItem>();
		List<AppNotifyItem> systemApp = new ArrayList<AppNotifyItem>();

		int userInterceptCount = 0;
		int systemInterceptCount = 0;

		for (AppInfoItem appItem : allApp) {

			if(!UidUtil.inSysUids(appItem.getUid())){

				AppNotifyItem notifyItem = new AppNotifyItem();

				notifyItem.setAppName(appItem.getAppName());
				notifyItem.setPackageName(appItem.getPackageName());
				notifyItem.setFlage(appItem.getFlage());
				notifyItem.setUid(appItem.getUid());

				if(interceptUidsMaps.containsKey(notifyItem.getUid())){
					notifyItem.setChecked(true);
				}else{
					notifyItem.setChecked(false);
				}

				if("system".equals(notifyItem.getFlage())){
					if(notifyItem.isChecked()){
						systemInterceptCount++;
					}
					systemApp.add(notifyItem);
				}else{
					if(notifyItem.isChecked()){
						userInterceptCount++;
					}
					userApp.add(notifyItem);
				}
			}

		}

		interceptUidsMaps.clear();
    	int userCount = userApp.size();
    	int systemCount = systemApp.size();

    	String uName = String.format(getString(R.string.user_pm), userCount);
    	String sName = String.format(getString(R.string.sys_pm), systemCount);

    	Map<String, Object> user = new HashMap<String, Object>(2);
    	user.put("group_title", uName);

    	// A group is checked only when it has apps and all are ticked: 4 apps with 4 ticked gives
    	// true, 4 with 3 gives false, and 0 with 0 gives false.
    	if(userCount > userInterceptCount || userInterceptCount == 0){
    		user.put("group_check", false);
    	}else{
    		user.put("group_check", true);
    	}

    	Map<String, Object> system = new HashMap<String, Object>(2);

    	if(systemCount > systemInterceptCount || systemInterceptCount == 0){
    		system.put("group_check", false);
    	}else{
    		system.put("group_check", true);
    	}

    	system.put("group_title" , sName);

    	settingGroupList.add(user);
    	settingGroupList.add(system);

    	// Sorting runs after counting, so the comparator's order has no effect on the returned
    	// counts.
    	ComparatorNotifySetting comparator = new  ComparatorNotifySetting();

    	Collections.sort(userApp,comparator);
    	Collections.sort(systemApp,comparator);

		settingChildList.add(userApp);
		settingChildList.add(systemApp);

		return new int[]{userInterceptCount, systemInterceptCount};
    }

    /**
     * Intercept-page counterpart of clearListData; public, unlike its siblings.
     */
    public void clearInterceptListData(){
    	if(null != interceptChildList){

    		for (List<AppNotifyItem> items : interceptChildList) {
				items.clear();
			}

    		interceptChildList.clear();
    	}

    	if(null != interceptGroupList){

    		for (Map<String, Object> maps : interceptGroupList) {
				maps.clear();
			}

    		interceptGroupList.clear();
    	}

    	notifyInterceptView.clearNotifyAdapterData();
    	System.gc();
    }

    /**
     * Mirrors initNotifyLogData for rows read with getAppNotifyItemList(true), filling the
     * intercept page's lists.
     */
    public void initNotifyInterceptData(Map<Integer,Integer> interceptUidsMaps){
    	clearInterceptListData();
    	if(null == interceptGroupList){
    		interceptGroupList = new ArrayList<Map<String, Object>>();
        }

        if(null == interceptChildList){
        	interceptChildList = new ArrayList<List<AppNotifyItem>>();
        }

        List<AppNotifyItem> interceptUserApp = new ArrayList<AppNotifyItem>();
        List<AppNotifyItem> interceptSystemApp = new ArrayList<AppNotifyItem>();

        List<AppNotifyItem> itemList = mSqlDataInstance.getAppNotifyItemList(true);

		for (AppNotifyItem notifyItem : itemList) {

			notifyItem.setIntercepted(interceptUidsMaps.containsKey(notifyItem.getUid()));
			notifyItem.setChecked(true);

			if(notifyItem.getFlage().equals("system")){
				interceptSystemApp.add(notifyItem);
			}else{
				interceptUserApp.add(notifyItem);
			}
		}

        int interceptUserSize = interceptUserApp.size();
    	int interceptSystemSize = interceptSystemApp.size();

    	String uName = String.format(getString(R.string.user_pm), interceptUserSize);
    	String sName = String.format(getString(R.string.sys_pm), interceptSystemSize);

    	Map<String, Object> user = new HashMap<String, Object>(2);
    	user.put("group_title", uName);
    	user.put("group_check", true);

    	Map<String, Object> system = new HashMap<String, Object>(2);
    	system.put("group_title" , sName);
    	system.put("group_check" , true);

		interceptGroupList.add(user);
		interceptGroupList.add(system);

		interceptChildList.add(interceptUserApp);
		interceptChildList.add(interceptSystemApp);
    }
    /**
     * Gathers the uid of every ticked settings item in both groups, with map keys dropping
     * duplicates. The manager gets the whole array rather than a change list, and an empty array
     * when nothing is ticked.
     */
    public void interceptUids(){

    	Map<Integer, Integer> checkedUids = new HashMap<Integer, Integer>();

    	for (List<AppNotifyItem> items : settingChildList) {

    		if(null != items){

    			for (AppNotifyItem item : items) {
    				if(item.isChecked()){

    					int uid = item.getUid();

    					checkedUids.put(uid, uid);

    				}
    			}
    		}

    	}

    	int allUids[] = new int[]{};

    	if(!checkedUids.isEmpty()){
    		Object[] uidObjects = null;
    		Collection col = checkedUids.values();
        	Integer[] uids = new Integer[col.size()];

        	try {
        		uidObjects =  col.toArray(uids);
        		allUids = new int[uidObjects.length];
            	for(int i = 0; i < allUids.length; i++){
            		allUids[i] = (Integer) uidObjects[i];
            	}
			} catch (ArrayStoreException e) {
				allUids = new int[]{};
			}

    	}

    	checkedUids.clear();
    	mNotifyInterceptManager.setInterceptUids(allUids);
    }

    /**
     * Builds the views and the pager, then restores the tab bar and underline for the static
     * currentPage left by an earlier instance. No data is loaded here; onStart posts the load for
     * the current page.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notify_tab);

		ImageButton btnreturn = (ImageButton) findViewById(R.id.return_img_btn);
        btnreturn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
              // The return button brings an existing HomeActivity forward through
              // FLAG_ACTIVITY_REORDER_TO_FRONT, then finishes this screen.
              Intent intent = new Intent();
              intent.setClass(NotifyAppActivity.this, HomeActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              NotifyAppActivity.this.startActivity(intent);
              NotifyAppActivity.this.finish();
            }
          });

		Init();

		// initView runs after Init has created the three views and before the pager adds their
		// page views.
		notifySettingView.initView();
		notifyListView.initView();
		notifyInterceptView.initView();

		intialiseViewPager();

		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText(getString(R.string.notify_title));

		ImageButton info = (ImageButton) findViewById(R.id.home_title_image);
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHelpActivity.openHelpActivty(3,
						NotifyAppActivity.this);
			}
		});

		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.home_head_bar);
		AppViewActionUtil.SetHeaderBarAction(NotifyAppActivity.this,
				headerView, 2);

		if (currentPage != 0) {
			int from = 0;
			// Each page step moves half of one tab plus the line width: with widths 119 and 1,
			// page 2 gives to = 2 * 120 / 2 = 120.
			int to = currentPage * (TAB_LINE_WIDTH + TAB_MOVE_WIDTH) / 2;
			moveBar(from, -to, 0, currentPage);
			moveLine(from, to);
		}

		mViewPages.setCurScreen(currentPage);
	}
    /**
     * Delete button of the intercept page. It opens the delete dialog only when at least one child
     * is ticked, and records the page for DELETE_NOFITY_LIST.
     */
    private NotifyListView.OnButtonClickListener mInterceptListener = new NotifyListView.OnButtonClickListener() {

		@Override
		public void OnClick(View view) {
			isInterceptClick = true;
			if(!isInterceptAllNotSelect()){
				currentDialogId = DELETE_NOTIFY_ITEMS;
				NotifyAppActivity.this.showDialog(DELETE_NOTIFY_ITEMS);
			}
		}
	};
	private NotifyListView.OnButtonClickListener mListListener = new NotifyListView.OnButtonClickListener() {

		@Override
		public void OnClick(View view) {
			isInterceptClick = false;
			if(!isListAllNotSelect()){
				currentDialogId = DELETE_NOTIFY_ITEMS;
				NotifyAppActivity.this.showDialog(DELETE_NOTIFY_ITEMS);
			}
		}
	};
	/**
	 * Tick listener of the settings page. It either posts an interception update at once or opens
	 * a confirmation whose answer arrives through observer.
	 */
	private NotifySettingView.OnListSelectListener mOnListSelectListener = new NotifySettingView.OnListSelectListener() {


		@Override
		public void onGroupListSelect(View view, boolean checked, int postion){

			selectPostion = postion;

			// Group 1 is the system group. Intercepting all of it asks for confirmation first, and
			// the cancel branch of SELECT_ALL_SYSTEM_APP reloads the ticks from the service.
			if(postion == 1 && checked){
				currentDialogId = SELECT_ALL_SYSTEM_APP;
				NotifyAppActivity.this.showDialog(SELECT_ALL_SYSTEM_APP);
			}else{
				Message msg = new Message();
    			msg.what = INTERCEPT_LIST_NOTIFY;
    			msg.obj = checked;
    			mHandler.sendMessage(msg);
			}

			// Runs on both branches, so the group's ticks show before the system dialog is
			// answered.
			selectGroupNotifyDataSetChanged(postion, checked);

		}

		@Override
		public void onChildListSelect(View view, boolean checked, int groupPostion, AppNotifyItem childItem) {

			// Stored before branching because both the dialog text and the handler read it after
			// this callback returns.
			mSelectItem = childItem;

			if(checked && groupPostion == 1){//拦截系统应用前先确认
				currentDialogId = SELECT_SYSTEM_APP;
				NotifyAppActivity.this.showDialog(SELECT_SYSTEM_APP);
			}else{//直接更新拦截设置
				mHandler.sendEmptyMessage(INTERCEPT_ONE_NOTIFY);
				//在选择了所有的选项，但是再次选择了其中一项，则组items状态再次划为false;
				if(!checked){

					if((Boolean)settingGroupList.get(groupPostion).get("group_check")){
						settingGroupList.get(groupPostion).put("group_check", false);
						notifySettingView.mListAdapter.notifyDataSetChanged();
					}

				}

			}
		}
	};
	/**
	 * One observer is handed to every alert dialog this screen creates.
	 */
	private DialogFactory.IAlertDialogObserver observer = new DialogFactory.IAlertDialogObserver() {

		@Override
		public void resultReturn(Boolean result) {

			// Every dialog shares this observer, so the id decides what a confirm means. The id is
			// set just before each of these dialogs is shown.
			switch (currentDialogId) {

			case OPEN_ASSESSIBILITY:

				if (result) {
					// Opens the system accessibility settings so the log service can be switched
					// on.
					Intent intent = new Intent(
							android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
					startActivity(intent);
				}

				break;
			case DELETE_NOTIFY_ITEMS:

				if(result){
					mHandler.sendEmptyMessage(DELETE_NOFITY_LIST);
				}

				break;

			case SELECT_SYSTEM_APP:

				// Confirming applies the tick already on mSelectItem. Cancelling unticks it,
				// updates the view's count for group 1 and redraws.
				if(result){
					mHandler.sendEmptyMessage(INTERCEPT_ONE_NOTIFY);
				}else{
					mSelectItem.setChecked(false);

					notifySettingView.notifyChildCount(1, false);

					notifySettingView.mListAdapter.notifyDataSetChanged();
				}


				break;
			case SELECT_ALL_SYSTEM_APP:

				if(result){

					Message msg = new Message();
	    			msg.what = INTERCEPT_LIST_NOTIFY;
	    			msg.obj = true;
	    			mHandler.sendMessage(msg);

				}else{
					// Reloads the ticks from the intercept service, so apps intercepted before stay ticked.
					mHandler.sendEmptyMessage(GET_NOTIFY_SETTING);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * mHandler is cleared first, its queued loads and retries with it. onStart creates a new one
	 * if the activity starts again.
	 */
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

		// The page views are released only after the handler is cleared, so no queued load can
		// reach them.
		notifyListView.onDestroy();
		notifyInterceptView.onDestroy();
		notifySettingView.onDestroy();

		System.gc();
		System.gc();

		super.onDestroy();
	};

	/**
	 * The Activity calls this once per id and reuses the dialog afterwards, which is why
	 * onPrepareDialog refreshes the SELECT_SYSTEM_APP text. LOADING is cancelable, so back closes
	 * it while retries continue.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case LOADING:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(
					R.string.common_load_dialog_desc));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		case OPEN_ASSESSIBILITY:

			String title = getString(R.string.notify_operate);
			String content = getString(R.string.notify_open_assessibility);
			String confirm = getString(R.string.notify_open);
			String cancel = getString(R.string.notify_cancel);
			return DialogFactory.createAlterDialogFromLayout(NotifyAppActivity.this, title,
					content, confirm, cancel, observer);

		case DELETE_NOTIFY_ITEMS:
			String mTitle = getString(R.string.notify_operate);
			String mContent = getString(R.string.notify_delete_desc);
			String mConfirm = getString(R.string.notify_delete);
			String mCcancel = getString(R.string.notify_cancel);

			return DialogFactory.createAlterDialogFromLayout(NotifyAppActivity.this, mTitle,
					mContent, mConfirm, mCcancel, observer);

		case SELECT_SYSTEM_APP:
			String s_title = getString(R.string.notify_operate);
			String s_content = String.format(getString(R.string.notify_intercept_app), mSelectItem.getAppName());

			return DialogFactory.createAlterDialogFromLayout(NotifyAppActivity.this, s_title,
					s_content, observer);

		case SELECT_ALL_SYSTEM_APP:
			String a_title = getString(R.string.notify_operate);
			String a_content = getString(R.string.notify_intercept_all);

			return DialogFactory.createAlterDialogFromLayout(NotifyAppActivity.this, a_title,
					a_content, observer);
		default:
			return super.onCreateDialog(id);

		}
	}

	/**
	 * Rewrites the SELECT_SYSTEM_APP message with the app now in mSelectItem each time it shows,
	 * because the reused dialog still holds the first app's name.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {

		case SELECT_SYSTEM_APP:

			String content = String.format(getString(R.string.notify_intercept_app), mSelectItem.getAppName());

			TextView contentView = (TextView) dialog.getWindow().findViewById(R.id.comm_dialog_content);
			contentView.setText(content);

			break;
		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Recreates the handler dropped in onDestroy and gets the database instance before posting the
	 * load for the current page. The settings load goes through sendDelayed with zero delay, which
	 * first drops any settings load already queued.
	 */
	protected void onStart() {

		if (mHandler == null) {
			mHandler = new NotifyAPPHandler();
		}
		if(null == mSqlDataInstance){
			mSqlDataInstance = SqlDataInstance.getInstance(getApplicationContext());
		}
		switch (currentPage) {
		case PAGE_SETTING:

			mHandler.sendDelayed(0, GET_NOTIFY_SETTING);

			break;
		case PAGE_LIST:

			mHandler.sendEmptyMessage(GET_NOTIFY_LIST);

			break;
		case PAGE_INTERCEPT:

			mHandler.sendEmptyMessage(GET_NOTIFY_INTERCEPT);

			break;
		default:
			break;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Releases log and settings data while the screen is hidden, and onStart reloads the
		// current page. The intercept page's data is kept.
		clearListData();
		clearSettingList();
		super.onStop();
	}

    private WP_ViewPagesLayout.EndPageListener mEndPageListener = new WP_ViewPagesLayout.EndPageListener() {

		@Override
		public void OnEndPage(int pos) {
		}
	};

    /**
     * Runs when the pager settles on a page. Only a real change moves the tab bar and underline,
     * stores the new offset and page, and posts that page's load.
     */
    private WP_ViewPagesLayout.PageListener mPageListener = new WP_ViewPagesLayout.PageListener() {

		@Override
		public void page(int page) {
			if (currentPage != page) {
				int to = (TAB_LINE_WIDTH + TAB_MOVE_WIDTH) * page / 2;
				// moveBar gets negated offsets and moveLine the plain ones, both starting from the
				// stored currentLineLeft.
				moveBar(-currentLineLeft, -to, currentPage, page);
				moveLine(currentLineLeft, to);
				currentLineLeft = to;
				currentPage = page;

				switch (page) {
				case PAGE_SETTING:

					mHandler.sendEmptyMessage(GET_NOTIFY_SETTING);

					break;
				case PAGE_LIST:

					mHandler.sendEmptyMessage(GET_NOTIFY_LIST);

					break;
				case PAGE_INTERCEPT:

					mHandler.sendEmptyMessage(GET_NOTIFY_INTERCEPT);

					break;
				default:
					break;
				}

			}
		}

	};

     /**
      * Title taps only snap the pager; the page callback that follows moves the tabs and loads
      * data.
      */
     private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.title_setting:
				mViewPages.snapToScreen(PAGE_SETTING);
				break;

			case R.id.title_list:
				mViewPages.snapToScreen(PAGE_LIST);
				break;

			case R.id.title_intercept:
				mViewPages.snapToScreen(PAGE_INTERCEPT);
				break;

			default:
				break;
			}
		}

	};



	/**
	 * Stores the down position for the up event to compare against. Returning false leaves the
	 * event to the button, so its click listener still fires.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float moveX = 0.0f;

		float moveY = 0.0f;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			mDownX = event.getX();

			mDownY = event.getY();
			break;

		case MotionEvent.ACTION_UP:

			float upX = event.getX();

			float upY = event.getY();

			moveX = Math.abs(upX - mDownX);

			moveY = Math.abs(upY - mDownY);

			if (moveX <= FINGER_WIDTH && moveY <= FINGER_WIDTH) {

				switch (view.getId()) {

				default:
					break;
				}
			}

			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Created in onStart, so it runs on the UI thread and every load and database call below
	 * blocks it while running.
	 */
	private class NotifyAPPHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Waits until the app scan has finished and the manager is initialised. Until then it
			// shows LOADING and retries every 300 ms.
			case GET_NOTIFY_SETTING:

				PublicConstant publicConstant = PublicConstant.getInstance(NotifyAppActivity.this);

				if(null == mNotifyInterceptManager){
					mNotifyInterceptManager = NotifyInterceptManager.getInstance(NotifyAppActivity.this);
				}

				if(!publicConstant.getPmScanTask().isScan() && mNotifyInterceptManager.isInited()){

					Map<Integer, Integer> interceptUidsMaps = new HashMap<Integer, Integer>();

					// Uids are read only on a rooted device; otherwise the map stays empty and no
					// app starts ticked.
					if(mNotifyInterceptManager.isRooted()){

						int[] interceptUids = mNotifyInterceptManager.getInterceptUids();

						if(null != interceptUids){
							for (int uid : interceptUids) {
								interceptUidsMaps.put(uid, uid);
							}
						}

					}

					int[] counts = setSettingList(publicConstant.getAppList(), interceptUidsMaps);
					notifySettingView.initData(settingGroupList,settingChildList, counts[0], counts[1], mNotifyInterceptManager);

					// dismissDialog throws IllegalArgumentException if LOADING was never shown,
					// which happens when the data is ready on the first try.
					try {
						dismissDialog(LOADING);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Drops any retry of this code queued before this run.
					removeMessages(GET_NOTIFY_SETTING);

				}else{
					NotifyAppActivity.this.showDialog(LOADING);
					sendDelayed(300, GET_NOTIFY_SETTING);
				}

				break;

			case GET_NOTIFY_LIST:

				if(null == mNotifyInterceptManager){
					mNotifyInterceptManager = NotifyInterceptManager.getInstance(NotifyAppActivity.this);
				}

				// The log page waits only for the manager, not for the app scan.
				if(mNotifyInterceptManager.isInited()){

					Map<Integer, Integer> interceptUidsMaps = new HashMap<Integer, Integer>();

					if(mNotifyInterceptManager.isRooted()){

						int[] interceptUids = mNotifyInterceptManager.getInterceptUids();

						if(null != interceptUids){
							for (int uid : interceptUids) {
								interceptUidsMaps.put(uid, uid);
							}
						}

					}

					initNotifyLogData(interceptUidsMaps);

					String descContent ;

					Map<String, Integer> dataCountMap = mSqlDataInstance.getAppNotifyCount(false);

					// The format call passes the system count first.
					Integer userSize = dataCountMap.get("user");

					int userCount = 0;

					if(null != userSize){
						userCount = userSize;
					}

					Integer systemSize =  dataCountMap.get("system");

					int systemCount = 0;

					if(null != systemSize){
						systemCount = systemSize;
					}

					descContent =  String.format(NotifyAppActivity.this.getString(notifyListView.getDescViewStringId()), systemCount,userCount);

					notifyListView.initData(groupList, childList,descContent,null);

					boolean isOpen = SettingUtil.isAccessibilityEnabled(
							NotifyAppActivity.this,
							"com.ixtano.gbz/com.ixtano.gbz.service.notification.NotifiLogService");

					// Prompts to open accessibility settings when the log service is off and the
					// manager reports it is not injected; observer handles the answer.
					if (!mNotifyInterceptManager.isInjected() && !isOpen) {
						currentDialogId = OPEN_ASSESSIBILITY;
						NotifyAppActivity.this.showDialog(OPEN_ASSESSIBILITY);
					}

					try {
						dismissDialog(LOADING);
					} catch (Exception e) {
						e.printStackTrace();
					}

					removeMessages(GET_NOTIFY_LIST);
				}else{
					NotifyAppActivity.this.showDialog(LOADING);
					sendDelayed(300, GET_NOTIFY_LIST);
				}
				break;

			case GET_NOTIFY_INTERCEPT:

				if(null == mNotifyInterceptManager){
					mNotifyInterceptManager = NotifyInterceptManager.getInstance(NotifyAppActivity.this);
				}

				if(mNotifyInterceptManager.isInited()){

					Map<Integer, Integer> interceptUidsMaps = new HashMap<Integer, Integer>();

					if(mNotifyInterceptManager.isRooted()){

						int[] interceptUids = mNotifyInterceptManager.getInterceptUids();

						if(null != interceptUids){
							for (int uid : interceptUids) {
								interceptUidsMaps.put(uid, uid);
							}
						}

					}

					initNotifyInterceptData(interceptUidsMaps);

					String descContent ;

					Map<String, Integer> dataCountMap = mSqlDataInstance.getAppNotifyCount(true);

					Integer userSize = dataCountMap.get("user");

					int userCount = 0;

					if(null != userSize){
						userCount = userSize;
					}
					Integer systemSize =  dataCountMap.get("system");

					int systemCount = 0;

					if(null != systemSize){
						systemCount = systemSize;
					}

					// Passes the user count, then the system count.
					descContent =  String.format(NotifyAppActivity.this.getString(notifyInterceptView.getDescViewStringId()), userCount, systemCount);

					notifyInterceptView.initData(interceptGroupList, interceptChildList,descContent,null);

					try {
						dismissDialog(LOADING);
					} catch (Exception e) {
						e.printStackTrace();
					}

					removeMessages(GET_NOTIFY_INTERCEPT);

				}else{

					NotifyAppActivity.this.showDialog(LOADING);
					sendDelayed(300, GET_NOTIFY_INTERCEPT);
				}
				break;

			case DELETE_NOFITY_LIST:
				// Picks the page whose delete button last set isInterceptClick.
				if(isInterceptClick){
					deleteNotifyIntercept();
				}else{
					deleteNotifyList();
				}
				break;

			case INTERCEPT_ONE_NOTIFY:
				// Only a newly ticked app has its current notifications cleared; in either case
				// the full tick set is then pushed.
				if(mSelectItem.isChecked()){
					mNotifyInterceptManager.cancelAllNotifications(new String[]{mSelectItem.getPackageName()});
				}

				NotifyAppActivity.this.interceptUids();

				break;
			case INTERCEPT_LIST_NOTIFY:

				// obj is the group's new tick state as a Boolean, set by the listener or by the
				// observer. When it is true, the group's notifications are cancelled first.
				boolean isAll = (Boolean) msg.obj;

				if(isAll){
					List<AppNotifyItem> selectItems = settingChildList.get(selectPostion);

					int size = selectItems.size();
					String[] packageNames = new String[size];

					int i = 0;
					for (AppNotifyItem item : selectItems) {
						packageNames[i++] = item.getPackageName();
					}

					mNotifyInterceptManager.cancelAllNotifications(packageNames);
				}

				NotifyAppActivity.this.interceptUids();
				break;

			default:
				break;
			}
		}

		/**
		 * Keeps at most one pending message per code by removing the queued one first, so repeated
		 * retries or loads do not pile up.
		 */
		public void sendDelayed(long timeMillis, int message) {
			removeMessages(message);
			sendMessageDelayed(obtainMessage(message), timeMillis);
		}
	}

}
