/*
 * Shows the logged notifications of one app, read from the local database, and lets the user
 * delete entries or switch interception of that app on or off. Button clicks and confirmed dialogs
 * are turned into messages for NotifyHandler, which loads the list, deletes entries and rewrites
 * the stored uid list. mList is shared by the adapter, the select-all checkbox and the delete
 * step. currentDialogId must be set before each showDialog so the shared dialog observer knows
 * which dialog answered. The list is reloaded every time the activity starts.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.control.WPListAdapter;
import com.ixtano.gbz.control.WPListAdapter.OnListCheckChangeListener;
import com.ixtano.gbz.data.NotifyInfoItem;
import com.ixtano.gbz.service.notification.AppNotifyItem;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;
import com.ixtano.gbz.util.DialogFactory;
import com.ixtano.gbz.util.DialogFactory.IAlertDialogObserver;

import java.util.ArrayList;
import java.util.List;

public class NotifyLogActivity extends Activity {
	
	/**
	 * Intent extra keys read in iniView: the app item itself and whether its intercepted or
	 * non-intercepted log is shown.
	 */
	public static final String APP_NOTIFY_ITEM ="AppNotifyItem";
	public static final String APP_INTERCEPTE_STATUS ="AppInterceptedStatus";

	/**
	 * Message codes for NotifyHandler share values with the dialog ids, but they are used in
	 * separate places (msg.what versus showDialog and currentDialogId), so the overlap does not
	 * clash.
	 */
	private static final int GET_NOTIFY_LOG_LIST =1;
	private static final int DELETE_NOTIFY_ITEMS =1;
	private static final int SELECT_SYSTEM_APP =2;
	private static final int DELETE_NOTIFY_LOG =2;
	private static final int INTERCEPT_NOT_OPEN =3;
	private static final int INTERCEPT_RESLUT =4;
	
	private ListView mListView;
	private WPListAdapter mListAdapter;
	private List<NotifyInfoItem> mList;
	private TextView countView ;
	private CheckBox selectCheckBox ;
	private NotifyHandler mHandler;
	private Button interceptBtn ;
	private TextView descView ;
	
	private AppNotifyItem appNotifyItem;
	/**
	 * While false, the select-all listener ignores state changes, so clearing the box from code
	 * does not uncheck every row.
	 */
	private boolean isClickAble = true;
	private int currentDialogId =-1 ;
	/**
	 * Read once in iniView; later clicks use this snapshot.
	 */
	private boolean isOpenIntercept ;
	/**
	 * Chooses which log is queried and whether deleting also cancels the live notifications.
	 */
	private boolean isIntercepted ;
	private NotifyInterceptManager notifyInterceptManager;
	
	/**
	 * Unchecking one row while select-all is on clears select-all, with isClickAble off so the
	 * other rows keep their checks.
	 */
	private OnListCheckChangeListener onListCheckChangeListener = new OnListCheckChangeListener() {
		@Override
		public void onListCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(!isChecked && selectCheckBox.isChecked()){
				isClickAble = false ;
				selectCheckBox.setChecked(false);
				isClickAble = true ;
			}
		}
	};
	private IAlertDialogObserver observer = new IAlertDialogObserver() {
		@Override
		public void resultReturn(Boolean result) {
			// Acts on the id set just before the last dialog was shown.
			switch(currentDialogId){
			case DELETE_NOTIFY_ITEMS:
				if(result){
					mHandler.sendEmptyMessage(DELETE_NOTIFY_LOG);
				}
				break ;
			case SELECT_SYSTEM_APP:
				if(result){
					mHandler.sendEmptyMessage(INTERCEPT_RESLUT);
				}
				break;
			}
		}
	};
	
	
	private class NotifyHandler extends Handler{

		public NotifyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NOTIFY_LOG_LIST://获取列表
				// The whole list is queried again each time; the adapter is built once and reused
				// on later loads.
				mList = SqlDataInstance.getInstance(NotifyLogActivity.this)
				.getNotifyInfoItemList(appNotifyItem.getPackageName(),isIntercepted);
				if(mListAdapter==null){
				mListAdapter = new WPListAdapter(NotifyLogActivity.this);
				mListAdapter.setOnListCheckChangeListener(onListCheckChangeListener);
				mListView.setAdapter(mListAdapter);}
				
				String desc = String.format(getString(R.string.notify_count),mList.size());
				countView.setText(desc);
				mListAdapter.setList(mList);
				mListAdapter.notifyDataSetChanged();
				
				break;
			case DELETE_NOTIFY_LOG:
				// With select-all checked, every loaded entry is deleted whatever its row flag;
				// otherwise rows are scanned from the end so removals do not shift rows not yet
				// visited.
				List<NotifyInfoItem> deleteList = new ArrayList<NotifyInfoItem>();
				if(selectCheckBox.isChecked()){
					deleteList.addAll(mList);
					mList.clear();
				}
				else{
					for(int i = mList.size()-1 ;i>=0;i--){
						NotifyInfoItem item = mList.get(i);
						if(item.isChecked()){
							deleteList.add(item);
							mList.remove(item);
						}
					}
				}
				//移除通知
				if(!isIntercepted){
					String packageName = appNotifyItem.getPackageName();
					int[] removedIds = new int[deleteList.size()];
					int j =0;
					for(NotifyInfoItem item:deleteList){
						if(j>=deleteList.size()){
							break;
						}
						removedIds[j]= item.getNotifyId() ;
						j++;
					}
					notifyInterceptManager.cancelNotification(packageName, removedIds);
				}
				//删除数据库
				SqlDataInstance.getInstance(NotifyLogActivity.this).deleteNotifyInfo(deleteList);
				desc = String.format(getString(R.string.notify_count),mList.size());
				countView.setText(desc);
				mListAdapter.notifyDataSetChanged();
				break ;
			case INTERCEPT_RESLUT:
				
				
					// A uid of 0 is treated as having no uid and nothing changes.
					int uid = appNotifyItem.getUid();
					if(uid==0)
						break ;
					// Without an intercept object the toast is shown and the stored list and
					// button stay as they are.
					if(notifyInterceptManager.getNotifyIntercept()==null){
						String message = getString(R.string.notify_intercept_open_fail);
						Toast.makeText(NotifyLogActivity.this, message, Toast.LENGTH_LONG).show();
						break ;
					}
					int[] interceptUids = notifyInterceptManager.getInterceptUids();
					int[] newUidArray = null ;
					if(interceptUids!=null){
						//添加列表
						if(!appNotifyItem.isIntercepted()){
							for(int storedUid:interceptUids){
								if(uid==storedUid){
									return ;
								}
							}
							newUidArray = new int[interceptUids.length+1];
							System.arraycopy(interceptUids, 0, newUidArray, 0, interceptUids.length);
							newUidArray[newUidArray.length-1]=uid;
						}
						else{// 移除
							// Copies every other uid, e.g. removing 1005 from [1001,1005,1002] gives
							// [1001,1002]. If the uid is absent, the list stays as it is.
							newUidArray = new int[interceptUids.length];
							int i =0;
							for(int storedUid:interceptUids){
								if(uid!=storedUid){
									newUidArray[i]=storedUid;
									i++;
								}
								
							}
							newUidArray = java.util.Arrays.copyOf(newUidArray, i);
						}
					}
					else{
						// With no stored list only an add builds a one-element array; a remove
						// leaves newUidArray null and the break below skips the update.
						if(!appNotifyItem.isIntercepted()){
							newUidArray =new int[1];
							newUidArray[0]=uid;
						}
					}
					if(newUidArray==null){
						break;
					}
					// After the new list is stored the item's flag is flipped, and the button text
					// and description are redrawn from it.
					notifyInterceptManager.setInterceptUids(newUidArray);
					appNotifyItem.setIntercepted(!appNotifyItem.isIntercepted());
				String btnStr = appNotifyItem.isIntercepted()?getString(R.string.notify_intercept_cancel):getString(R.string.notify_intercept_open);
				interceptBtn.setText(btnStr);
				descView.setVisibility(appNotifyItem.isIntercepted()?View.VISIBLE:View.GONE);
				break ;
			case INTERCEPT_NOT_OPEN:
				String result = getString(R.string.notify_intercept_not_open);
				Toast.makeText(NotifyLogActivity.this, result, Toast.LENGTH_LONG).show();
				break ;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Needs the content view already set; it fills the header from the extras, caches the manager
	 * and wires the intercept, select-all and delete controls.
	 */
	private void iniView(Bundle bundle){
		if(bundle!=null){
			appNotifyItem = bundle.getParcelable(APP_NOTIFY_ITEM);
			isIntercepted = bundle.getBoolean(APP_INTERCEPTE_STATUS);
			if(appNotifyItem==null){
				// A missing item in the extras is replaced by an empty one.
				appNotifyItem = new AppNotifyItem();
			}
			TextView titleView = (TextView)findViewById(R.id.notify_app_name);
			String appName = appNotifyItem.getAppName();
			titleView.setText(appName);
			PackageManager pm = this.getPackageManager();
			Drawable icon=null;
			try {
				icon = pm.getApplicationIcon(appNotifyItem.getPackageName());
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the package manager has no icon, a system or user icon is picked from the item's
			// "system" flag.
			if(icon==null){
				if("system".equals(appNotifyItem.getFlage())){
					icon = this.getResources().getDrawable(R.drawable.pm_icon_sys);
				}
				else{
					icon = this.getResources().getDrawable(R.drawable.pm_icon_user);
				}
				
			}
			ImageView iconView = (ImageView)findViewById(R.id.notify_app_icon);
			iconView.setImageDrawable(icon);
			}
		countView = (TextView)findViewById(R.id.notify_app_count);
		descView = (TextView)findViewById(R.id.notify_app_desc);
		descView.setVisibility(appNotifyItem.isIntercepted()?View.VISIBLE:View.GONE);
		interceptBtn = (Button)findViewById(R.id.notify_intercept);
		String btnStr = appNotifyItem.isIntercepted()?getString(R.string.notify_intercept_cancel):getString(R.string.notify_intercept_open);
		interceptBtn.setText(btnStr);
		notifyInterceptManager = NotifyInterceptManager.getInstance(NotifyLogActivity.this);
		isOpenIntercept = notifyInterceptManager.getInterceptState();
		interceptBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Interception not enabled shows a toast; an intercepted app is removed at once; a
				// system app is confirmed by dialog first; any other app is added at once.
				if(!isOpenIntercept){
					mHandler.sendEmptyMessage(INTERCEPT_NOT_OPEN);
				}
				else{
					if(appNotifyItem.isIntercepted())
						mHandler.sendEmptyMessage(INTERCEPT_RESLUT);
					else{
						if("system".equals(appNotifyItem.getFlage())){
							currentDialogId = SELECT_SYSTEM_APP;
							showDialog(SELECT_SYSTEM_APP);
						}
						else{
							mHandler.sendEmptyMessage(INTERCEPT_RESLUT);
						}
					}
					
				}
				
			}
		});
		
		
		selectCheckBox = (CheckBox)findViewById(R.id.notify_select_all);
		// Select-all starts checked, so the first delete takes the whole list.
		selectCheckBox.setChecked(true);
		selectCheckBox.setClickable(true);
		selectCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if(isClickAble){
					for(NotifyInfoItem item:mList){
						item.setChecked(isChecked);
					}
					mListAdapter.notifyDataSetChanged();
				}
			}
		});
		 Button deleteBtn = (Button)findViewById(R.id.notify_delete);
		 deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog appears only when some row is checked, and its id is recorded
				// first for the observer.
				if(!isListAllNotSelect()){
					currentDialogId = DELETE_NOTIFY_ITEMS;
					showDialog(DELETE_NOTIFY_ITEMS);
				}
					
			}
		});
			mListView = (ListView)findViewById(R.id.notify_list);
	}
	
	
	/**
	 * True when the list is null or empty or no row is checked.
	 */
	private boolean isListAllNotSelect() {
	if(mList == null || mList.size()<=0){
		return true ;
	}
		for(NotifyInfoItem item:mList){
			if(item.isChecked())
				return false ;
		}
		return true ;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notify_list);
		ImageButton btnReturn =(ImageButton)findViewById(R.id.return_img_btn);
		btnReturn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The intent extras may be null, in which case the header stays unfilled.
		iniView(this.getIntent().getExtras());
		TextView txtTile =(TextView)findViewById(R.id.title_txt);
		txtTile.setText(getString(R.string.notify_list));
		ImageButton btnHome =(ImageButton)findViewById(R.id.home_title_image);

	}
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id; the built dialog is reused for later shows.
		Dialog dialog=null;;
		switch(id){
		case DELETE_NOTIFY_ITEMS:
			
			 dialog = DialogFactory.createAlterDialogFromLayout(this, 
					getString(R.string.notify_operate), getString(R.string.notify_delete_desc), 
					getString(R.string.notify_delete), getString(R.string.notify_cancel),observer);
			 break;
		case SELECT_SYSTEM_APP:
			String message = String.format(getString(R.string.notify_intercept_app), appNotifyItem.getAppName());
			
			 dialog = DialogFactory.createAlterDialogFromLayout(this, 
						getString(R.string.notify_operate), message, observer);
			 break;
		default:dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list and detaches it from the adapter before the view references are
		// dropped.
		if(mList!=null)
			mList.clear();
		if(mListAdapter!=null){
			mListAdapter.setList(null);
			mListAdapter.notifyDataSetChanged();
		}
		mListView =null;
		mListAdapter =null ;
		System.gc();
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id){
		case SELECT_SYSTEM_APP:
			// The cached dialog keeps its first text, so the message is rewritten with the current
			// app name on each show.
			String message = String.format(getString(R.string.notify_intercept_app), appNotifyItem.getAppName());
			TextView desc = (TextView) dialog.getWindow().findViewById(R.id.comm_dialog_content);
			desc.setText(message);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}


	@Override
	protected void onStart() {
		// The handler is made on the first start; each start then posts a list reload.
		if(mHandler == null){
			mHandler = new NotifyHandler();
		}
		mHandler.sendEmptyMessage(GET_NOTIFY_LOG_LIST);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
