/*
 * Moves focus from one EditText to the next once the first holds exactly charLimit characters. The
 * constructor registers the object as a text watcher on the source field.
 */
package hu.torlarix.register.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextStepper implements TextWatcher {
    EditText editTextFrom;
    EditText editTextTo;
    int charLimit;

    public EditTextStepper(int charLimit, EditText editTextFrom, EditText editTextTo) {
        this.charLimit = charLimit;
        this.editTextFrom = editTextFrom;
        this.editTextTo = editTextTo;

        editTextFrom.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Equality is used, so with charLimit 2, typing "1" does nothing and typing "12" moves
        // focus. Deleting back to length 2 later moves focus again.
        if (editTextFrom.getText().toString().length() == charLimit) {
            // Puts the cursor at the start of the next field before focusing it.
            editTextTo.setSelection(0);
            editTextTo.requestFocus();
        }
    }
}
