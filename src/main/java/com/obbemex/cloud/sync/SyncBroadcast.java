/*
 * Requests background syncs in response to system broadcasts, but only after cloud setup is
 * complete. On the home action (its pro or free name chosen by Constants.isPro), it waits one
 * second and syncs only if the app process has left the foreground. On screen-off, it syncs only
 * if the process is still in the foreground.
 */
package com.obbemex.cloud.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.passwordwallet.Constants;
import com.obbemex.pininputlib.Utils;

public class SyncBroadcast extends BroadcastReceiver {
	
	/**
	 * A no-argument Handler uses the looper of the thread that constructs the receiver, so the
	 * posted checks run there after onReceive returns.
	 */
	private Handler handler = new Handler();

	@Override
	public void onReceive(final Context mContext, Intent intent) {
		
		CloudModel model = new CloudModel(mContext);
		final AbstractCloud cloud = model.getCloud();
		
		if(!cloud.isSetup())
			return;
		
		if(intent.getAction().equals(Constants.isPro() ? "com.package.ACTION_HOME.PRO" : "com.package.ACTION_HOME"))
		{
			handler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					if(!Utils.System.isProcessOnForeground(mContext, Constants.isPro() ? SyncConstants.PROCESS_NAME_PRO : SyncConstants.PROCESS_NAME))
						SyncService.requestSync();
				}
			}, 1000L);
		} 
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		{			
			handler.post(new Runnable() {				
				@Override
				public void run() {
					if(Utils.System.isProcessOnForeground(mContext, Constants.isPro() ? SyncConstants.PROCESS_NAME_PRO : SyncConstants.PROCESS_NAME))
					    SyncService.requestSync();	
				}
			});
		}
		
	}

}
