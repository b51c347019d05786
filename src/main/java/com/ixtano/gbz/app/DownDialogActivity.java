/*
 * Shows an update prompt built from the launching intent's url, version and featureList extras,
 * with a checkbox that records versionName in PreferencesData. OK opens the url with ACTION_VIEW
 * and then closes, while Cancel and Back only close. All three store the version first when the
 * box is checked.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.bean.PreferencesData;

import java.util.List;

public class DownDialogActivity extends Activity {

	private TextView mTextView=null;
	private CheckBox checkBox=null;
    private String   versionName=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_dialog_activity);
		
		TextView tv = (TextView) findViewById(R.id.comm_dialog_title);
		String title=getString(R.string.update_dialog_title);
		tv.setText(title);
	
		checkBox =(CheckBox)findViewById(R.id.comm_dialog_check);
		
		String url = null;
		final Intent i = getIntent();
		if (i != null) {
			url = i.getStringExtra("url");
			List<String> featureList =i.getStringArrayListExtra("featureList");
			versionName=i.getStringExtra("version");
			
			TextView content=(TextView)findViewById(R.id.comm_dialog_check_desc);
			content.setText(String.format(getString(R.string.update_dialog_check_desc), versionName));
			
			if(featureList!=null){
				this.mTextView=(TextView)findViewById(R.id.comm_dialog_content);
				StringBuffer sb=new StringBuffer();
				// Builds a heading plus one numbered line per feature; for example, ["Faster",
				// "Fixes"] gives "1 Faster\n2 Fixes\n" under the heading. Without the extra, the
				// content view keeps its layout text.
				sb.append(String.format(getString(R.string.update_dialog_version_desc), versionName)+":\n");
				int index=1;
				for (String featuredesc : featureList) {
					sb.append(index+" "+featuredesc+"\n");
					index++;
				}
				this.mTextView.setText(sb.toString());
			}
		}

		Button btn = (Button) findViewById(R.id.comm_dialog_ok_btn);
		btn.setText(getString(R.string.update_dialog_ok_desc));
		
		// Copied into a final local so the anonymous listener can capture it; a null url skips
		// opening a viewer but the dialog still closes.
		final String strUrl=url;
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (strUrl != null) {
					Uri uri = Uri.parse(strUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				if(checkBox.isChecked()){
				 PreferencesData.setAppVersionName(versionName,getApplicationContext());
				}
				finish();
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.comm_dialog_cancel_btn);
		cancelBtn.setText(getString(R.string.update_dialog_cancel_desc));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(checkBox.isChecked()){
					 PreferencesData.setAppVersionName(versionName,getApplicationContext());
					}
				
				finish();
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back applies the same checkbox rule as Cancel before closing, and returning true
			// skips the default key handling.
			if(checkBox.isChecked()){
				 PreferencesData.setAppVersionName(versionName,getApplicationContext());
				}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

}
