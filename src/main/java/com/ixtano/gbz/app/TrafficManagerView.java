/*
 * Declares a generic page-view outline with a Context constructor and lifecycle, setup and refresh
 * methods, all of which do nothing.
 */
package com.ixtano.gbz.app;

import android.content.Context;
import android.view.View;

public class TrafficManagerView<Params> {
	
	public TrafficManagerView(Context mContext){
		
	}
	
	void OnStop(){
		
	}
	
	void OnDestroy(){
		
	}
	
	View getPageView(){
		return null;
	}
	
	void initData(Params ...params){
		
	}
	
	void initView(){
		
	}
	
	void notifyDataSetChange(){
		
	}

}
