/*
 * Keeps a token and version number in one shared object backed by "SHARED_PREFS", under the keys
 * "Configuracao_token" and "Configuracao_version". carregar reads both once, with defaults of the
 * empty string and 0, and returns the same object afterwards. salvar writes the current values
 * back with a synchronous commit. The class has the implicit public constructor, so an object made
 * with new is separate from the one carregar returns.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmConfigObj {
	private String		token;
	private int			version;

	// Singleton
	private static FcmConfigObj	instance	= null;

	public void salvar(final Context context) {
		final SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();

		editor.putString("Configuracao_token", token);
		editor.putInt("Configuracao_version", getVersion());

		editor.commit();
	}

	public synchronized static FcmConfigObj carregar(final Context context) {
		if (instance == null) {
			instance = new FcmConfigObj();

			final SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

			instance.setToken(prefs.getString("Configuracao_token", ""));
			instance.setVersion(prefs.getInt("Configuracao_version", 0));
		}

		return instance;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
