package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.SharedPreferences;

/**
 * Helpers for entries that stand for one member of a set kept in a SharedPreferences file, one key
 * per member, such as the pending ride finalizations.
 */
public class SharedPreferencesSet {

    /**
     * Private, so the class is used only through its static helper.
     */
    private SharedPreferencesSet() {
    }

    /**
     * Takes the member stored under the key out of the set. Nothing is written until the caller
     * commits the editor.
     */
    public static void removeStringSet(SharedPreferences.Editor editor, String chave) {
        editor.remove(chave);
    }
}
