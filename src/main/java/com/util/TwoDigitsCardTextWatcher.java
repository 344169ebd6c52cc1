package com.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a card expiry field in the form MM/YY: digits only, at most four, with the slash put in
 * after the two month digits while typing (and left out again when the user deletes back).
 */
public class TwoDigitsCardTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean deleting;
    private boolean formatting;

    public TwoDigitsCardTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = after < count;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        String formatted;
        if (digits.length() > 2) {
            formatted = digits.substring(0, 2) + "/" + digits.substring(2);
        } else if (digits.length() == 2 && !deleting) {
            formatted = digits + "/";
        } else {
            formatted = digits;
        }
        if (!formatted.equals(s.toString())) {
            formatting = true;
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            formatting = false;
        }
    }
}
