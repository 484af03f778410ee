package hu.torlarix.register.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use the chosen language.
 */
public class LocaleHelper {

    /**
     * An empty or null language keeps the context as it is, with the device's default locale.
     */
    public static Context setLocale(Context context, String lang) {
        if (lang == null || lang.equals("")) {
            return context;
        }
        Locale locale = new Locale(lang);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
