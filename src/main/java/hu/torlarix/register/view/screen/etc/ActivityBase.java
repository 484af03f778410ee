/*
 * Base activity for the app's screens: its onCreate paints the status bar with the primary colour,
 * creates the shared preferences helper and applies the saved "lang" locale. The resulting
 * Resources go into a static field, which getLocalizedString reads. Subclasses must call
 * super.onCreate before they use sharedPreffer or getLocalizedString, because both are set up
 * there.
 */
package hu.torlarix.register.view.screen.etc;

import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import hu.torlarix.register.R;
import hu.torlarix.register.util.LocaleHelper;
import hu.torlarix.register.util.SharedPreffer;

public class ActivityBase extends AppCompatActivity {
    /**
     * Created in onCreate, so it is null until super.onCreate has run; subclasses read the "lang"
     * preference through it.
     */
    public SharedPreffer sharedPreffer;

    /**
     * Static, so it holds the localized resources of whichever activity last ran onCreate;
     * getLocalizedString reads from it.
     */
    static Resources resources;
    /**
     * Android 15 and later force edge-to-edge drawing, so the decor view itself is painted and
     * padded below the status bar. Older versions set the window's status bar colour directly,
     * which needs the translucent flag off and the bar-background flag on.
     */
    private void changeNotifBarColor(){

        Window window = getWindow();

        //Android15
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Insets bars = insets.getInsets(WindowInsets.Type.statusBars());
                    v.setBackgroundColor(ContextCompat.getColor(ActivityBase.this, R.color.colorPrimary));
                    // Top padding equal to the status bar height keeps the content below the bar,
                    // while the painted background shows through that strip (for example, a 63px
                    // bar gives 63px of padding). Returning insets unconsumed lets child views
                    // still receive them.
                    v.setPadding(0, bars.top, 0, 0);
                    return insets;
                }
            });
        } else { //android pre 15
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeNotifBarColor();

        this.sharedPreffer = new SharedPreffer(this);
        String lang = this.sharedPreffer.loadPreferences("lang");

        // LocaleHelper.setLocale returns a context, and the resources taken from it are what make
        // getLocalizedString return strings in the saved language.
        resources = LocaleHelper.setLocale(this, lang).getResources();
    }


    /**
     * The field is null until some ActivityBase onCreate has run, so calling this earlier throws a
     * NullPointerException.
     */
    public static String getLocalizedString(int id){
        return resources.getString(id);
    }
}
