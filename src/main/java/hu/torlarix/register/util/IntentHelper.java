/*
 * Wraps every activity launch so that the size of the intent's extras is measured and logged
 * first, then the intent is handed to the caller's own start method. Each launchIntent overload
 * calls logIntent and then the matching startActivity or startActivityForResult, so the log line
 * always comes before the launch. logIntent measures the extras with getBundleSizeInBytes and,
 * above MAX_BYTE_SIZE, also reports a non-fatal exception to Crashlytics.
 */
package hu.torlarix.register.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class IntentHelper {

    /**
     * Warning threshold in bytes for the flattened extras, half of the 1,000,000 bytes that the
     * warning text names.
     */
    static final int MAX_BYTE_SIZE = 500000;
    static final String LOG_TAG_GOOD = "INTENT_SIZE_OK";
    static final String LOG_TAG_BAD =  "INTENT_SIZE_WARNING";

    public static void launchIntent (Fragment fragment, Intent intent, int requestCode) {
        logIntent(fragment, intent);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launchIntent (androidx.fragment.app.Fragment fragment, Intent intent, int requestCode) {
        logIntent(fragment, intent);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launchIntent (Activity activity, Intent intent, int requestCode) {
        logIntent(activity, intent);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchIntent (Activity activity, Intent intent) {
        logIntent(activity, intent);
        activity.startActivity(intent);
    }

    /**
     * Measures a Bundle by writing it into a pooled Parcel and reading dataSize, then recycles the
     * parcel back to the pool. A null bundle, such as an intent with no extras, counts as 0 bytes.
     */
    private static int getBundleSizeInBytes(Bundle bundle) {
        if (bundle == null) return 0;
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    private static void logIntent(Object initialClass, Intent nextIntent) {
        final String initialClassStr = initialClass.getClass().getSimpleName();

        int extrasByteSize = getBundleSizeInBytes(nextIntent.getExtras());
        StringBuilder sb = new StringBuilder("Starting activity: ");
        sb.append(initialClassStr).append(", extras size = ").append(extrasByteSize).append(" bytes");

        // The test is strictly greater, so exactly 500000 bytes still takes the debug branch. The
        // exception is only recorded, never thrown, so the launch still goes ahead.
        if (extrasByteSize > MAX_BYTE_SIZE) {
            sb.append(", dangerous size, can cause: TransactionTooLargeException (if > 1 000 000 bytes)");
            FirebaseCrashlytics.getInstance().recordException(new Exception(sb.toString()));

            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");
            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");
            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");
            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");

            Log.e(LOG_TAG_BAD, sb.toString());

            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");
            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");
            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");
            Log.e(LOG_TAG_BAD, "- - - - - - - - - - - - - - - -");
        } else {
            Log.d(LOG_TAG_GOOD, sb.toString());
        }
    }

}
