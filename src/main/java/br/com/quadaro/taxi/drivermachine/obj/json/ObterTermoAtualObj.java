package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Fetches the current terms of use and privacy policy, with the topics that summarise the terms.
 */
public class ObterTermoAtualObj extends DefaultObj {

    private static final long serialVersionUID = 1847356678376325469L;

    private String taxista_id;
    private ObterTermoAtualJson response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public ObterTermoAtualJson getResponse() {
        return response;
    }

    public static class ObterTermoAtualJson {
        /**
         * The terms handed from the screen that fetched them to the terms screens; static, so
         * Gson leaves it out.
         */
        private static ObterTermoAtualJson instance;

        /**
         * These ids are the values to send back in TratarCadastrarTaxistaObj's termos_uso_id and
         * politica_privacidade_id.
         */
        private String termos_uso_id;
        private String termos_uso;
        private String politica_privacidade_id;
        private String politica_privacidade;
        /**
         * Null, not empty, when the reply has no topics.
         */
        private TopicosTermoDeUso[] topicos;

        /**
         * Null until some screen calls setInstance; a single shared value, so a later setInstance
         * replaces it for every reader.
         */
        public static ObterTermoAtualJson getInstance() {
            return instance;
        }

        public static void setInstance(ObterTermoAtualJson instance) {
            ObterTermoAtualJson.instance = instance;
        }

        public String getTermos_uso_id() {
            return termos_uso_id;
        }

        /**
         * HTML text of the terms of use.
         */
        public String getTermos_uso() {
            return termos_uso;
        }

        public String getPolitica_privacidade_id() {
            return politica_privacidade_id;
        }

        /**
         * HTML text of the privacy policy.
         */
        public String getPolitica_privacidade() {
            return politica_privacidade;
        }

        public TopicosTermoDeUso[] getTopicos() {
            return topicos;
        }

        public static class TopicosTermoDeUso {
            private String titulo;
            private String resumo;
            /**
             * URL of an SVG icon.
             */
            private String icone_url;

            public String getTitulo() {
                return titulo;
            }

            public String getResumo() {
                return resumo;
            }

            /**
             * The getter is camel case, but the JSON key follows the field name, icone_url.
             */
            public String getIconeUrl() {
                return icone_url;
            }
        }
    }
}
