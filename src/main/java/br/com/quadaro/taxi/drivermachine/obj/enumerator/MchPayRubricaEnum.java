package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Balance rubrics that the app names itself, keyed by the rubrica_id of the balance summary.
 * Server values: 1 = central fee. Other ids keep the title the server sends.
 */
public enum MchPayRubricaEnum {

    /**
     * The last argument 0 means no payment list, so getListaPagamentos returns null for this
     * rubric.
     */
    RUBRICA_TAXA_CENTRAL(1, R.string.rubrica_taxa_central, R.string.rubrica_taxa_central_descricao, 0);

    private final int rubricaId;
    private final int resNome;
    private final int resDescricao;
    /**
     * String with the payment list shown under the description; 0 when the rubric has none.
     */
    private final int resPagamentos;

    MchPayRubricaEnum(int rubricaId, int resNome, int resDescricao, int resPagamentos) {
        this.rubricaId = rubricaId;
        this.resNome = resNome;
        this.resDescricao = resDescricao;
        this.resPagamentos = resPagamentos;
    }

    public String getNome(Context context) {
        return Util.getDynamicString(context, resNome);
    }

    public String getDescricao(Context context) {
        return Util.getDynamicString(context, resDescricao);
    }

    /**
     * Returns null when the rubric has no payment list.
     */
    public String getListaPagamentos(Context context) {
        return resPagamentos != 0 ? Util.getDynamicString(context, resPagamentos) : null;
    }

    /**
     * Returns null for a null or unknown id.
     */
    public static MchPayRubricaEnum getFromRubricaId(Integer rubricaId) {
        // Needed because the comparison below unboxes the Integer, which would throw on null.
        if (rubricaId == null) {
            return null;
        }
        for (MchPayRubricaEnum rubrica : values()) {
            // Compared as int after unboxing, so any Integer holding 1 matches, whatever its box.
            if (rubrica.rubricaId == rubricaId) {
                return rubrica;
            }
        }
        return null;
    }
}
