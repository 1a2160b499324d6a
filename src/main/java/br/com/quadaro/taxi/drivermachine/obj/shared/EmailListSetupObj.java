/*
 * Persists a list of email strings in the private preferences file "TXMCloud_Email_List", as a
 * size key plus one key per index, all prefixed with arrayName. addEmail reads the stored list,
 * passes it with the new address to Util.addend and saves the array that call returns.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.util.Util;

public class EmailListSetupObj {

    private SharedPreferences prefs;

    private static String arrayName = "TXMCloud_Email_Login";

    public EmailListSetupObj(Context context) {
        prefs = context.getSharedPreferences("TXMCloud_Email_List", Context.MODE_PRIVATE);
    }

    /**
     * Writing a shorter array leaves the old higher-index keys in storage, but loadArray reads
     * only up to the stored size, so they are ignored. A null array throws on its length.
     */
    public void saveArray(final String[] array) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, array[i]);
        editor.commit();
    }

    /**
     * With nothing saved the size is 0 and an empty array is returned; a missing index key leaves
     * null in that slot.
     */
    public String[] loadArray() {
        final int size = prefs.getInt(arrayName + "_size", 0);
        final String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString(arrayName + "_" + i, null);
        return array;
    }

    public void addEmail(final String email){
        final String[] mails = loadArray();
        final String arrayNew[] = Util.addend(mails, email);
        saveArray(arrayNew);
    }

}
