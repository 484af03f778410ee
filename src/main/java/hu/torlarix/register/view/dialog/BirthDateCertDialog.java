package hu.torlarix.register.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.util.EditTextStepper;
import hu.torlarix.register.view.screen.etc.ActivityBase;

/**
 * Asks the patient for their birth date (year, month, day) and compares it with the patient's
 * "yyyy-mm-dd" birth date. A match closes the dialog; the third wrong date closes it too and
 * reports it. It cannot be closed by the back key or a touch outside.
 */
public class BirthDateCertDialog extends AlertDialog implements DialogInterface.OnShowListener {

    public interface BirthDateCertDoneListener {
        void handleBirthDateCertDone(Patient patient);

        void handleBirthDateCertErrorCountReachedMaxTries();

        void handleOpenSettingsFromBirthDateCertDialog();
    }

    static final int MAX_TRIES = 3;

    Patient patient;
    BirthDateCertDoneListener listener;
    int errorCount = 0;

    EditText yearEdit;
    EditText monthEdit;
    EditText dayEdit;
    TextView errorTv;

    public BirthDateCertDialog(Context context, Patient patient, BirthDateCertDoneListener listener) {
        super(context);
        this.patient = patient;
        this.listener = listener;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_birth_date_cert, null);
        yearEdit = dialogView.findViewById(R.id.birth_year_edit);
        yearEdit.setHint(ActivityBase.getLocalizedString(R.string.year));
        monthEdit = dialogView.findViewById(R.id.birth_month_edit);
        monthEdit.setHint(ActivityBase.getLocalizedString(R.string.month));
        dayEdit = dialogView.findViewById(R.id.birth_day_edit);
        dayEdit.setHint(ActivityBase.getLocalizedString(R.string.day));
        errorTv = dialogView.findViewById(R.id.birth_date_error_tv);

        // Focus moves on once the year has 4 digits and the month 2, as in the date survey.
        new EditTextStepper(4, yearEdit, monthEdit);
        new EditTextStepper(2, monthEdit, dayEdit);

        setView(dialogView);
        setTitle(ActivityBase.getLocalizedString(R.string.birth_date_cert_title));

        // The real handlers are attached in onShow, because the default button click would close
        // the dialog even after a wrong date.
        setButton(BUTTON_POSITIVE, ActivityBase.getLocalizedString(R.string.Ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEUTRAL, ActivityBase.getLocalizedString(R.string.settings), (DialogInterface.OnClickListener) null);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBirthDate();
            }
        });
        // The dialog stays open behind the settings, so the check still has to be done after.
        getButton(BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleOpenSettingsFromBirthDateCertDialog();
            }
        });
    }

    /**
     * An incomplete date only asks for the missing field and is not counted as a try.
     */
    private void checkBirthDate() {
        String year = yearEdit.getText().toString();
        String month = monthEdit.getText().toString();
        String day = dayEdit.getText().toString();

        if (year.equals("") || month.equals("") || day.equals("")) {
            showError(ActivityBase.getLocalizedString(R.string.field_is_required));
            return;
        }

        // Month and day are zero-padded as the date survey saves them: 1985, 3, 7 gives
        // "1985-03-07".
        int monthInt = Integer.parseInt(month);
        int dayInt = Integer.parseInt(day);
        String typedDate = year + "-" + (monthInt < 10 ? "0" + monthInt : "" + monthInt)
                + "-" + (dayInt < 10 ? "0" + dayInt : "" + dayInt);

        if (typedDate.equals(patient.getBirth())) {
            dismiss();
            listener.handleBirthDateCertDone(patient);
        } else {
            errorCount++;
            if (errorCount >= MAX_TRIES) {
                dismiss();
                listener.handleBirthDateCertErrorCountReachedMaxTries();
            } else {
                yearEdit.setText("");
                monthEdit.setText("");
                dayEdit.setText("");
                yearEdit.requestFocus();
                showError(ActivityBase.getLocalizedString(R.string.birth_date_cert_wrong));
            }
        }
    }

    private void showError(String message) {
        errorTv.setText(message);
        errorTv.setVisibility(View.VISIBLE);
    }
}
