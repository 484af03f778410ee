/*
 * Shows simple alert dialogs with a localized OK button. Each method draws only when the context
 * is an Activity that is not finishing, so an application or service context shows nothing and
 * gives no sign of it. Error dialogs use the alert icon and info dialogs the info icon. One
 * overload hands the caller's listener to the OK button.
 */
package hu.torlarix.register.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import hu.torlarix.register.R;
import hu.torlarix.register.view.screen.etc.ActivityBase;

public class DialogHelper {
    /**
     * Shows the message without a title, and the OK button only closes the dialog.
     */
    public static void showError(Context context, String prmErrorMessage) {
        // AlertDialog needs an activity window, so a non-activity context is skipped. A finishing
        // activity is skipped as well, rather than getting a dialog it will not keep.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(prmErrorMessage)
                    .setPositiveButton(
                            ActivityBase.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
                                // Empty on purpose, because an AlertDialog button closes the
                                // dialog after its listener runs.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Like showInfo but with a title above the message.
     */
    public static void showInfoWithTitle(Context context, String title, String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(
                            ActivityBase.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
                                // Nothing to do, since pressing OK closes the dialog by itself.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        }
    }

    /**
     * Shows the message alone with the info icon.
     */
    public static void showInfo(Context context, String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(
                            ActivityBase.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
                                // Pressing OK only closes the dialog.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        }
    }

    /**
     * The caller's listener runs when OK is pressed, before the dialog closes, which lets the
     * caller continue a flow after the user confirms.
     */
    public static void showInfo(Context context, String message, DialogInterface.OnClickListener dialogInterfaceClickListener) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(ActivityBase.getLocalizedString(R.string.Ok), dialogInterfaceClickListener)
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        }
    }
}
