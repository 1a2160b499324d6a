/*
 * Request and reply of the booked-rides list. The caller sets user_id and taxista_id, and response
 * carries the booked rides in full, with the available and pending lists only as string counts.
 * Each booked ride adds to CorridaListaJson its date, its time and how early it is offered.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Lists the rides booked for later, with the counts of the other two lists.
 */
public class CorridasProgramadasObj extends DefaultObj {

    private static final long serialVersionUID = -5519640377281094832L;

    private String user_id;
    private String taxista_id;
    /**
     * Null until a reply is read into it, since no setter exists here.
     */
    private CorridasProgramadas response;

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

    public CorridasProgramadas getResponse() {
        return response;
    }

    public static class CorridasProgramadas {
        private CorridaProgramadaJson[] programadas;
        /**
         * String counts; parse them before use and allow for null.
         */
        private String disponiveis;
        private String pendentes;

        public CorridaProgramadaJson[] getProgramadas() {
            return programadas;
        }

        public String getDisponiveis() {
            return disponiveis;
        }

        public String getPendentes() {
            return pendentes;
        }
    }

    public static class CorridaProgramadaJson extends CorridaListaJson {

        private static final long serialVersionUID = 3941172860513362489L;

        /**
         * Booked date "yyyy-MM-dd" and time "HH:mm:ss".
         */
        private String data;
        /**
         * Date and time arrive as separate strings, so join them, date first, to get the booked
         * moment.
         */
        private String hora;
        /**
         * Minutes before the booked time at which the ride is offered.
         */
        private Integer antecedencia;

        public String getData() {
            return data;
        }

        public String getHora() {
            return hora;
        }

        /**
         * Boxed, so null when absent; for example, 30 means the ride is offered 30 minutes before
         * the booked time.
         */
        public Integer getAntecedencia() {
            return antecedencia;
        }
    }
}
