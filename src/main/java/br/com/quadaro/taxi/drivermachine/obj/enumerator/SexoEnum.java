package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;

/**
 * Sex of the driver in the registration. Server values: "M" male, "F" female. The screens keep
 * the localized description instead of the code.
 */
public enum SexoEnum {

    MASCULINO("M", R.string.masculino),
    FEMININO("F", R.string.feminino);

    private final String data;
    private final int resDescricao;

    SexoEnum(String data, int resDescricao) {
        this.data = data;
        this.resDescricao = resDescricao;
    }

    /**
     * Accepts the code or a description: both start with "M" for male (Masculino, Male).
     */
    public static boolean isMasculino(String sexo) {
        // The input is trimmed and upper-cased first, so " m", "masculino" and "Male" all count as
        // male. "F", a female description and null all give false.
        return sexo != null && sexo.trim().toUpperCase().startsWith(MASCULINO.data);
    }

    /**
     * The localized description of a code; an unknown code is returned unchanged.
     */
    public static String getDescription(Context context, String data) {
        for (SexoEnum sexo : values()) {
            // Case is ignored here, so a lowercase "f" still finds its description.
            if (sexo.data.equalsIgnoreCase(data)) {
                return context.getString(sexo.resDescricao);
            }
        }
        return data;
    }

    public String getData() {
        return data;
    }
}
