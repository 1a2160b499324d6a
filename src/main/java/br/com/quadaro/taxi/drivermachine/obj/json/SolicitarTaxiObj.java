/*
 * Builds a taxi request and receives its reply. The constructor makes an empty SolicitacaoObj,
 * which callers fill with passenger, preference and pickup data. The reply comes back as a
 * SolicitarTaxiJson holding the request id and a StatusSolicitacaoObj. Creating either reply type
 * clears its crash key in CrashUtil, and setId or an accepted setStatus writes the new value, so
 * crash reports carry the current request id and status. setStatus takes a new value only if
 * StatusSolicitacaoEnum.checkTransition allows the move from the current one.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class SolicitarTaxiObj extends DefaultObj {

    private static final long serialVersionUID = -6824062642179209837L;

    private SolicitarTaxiJson response;
    /**
     * Transient, as is solicitacao, so serialization writes response as the only state of this
     * class.
     */
    private transient String user_id;
    private transient SolicitacaoObj solicitacao;

    /**
     * Starting with a non-null SolicitacaoObj lets callers write getSolicitacao().setX(...)
     * straight away. Because SolicitacaoObj is an inner class, the new instance is bound to this
     * object.
     */
    public SolicitarTaxiObj() {
        solicitacao = new SolicitacaoObj();
    }

    public SolicitarTaxiJson getResponse() {
        return response;
    }

    public void setResponse(SolicitarTaxiJson response) {
        this.response = response;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public SolicitacaoObj getSolicitacao() {
        return solicitacao;
    }

    /**
     * Replaces the whole request body; passing null makes getSolicitacao return null.
     */
    public void setSolicitacao(SolicitacaoObj solicitacao) {
        this.solicitacao = solicitacao;
    }

    /**
     * The request body. It is a non-static inner class, so it can only be created with an
     * enclosing SolicitarTaxiObj, as the constructor does.
     */
    public class SolicitacaoObj {
        private String cliente_id;
        private String nome_passageiro;
        private String telefone_passageiro;
        /**
         * This field, cidade_partida_id, lat_partida and lng_partida are wrapper types that stay
         * null until set, which tells unset apart from 0. The boolean flags are primitives and
         * default to false.
         */
        private Integer passageiros;
        private boolean motorista_mulher;
        private boolean aceita_cartao_credito;
        private boolean aceita_cartao_debito;
        private boolean aceita_animais;
        private boolean aceita_encomendas;
        private boolean adaptado_cadeirante;
        private String idioma_id;
        private String observacao;

        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private Integer cidade_partida_id;
        private String cep_partida;
        private Double lat_partida;
        private Double lng_partida;
        private String apelido_endereco_partida;

        //Taxista
        private String taxista_id;

        public String getCliente_id() {
            return cliente_id;
        }

        public void setCliente_id(String cliente_id) {
            this.cliente_id = cliente_id;
        }

        public String getNome_passageiro() {
            return nome_passageiro;
        }

        public void setNome_passageiro(String nome_passageiro) {
            this.nome_passageiro = nome_passageiro;
        }

        public String getTelefone_passageiro() {
            return telefone_passageiro;
        }

        public void setTelefone_passageiro(String telefone_passageiro) {
            this.telefone_passageiro = telefone_passageiro;
        }

        public Integer getPassageiros() {
            return passageiros;
        }

        public void setPassageiros(Integer passageiros) {
            this.passageiros = passageiros;
        }

        public boolean isMotorista_mulher() {
            return motorista_mulher;
        }

        public void setMotorista_mulher(boolean motorista_mulher) {
            this.motorista_mulher = motorista_mulher;
        }

        public boolean isAceita_cartao_credito() {
            return aceita_cartao_credito;
        }

        public void setAceita_cartao_credito(boolean aceita_cartao_credito) {
            this.aceita_cartao_credito = aceita_cartao_credito;
        }

        public boolean isAceita_cartao_debito() {
            return aceita_cartao_debito;
        }

        public void setAceita_cartao_debito(boolean aceita_cartao_debito) {
            this.aceita_cartao_debito = aceita_cartao_debito;
        }

        public boolean isAceita_animais() {
            return aceita_animais;
        }

        public void setAceita_animais(boolean aceita_animais) {
            this.aceita_animais = aceita_animais;
        }

        public boolean isAceita_encomendas() {
            return aceita_encomendas;
        }

        public void setAceita_encomendas(boolean aceita_encomendas) {
            this.aceita_encomendas = aceita_encomendas;
        }

        public boolean isAdaptado_cadeirante() {
            return adaptado_cadeirante;
        }

        public void setAdaptado_cadeirante(boolean adaptado_cadeirante) {
            this.adaptado_cadeirante = adaptado_cadeirante;
        }

        public String getIdioma_id() {
            return idioma_id;
        }

        public void setIdioma_id(String idioma_id) {
            this.idioma_id = idioma_id;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public void setComplemento_partida(String complemento_partida) {
            this.complemento_partida = complemento_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public void setBairro_partida(String bairro_partida) {
            this.bairro_partida = bairro_partida;
        }

        public Integer getCidade_partida_id() {
            return cidade_partida_id;
        }

        public void setCidade_partida_id(Integer cidade_partida_id) {
            this.cidade_partida_id = cidade_partida_id;
        }

        public String getCep_partida() {
            return cep_partida;
        }

        public void setCep_partida(String cep_partida) {
            this.cep_partida = cep_partida;
        }

        public Double getLat_partida() {
            return lat_partida;
        }

        public void setLat_partida(Double lat_partida) {
            this.lat_partida = lat_partida;
        }

        public Double getLng_partida() {
            return lng_partida;
        }

        public void setLng_partida(Double lng_partida) {
            this.lng_partida = lng_partida;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getApelido_endereco_partida() {
            return apelido_endereco_partida;
        }

        public void setApelido_endereco_partida(String apelido_endereco_partida) {
            this.apelido_endereco_partida = apelido_endereco_partida;
        }
    }

    /**
     * Reply holder. It does not build its status itself; the StatusSolicitacaoObj arrives through
     * setStatus_solicitacao.
     */
    public class SolicitarTaxiJson {

        private StatusSolicitacaoObj statusSolicitacao;
        private String id;

        /**
         * Clearing the crash key to an empty string on creation stops a previous request's id from
         * showing in reports until setId supplies the new one.
         */
        public SolicitarTaxiJson() {
            CrashUtil.setString("solicitacao_id", "");
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            // Written on every call, so the crash key follows the latest id set.
            CrashUtil.setString("solicitacao_id", id);
            this.id = id;
        }

        public StatusSolicitacaoObj getStatusSolicitacao() {
            return statusSolicitacao;
        }

        /**
         * The setter name is snake_case while the field and getter are camelCase.
         */
        public void setStatus_solicitacao(StatusSolicitacaoObj statusSolicitacao) {
            this.statusSolicitacao = statusSolicitacao;
        }
    }

    /**
     * Holds a request's status: names and client messages in three language variants, and the
     * flags requer_valor and requer_obs. It is a non-static inner class, bound to an enclosing
     * SolicitarTaxiObj.
     */
    public class StatusSolicitacaoObj {

        private String status;
        private String nome;
        private String nome_en;
        private String nome_es;
        private String mensagem_cliente;
        private String mensagem_cliente_en;
        private String mensagem_cliente_es;
        private boolean requer_valor;
        private boolean requer_obs;

        /**
         * Clears the status crash key on creation, so a new status object does not inherit the
         * last status in reports.
         */
        public StatusSolicitacaoObj() {
            CrashUtil.setString("status_solicitacao", "");
        }

        public boolean getRequer_valor() {
            return requer_valor;
        }

        public void setRequer_valor(boolean requer_valor) {
            this.requer_valor = requer_valor;
        }

        public boolean getRequer_obs() {
            return requer_obs;
        }

        public void setRequer_obs(boolean requer_obs) {
            this.requer_obs = requer_obs;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Returns whether the value was taken. StatusSolicitacaoEnum.checkTransition checks the
         * move from the current status to the new one; on a fresh object the current status is
         * null, so the first call passes null as the old value. If the check fails, the field and
         * crash key stay as they were, a log line tagged REJEITADO and a logged exception record
         * the attempt, and the method returns false. If it passes, the value is logged, written to
         * the crash key and stored, and the method returns true.
         */
        public boolean setStatus(String status) {
            if(!StatusSolicitacaoEnum.checkTransition(this.status, status)) {
                CrashUtil.log("status_solicitacao => " + status + "(REJEITADO)"); //Só log, não seta ele como valor
                // A new Exception is built only to be logged, which gives the rejected attempt a
                // stack trace in crash reports without throwing.
                CrashUtil.logException(new Exception("Prevenção para mudança de status indevida."));
                return false;
            }
            // The log line and crash key are written before the assignment, and all three run only
            // on an accepted change.
            CrashUtil.log("status_solicitacao => " + status);
            CrashUtil.setString("status_solicitacao", status);
            this.status = status;
            return true;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }

        public String getNome_es() {
            return nome_es;
        }

        public void setNome_es(String nome_es) {
            this.nome_es = nome_es;
        }

        public String getNome_en() {
            return nome_en;
        }

        public void setNome_en(String nome_en) {
            this.nome_en = nome_en;
        }

        /**
         * Passes the base, English and Spanish names to Util.getMessageFromIdioma in that order,
         * and that method picks the variant to show. getMensagem_clienteCorreta does the same for
         * the client messages.
         */
        public String getNomeCorreto() {
            return Util.getMessageFromIdioma(nome, nome_en,
                    nome_es);
        }

        public String getMensagem_cliente_es() {
            return mensagem_cliente_es;
        }

        public void setMensagem_cliente_es(String mensagem_cliente_es) {
            this.mensagem_cliente_es = mensagem_cliente_es;
        }

        public String getMensagem_cliente_en() {
            return mensagem_cliente_en;
        }

        public void setMensagem_cliente_en(String mensagem_cliente_en) {
            this.mensagem_cliente_en = mensagem_cliente_en;
        }

        public String getMensagem_clienteCorreta() {
            return Util.getMessageFromIdioma(mensagem_cliente,
                    mensagem_cliente_en, mensagem_cliente_es);
        }
    }
}
