/*
 * Runs a cache-clearing dialog that drives a clearing service and mirrors its progress. onCreate
 * loads the ClearCacheItem list from the intent into the callback object, and onStart binds
 * MainService. Once connected, the callback is handed to the clear-cache service through
 * clearCache. The service reports through CacheClearCallBack, which writes status text and
 * progress into activity fields and posts message codes to CacheHandler. The handler applies them
 * to the views and flips isClearing, while the pause and cancel buttons call back into the service
 * and onStop unbinds and cancels.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WP_ProgressBarView;
import com.ixtano.gbz.data.ClearCacheItem;
import com.ixtano.gbz.service.ClearCache.IClearCacheService;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.util.AppManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ClearDialogActivity extends Activity {
	
	private TextView textView=null;
	private TextView scaleText=null;
	private String title=null;
	private String pauseText=null;
	private String continueText=null;
	private Button pauseButton;
	private static final int  CLEAR_START=1;
	private static final int  CLEAR_STOP=2;
	private static final int  CLEAR_RESTART=3;
	private static final int  CLEAR_ITEM_START=4;
	private static final int  CLEAR_ITEM_COMPLETE=5;
	private static final int  CLEAR_END=6;
	private static final int  CLEAR_CANCEL=7;
	private WP_ProgressBarView mProgressBar;
	private int mProgress;
	private String status;
	/**
	 * Written only by the handler; the pause button reads it to choose between clearStop and
	 * clearReStart.
	 */
	private boolean isClearing=false;
		
	IMainService mainService; 
	private IClearCacheService mClearCacheservice;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// References are kept across reconnections, but clearCache is called on every
			// connection, so each bind made in onStart starts a clearing pass with the same
			// callback.
			if(mainService==null){
				mainService=(IMainService)service;			
			} 
			if(mClearCacheservice==null){
				mClearCacheservice=mainService.getClearCacheService();
			}
			
			mClearCacheservice.clearCache(mCacheClearCallBack);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
 	 };
 	 
 	
 	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clear_dialog_activity);
			 
		title=this.getString(R.string.clear_dialog_title);
		pauseText=this.getString(R.string.clear_dialog_pause);
		continueText=this.getString(R.string.clear_dialog_continue);
		textView = (TextView)findViewById(R.id.comm_dialog_title);
		textView.setText(title);
		scaleText=(TextView)findViewById(R.id.clear_scale);
		Intent intent = this.getIntent();
		if(intent != null){
			 ArrayList<ClearCacheItem> listdata=intent.getParcelableArrayListExtra("ClearCacheItem");
			 // Stored before onStart binds, so the list is already in the callback when clearCache
			 // receives it.
			 mCacheClearCallBack.setListCacheItem(listdata);
		}
		
		mProgressBar=(WP_ProgressBarView)findViewById(R.id.clear_progressbar);
		
		pauseButton=(Button)findViewById(R.id.comm_dialog_ok_btn);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Before the service connects there is nothing to pause, so the click is ignored.
                if (mClearCacheservice == null) {
                	return;
                } else if (isClearing) {
                	mClearCacheservice.clearStop();
				} else {
					mClearCacheservice.clearReStart();
				}
          
			}
		});
		
		Button cancelButton =(Button)findViewById(R.id.comm_dialog_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With the service bound, the request goes to the service instead of calling
				// finish() directly; the handler's CLEAR_CANCEL case is where this activity
				// finishes.
				if (mClearCacheservice != null)
					mClearCacheservice.clearCancel();
				else
					finish();
			}
		});
		
		super.onCreate(savedInstanceState);
	}
 
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 	  if (keyCode == KeyEvent.KEYCODE_BACK) {		
 		 // Before the service is bound no clearing has started, so Back just closes the dialog.
 		 if (mClearCacheservice != null)
 			 mClearCacheservice.clearCancel();
 		 else
 			 finish();
 		 return true;
 	  }
 	  return super.onKeyDown(keyCode, event);
 	}

 	@Override
	protected void onStart() {
		Intent intent = new Intent(this,MainService.class);
		this.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		// Leaving the screen ends the run: the item list is emptied, the connection is released,
		// and a service that was obtained is asked to cancel.
		mCacheClearCallBack.clearData();
		unbindService(serviceConnection);
		if (mClearCacheservice != null)
			mClearCacheservice.clearCancel();
		
		System.gc();
		super.onStop();
	}

	//回调接口
	class CacheClearCallBack implements IClearCacheService.ICacheClearObserver{
	
		private  List <ClearCacheItem>   listCacheItems=new ArrayList<ClearCacheItem>();
		/**
		 * -1 marks the total as not yet computed, so clearStart sums the checked sizes only once;
		 * a restarted run keeps that total and the clearSize already accumulated.
		 */
		private long selectSize=-1;      //列表中总共有多大空间可以清理
		private long clearSize=0;        //清理过的空间
		private Message message;
		public void setListCacheItem(List<ClearCacheItem> listCacheItems) {
			this.listCacheItems = listCacheItems;
		}
		@Override
		public List <ClearCacheItem> getListCacheItem(){
			return listCacheItems;
		}
		public void clearData(){ 
			listCacheItems.clear();
		}
		@Override
		public void clearStart() {
			if(selectSize == -1 ){
				selectSize = 0;
				for (ClearCacheItem item : listCacheItems) {
					if (item.isChecked())
						selectSize+=item.getCacheSize();
				}
			}
			
			message=new Message();
			message.what=CLEAR_START;
			mCachehandler.sendMessage(message);
		}

		@Override
		public void clearStop() {
			message=new Message();
			message.what=CLEAR_STOP;
			mCachehandler.sendMessage(message);
		}

		@Override
		public void clearOneItem(ClearCacheItem clearCacheItem) {
			//表示正在处理一个条目
            if (clearCacheItem.isChecked()) {
				String tmpStatus=clearCacheItem.getDescription();
				// Drops a trailing format placeholder from the description, cutting at the first
				// "("; for example, "Cache (%s)" becomes "Cache ".
				status= tmpStatus.endsWith("(%s)") ? tmpStatus.substring(0,tmpStatus.indexOf("(")):tmpStatus;
			
				clearSize+=clearCacheItem.getCacheSize();
				
				message=new Message();
				message.what=CLEAR_ITEM_START;
				message.obj=clearCacheItem.getCacheType();
				mCachehandler.sendMessage(message);
			} else {
				// Unchecked reports turn the running total into a progress value capped at 70,
				// leaving the last 30 for clearEnd. For example, selectSize 200 and clearSize 100
				// give 35, and a selectSize of 0 gives 0 instead of dividing.
				mProgress= selectSize > 0?(int)(70 * clearSize / selectSize):0;
				mProgress = mProgress > 70?70:mProgress;

				message=new Message();
				message.what=CLEAR_ITEM_COMPLETE;
				mCachehandler.sendMessage(message);
			}
			
		}
		@Override
		public void clearReStart() {
			message=new Message();
			message.what=CLEAR_RESTART;
			mCachehandler.sendMessage(message);
		}
		@Override
		public void clearEnd() {
			// Progress jumps to 100, and the end message waits 1000 ms; the handler then shows 100
			// and posts CLEAR_CANCEL 500 ms later, about 1.5 s after clearEnd.
			mProgress = 100;
			
			message=new Message();
			message.what=CLEAR_END;
			mCachehandler.sendMessageDelayed(message, 1000);
		}
		@Override
		public void clearCancel() {
			message=new Message();
			message.what=CLEAR_CANCEL;
			mCachehandler.sendMessage(message);
		}
	}
	
	private CacheClearCallBack mCacheClearCallBack= new CacheClearCallBack();
	
	class CacheHandler extends Handler {						
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			  case CLEAR_START:
				    textView.setText(title);
				    pauseButton.setText(pauseText);
					isClearing = true;
					break;		
				case CLEAR_STOP:
					pauseButton.setText(continueText);
					textView.setText(pauseText);
					isClearing=false;
					break;  
				case CLEAR_RESTART:
					textView.setText(title);
				    pauseButton.setText(pauseText);
					isClearing=true;
					break;
			   case CLEAR_ITEM_START:
					// status and mProgress are read when the message is handled, not when it was
					// sent, so a later callback may already have replaced them.
					scaleText.setText(status);
					if((Integer)msg.obj==ClearCacheItem.ShearCache)//清理剪贴板
						AppManagerUtil.ClearSystemClipboard(ClearDialogActivity.this);
					break;
			   case CLEAR_ITEM_COMPLETE:
					mProgressBar.setProgress(mProgress);
					break;  
			   case CLEAR_END:
				   	mProgressBar.setProgress(mProgress);
				   	sendEmptyMessageDelayed(CLEAR_CANCEL, 500);			
					break;
			   case CLEAR_CANCEL:
				   // Skips a second finish() when CLEAR_CANCEL arrives more than once, for example
				   // from the end sequence and from a cancel report.
				   if (!isFinishing()) {
						finish();
					}
					break;
				default:
					break;
			}
		}	  	
	}
	
	/**
	 * Built with the no-argument Handler constructor while the activity object is created, so
	 * messages are handled on that thread's looper and can touch the views.
	 */
	CacheHandler mCachehandler=new CacheHandler();
}
