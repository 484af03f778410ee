/*
 * Builds a display text such as "v 1.2.3" from the package's versionName. It returns "Unknown
 * version" when the package info cannot be found.
 */
package hu.torlarix.register.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionHelper {
    
    public static String getVersionText(Context context) {
        try {
            String version = "";

            version += "v ";
            // Flag 0 asks for the basic package info, which includes versionName.
            version += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "Unknown version";
    }
}
