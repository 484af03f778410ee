/*
 * Saves and reads the font size under the preference key "font_size". A missing or empty stored
 * value reads back as 0.
 */
package hu.torlarix.register.util;

import android.content.Context;

public class FontUtil {
    static SharedPreffer sp;
    public static void saveNewFontSize(Context context, int prmFontSize) {
        //Save to preferences
        sp = new SharedPreffer(context);
        sp.savePreferences("font_size", prmFontSize);
    }

    public static int loadFontSize(Context context){
        sp = new SharedPreffer(context);
        String fontSizeStr = sp.loadPreferences("font_size");
        if(fontSizeStr != null && !fontSizeStr.equals("")) {
            // Expects the stored text to be a decimal integer, and any other text makes parseInt
            // throw NumberFormatException.
            return Integer.parseInt(fontSizeStr);
        }
        return 0;
    }
}
