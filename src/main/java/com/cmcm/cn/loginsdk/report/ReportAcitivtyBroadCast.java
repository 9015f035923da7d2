/*
 * Receives a broadcast and sends the activity report only when its int extra "extra_from" is 1; a
 * missing extra reads as 0 and sends nothing.
 */
package com.cmcm.cn.loginsdk.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReportAcitivtyBroadCast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			int extra =  intent.getIntExtra("extra_from", 0);
			if(extra == 1){
				LoginReport.reportActivite(context);
			}
		}
	}

}
