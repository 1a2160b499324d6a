package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;

/**
 * Period filter of the balance and statement screens. The sigla is sent to the server in the
 * "periodo" parameter: "O" last month, "M" this month, "A" last week, "S" this week, "H" today.
 * The arrows of the screens step through the declaration order.
 */
public enum FiltroPeriodoEnum {

    /**
     * Declaration order is the arrow order, ULTIMO_MES first and HOJE last; reordering these
     * changes the screens' stepping.
     */
    ULTIMO_MES("O", R.string.filtro_periodo_mes_passado),
    ESTE_MES("M", R.string.filtro_periodo_este_mes),
    ULTIMA_SEMANA("A", R.string.filtro_periodo_semana_passada),
    ESTA_SEMANA("S", R.string.filtro_periodo_esta_semana),
    HOJE("H", R.string.filtro_periodo_hoje);

    private final String sigla;
    private final int resNome;

    FiltroPeriodoEnum(String sigla, int resNome) {
        this.sigla = sigla;
        this.resNome = resNome;
    }

    public String getSigla() {
        return sigla;
    }

    public String getNome(Context context) {
        return context.getString(resNome);
    }

    public boolean isEqualTo(FiltroPeriodoEnum filtroPeriodo) {
        // Case-insensitive, unlike getFiltroPeriodoFromSigla, which needs the exact case.
        return filtroPeriodo != null && sigla.equalsIgnoreCase(filtroPeriodo.getSigla());
    }

    /**
     * The period declared before this one; null for the first.
     */
    public FiltroPeriodoEnum getAnterior() {
        // ULTIMO_MES gives null here and HOJE gives null in getProximo, so the arrows stop at both
        // ends.
        return ordinal() > 0 ? values()[ordinal() - 1] : null;
    }

    /**
     * The period declared after this one; null for the last.
     */
    public FiltroPeriodoEnum getProximo() {
        return ordinal() < values().length - 1 ? values()[ordinal() + 1] : null;
    }

    /**
     * Returns null for an unknown sigla.
     */
    public static FiltroPeriodoEnum getFiltroPeriodoFromSigla(String sigla) {
        for (FiltroPeriodoEnum filtro : values()) {
            // A null sigla matches nothing and returns null.
            if (filtro.sigla.equals(sigla)) {
                return filtro;
            }
        }
        return null;
    }
}
