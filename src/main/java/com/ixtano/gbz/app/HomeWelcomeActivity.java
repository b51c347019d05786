/*
 * Acts as the splash screen shown at launch. It prepares application data, shows the app version,
 * and on first run asks the launcher to add a home-screen shortcut. onResume makes sure
 * MainService is running, then schedules a switch to HomeActivity after SPLASH_DISPLAY_LENGHT ms
 * unless Back was pressed first. isBackKey is the only state shared between the key handler and
 * that delayed task.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.service.MainService;
import com.ixtano.gbz.util.AppManagerUtil;
import com.ixtano.gbz.util.PublicConstant;

public class HomeWelcomeActivity extends Activity {
	/**
	 * Delay in milliseconds before HomeActivity is opened.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	
	private static final String ACTION_INSTALL_SHORTCUT ="com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    
    private MainApplication mApp=null;
    private boolean isBackKey=false;
    
    private TextView app_verson;
 
	private void TurnActivity() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(!isBackKey){
					Intent mainIntent = new Intent(HomeWelcomeActivity.this,HomeActivity.class);
					// REORDER_TO_FRONT brings an existing HomeActivity in the task forward instead
					// of stacking a new one.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					HomeWelcomeActivity.this.startActivity(mainIntent);
					HomeWelcomeActivity.this.finish();
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
	  
	 private void installShortcut() {
		 Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		 shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		 // Asks the launcher not to add a second icon when one with the same name already exists.
		 shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		 
		 Intent intent = new Intent(Intent.ACTION_MAIN);
		 intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		 intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY); 
		 
		 intent.addCategory(Intent.ACTION_MAIN);
		 intent.addCategory(Intent.CATEGORY_LAUNCHER);
		 // The shortcut relaunches this splash activity rather than HomeActivity, so the normal
		 // start-up path runs again.
		 intent.setClass(getApplicationContext(), HomeWelcomeActivity.class);
		 shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		 
		 shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(this, R.drawable.logo));
		 sendBroadcast(shortcutIntent);
	}
	  
      //判断快捷方式是否存在，存在=true,不存在=false;
	  private boolean judgeShoutcutInstalled(Context cx){ 
		  // Any row in the launcher favorites provider whose title equals the app name counts as
		  // an installed shortcut; a null cursor counts as not installed.
		  boolean installed=true;
		  ContentResolver cr = cx.getContentResolver(); 
		  String AUTHORITY = "com.android.launcher.settings";
  		  Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true"); 
  		
		  Cursor cursor = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?", new String[] { getResources().getString(R.string.app_name)}, null);  
		  if (cursor != null && cursor.getCount() > 0) { 
			  installed = true;
		  }else{
			  installed = false;      
		  }
		  if (cursor != null) cursor.close();
		return installed;
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("debug", "欢迎页面");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.home_welcome);
		Context cx=this.getApplicationContext();
		
		mApp=(MainApplication)HomeWelcomeActivity.this.getApplication();
		
		mApp.preferencesData.reInit(cx);
		app_verson=(TextView) findViewById(R.id.app_verson);
		
		// globalData must exist before its baseinfo is read for the version label.
		if(mApp.globalData==null){
			mApp.initGlobalData(cx);
		}
				
		app_verson.setText(mApp.globalData.baseinfo.appVersionName);
		
		// The saved flag limits this block to the first launch. The toast shows even when a
		// shortcut was already found, and the flag is set either way.
		if(!mApp.preferencesData.getInstallShortcutState()){
			// 已经有桌面快捷方式时不用再建
			if(!judgeShoutcutInstalled(getApplicationContext())){
				 installShortcut();
			}
			Toast.makeText(cx, getResources().getString(R.string.app_name)+getResources().getString(R.string.install_shortcut_desc), Toast.LENGTH_LONG).show();
		    mApp.preferencesData.setInstallShortcutState(cx, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only records the press; the delayed task checks the flag when it fires, so HomeActivity
		// is not started after Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) isBackKey=true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	   
		//判断服务是否在运行，不在运行的话就重新启动
		if(!AppManagerUtil.isServiceRunning(this)){
			startService(new Intent(this, MainService.class));//启动主服务
			Log.d("debug", "服务停止，重新启动");
		}
		PublicConstant.getInstance(this);
		
		// Every onResume posts a new delayed task, and each one re-checks isBackKey when it runs.
		TurnActivity();
	}


}
