/*
 * Formats an EditText as a currency amount while the user types: the digits become a value with a
 * comma before the decimal places and dots between thousands. insert returns a TextWatcher whose
 * onTextChanged calls applyMaskForCurrency with an 11-digit cap. That method edits the same text,
 * which fires the watcher again. To avoid reacting to its own edit, it uses a Boolean tag keyed by
 * the view's ID to skip the next callback. unmask strips the separators again and turns the comma
 * into a decimal point.
 */
package br.com.quadaro.taxi.drivermachine.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Classe que abstrai os métodos da mascara
 */
public abstract class EditTextMask {
    /**
     * Método que coloca mascara de moeda no EditText
     * Pode-se utilizar mascara em qualquer EditText, basta registrar o TextWatcher retornado
     * com addTextChangedListener.
     *
     * @return O TextWatcher para a mascara
     */
    public static TextWatcher insert(final EditText ediTxt, final int decimal) {

        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // limite de 11 digitos
                applyMaskForCurrency(ediTxt, s, start, count, 11, decimal);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }
        };
    }

    /**
     * Remove caracteres invalidos e formata o texto como moeda
     */
    public static void applyMaskForCurrency(EditText ediTxt,
                                            CharSequence s,
                                            int start,
                                            int count,
                                            int maxSize,
                                            int decimal) {

        // On first use the tag starts as false, so the cast below never sees null.
        if (ediTxt.getTag(ediTxt.getId()) == null) ediTxt.setTag(ediTxt.getId(), false);

        Boolean flag = (Boolean) ediTxt.getTag(ediTxt.getId());

        // A true flag means this callback came from the mask's own edit; the flag is cleared and
        // the text is left alone.
        if (flag) {
            ediTxt.setTag(ediTxt.getId(), false);
            return;
        }

        // x is the index of the last inserted character, so typing one character at start 3 gives
        // x 3. When start+count is 0, x stays 0 and the checked substring is empty.
        int x = start + count > 0 ? start + count - 1 : start + count;

        // A typed character that is not a digit, comma or dot is deleted and the cursor is put
        // back. Any other change, including deletions, reformats the whole text.
        if (!s.toString().substring(x, start + count).matches("[0-9,.]*") && !s.toString().equalsIgnoreCase("")) {
            Editable editable = ediTxt.getText();
            int chekDelete = start + count;
            ediTxt.setTag(ediTxt.getId(), true);
            editable.delete(x, chekDelete);
            ediTxt.setTag(ediTxt.getId(), true);
            s = ediTxt.getText();
            ediTxt.setText(s);
            ediTxt.setSelection(chekDelete - 1);
        } else {

            String result = "";
            String strAux = ediTxt.getText().toString().trim();

            // Only digits survive, so earlier separators never count toward the length or the
            // value.
            strAux = strAux.replaceAll("\\D", "");

            if (!strAux.equals("")) {
                // Strips leading zeros, e.g. "000150" becomes "150".
                strAux = strAux.replaceFirst("^0+", "");
            }

            // Digits beyond maxSize are dropped from the right, for example a twelfth digit when
            // maxSize is 11.
            if (strAux.length() > maxSize) strAux = strAux.substring(0, maxSize);

            // Pads so there is always at least one integer digit: with two decimals, "5" becomes
            // "005" and then "0,05".
            if (decimal == 2) {
                if (strAux.equals("")) {
                    strAux = "000";
                } else if (strAux.length() == 1)
                    strAux = "00" + strAux;
                else if (strAux.length() == 2) strAux = "0" + strAux;
            } else {
                if (strAux.equals("")) {
                    strAux = "00";
                } else if (strAux.length() == 1) strAux = "0" + strAux;
            }

            result = strAux;

            StringBuilder result2 = new StringBuilder(result);

            int pos = result.length() - decimal;

            result2.insert(pos, ",");

            // With two decimals, "1234567" first becomes "12345,67", and a dot at 7-5=2 then gives
            // "12.345,67".
            if (result.length() > 5) {
                pos = result.length() - (3 + decimal);

                result2.insert(pos, ".");
            }

            if (result.length() > 8) {
                pos = result.length() - (5 + decimal);

                result2.insert(pos, ".");
            }

            result = result2.toString();

            // Set before the replace so that the watcher call this edit triggers is skipped.
            ediTxt.setTag(ediTxt.getId(), true);

            Editable editable = ediTxt.getText();
            editable.replace(0, ediTxt.getText().toString().trim().length(), result);
        }
    }// end of applyMaskForCurrency

    /**
     * Removes dots, hyphens, slashes and parentheses and turns the comma into a decimal point, so
     * "12.345,67" becomes "12345.67".
     */
    public static String unmask(final String s) {

        String val = s.replaceAll("[.]", "");
        val = val.replaceAll("[-]", "");
        val = val.replaceAll("[/]", "");
        val = val.replaceAll("[(]", "");
        val = val.replaceAll("[)]", "");
        val = val.replaceAll("[,]", ".");

        return val;
    }
}
