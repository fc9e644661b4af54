/*
 * Starts YtbService for every broadcast this receiver gets, whatever the intent's action, using
 * the receiving context.
 */
package com.talnelin.ytb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {  
    @Override  
    public void onReceive(Context context, Intent intent) {  
        Intent service = new Intent(context, YtbService.class);
        context.startService(service);                    
    }  
}
