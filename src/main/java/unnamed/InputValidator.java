package unnamed;

import android.widget.EditText;

/**
 * Checks of what the user typed.
 */
public final class InputValidator {
    private InputValidator() {
    }

    /** A field is valid when it holds more than white space. */
    public static boolean isValid(EditText field) {
        return field.getText().toString().trim().length() > 0;
    }
}
