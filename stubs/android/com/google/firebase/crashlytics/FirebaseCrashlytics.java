// Stand-in for Firebase Crashlytics, written for this project. com.google.firebase:firebase-crashlytics
// is served, but it can't be used here: its POM pulls play-services and firebase AARs that Maven
// can't resolve as jars, getInstance() throws until FirebaseApp is initialized with a Firebase
// project's app id and API key, which this project doesn't hold, and it reports to a crash service
// that can't be reached. This one only logs what the app records.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs a non-fatal exception; nothing is sent anywhere. */
    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "Non-fatal exception (logged only)", throwable);
    }
}
