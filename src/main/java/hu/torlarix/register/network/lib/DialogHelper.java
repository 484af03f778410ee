/*
 * Shows a modal alert with a localized title and an OK button, either as an error or as
 * information. Both methods show nothing when the context is an Activity that is finishing; any
 * other context goes straight to AlertDialog.Builder.
 */
package hu.torlarix.register.network.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import hu.torlarix.register.R;
import hu.torlarix.register.view.screen.etc.ActivityBase;

public class DialogHelper {
	public static void showError(Context context, String message) {
		boolean shouldDisplay = true;
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				shouldDisplay = false;
			}
		}
		if (shouldDisplay) {
			// Title and button text come from ActivityBase.getLocalizedString, not from the
			// context that is passed in.
			new AlertDialog.Builder(context)
										.setTitle(ActivityBase.getLocalizedString(R.string.Error))
										.setMessage(
																message)
										.setPositiveButton(
																ActivityBase.getLocalizedString(R.string.Ok),
																new DialogInterface.OnClickListener() {
																	// The listener is empty, so pressing the button only
																	// dismisses the dialog.
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																	}
																})
										.setIcon(
																android.R.drawable.ic_dialog_alert)
										.show();

		}

	}

	public static void showInfo(Context context, String message) {
		boolean shouldDisplay = true;
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				shouldDisplay = false;
			}
		}
		if (shouldDisplay) {
			new AlertDialog.Builder(context).setTitle(ActivityBase.getLocalizedString(R.string.Attention))
											.setMessage(message)
											.setPositiveButton(ActivityBase.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											})
											.setIcon(android.R.drawable.ic_dialog_info)
											.show();

		}

	}
}
