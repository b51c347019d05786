/*
 * Shows the battery level and lets the user change settings that draw power: screen brightness,
 * Wi-Fi, Bluetooth, mobile data, auto-sync, haptic feedback, DTMF tones and GPS. On each start,
 * QueryTask reads the current settings through DeviceManagement. Its begin and end steps go
 * through mHandler, which shows a progress dialog and then fills the views. The activity also
 * binds to MainService at the same time; its battery service sends a first reading and later
 * observer updates as KBatteryChange messages to the battery widget. Switch toggles are written
 * back to the device only after the views are filled, and a quick button turns every setting off
 * at once.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPBattery;
import com.ixtano.gbz.control.WPSwitch;
import com.ixtano.gbz.data.BatteryDataInfo;
import com.ixtano.gbz.data.BatteryDataObserver;
import com.ixtano.gbz.device.DeviceManagement;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.battery.IBatteryService;
import com.ixtano.gbz.util.DialogFactory;

public class SaveBatteryActivity extends Activity {
	
	/**
	 * Ids for the managed dialogs that showDialog passes to onCreateDialog; the two values must
	 * stay distinct.
	 */
	private static final int LOAD_DIALOD = 1;
	private static final int SEEK_DIALOD = 2;	
	
	/**
	 * Message codes for mHandler; both the sender and handleMessage compare by ordinal, so the two
	 * sides stay consistent whatever order the constants have.
	 */
	enum mMessageType {
		KQueryStart,
		KQueryEnd,
		KBatteryChange
	}
	private Intent intent;
	private ImageButton return_img_btn;
	private TextView title_txt;
	private IBatteryService mBatteryService = null;
	private WPBattery mBatteryView = null;
	private TextView mScreenBrightnessTextView = null;
	private int mScreenBrightness;
	private WPSwitch mWifiSwitch = null;
	private WPSwitch mBluetoothSwitch = null;
	private WPSwitch mDataConnSwitch = null;
	private WPSwitch mAutoSyncSwitch = null;
	private WPSwitch mHapticFeedbackSwitch = null;
	private WPSwitch mDtmfToneSwitch = null;
	private WPSwitch mGPSSwitch = null;
	private Button mQuickButton = null;
	/**
	 * Filled by QueryTask and read by setViewData, so each must be set before the KQueryEnd
	 * message is handled.
	 */
	private Boolean mWifiState;
	private Boolean mBluetoothState;
	private Boolean mDataConnState;
	private Boolean mAutoSyncState;
	private Boolean mHapticFeedback;
	private Boolean mDtmfTone;
	private Boolean mGPS;
	// Suppresses device changes while the switches are filled from the queried state
	private Boolean mApplySwitchChanges = false;

	private ServiceConnection mServiceConnection = new ServiceConnection(){
		// Builds a first battery reading as soon as the service is bound, so the widget does not
		// wait for the first observer callback. Only the exact string "Charging" counts as
		// charging; null or any other text becomes discharging.
		public void onServiceConnected(ComponentName className,IBinder service){
			IMainService binder = (IMainService)service;
			mBatteryService = binder.getBatteryService();
			mBatteryService.addObserver(mBatteryDataObserver);
			BatteryDataInfo dataInfo = new BatteryDataInfo();
			dataInfo.setLevel(mBatteryService.getBatteryCapacityFromCache());
			String chargeStatus = mBatteryService.getBatteryChargingFromFile();
			if(chargeStatus != null && chargeStatus.equals("Charging"))
				dataInfo.setStatus(BatteryManager.BATTERY_STATUS_CHARGING);
			else
				dataInfo.setStatus(BatteryManager.BATTERY_STATUS_DISCHARGING);
			
			Message message = new Message();
			message.what = mMessageType.KBatteryChange.ordinal();
			message.obj = dataInfo;
			// dispatchMessage calls handleMessage on the current thread instead of queuing the
			// message, so the widget is updated before this method returns.
			mHandler.dispatchMessage(message);
		}

		public void onServiceDisconnected(ComponentName className){
			
		}		
	};
		
	private BatteryDataObserver mBatteryDataObserver = new BatteryDataObserver() {
		
		@Override
		public void statusChange(BatteryDataInfo info) {
			if(info == null)
				return;
			
			Message message = new Message();
			message.what = mMessageType.KBatteryChange.ordinal();
			message.obj = info;
			
			mHandler.dispatchMessage(message);
		}
	};

	
	
	/**
	 * Reads every setting off the UI thread. The result value 1 is not used; completion is
	 * signalled only by the KQueryEnd message.
	 */
	class QueryTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			Context context = getApplicationContext();
			mScreenBrightness = DeviceManagement.getScreenBrightness(context);
			mWifiState = DeviceManagement.getWifiState(context);
			
			// Bluetooth state is read on the UI thread in onProgressUpdate
			this.publishProgress(null);
			
			mDataConnState = DeviceManagement.getDataConnState(context);
			mAutoSyncState = DeviceManagement.getAutoSyncState(context);
			mHapticFeedback = DeviceManagement.getHapticFeedback(context);
			mDtmfTone = DeviceManagement.getDtmfTone(context);
			mGPS = DeviceManagement.getGpsState(context);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Message msg = new Message();
			msg.what = mMessageType.KQueryEnd.ordinal();
			mHandler.dispatchMessage(msg);				
		}

		@Override
		protected void onPreExecute() {
			Message msg = new Message();
			msg.what = mMessageType.KQueryStart.ordinal();
			mHandler.dispatchMessage(msg);			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Context context = getApplicationContext();
			mBluetoothState = DeviceManagement.getBluetoothState(context);
			
			super.onProgressUpdate(values);
		}
	}
		
	/**
	 * Called once from onCreate after setContentView; every switch shares one listener that tells
	 * them apart by view id.
	 */
	private void InitView(){

		mBatteryView = (WPBattery)findViewById(R.id.save_battery_view);
		mScreenBrightnessTextView = (TextView)findViewById(R.id.save_battery_screenbrightness);
		
		mQuickButton = (Button)findViewById(R.id.save_battery_quick_button);
		mQuickButton.setOnClickListener(mOnClickListener);
		
		LinearLayout screenLayout = 
			(LinearLayout)findViewById(R.id.save_battery_screenbrightness_layout);
		screenLayout.setOnClickListener(mLayoutOnClickListener);
		
		mWifiSwitch = (WPSwitch)findViewById(R.id.save_battery_wifi_switch);
		mWifiSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mBluetoothSwitch = (WPSwitch)findViewById(R.id.save_battery_bluetooth_switch);
		mBluetoothSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mDataConnSwitch = (WPSwitch)findViewById(R.id.save_battery_remove_data_switch);
		mDataConnSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mAutoSyncSwitch = (WPSwitch)findViewById(R.id.save_battery_auto_sync_switch);
		mAutoSyncSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mHapticFeedbackSwitch = (WPSwitch)findViewById(R.id.save_battery_tactile_switch);
		mHapticFeedbackSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mDtmfToneSwitch = (WPSwitch)findViewById(R.id.save_battery_dtmftone_switch);
		mDtmfToneSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mGPSSwitch = (WPSwitch)findViewById(R.id.save_battery_gps_switch);
		mGPSSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == mMessageType.KQueryStart.ordinal()){
				showDialog(LOAD_DIALOD);				
			}else if(msg.what == mMessageType.KQueryEnd.ordinal()){
				setViewData();
				dismissDialog(LOAD_DIALOD);
			}else if(msg.what == mMessageType.KBatteryChange.ordinal()){
				setBatteryViewData((BatteryDataInfo)msg.obj);
			}
			super.handleMessage(msg);
		}
		
	};
	
	private void setBatteryViewData(BatteryDataInfo info) {
		int capacity = info.getLevel();
		int status = info.getStatus();

		// Any status other than BATTERY_STATUS_CHARGING, including full or unknown, draws the
		// widget as not charging.
		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
		
		mBatteryView.setCapacity(capacity, isCharging);
	}

	private void setViewData(){
		String format = "%d%%";
		// Maps the 0–255 brightness to a whole percentage with integer division, e.g. 77 gives
		// 7700 / 255 = 30, shown as "30%", and 255 gives "100%".
		String str = String.format(format, (mScreenBrightness * 100) / 255);
		mScreenBrightnessTextView.setText(str);
		
		// The flag is cleared around the setChecked calls so that the listener does not write
		// these same values back to the device.
		mApplySwitchChanges = false;
		mWifiSwitch.setChecked(mWifiState);
		mBluetoothSwitch.setChecked(mBluetoothState);
		mDataConnSwitch.setChecked(mDataConnState);
		mAutoSyncSwitch.setChecked(mAutoSyncState);
		mHapticFeedbackSwitch.setChecked(mHapticFeedback);
		mDtmfToneSwitch.setChecked(mDtmfTone);
		mGPSSwitch.setChecked(mGPS);
		mApplySwitchChanges = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which is why the window is set
        // up before super.onCreate here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_battery_layout);
		super.onCreate(savedInstanceState);
		
		return_img_btn=(ImageButton) this.findViewById(R.id.return_img_btn);
		return_img_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Starts HomeActivity as a new activity instead of finishing this one, so this
				// screen stays beneath it on the back stack.
				intent = new Intent (SaveBatteryActivity.this, HomeActivity.class);
			   	SaveBatteryActivity.this.startActivity(intent);
			}
		 });			
		
		title_txt=(TextView) this.findViewById(R.id.title_txt);
		title_txt.setText(getString(R.string.save_battery_title));		 
		
		InitView();

	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		
		Dialog dialog = null;
		switch(id){
		case LOAD_DIALOD:
			ProgressDialog progressDialog = new ProgressDialog(SaveBatteryActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true); 
			dialog = progressDialog;
			break;
		case SEEK_DIALOD:
			dialog = DialogFactory.
				createSeekBarAlterDialogFromLayout(SaveBatteryActivity.this,
						mScreenBrightness,mSeekDialogObserver);
			
			break;
		}
			
		return dialog;
		
	}
	
	
	private DialogFactory.ISeekDialogObserver mSeekDialogObserver = 
		new DialogFactory.ISeekDialogObserver() {
		
		@Override
		public void resultReturn(Boolean success, int result) {
			if(success){
				DeviceManagement.setScreenBrightness(getApplicationContext(),result);
				
				mScreenBrightness = result;
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.screenBrightness = mScreenBrightness * (1f / 255f);
				getWindow().setAttributes(attr);

				String format = "%d%%";
				String str = String.format(format,
						(mScreenBrightness * 100) / 255);
				mScreenBrightnessTextView.setText(str);		
				
				removeDialog(SEEK_DIALOD);
			}
		}
	};	
	
	private OnCheckedChangeListener mOnCheckedChangeListener = 
			new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Until the first query has filled the switches, and while they are being filled from
			// the queried state, the flag is false, and device writes are skipped.
			if(mApplySwitchChanges == false)
				return;
			
			// Each switch id maps to exactly one DeviceManagement setter; ids not listed are
			// ignored.
			switch(buttonView.getId()){
			case R.id.save_battery_wifi_switch:
				DeviceManagement.setWifiState(getApplicationContext(), isChecked);
				break;
			case R.id.save_battery_bluetooth_switch:
				DeviceManagement.setBluetoothState(getApplicationContext(), isChecked);
				break;
			case R.id.save_battery_remove_data_switch:
				DeviceManagement.setDataConnState(getApplicationContext(), isChecked);
				break;
			case R.id.save_battery_auto_sync_switch:
				DeviceManagement.setAutoSyncState(getApplicationContext(), isChecked);
				break;
			case R.id.save_battery_tactile_switch:
				DeviceManagement.setHapticFeedback(getApplicationContext(), isChecked);
				break;
			case R.id.save_battery_dtmftone_switch:
				DeviceManagement.setDtmfTone(getApplicationContext(), isChecked);
				break;
			case R.id.save_battery_gps_switch:
				DeviceManagement.setGpsState(getApplicationContext(), isChecked);
				break;
			default:
				break;		
			}
		}	
	};
	
	private OnClickListener mOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Always writes 77 (about 30%) as the system brightness. The window and label change
			// only if the current value was higher, so a dimmer screen keeps its own display value
			// here.
			DeviceManagement.setScreenBrightness(getApplicationContext(), 77);
			if(mScreenBrightness > 77){
				mScreenBrightness = 77;
				
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.screenBrightness = mScreenBrightness * (1f / 255f);
				getWindow().setAttributes(attr);

				String format = "%d%%";
				String str = String.format(format,
						(mScreenBrightness * 100) / 255);
				mScreenBrightnessTextView.setText(str);		
			}
			
			// The flag is left true here, so each switch whose state changes passes through
			// mOnCheckedChangeListener and turns that feature off on the device. The state fields
			// are updated too, so they match the switches.
			mWifiState = false;
			mWifiSwitch.setChecked(mWifiState);
			
			mBluetoothState = false;
			mBluetoothSwitch.setChecked(mBluetoothState);
			
			mDataConnState = false;
			mDataConnSwitch.setChecked(mDataConnState);
			
			mAutoSyncState = false;
			mAutoSyncSwitch.setChecked(mAutoSyncState);
			
			mHapticFeedback = false;
			mHapticFeedbackSwitch.setChecked(mHapticFeedback);
			
			mDtmfTone = false;
			mDtmfToneSwitch.setChecked(mDtmfTone);
			
			mGPS = false;
			mGPSSwitch.setChecked(mGPS);
			
		}	
	};
	
	private OnClickListener mLayoutOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Shows the seek dialog; onCreateDialog builds it from the current mScreenBrightness
			// the first time it is shown after creation or removal.
			showDialog(SEEK_DIALOD);
		}
		
	};

	@Override
	protected void onStart() {
		// Runs a fresh query on every start so the switches show settings that may have changed
		// while the screen was hidden, and binds the service for battery data.
		new QueryTask().execute((Void)null);
		
		Intent intent = new Intent(this, com.ixtano.gbz.service.MainService.class);
		this.bindService(intent, mServiceConnection, BIND_AUTO_CREATE);		
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Undoes onStart: the binding ends, and the observer is removed only if the service
		// connected, since mBatteryService is set only in onServiceConnected.
		this.unbindService(mServiceConnection);
		if (this.mBatteryService != null){
			mBatteryService.removeObserver(mBatteryDataObserver);
		}

		super.onStop();
	}

}
