/*
 * Activity that shows the test_update_activity layout and holds a connection to the main service.
 * When the connection is made, the binder is cast to IMainService, and the XML update service is
 * fetched from it. Each of the two is kept only if it is not already set.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixtano.gbz.R;
import com.ixtano.gbz.service.IMainService;
import com.ixtano.gbz.service.InstallNeed.IXMLUpdateService;

public class testUpdateActivity extends Activity implements View.OnClickListener {
	private MainApplication mApp;
	
	private Button button1;

	IMainService mainService;
    private IXMLUpdateService mIUpdateDataSource;
    // 与后台主服务进行数据交互的接口
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the first binder is kept across reconnects; a disconnect leaves both references
            // unchanged.
            if( mainService == null ){
				mainService = ((IMainService) service);
			}
            
            if( mIUpdateDataSource == null ){
            	// Depends on mainService having been set just above.
            	mIUpdateDataSource = mainService.getXMLUpdateService();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_update_activity);
	}

	@Override
	public void onClick(View v) {
	}
}
