package listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Delete in an empty PIN digit field goes back to the field before it and clears that digit.
 */
public class PinKeyListener implements View.OnKeyListener {
    private final EditText field;
    private final EditText previous;

    public PinKeyListener(EditText field, EditText previous) {
        this.field = field;
        this.previous = previous;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && field.getText().length() == 0 && previous != null) {
            previous.setText("");
            previous.requestFocus();
            return true;
        }
        return false;
    }
}
