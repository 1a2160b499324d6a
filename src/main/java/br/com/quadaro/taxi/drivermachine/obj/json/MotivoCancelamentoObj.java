package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * The reasons a driver may give for cancelling a ride.
 */
public class MotivoCancelamentoObj extends DefaultObj {

    private static final long serialVersionUID = -7152948861039527166L;

    /**
     * Null when the reply carries no list.
     */
    private MotivoCancelamentoJson[] response;

    public MotivoCancelamentoJson[] getResponse() {
        return response;
    }

    /**
     * A cancellation reason in Portuguese, English and Spanish.
     */
    public class MotivoCancelamentoJson {

        private String id;
        private String motivo;
        private String motivo_en;
        private String motivo_es;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMotivo() {
            return motivo;
        }

        public void setMotivo(String motivo) {
            this.motivo = motivo;
        }

        public String getMotivo_en() {
            return motivo_en;
        }

        public void setMotivo_en(String motivo_en) {
            this.motivo_en = motivo_en;
        }

        public String getMotivo_es() {
            return motivo_es;
        }

        public void setMotivo_es(String motivo_es) {
            this.motivo_es = motivo_es;
        }

        /**
         * The reason in the language of the device.
         */
        public String getMotivoCorreto() {
            // Which of the three texts comes back is decided by Util.getMessageFromIdioma; a
            // language whose text is null may give null.
            return Util.getMessageFromIdioma(motivo, motivo_en, motivo_es);
        }

        /**
         * The choice list shows items through toString, so this gives the reason text.
         */
        @Override
        public String toString() {
            return getMotivoCorreto();
        }
    }
}
