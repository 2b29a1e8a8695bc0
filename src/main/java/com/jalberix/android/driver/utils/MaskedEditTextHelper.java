package com.jalberix.android.driver.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;

/**
 * Formats an EditText against a mask. Each maskingSymbol in the mask is a slot for one typed
 * character, and every other mask character is a literal inserted automatically. For mask "(##)",
 * typing 1 then 2 gives "(12".
 */
public class MaskedEditTextHelper implements TextWatcher, View.OnKeyListener {

    private final HashSet<Character>
            maskCharacters = new HashSet<Character>();
    private final String mask;
    private final char maskingSymbol;
    private int selectionStart;
    private CharSequence beforeInput;
    private boolean mayBlockInput;
    private EditText editText;

    public MaskedEditTextHelper(char maskingSymbol, String mask) {
        this.maskingSymbol = maskingSymbol;
        this.mask = mask;
    }

    /**
     * Perform basic initialization: store reference to editText, calls {@link #init()}
     *
     * @param editText the view to format.
     */
    public void setUp(EditText editText) {
        this.editText = editText;
        init();
    }

    /**
     * Will be called before the text is set
     *
     * @param s     full text before change
     * @param start will be ignored
     * @param count will be ignored
     * @param after will be ignored
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Remembered so that an edit which would grow an already full text can be undone.
        mayBlockInput = s.length() == mask.length();
        beforeInput = s.toString();
    }

    /**
     * Will be called when the text has changed
     * Stores current selection index
     *
     * @param s full text after change
     * @param start position of the changed text
     * @param before will be ignored
     * @param count length of the inserted text
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int changedTextLength = count;
        int changingTextPositionInInputText = start;
        // Cursor after the change, not counting literals in the inserted text. Pasting "1-2" at 3
        // gives 5 when '-' is a literal.
        selectionStart =
                clear(s.subSequence(changingTextPositionInInputText, changingTextPositionInInputText + changedTextLength), false).length() + changingTextPositionInInputText;
    }

    /**
     * Will be called after the text changed
     *
     * @param s full text after change
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Text was full and grew, so the previous text is restored instead of reformatting.
        if (mayBlockInput && s.length() > mask.length()) {
            setTextSilently(beforeInput);
        } else {
            String masked = s.toString();
            masked = clear(masked, true);
            masked = appendMask(masked);
            setTextSilently(masked);
        }
        moveSelection();
    }

    /**
     * Sets the text of the view without firing events
     *
     * @param string
     */
    public void setTextSilently(CharSequence string) {
        // Detaching the watcher keeps setText from re-entering afterTextChanged.
        editText.removeTextChangedListener(this);
        editText.setText(string);
        editText.addTextChangedListener(this);
    }

    /**
     * Parse a mask string and populate all necessary arrays
     */
    private void init() {
        // Literals are kept as a set of characters, so a typed character equal to any literal is
        // stripped too.
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) != maskingSymbol) {
                maskCharacters.add(mask.charAt(i));
            }
        }

        editText.addTextChangedListener(this);
        editText.setOnKeyListener(this);
    }

    /**
     * Clear the charSequence from all masking symbols
     *
     * @param maskedString - CharSequence contains masking characters
     *
     * @return String cleared from formatting characters
     */
    public String clear(CharSequence maskedString, boolean calculateSelection) {
        StringBuilder unformatted = new StringBuilder(maskedString);
        // Walks backwards so that deleting at i does not shift characters still to be checked.
        // With calculateSelection, each literal before the cursor moves it one left, turning it
        // into an index in the cleared string.
        for (int i = maskedString.length() - 1; i >= 0; i--) {
            if (maskCharacters.contains(unformatted.charAt(i))) {
                unformatted.deleteCharAt(i);
                if (calculateSelection) {
                    if (i < selectionStart) {
                        if (selectionStart > 0) {
                            selectionStart--;
                        }
                    }
                }
            }
        }
        return unformatted.toString();
    }

    /**
     * Append masking characters to a cleared string.
     *
     * @param cleared - String cleared from all masking characters
     *
     * @return String with masking characters
     */
    public String appendMask(String cleared) {
        StringBuilder unformatted = new StringBuilder(cleared);
        StringBuilder formatted = new StringBuilder();
        int selection = selectionStart;

        /// Fill formatted string with characters
        for (int i = 0; i < mask.length() && unformatted.length() > 0; i++) {
            char m = mask.charAt(i);
            if (m == maskingSymbol) {
                formatted.append(unformatted.charAt(0));
                unformatted.deleteCharAt(0);
                // cursor goes right after the last character that stood before it
                if (selection > 0) {
                    // Maps the cursor from the cleared string to the formatted one. For mask
                    // "(###)", cleared "12" and cursor 1, the cursor becomes 2, right after '1'.
                    if (--selection == 0) {
                        selectionStart = formatted.length();
                    }
                }
            } else {
                formatted.append(m);
            }
        }

        return formatted.toString();
    }

    /**
     * Fix selection index
     */
    private void moveSelection() {
        int cursor = selectionStart;
        // Skips literals at the cursor so it lands on the next slot, then clamps it to the text
        // bounds.
        while (cursor < editText.length() && maskCharacters.contains(mask.charAt(cursor))) {
            cursor++;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        if (cursor >= editText.length()) {
            cursor = editText.length();
        }
        editText.setSelection(cursor);
    }

    /**
     * @return text of the view without masking characters
     */
    public String getCleanText() {
        Editable text = editText.getText();
        return text == null ? "" : clear(text.toString(), false);
    }

    public boolean maskFilled() {
        Editable text = editText.getText();
        return text != null && text.toString().length() == mask.length();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isHandled = false;

        if (v == editText && keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int start = editText.getSelectionStart();

                if (start > 0 && start == editText.getSelectionEnd()) {
                    Editable txt = editText.getText();

                    if (txt != null) {
                        int i = 1;

                        // Deletes the literals directly before the cursor together with the
                        // nearest non-literal before them. "(12) " with the cursor at the end
                        // becomes "(1". Returning true keeps the default handler from deleting
                        // another character.
                        while (start - i > 0 && maskCharacters.contains(txt.charAt(start - i))) {
                            ++i;
                        }
                        txt.delete(start - i, start);
                        isHandled = true;
                    }
                }
            }
        }
        return isHandled;
    }
}
