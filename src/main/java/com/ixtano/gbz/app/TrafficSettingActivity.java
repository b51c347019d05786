/*
 * Settings screen for traffic monitoring, with two switches and six clickable rows that read and
 * write the TrafficPreferencesData shared through MainApplication. onCreate makes sure that object
 * exists and calls reInit on it before initView, because initView reads its values to set the
 * switches and summaries. A row click calls showDialog with a numeric id, and onCreateDialog
 * builds the matching DialogFactory dialog with the current stored value. Each dialog observer
 * checks the result, saves it through a setter that takes this activity, and calls removeDialog.
 * The warn switch enables or greys out the two rows that depend on it.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.SQLHelper.SqlDataInstance;
import com.ixtano.gbz.bean.TrafficPreferencesData;
import com.ixtano.gbz.control.WPSwitch;
import com.ixtano.gbz.util.DialogFactory;

/**************************************
 *流量管理设置界面 
 *
 **************************************/
public class TrafficSettingActivity extends Activity {

	private ImageButton return_img_btn;
	private Intent intent;
	private TextView title_txt;

	// 顶栏开关部分
	private WPSwitch enableSwitch = null;
	private WPSwitch warnSwitch  = null;
	private TextView  sizePerMonthTextview = null;
	private TextView  balanceDateTextview = null;
	private TextView  warnValueTextview = null;
	private TextView  saveProgramsTextview = null;
	private LinearLayout  sizePerMonthLine = null;
	private LinearLayout  balanceDateLine = null;
	private LinearLayout  manualSettingLine = null;
	private LinearLayout  clearDataLine = null;
	private LinearLayout  warnValueLine = null;
	private LinearLayout  saveProgramsLine = null;
	
	// 程序结构
	private MainApplication mApp;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; they must differ from one another so
	 * each row opens its own dialog.
	 */
	private final static int SIZE_PER_MONTH_DIALOD = 1;
	private final static int BALANCE_DATE_MONTH_DIALOD = 2;
	private final static int MANUAL_SETTING_DIALOD = 3;
	private final static int CLEAR_DATA_DIALOD = 4;
	private final static int WARN_VALUE_DIALOD = 5;
	private final static int SAVE_PROGRAMS_DIALOD = 6;
	
	/**
     * 监听Switch中的值是否发生改变
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	// Both switches share this listener, so the view id decides which preference is
        	// written.
        	int id = buttonView.getId();
			switch (id) {
			case R.id.traffic_enable_switch:
				mApp.trafficPreferencesData.setEnable(TrafficSettingActivity.this, isChecked);
				break;
			case R.id.traffic_warn_switch:
				mApp.trafficPreferencesData.setWarn(TrafficSettingActivity.this, isChecked);
				
				// Turning warnings on enables the value and programs rows in dark text; turning
				// them off disables them in grey, matching the startup state set in initView.
				if( isChecked ){
					warnValueLine.setEnabled(true);
					saveProgramsLine.setEnabled(true);
					
					warnValueTextview.setTextColor( 0xFF333333 );
					saveProgramsTextview.setTextColor( 0xFF333333 );
				}
				else{
					warnValueLine.setEnabled(false);
					saveProgramsLine.setEnabled(false);
					
					warnValueTextview.setTextColor( 0xFF999999 );
					saveProgramsTextview.setTextColor( 0xFF999999 );
				}
				break;
			default:
				break;
			}
		}
    };
    
    private DialogFactory.IAlertEditDialogObserver alertEditDialogObserver = new DialogFactory.IAlertEditDialogObserver() {
		@Override
		public void resultReturn(Boolean confirm, String result) {
			
		}
	};

	/**
     * 监听点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row id maps to exactly one dialog id; clicks on other views are ignored.
			switch (v.getId()) {
			case R.id.traffic_size_per_month_line:
				showDialog(SIZE_PER_MONTH_DIALOD);
				break;
			case R.id.traffic_balance_date_month_line:
				showDialog(BALANCE_DATE_MONTH_DIALOD);
				break;
			case R.id.traffic_manual_setting_line:
				showDialog(MANUAL_SETTING_DIALOD);
				break;
			case R.id.traffic_clear_data_line:
				showDialog(CLEAR_DATA_DIALOD);
				break;
			case R.id.traffic_warn_value_line:
				showDialog(WARN_VALUE_DIALOD);
				break;
			case R.id.traffic_save_programs_line:
				showDialog(SAVE_PROGRAMS_DIALOD);
				break;
			default:
				break;
			}
        }
    };
	
    /**
     * 初始化界面显示内容
     */
    private void initView(){
    	// The stored state is applied before the listener is attached, so setting the initial
    	// value does not write it back to preferences.
    	enableSwitch = (WPSwitch) findViewById(R.id.traffic_enable_switch);
    	enableSwitch.setChecked(mApp.trafficPreferencesData.isEnable());
    	enableSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
    	
    	warnSwitch = (WPSwitch) findViewById(R.id.traffic_warn_switch);
    	warnSwitch.setChecked(mApp.trafficPreferencesData.isWarn());
    	warnSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
    	
    	sizePerMonthTextview = (TextView) findViewById(R.id.traffic_size_per_month_textview);
    	String sizePerMonthValue = getResources().getString(R.string.traffic_size_per_month_value);
    	// The summary is replaced only when a positive value is stored; a zero or negative value
    	// leaves the layout's default text.
    	if( mApp.trafficPreferencesData.getSizePerMonth() > 0 )
    		sizePerMonthTextview.setText(String.format(sizePerMonthValue, mApp.trafficPreferencesData.getSizePerMonth()));
    	
    	balanceDateTextview = (TextView) findViewById(R.id.traffic_balance_date_textview);
    	String balanceDate = getResources().getString(R.string.traffic_balance_date_month_value);
    	if( mApp.trafficPreferencesData.getBalanceDate() > 0 )
    		balanceDateTextview.setText(String.format(balanceDate, mApp.trafficPreferencesData.getBalanceDate()));
    	
    	sizePerMonthLine = (LinearLayout) findViewById(R.id.traffic_size_per_month_line);
    	sizePerMonthLine.setOnClickListener(mOnClickListener);
    	
    	balanceDateLine = (LinearLayout) findViewById(R.id.traffic_balance_date_month_line);
    	balanceDateLine.setOnClickListener(mOnClickListener);
    	
    	manualSettingLine = (LinearLayout) findViewById(R.id.traffic_manual_setting_line);
    	manualSettingLine.setOnClickListener(mOnClickListener);
    	
    	clearDataLine = (LinearLayout) findViewById(R.id.traffic_clear_data_line);
    	clearDataLine.setOnClickListener(mOnClickListener);
    	
    	warnValueLine = (LinearLayout) findViewById(R.id.traffic_warn_value_line);
    	warnValueLine.setOnClickListener(mOnClickListener);
    	
    	saveProgramsLine = (LinearLayout) findViewById(R.id.traffic_save_programs_line);
    	saveProgramsLine.setOnClickListener(mOnClickListener);
    	
    	warnValueTextview = (TextView) findViewById(R.id.traffic_warn_value_text);
    	saveProgramsTextview = (TextView) findViewById(R.id.traffic_save_programs_text);
    	
    	// This matches the off branch of the warn switch listener, so the screen opens consistent
    	// with the stored warn flag.
    	if( !mApp.trafficPreferencesData.isWarn() ){
    		warnValueLine.setEnabled(false);
    		saveProgramsLine.setEnabled(false);
    		
    		warnValueTextview.setTextColor( 0xFF999999 );
    		saveProgramsTextview.setTextColor( 0xFF999999 );
    	}
    }
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// A window feature has to be requested before content is set, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView( R.layout.traffic_setting );
		
		// 返回按钮
		return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
		return_img_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens TrafficManagerActivity with a new intent; this activity is not finished
				// here.
				intent = new Intent(TrafficSettingActivity.this,
						TrafficManagerActivity.class);
				startActivity(intent);
			}
		});

		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(this.getString(R.string.traffic_setting_text));

		// 程序级参数绑定
		mApp = (MainApplication) this.getApplication();
		// Created on first use and kept on the application, so other screens see the same settings
		// object.
		if( mApp.trafficPreferencesData == null ){
			mApp.trafficPreferencesData = new TrafficPreferencesData();
		}
		
		// 初始化流量显示信息
		mApp.trafficPreferencesData.reInit(this);
		
		// 初始化界面显示内容
		initView();
	}

	/**
	 * Android calls this the first time showDialog is used for an id. Each observer calls
	 * removeDialog, so the next showDialog comes back here and the dialog shows the value stored
	 * at that moment. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null ;
		switch(id) {
			case SIZE_PER_MONTH_DIALOD:
				dialog = DialogFactory.createSizePerMonthDialogFromLayout( this, 
						getString(R.string.traffic_size_per_month_title), 
						getString(R.string.traffic_size_per_month_content), 
						getString(R.string.common_dialog_ok), 
						getString(R.string.common_dialog_cancel),
						mApp.trafficPreferencesData.getSizePerMonth(), 
						new DialogFactory.IAlertEditDialogObserver() {
							@Override
							public void resultReturn(Boolean confirm, String result) {
								
								// An empty or cancelled result changes nothing. The result is
								// expected to be digits, since Integer.parseInt throws on anything
								// else. For example, "500" shows "500MB" and stores 500.
								if (confirm && !result.equals("")) {
									sizePerMonthTextview.setText(result+"MB");
									mApp.trafficPreferencesData.setSizePerMonth(TrafficSettingActivity.this, Integer.parseInt(result));
								}
								removeDialog(SIZE_PER_MONTH_DIALOD);
							}
						});
			break;
			case BALANCE_DATE_MONTH_DIALOD:
				dialog = DialogFactory.createBalanceDateMonthDialogFromLayout( this, 
						getString(R.string.traffic_balance_date_title), 
						"", 
						getString(R.string.common_dialog_ok), 
						getString(R.string.common_dialog_cancel),
						mApp.trafficPreferencesData.getBalanceDate(), 
						new DialogFactory.IAlertEditDialogObserver() {
							@Override
							public void resultReturn(Boolean confirm, String result) {
								
								if (confirm && !result.equals("")) {
									// A day outside the range leaves both the text and the stored
									// value unchanged, but the dialog is still removed below.
									int day = Integer.parseInt(result);
									// Days 1 to 31 are stored, as the dialog allows.
									if( day <= 31 && day >= 1 ){
										balanceDateTextview.setText(result+getString(R.string.traffic_day_text));
										mApp.trafficPreferencesData.setBalanceDate(TrafficSettingActivity.this, Integer.parseInt(result));
									}
								}
								
								removeDialog(BALANCE_DATE_MONTH_DIALOD);
							}
						});
			break;
			case MANUAL_SETTING_DIALOD:
				dialog = DialogFactory.createManualSettingDialogFromLayout( this, 
						getString(R.string.traffic_manual_setting_title), 
						"", 
						getString(R.string.common_dialog_ok), 
						getString(R.string.common_dialog_cancel),
						mApp.trafficPreferencesData.getManualSetValue(), 
						new DialogFactory.IAlertEditDialogObserver() {
							@Override
							public void resultReturn(Boolean confirm, String result) {
								
								if (confirm && !result.equals("")) {
									// The manual value is parsed as a float and stored; no text on
									// this screen shows it.
									mApp.trafficPreferencesData.setManualSetValue(TrafficSettingActivity.this, Float.parseFloat(result));
								}
								
								removeDialog(MANUAL_SETTING_DIALOD);
							}
						});
			break;
			case CLEAR_DATA_DIALOD:
				dialog = DialogFactory.createClearDataDialogFromLayout( this, 
						getString(R.string.traffic_clear_data_title),
						getString(R.string.traffic_clear_data_content),
						getString(R.string.common_dialog_ok), 
						getString(R.string.common_dialog_cancel),
						new DialogFactory.IAlertDialogObserver() {
							@Override
							public void resultReturn(Boolean confirm) {
								// The dialog is discarded first. On confirm, all stored traffic
								// records are then deleted through the shared SqlDataInstance.
								removeDialog(CLEAR_DATA_DIALOD);
								if( confirm ){
									SqlDataInstance.getInstance(TrafficSettingActivity.this).deleteAllTraffic();
								}
							}
						});
			break;
			case WARN_VALUE_DIALOD:
				dialog = DialogFactory.createWarnValueDialogFromLayout( this, 
						mApp.trafficPreferencesData.getWarnValue(), 
						new DialogFactory.ISeekDialogObserver() {
							@Override
							public void resultReturn(Boolean confirm, int result) {
								// The seek result is a percentage stored as a fraction, so 80 is
								// saved as 0.8. Results below 60 are ignored.
								if( confirm && result >= 60){
									mApp.trafficPreferencesData.setWarnValue(TrafficSettingActivity.this, (float)result/100);
								}
								removeDialog(WARN_VALUE_DIALOD);
							}
						});
			break;
			case SAVE_PROGRAMS_DIALOD:
				dialog = DialogFactory.createSaveProgramsDialogFromLayout( this, 
						mApp.trafficPreferencesData.getWarnProgram(), 
						new DialogFactory.ISeekDialogObserver() {
							@Override
							public void resultReturn(Boolean confirm, int result) {
								
								if( confirm ){
									// The confirmed seek value is stored as given, with no range
									// check, unlike the warn value dialog.
									mApp.trafficPreferencesData.setWarnProgram(TrafficSettingActivity.this, result);
								}
								removeDialog(SAVE_PROGRAMS_DIALOD);
							}
						});
			break;
		}
		return dialog;
	}
}
