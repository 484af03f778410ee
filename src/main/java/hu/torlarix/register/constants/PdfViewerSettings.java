/*
 * Chooses between a Google Drive viewer and a native viewer for PDFs, and keeps the choice
 * separately for each server. Every method builds its preference key from the base URL that URLS
 * currently returns. Switching servers therefore switches to that server's saved override, or, if
 * none is saved, to the default, which is NATIVE whatever the URL.
 */
package hu.torlarix.register.constants;

import android.content.Context;

import hu.torlarix.register.util.SharedPreffer;

public class PdfViewerSettings {

    public enum ViewerMode {
        GOOGLE_DRIVE,
        NATIVE
    }

    private static final String KEY_PREFIX = "PDF_VIEWER_MODE_";

    public static ViewerMode getDefaultMode(String baseUrl) {
        return ViewerMode.NATIVE;
    }

    public static ViewerMode getEffectiveMode(Context context) {
        String baseUrl = URLS.GET_BASE_URL(context);
        String key = KEY_PREFIX + sanitizeUrlForKey(baseUrl);
        String saved = new SharedPreffer(context).loadPreferences(key);

        // An empty stored value means no override. A value that is not an enum constant name falls
        // back to the default instead of throwing.
        if (!saved.equals("")) {
            try {
                return ViewerMode.valueOf(saved);
            } catch (IllegalArgumentException e) {
                return getDefaultMode(baseUrl);
            }
        }
        return getDefaultMode(baseUrl);
    }

    public static boolean hasOverride(Context context) {
        String baseUrl = URLS.GET_BASE_URL(context);
        String key = KEY_PREFIX + sanitizeUrlForKey(baseUrl);
        String saved = new SharedPreffer(context).loadPreferences(key);
        return !saved.equals("");
    }

    public static void setModeOverride(Context context, ViewerMode mode) {
        String baseUrl = URLS.GET_BASE_URL(context);
        String key = KEY_PREFIX + sanitizeUrlForKey(baseUrl);
        new SharedPreffer(context).savePreferences(key, mode.name());
    }

    public static void clearModeOverride(Context context) {
        String baseUrl = URLS.GET_BASE_URL(context);
        String key = KEY_PREFIX + sanitizeUrlForKey(baseUrl);
        new SharedPreffer(context).deletePreferences(key);
    }

    private static String sanitizeUrlForKey(String url) {
        if (url == null) return "unknown";
        return url.replaceAll("[^a-zA-Z0-9]", "_");
    }

    /**
     * Returns a readable label for display; any value not matched by a case gets its constant
     * name.
     */
    public static String getModeName(ViewerMode mode) {
        switch (mode) {
            case GOOGLE_DRIVE:
                return "Google Drive Viewer";
            case NATIVE:
                return "Native PDF Viewer";
            default:
                return mode.name();
        }
    }
}
