/*
 * Makes an activity finish itself when a local broadcast with action INTENT_STOP_ACTIVITY arrives,
 * so one screen can close every other screen built on this class. The receiver is registered in
 * onCreate and removed in onDestroy, which ties it to the activity's lifetime.
 */
package hu.torlarix.register.view.screen.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ActivityStopBroadcast extends ActivityBase {

    public static final String INTENT_STOP_ACTIVITY = "stop_activity_intent_filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerListener(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterListener(this);
    }

    public void registerListener(Context context){
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,  new IntentFilter(INTENT_STOP_ACTIVITY));
    }

    public void unregisterListener(Context context){
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The broadcast goes through LocalBroadcastManager, so it stays within this app's process.
     * Every registered instance finishes, the sender included, whatever the stop value is.
     */
    public void sendBroadcastToStopActivity(boolean b){
        Intent intent = new Intent(ActivityStopBroadcast.INTENT_STOP_ACTIVITY);
        intent.putExtra("stop", b);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
