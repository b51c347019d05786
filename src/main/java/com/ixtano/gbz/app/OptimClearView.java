/*
 * Presents scan results as a two-group checklist inside a sliding drawer and turns the user's
 * selection into a request to clear them. Group 0 holds cache-style items and group 1 holds items
 * of type ApkUninstallFile. A cache service drives CacheScanCallBack through scanStart,
 * scanOneItem and scanEnd; those callbacks fill the callback's own lists and size totals and post
 * messages, and ScanHandler makes the visible changes. The adapter is handed the very lists the
 * callback filled, so later edits in refresh change the callback's data as well. Callers construct
 * the object and then call initView before any scan, because the handler and refresh use the views
 * that initView looks up.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPList_ListView;
import com.ixtano.gbz.control.WPSlildingDrawer;
import com.ixtano.gbz.data.ClearCacheItem;
import com.ixtano.gbz.service.ClearCache.IClearCacheService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class OptimClearView {
	
	/**
	 * Message codes for mCachehandler. The SCAN_* codes come from the scan callbacks; the SELECT_*
	 * codes come from child clicks and carry the new running total in msg.obj as a Long.
	 */
	private static final int SCAN_START = 1;
	private static final int SCAN_END = 2;
	private static final int SCAN_CANCEL = 3;
	private static final int SELECT_RUBBISH_ITEM = 4;
	private static final int SELECT_FILE_ITEM = 5;
	private static final int SCAN_SHEAR_CACHE = 6;
	
	/**
	 * Bytes currently selected in each group. The child click listener moves these up or down by
	 * an item's size, and refresh reads them for its toast and then resets them to zero.
	 */
	private long rubbishSelectSize = 0l;
	private long fileSelectSize = 0l;
	
	private Context mContext;
	
	private Button btnClearSelect;
	
	private LayoutInflater mInflater = null;
	
	private LinearLayout clear_contant;
	private LinearLayout drawer_title;
	private WPList_ListView mWPList_ListView;
	private WPSlildingDrawer mWPSlildingDrawer = null;
	
	/**
	 * One observer is created and reused for every scan, which is why scanStart clears its lists
	 * first.
	 */
	private CacheScanCallBack mCacheScanCallBack = new CacheScanCallBack();
	private WPOptim_ListAdapter mWPList_ListAdapter;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructs this object; every view update caused by a scan passes through it.
	 */
	private ScanHandler mCachehandler = new ScanHandler();
	
	private IClearCacheService mIClearCacheService;
	
	private View paperView;
	private ImageView clearIcon;
	private TextView clearRubbishSelect;
	private TextView clearFileSelect;
	
	private ImageView drawer_title_img;
	
	/**
	 * Chosen by getRubbishStatus in the scan callbacks and in refresh, and shown when SCAN_END or
	 * SCAN_CANCEL is handled or directly by refresh.
	 */
	private int iconResId = R.drawable.garbage_can_little;
	
	private Animation listAnimation;
	private int mListClickedColor;
	private int mListNormalColor;
	
	/**
	 * Returning false leaves expanding and collapsing to the list's default group-click handling.
	 */
	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return false;
		}
	};
	
	/**
	 * Only inflates the layout and looks up no views, so initView must run before anything else
	 * uses this object.
	 */
	public OptimClearView(Context context,int id){
		mContext = context;
		paperView = LayoutInflater.from(mContext).inflate(id, null);
		
		
	}
	
	/**
	 * Resets both "selected" captions to a size of "0B"; the null checks let this run harmlessly
	 * before initView has found the text views.
	 */
	private void initSelectViewData(){
		if(clearRubbishSelect != null){
			 String rubbishText = mContext.getString(R.string.clear_rubbish_slect);
			 rubbishText = String.format(rubbishText, "0B");
			 clearRubbishSelect.setText(rubbishText);
		}
		if(clearFileSelect != null){
			String fileText = mContext.getString(R.string.clear_file_select);
			fileText = String.format(fileText, "0B");
			clearFileSelect.setText(fileText);
		}
		
	}
	
	
	/**
	 * Called at the end of initView. Wires the list, its pinned header and footer, the click
	 * animation and colours, and the clear button.
	 */
	public void Init(){
		
	    mWPList_ListView = (WPList_ListView)paperView.findViewById(R.id.wp_list);
	    mWPList_ListView.setOnChildClickListener(monChildClickListener);
	    
	    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View headerView = mInflater.inflate(R.layout.list_head_item,null,false);
	    View footerView = mInflater.inflate(R.layout.list_foot_item, null,false);
	    mWPList_ListView.setPinnedHeaderView(headerView);
	    mWPList_ListView.setPinnedFooterView(footerView);
	    listAnimation = AnimationUtils.loadAnimation(mContext, R.anim.list_click);
	    
	    mListClickedColor = paperView.getResources().getColor(R.color.list_item_clicked);
	    mListNormalColor = paperView.getResources().getColor(R.color.list_item_normal);
	    
	    btnClearSelect = (Button)paperView.findViewById(R.id.clear_select);
	    btnClearSelect.setOnClickListener(new View.OnClickListener()
	    {

			// Copies every item of both groups, checked or not, and opens ClearDialogActivity for
			// a result only if at least one item is checked; with nothing checked the click has no
			// effect. child must hold two groups, because index 1 is read without a check.
			@Override
			public void onClick(View v) {
				//清理缓存Dialog
				if(mWPList_ListAdapter != null && mWPList_ListAdapter.getChild() != null){
					ArrayList<ClearCacheItem> selectItem = new ArrayList<ClearCacheItem>();
					List<List<ClearCacheItem>> child = mWPList_ListAdapter.getChild();
					List<ClearCacheItem> cachelist = child.get(0);
					boolean flag = false;
					for(ClearCacheItem item : cachelist){
						selectItem.add(item);
						if(item.isChecked())
							flag = true;
					}
					child = mWPList_ListAdapter.getChild();
					cachelist = child.get(1);
					for(ClearCacheItem item : cachelist){
						selectItem.add(item);
						if(item.isChecked())
							flag = true;
					}
					
					if(flag == false)
						selectItem.clear();
					else
					{
						Intent intent = new Intent(mContext, ClearDialogActivity.class);
						// putParcelableArrayListExtra needs ClearCacheItem to be Parcelable, and
						// the cast on the next line needs the Context to be an Activity so the
						// result can come back.
						intent.putParcelableArrayListExtra("ClearCacheItem", selectItem);
						((Activity)mContext).startActivityForResult(intent, 0);
					}
					
				}
				
			}
	    	
	    });
	    
	    
	}
	
		/**
		 * Empties the scan results and detaches them from the adapter. Afterwards the adapter's
		 * child is null, which is the condition scanCache needs to start a new scan.
		 */
		public void clearData(){
		    mCacheScanCallBack.clearData();
		}
	    
	    public View getPaperView(){
	    	return paperView;
	    }
	    
	    /**
	     * Looks up the views that the handler and refresh depend on, swaps the drawer title
	     * artwork on open and close, then calls Init.
	     */
	    public void initView(){
	    	clearIcon = (ImageView)paperView.findViewById(R.id.clear_icon);
	    	clearRubbishSelect = (TextView)paperView.findViewById(R.id.clear_rubbish_select);
	    	clearFileSelect = (TextView)paperView.findViewById(R.id.clear_file_select);
	    	drawer_title = (LinearLayout)paperView.findViewById(R.id.wp_drawer_title);
	    	drawer_title_img = (ImageView)paperView.findViewById(R.id.drawer_title_img);
	    	clear_contant = (LinearLayout)paperView.findViewById(R.id.clear_contant);
	    	mWPSlildingDrawer = (WPSlildingDrawer)paperView.findViewById(R.id.wp_drawer);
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
	     * Runs after a clear: it reports the selected total first, then updates the list. For
	     * example, 3 MB of files plus 2 MB of rubbish gives a toast showing the formatted 5 MB; a
	     * total of zero or less shows the completion string instead.
	     */
	    public void refresh(){
	    	String message = null;
			long total = fileSelectSize + rubbishSelectSize;
			if(total <= 0){
				message = mContext.getString(R.string.clear_complete);
			}
			else{
				message = mContext.getString(R.string.clear_end_content);
				message = String.format(message, AppManagerUtil.formatFileSize(total));
			}
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			
			if(mWPList_ListAdapter != null){
				List<List<ClearCacheItem>> child = mWPList_ListAdapter.getChild();
				List<String> group = null;
				long systemClearSize = 0l;
				long fileClearSize = 0l;
				
				
				// In group 0, items that were enabled and checked stay in the list but become
				// unchecked with size 0; every other item adds its size to systemClearSize.
				if(child != null){
					List<ClearCacheItem> cachelist = child.get(0);
					for(ClearCacheItem item : cachelist){
						if(item.isEnabled() && item.isChecked()){
							 item.setCacheSize(0);
							 item.setChecked(false);
						}else{
							systemClearSize += item.getCacheSize();
						}
						
					}
					
					cachelist = child.get(1);
					// In group 1, enabled and checked items are removed. Walking from the end
					// keeps the indexes of not-yet-visited items valid after remove(i). The sizes
					// of the remaining items go into fileClearSize.
					for(int i=cachelist.size()-1;i >= 0; i--){
						if(cachelist.get(i).isEnabled() && cachelist.get(i).isChecked()){
							cachelist.remove(i);
						}else{
							fileClearSize += cachelist.get(i).getCacheSize();
						}
						
					}
					
					
				}
				// Titles are rebuilt from the remaining sizes; if child was null, both titles show
				// a size of 0.
				group = new ArrayList<String>();
				String rubbishTitle = mContext.getString(R.string.clear_rubbish_list_title);
				rubbishTitle = String.format(rubbishTitle, AppManagerUtil.formatFileSize(systemClearSize));
				String fileTitle = mContext.getString(R.string.clear_file_list_title);
				fileTitle = String.format(fileTitle,AppManagerUtil.formatFileSize(fileClearSize));
				group.add(rubbishTitle);
				group.add(fileTitle);
				
				// The same child list is set back, so the adapter and the scan callback still
				// share it.
				mWPList_ListAdapter.setChild(child);
				mWPList_ListAdapter.setGroup(group);
				
				mWPList_ListAdapter.notifyDataSetChanged();
				
				// update the icon
			    iconResId = getRubbishStatus(systemClearSize + fileClearSize, 0, 0);
				clearIcon.setImageResource(iconResId);
				
				// The selected totals are zeroed only after the toast has used them, and the
				// captions then return to "0B".
				rubbishSelectSize = 0l;
                fileSelectSize = 0l;
                initSelectViewData();
			}
	    }
	    
	    /**
	     * Maps a byte count to one of four icons. A used value of 0 or less gives the empty can,
	     * and a total of 0 or less becomes 50 MiB (52,428,800 bytes). Every caller here passes 0
	     * for total and memory_size, so the upper bound is 1 GiB: 10 MiB gives little, 60 MiB
	     * gives middle, and 2 GiB gives full.
	     */
	    public int getRubbishStatus(long used, long total, long memory_size) {
	        int id = -1;
	        int st = 0;

	        if (used <= 0) {
	            return R.drawable.garbage_can_enpty;
	        }

	        if (total <= 0) {
	            total = 50 * 1024 * 1024;
	        }

	        if (used < total) {
	            st = 0;
	        } else if (used > ((memory_size > 0 && total > total) ? memory_size : 1024 * 1024 * 1024)) {
	            st = 2;
	        } else if (used >= total) {
	            st = 1;
	        }

	        switch (st) {
	        case 0: {
	            id = R.drawable.garbage_can_little;
	            break;
	        }
	        case 1: {
	            id = R.drawable.garbage_can_middle;
	            break;
	        }
	        case 2: {
	            id = R.drawable.garbage_can_full;
	            break;
	        }
	        default: {
	            id = R.drawable.garbage_can_little;
	            break;
	        }
	        }

	        return id;
	    }
	/**
	 * Collects the results of one scan. scanOneItem sorts each item into rubbishItem or fileItem
	 * and adds its size, and scanEnd publishes both lists as childList groups 0 and 1, with titles
	 * in groupList. The scan callbacks post messages instead of touching views, except that
	 * scanStart clears the adapter through clearData.
	 */
	class CacheScanCallBack implements IClearCacheService.ICacheScanObserver
	{
        /**
         * After scanEnd this holds rubbishItem and fileItem themselves, not copies, so clearing
         * its inner lists also empties those two.
         */
        private List<List<ClearCacheItem>> childList = new ArrayList<List<ClearCacheItem>>();
        private List<String> groupList = new ArrayList<String>();
        private Message message;
        
        List<ClearCacheItem> rubbishItem = new ArrayList<ClearCacheItem>();
        long rubbishSize = 0;
        List<ClearCacheItem> fileItem = new ArrayList<ClearCacheItem>();
        long fileSize = 0;
		
		private void InitData(){
			clearData();
		}
		
		/**
		 * The inner lists are emptied before the outer one is cleared. The adapter then gets null
		 * for both group and child so it reads nothing until the next SCAN_END, and the size
		 * totals return to zero.
		 */
		public void clearData(){
			for(List<ClearCacheItem> t : childList){
				t.clear();
			}
			childList.clear();
			groupList.clear();
			
			if(mWPList_ListAdapter != null){
				mWPList_ListAdapter.setChild(null);
				mWPList_ListAdapter.setGroup(null);
				mWPList_ListAdapter.notifyDataSetChanged();
			}
			rubbishItem.clear();
			fileItem.clear();
			rubbishSize =0;
			fileSize = 0;
			
			System.gc();
		}

        public List<List<ClearCacheItem>> getChildList() {
            return childList;
        }

        public List<String> getGroupList() {
            return groupList;
        }

        /**
         * Keeps whatever was collected so far. Only the icon is recomputed from the partial sums;
         * the lists are not published to the adapter.
         */
        @Override
        public void scanCancel() {
            iconResId = getRubbishStatus(rubbishSize + fileSize, 0, 0);
            message = new Message();
            message.what = SCAN_CANCEL;
            mCachehandler.sendMessage(message);
        }

        /**
         * Titles use the totals at this moment. groupList and childList are appended to, not
         * replaced, so this depends on scanStart having cleared them for the current scan.
         */
        @Override
        public void scanEnd() {
            String rubbish_title = mContext.getString(R.string.clear_rubbish_list_title);
            String file_title = mContext.getString(R.string.clear_file_list_title);
            rubbish_title = String.format(rubbish_title, AppManagerUtil.formatFileSize(rubbishSize));
            file_title = String.format(file_title, AppManagerUtil.formatFileSize(fileSize));
            
            groupList.add(rubbish_title);
            groupList.add(file_title);

            childList.add(rubbishItem);
            childList.add(fileItem);

            iconResId = getRubbishStatus(rubbishSize + fileSize, 0, 0);
            
            message = new Message();
            message.what = SCAN_END;
            mCachehandler.sendMessage(message);
        }

        /**
         * Also called from ScanHandler with the clipboard item, so that item is sorted by the same
         * type rule but on the handler's thread.
         */
        @Override
        public void scanOneItem(ClearCacheItem item) {
            long curSize = item.getCacheSize();
            int curType = item.getCacheType();
            // type 5: external files, listed in the file group
            if (curType == ClearCacheItem.ApkUninstallFile) {
                fileSize += curSize;
                fileItem.add(item);
            } else {
                rubbishSize += curSize;
                rubbishItem.add(item);
            }
            
            // type 4 triggers adding the clipboard cache item
            if(curType == ClearCacheItem.BrowserCache){
               message = new Message();
               message.what = SCAN_SHEAR_CACHE;
               mCachehandler.sendMessage(message);
            }

        }

        /**
         * Clearing first drops the previous scan's results and detaches the adapter before any new
         * items arrive.
         */
        @Override
        public void scanStart() {
            InitData();

            message = new Message();
            message.what = SCAN_START;
            mCachehandler.sendMessage(message);
        }
	}
	
	/**
	 * Serves group titles from group and items from child, both set from outside; either may be
	 * null, in which case the counts report zero. It also fills the pinned header and footer for
	 * WPList_ListView.
	 */
	class WPOptim_ListAdapter extends BaseExpandableListAdapter implements WPList_ListView.PinnedExpandableListViewAdapter{
		// item的title
		private List<String> group = null;
		// item的子项
		private List<List<ClearCacheItem>> child = null;
		/** GroypView的id */
		private int groupViewId = -1;
		/** ChildView的id */
		private int childViewId = -1;
		/** 上下文 */
		private Context mContext = null;
		/** LayoutInflater */
		LayoutInflater mInflater;
		/** 当前所处的PinndedExpandableListView */
		private WPList_ListView mPinnedExpandableListView = null;
		
		/**
		 * Read once from the list view at construction; mChildHeight is applied to child rows and
		 * mGroupHeight to views made by the private group helper.
		 */
		private int mGroupHeight = 0;
		private int mChildHeight = 0;
		
		public WPOptim_ListAdapter(final Context context,WPList_ListView listView
				) {
			mPinnedExpandableListView = listView;
			// 动态配置GroupView与ChildView高度
		    mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		    mChildHeight = mPinnedExpandableListView.getChildHeight();
		    
			Init(context);
		}
		
		public WPOptim_ListAdapter(
				final Context context, 
				WPList_ListView listView, 
				int groupViewId, 
				int childViewId) {
			mPinnedExpandableListView = listView;
			// 动态配置GroupView与ChildView高度
		    mGroupHeight = mPinnedExpandableListView.getGroupHeight();
		    mChildHeight = mPinnedExpandableListView.getChildHeight();
		    
			this.groupViewId = groupViewId;
			this.childViewId = childViewId;
			Init(context);
		}
		
		/**
		 * Initialize
		 * @param context
		 */
		private void Init(Context context){
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * 获得设置好的childView
		 * @param groupPosition 父亲项的位置
		 * @param item
		 * @return
		 */
		private View getChildView(int groupPosition, ClearCacheItem item){
			View childView = null;
			if(childViewId != -1){
				// 自己设置的Child的view
				childView = mInflater.inflate(childViewId, null, false);
			}else{
				// 默认的Child的view
                childView = mInflater.inflate(R.layout.pm_list_child_item, null, false);
			}
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			childView.setLayoutParams(layoutParams);
			return childView;
		}
		
		/**
		 * 获得设置好的GroupView
		 * @param groupPosition
		 * @param title
		 * @return
		 */
		private View getGroupView(int groupPosition, String title){
			View groupView = null;
			if(groupViewId != -1){
				//自己设置的Group的view
				groupView = mInflater.inflate(groupViewId, null, false);
			}else{
				//默认的Group的view
				groupView = mInflater.inflate(R.layout.list_head_item, null, false);
			}
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mGroupHeight);
			TextView tv = (TextView)groupView.findViewById(R.id.head_txt);
			tv.setText(title);
			groupView.setLayoutParams(layoutParams);
			return groupView;
		}

		/**
		 * The header shows the group at firstVisibleChild. The footer is updated only when another
		 * group follows the last visible one: with two groups and lastVisibleGroup 0, 2 - 1 > 0,
		 * so the footer shows group 1; with lastVisibleGroup 1 it is left unchanged.
		 */
		@Override
		public void configurePinnedHeader(View headerView,View footerView, int firstVisibleChild, int childPosition, int firstVisibleGroup, int lastVisibleGroup) {
			((TextView) headerView.findViewById(R.id.head_txt)).setText((CharSequence)getGroup(firstVisibleChild));
			headerView.setTag(Integer.valueOf(firstVisibleChild));

			int nextPos = lastVisibleGroup + 1;

			if (getGroupCount() - 1 > lastVisibleGroup) {
			  ((TextView) footerView.findViewById(R.id.head_txt)).setText(getGroup(nextPos).toString());
		      footerView.setTag(Integer.valueOf(nextPos));
		      footerView.setFadingEdgeLength(0);
		    }
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			 return child.get(groupPosition).get(childPosition);
		}
		
		public List<List<ClearCacheItem>> getChild(){
			return child;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses convertView when one is given. Group 0 rows hide the icon area and the file
		 * count, while group 1 rows show the formatted file count. In both groups the item's
		 * description is used as a format string that receives the formatted size.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null){
				 convertView =mInflater.inflate(R.layout.optim_list_child_item, null);
			}	
			 if(groupPosition == 0)
			 {
				 ClearCacheItem item = child.get(groupPosition).get(childPosition);
			 	 TextView textView = (TextView)convertView.findViewById(R.id.optim_desc);
			 	 textView.setText(String.format(item.getDescription(), AppManagerUtil.formatFileSize(item.getCacheSize())));
			 	 
			 	 LinearLayout iconLayout = (LinearLayout)convertView.findViewById(R.id.optim_icon_layout);
				 iconLayout.setVisibility(View.GONE);
			 	 TextView fileCount = (TextView)convertView.findViewById(R.id.optim_file_count);
			 	 fileCount.setVisibility(View.GONE);
			 	 
			 	 CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.optim_check);
			 	 checkBox.setEnabled(item.isEnabled());
			 	 checkBox.setChecked(item.isChecked());
			 	 
			 	 
			 	 // The child click listener reads this tag to find which item to toggle.
			 	 convertView.setTag(item);
			 	 
			 	 convertView.setLayoutParams(new AbsListView.LayoutParams(
						     ViewGroup.LayoutParams.FILL_PARENT, mChildHeight));
			 	 
			 }else if(groupPosition == 1)
			 {
				 ClearCacheItem item = child.get(groupPosition).get(childPosition);
				 TextView textView = (TextView)convertView.findViewById(R.id.optim_desc);
				 textView.setText(String.format(item.getDescription(), AppManagerUtil.formatFileSize(item.getCacheSize())));
				
				 LinearLayout iconLayout = (LinearLayout)convertView.findViewById(R.id.optim_icon_layout);
				 iconLayout.setVisibility(View.VISIBLE);
			 	 TextView fileCount = (TextView)convertView.findViewById(R.id.optim_file_count);
			 	 fileCount.setVisibility(View.VISIBLE);
			 	 fileCount.setText(String.format(mContext.getString(R.string.clear_file_select_count), item.getFileCount()));
				 CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.optim_check);
				 checkBox.setEnabled(item.isEnabled());
				 checkBox.setChecked(item.isChecked());
				 
				 convertView.setTag(item);
				 
				 convertView.setLayoutParams(new AbsListView.LayoutParams(
					     ViewGroup.LayoutParams.FILL_PARENT, mChildHeight));
				 
		      }
			 
			 AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			 convertView.setLayoutParams(layoutParams);
			 
			 return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Guards against null and out-of-range positions; for example, a child list holding
			// one group gives 0 for groupPosition 1.
			return (child == null) ? 0 : ((child.size() <= groupPosition) ? 0 : child.get(groupPosition).size());
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the Integer 0 instead of a title when group is null or too short.
			return (group == null) ? 0 : ((group.size() <= groupPosition) ? 0 : group.get(groupPosition));
		}
		
		public List<String> getGroup(){
			return group;
		}

		@Override
		public int getGroupCount() {
			return (group == null) ? 0 : group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView == null){
				 convertView = mInflater.inflate(R.layout.list_head_item, null);
			}
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((TextView)convertView.findViewById(R.id.head_txt)).setText(group.get(groupPosition));
			convertView.setLayoutParams(layoutParams);
			// The arrow image follows the group's expanded state.
			if (isExpanded){
				((ImageView) convertView.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_down);
			}else{
				((ImageView) convertView.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_up);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, and positions shift when refresh removes group 1 items.
			return false;
		}	

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

        @Override
        public int getPinnedHeaderState(int groupPosition, int childPosition,
                boolean isGroupExpanded) {
            // Returns codes that WPList_ListView interprets: 2 for the last child of a group (in a
            // group of three children, childPosition 2), 1 when the top row is partly scrolled off
            // and the group is expanded, and 0 otherwise.
            if(childPosition == getChildrenCount(groupPosition) -1){
                return 2;
            }
            else if(mPinnedExpandableListView.getChildAt(0) != null
                    && mPinnedExpandableListView.getChildAt(0).getTop() < 0
                    && isGroupExpanded){
                return 1;
            }
            return 0;
        }
        
        
        /**
		 * @param group the group to set
		 */
		public void setGroup(List<String> group) {
			// Stores the reference as given, without copying, so later changes to the caller's
			// list show through.
			this.group = group;
		}

		/**
		 * @param child the child to set
		 */
		public void setChild(List<List<ClearCacheItem>> child) {
			this.child = child;
		}

		/**
		 * @param groupViewId the groupViewId to set
		 */
		public void setGroupViewById(int groupViewId) {
			this.groupViewId = groupViewId;
		}

		/**
		 * @param childViewId the childViewId to set
		 */
		public void setChildViewById(int childViewId) {
			this.childViewId = childViewId;
		}
			
	}

	   /**
	    * Applies the scan callbacks' messages and the selection totals to the views.
	    */
	   class ScanHandler extends Handler{

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case SCAN_START:
	                // Hides the drawer while scanning, resets the captions and shows the loading
	                // dialog.
	                mWPSlildingDrawer.setVisibility(View.GONE);
	                initSelectViewData();
	                showDialog();
	                break;
	            case SCAN_END:
	                mWPSlildingDrawer.setVisibility(View.VISIBLE);
	                mWPSlildingDrawer.setTopOffset(0);
                    // Worked through with a 300 px measured content height, an 800 px page and a
                    // 40 px title image: 300 - 800 + 40 + 5 = -455.
                    mWPSlildingDrawer.setBottomOffset(clear_contant.getMeasuredHeight() - paperView.getHeight() + drawer_title_img.getLayoutParams().height + 5);
	                // dismissDialog throws if the loading dialog was never shown through showDialog,
	                // so the exception is caught and only logged.
	                try {
	                    ((Activity)mContext).dismissDialog(OptimizationClearActivity.LOAD_DIALOD);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
	                
	                // The adapter is created on the first SCAN_END and reused after that.
	                if(mWPList_ListAdapter == null)
	                {
	                    mWPList_ListAdapter = new WPOptim_ListAdapter(mContext,mWPList_ListView);
	                    mWPList_ListView.setAdapter(mWPList_ListAdapter);
	                }

                    // Hands over the callback's own lists, so the adapter and the callback share
                    // them.
                    mWPList_ListAdapter.setGroup(mCacheScanCallBack.getGroupList());
                    mWPList_ListAdapter.setChild(mCacheScanCallBack.getChildList());
                    mWPList_ListAdapter.notifyDataSetChanged();
                    
	                // Only group 0 is expanded here.
	                mWPList_ListView.expandGroup(0);

	               if(!FileUtil.isSDCardMounted()){
	            	   String message = mContext.getString(R.string.sdcard_not_mounted);
	            	   Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	               }
	                clearIcon.setImageResource(iconResId);
	                break;
	            case SCAN_CANCEL:
	                clearIcon.setImageResource(iconResId);
	                break;
	            case SELECT_RUBBISH_ITEM:
	            	// msg.obj is the Long that the click listener boxed from its running total.
	            	long rubbishSize = (Long) msg.obj;
	            	
	            	String rubbishText = mContext.getString(R.string.clear_rubbish_slect);
	            	rubbishText = String.format(rubbishText,AppManagerUtil.formatFileSize(rubbishSize));
	            	clearRubbishSelect.setText(rubbishText);
	            	break;
	            case SELECT_FILE_ITEM:
	            	long fileSize = (Long) msg.obj;
	            	
	            	String fileText = mContext.getString(R.string.clear_file_select);
	            	fileText = String.format(fileText, AppManagerUtil.formatFileSize(fileSize));
	            	clearFileSelect.setText(fileText);
	            	break;
	            case SCAN_SHEAR_CACHE :
	            	// Builds a clipboard-cache item from the current clipboard size and feeds it
	            	// back through scanOneItem, so it is counted like a scanned item.
	            	ClearCacheItem cacheItem=new ClearCacheItem(ClearCacheItem.ShearCache);
	    	    	cacheItem.setDescription(mContext.getString(R.string.clear_list_shearcache));
	    	    	cacheItem.setCacheSize(AppManagerUtil.getSystemClipBoardSize(mContext));
	    	    	cacheItem.setEnabled(true);
	    	    	
	    			mCacheScanCallBack.scanOneItem(cacheItem);
	            	break;
	            }
	        }
	        
	    }
	   
	   /**
	    * Does nothing until a service has been set. A scan starts only when no results are loaded,
	    * meaning there is no adapter yet or clearData has nulled its child.
	    */
	   public void scanCache(){
	        if (mIClearCacheService != null) {
	            if (mWPList_ListAdapter == null || mWPList_ListAdapter.getChild() == null)
	                mIClearCacheService.scanCache(mCacheScanCallBack);
	        }
	    }
	   
	   
	   
	   /**
	    * Once a service is stored, later calls do not replace it; a scan is requested only when
	    * tabIndex is 1.
	    */
	   public void setClearCacheService(IClearCacheService service, int tabIndex) {
	        if (mIClearCacheService == null) {
	            mIClearCacheService = service;
	        }
	       if(tabIndex == 1)
	       {
	    	   scanCache();
	       }
	    }
	   
	   private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, final View v,
					int groupPosition, int childPosition, long id) {
				// While the animation runs the listener tints the row with the clicked colour, and
				// at the end it restores the normal colour.
				v.startAnimation(listAnimation);
				//为了点击效果需要动画时更新 优化列表
				listAnimation.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationEnd(Animation animation) {
						
						v.setBackgroundColor(mListNormalColor);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						v.setBackgroundColor(mListClickedColor);
					}
					
				});
				
				CheckBox checkBox = (CheckBox)v.findViewById(R.id.optim_check);
				// When the checkbox is disabled, the item and the totals are left unchanged.
				if(checkBox.isEnabled()){
					
					ClearCacheItem cacheItem = (ClearCacheItem)v.getTag();
					if(checkBox.isChecked()){
						checkBox.setChecked(false);
						cacheItem.setChecked(false);
						
					}
					else{
						checkBox.setChecked(true);
						cacheItem.setChecked(true);
					}
					// The signed size keeps the totals consistent: checking a 2 MB item adds 2 MB,
					// and unchecking it adds -2 MB.
					long size = cacheItem.isChecked() ? cacheItem.getCacheSize() : -cacheItem.getCacheSize();
					// Items are routed by type, matching scanOneItem: ApkUninstallFile items go to
					// fileSelectSize and all others to rubbishSelectSize.
					if(cacheItem.getCacheType() == ClearCacheItem.ApkUninstallFile){
						fileSelectSize += size;
						Message message = new Message();
						message.what = SELECT_FILE_ITEM;
						message.obj = fileSelectSize;
						mCachehandler.sendMessage(message);
					}
					else{
						rubbishSelectSize += size;
						Message message = new Message();
						message.obj = rubbishSelectSize;
						message.what = SELECT_RUBBISH_ITEM;
						mCachehandler.sendMessage(message);
					}
				}
				
				// Returning false leaves the list's own click handling in place.
				return false;
			}
		};
	   
	   /**
	    * Shows the Activity-managed loading dialog whose id is LOAD_DIALOD; SCAN_END dismisses it.
	    */
	   public void showDialog(){
		   ((Activity)mContext).showDialog(OptimizationClearActivity.LOAD_DIALOD);
	   }
}
