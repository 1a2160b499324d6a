/*
 * Asks, for one driver id, what to show; the reply holds a nested AppReviewJson for the review
 * card and a flag for the NPS survey, each read through getters only.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Asks whether the driver should be shown the app review card or the NPS survey.
 */
public class ObterPendentesObj extends DefaultObj {

    private static final long serialVersionUID = -3236494562692685184L;

    private String taxista_id;
    private PendentesJson response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public PendentesJson getResponse() {
        return response;
    }

    public static class PendentesJson {
        private AppReviewJson app_review;
        /**
         * Primitive boolean, so it is false whenever it is never set.
         */
        private boolean nps_mostrar;

        /**
         * Returns null when no app_review came, so check it before calling isMostrar.
         */
        public AppReviewJson getAppReview() {
            return app_review;
        }

        public boolean isNps_mostrar() {
            return nps_mostrar;
        }
    }

    public static class AppReviewJson {
        private boolean mostrar;

        public boolean isMostrar() {
            return mostrar;
        }
    }
}
