package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;

/**
 * How the driver is tied to the vehicle, in the registration. Server values: "P" owner,
 * "A" auxiliary driver.
 */
public enum VinculoEnum {

    PROPRIETARIO("P", R.string.vinculo_proprietario),
    AUXILIAR("A", R.string.vinculo_auxiliar);

    private final String data;
    private final int resDescricao;

    VinculoEnum(String data, int resDescricao) {
        this.data = data;
        this.resDescricao = resDescricao;
    }

    /**
     * The localized description of a code; an unknown code is returned unchanged.
     */
    public static String getDescription(Context context, String data) {
        for (VinculoEnum vinculo : values()) {
            // Case is ignored, so "a" and "A" both give the auxiliary description. A null data
            // matches nothing and is returned as null.
            if (vinculo.data.equalsIgnoreCase(data)) {
                return context.getString(vinculo.resDescricao);
            }
        }
        return data;
    }

    public String getData() {
        return data;
    }
}
