/*
 * Shows a bundled HTML page from the app's assets under a header bar whose title comes from the
 * launching intent. Callers use the static openMenuInfoActivty helpers to put the asset path and
 * an optional title into extras. onCreate binds the views first and only then calls Init to read
 * those extras, because Init writes into the web view and the title view. The return button sends
 * the user back to the home screen and closes this one.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtano.gbz.R;

public class MenuShowInfoActivity extends Activity {
	
	public static String MENU_HTML = "html_id";
	public static String MENU_Title = "MENU_Title";
	
	private WebView webview_info;
	private ImageButton return_img_btn;
	private ImageButton home_title_image;
	private TextView title_txt;
	
	private String html_str;
	
	private void Init() {
		
		Intent i = getIntent();
		
		if (i != null) {
			html_str = i.getStringExtra(MENU_HTML);
			title_txt.setText(i.getStringExtra(MENU_Title) == null ? "":i.getStringExtra(MENU_Title));
			
			try {
				webview_info.loadUrl("file:///android_asset/"+ html_str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts no title extra, so the header title stays empty.
	 */
	public static void openMenuInfoActivty(String html, Context mContext) {
		Intent i = new Intent(mContext, MenuShowInfoActivity.class);
		i.putExtra(MENU_HTML, html);
		mContext.startActivity(i);
	}
	
	public static void openMenuInfoActivty(String html, Context mContext,String Title) {
		Intent i = new Intent(mContext, MenuShowInfoActivity.class);
		i.putExtra(MENU_HTML, html);
		i.putExtra(MENU_Title, Title);
		mContext.startActivity(i);
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_showinfo);
		
		webview_info = (WebView) findViewById(R.id.webview_info);
		
		return_img_btn = (ImageButton) findViewById(R.id.return_img_btn);
		return_img_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(MenuShowInfoActivity.this ,HomeActivity.class);
				// Reorder-to-front brings an existing home screen to the top instead of stacking a
				// new instance, and finish then removes this screen.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				
				finish();
			}
		});
		
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("");
		
		home_title_image = (ImageButton) findViewById(R.id.home_title_image);
		home_title_image.setVisibility(View.GONE);
		
		Init();
	}
}
