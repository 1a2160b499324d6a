/*
 * Holds a balance query and its reply. The query is a driver id, an optional user id and a
 * FiltroPeriodoEnum period. The SaldoResponse reply carries the total, period and previous
 * balances, the period bounds, an entry count and per-heading summaries. Each SaldoResumoObj
 * resolves its rubrica_id through MchPayRubricaEnum to a localized title, description and payment
 * list, which need an Android Context. Counts default to 0 when null; balances are returned as
 * stored, possibly null.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.MchPayRubricaEnum;

public class SaldoObj extends DefaultObj {

    private static final long serialVersionUID = -6824062642179209837L;

    private SaldoResponse response;
    /**
     * Transient, so serialization drops it while taxista_id and periodo are kept.
     */
    private transient String user_id;
    private String taxista_id;
    private FiltroPeriodoEnum periodo;

    public SaldoResponse getResponse() {
        return response;
    }

    public void setResponse(SaldoResponse response) {
        this.response = response;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public FiltroPeriodoEnum getPeriodo() {
        return periodo;
    }

    public void setPeriodo(FiltroPeriodoEnum periodo) {
        this.periodo = periodo;
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing SaldoObj.
     */
    public class SaldoResponse {
        private Float saldo;
        private String periodo_inicio;
        private String periodo_fim;
        private Float saldo_periodo;
        private Float saldo_anterior;
        private Integer quantidade_lancamentos;
        private SaldoResumoObj[] resumo;

        public Float getSaldo() {
            return saldo;
        }

        public String getPeriodo_fim() {
            return periodo_fim;
        }

        public String getPeriodo_inicio() {
            return periodo_inicio;
        }

        public Float getSaldo_periodo() {
            return saldo_periodo;
        }

        public Float getSaldo_anterior() {
            return saldo_anterior;
        }

        public SaldoResumoObj[] getResumo() {
            return resumo;
        }

        public Integer getQuantidade() {
            // A null count maps to 0.
            return quantidade_lancamentos == null ? 0 : quantidade_lancamentos;
        }
    }

    public static class SaldoResumoObj {
        private String titulo;
        private Integer categoria;
        private Float saldo;
        private Integer quantidade_lancamentos;
        private Integer rubrica_id;

        public Float getSaldo() {
            return saldo;
        }

        public boolean isCategoria() {
            // True only when categoria is non-null and equals 1. The null check runs first, so the
            // comparison never unboxes null; any other number, such as 0 or 2, gives false.
            return (categoria != null && 1 == categoria);
        }

        /**
         * Prefers the name from MchPayRubricaEnum. When no enum entry matches rubrica_id, the
         * title carried in the data is used instead.
         */
        public String getTituloRubrica(Context context) {
            MchPayRubricaEnum rubricaEnum = MchPayRubricaEnum.getFromRubricaId(rubrica_id);
            if(rubricaEnum != null)
                return rubricaEnum.getNome(context);
            return titulo;
        }

        public MchPayRubricaEnum getRubricaEnum() {
            return MchPayRubricaEnum.getFromRubricaId(rubrica_id);
        }

        /**
         * Unlike the title there is no fallback: an unmatched rubrica_id gives null, the same as
         * in getPagamentosRubrica.
         */
        public String getDescricaoRubrica(Context context) {
            MchPayRubricaEnum rubricaEnum = MchPayRubricaEnum.getFromRubricaId(rubrica_id);
            if(rubricaEnum != null)
                return rubricaEnum.getDescricao(context);
            return null;
        }

        public String getPagamentosRubrica(Context context) {
            MchPayRubricaEnum rubricaEnum = MchPayRubricaEnum.getFromRubricaId(rubrica_id);
            if(rubricaEnum != null)
                return rubricaEnum.getListaPagamentos(context);
            return null;
        }

        public Integer getQuantidade() {
            return quantidade_lancamentos == null ? 0 : quantidade_lancamentos;
        }

        /**
         * Tells a missing count from zero, which getQuantidade hides by returning 0.
         */
        public boolean temQuantidade() {
            return quantidade_lancamentos != null;
        }
    }
}
