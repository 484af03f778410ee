/*
 * Launches an intent through IntentHelper only while the given activity is neither destroyed nor
 * finishing.
 */
package hu.torlarix.register.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ActivityStarter {

    /**
     * Skips the launch silently when the activity is going away, and the request code is passed
     * on.
     */
    public static void startIntentFromActivity(Activity activity, Intent intent, int requestCode) {
        if (!activity.isDestroyed() && !activity.isFinishing() ) {
            IntentHelper.launchIntent(activity, intent, requestCode);
        }
    }

    /**
     * Same check without a request code, and this one logs which path it took.
     */
    public static void startIntentFromActivity(Activity activity, Intent intent){
        if (!activity.isDestroyed() && !activity.isFinishing() ) {
            Log.i("ACT_HELPER", "starting...");
            IntentHelper.launchIntent(activity,intent);
        } else {
            Log.i("ACT_HELPER", "activity is dead, not starting");
        }
    }

}
