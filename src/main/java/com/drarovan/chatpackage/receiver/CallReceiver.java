/*
 * Handles incoming-call broadcasts. It returns at once unless DemoHXSDKHelper reports a login, and
 * otherwise reads the from and type extras and logs the call.
 */
package com.drarovan.chatpackage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.drarovan.chatpackage.DemoHXSDKHelper;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!DemoHXSDKHelper.getInstance().isLogined())
			return;
		intent.getStringExtra("from");
		intent.getStringExtra("type");
		EMLog.d("CallReceiver", "app received a incoming call");
	}

}
