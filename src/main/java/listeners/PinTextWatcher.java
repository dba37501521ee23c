package listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Watches one PIN digit field: a typed digit moves the focus to the next field, and the continue
 * button is enabled only while every shown digit field holds a digit.
 */
public class PinTextWatcher implements TextWatcher {
    private final EditText field;
    private final EditText next;
    private final Button button;
    private final EditText[] digits;

    public PinTextWatcher(EditText field, EditText next, Button button, EditText... digits) {
        this.field = field;
        this.next = next;
        this.button = button;
        this.digits = digits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0 && next != null && field.hasFocus()) {
            next.requestFocus();
        }
        boolean complete = true;
        for (EditText digit : digits) {
            if (digit.getVisibility() == View.VISIBLE && digit.getText().length() == 0) {
                complete = false;
            }
        }
        button.setEnabled(complete);
    }
}
