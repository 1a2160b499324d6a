/*
 * Holds the driver's session, vehicle and account settings in one process-wide instance. carregar
 * builds it once from the private "SHARED_PREFS" preferences, and salvar writes it back in one
 * synchronous commit. Callers get the instance from carregar, change it through setters, many of
 * which also record the value with CrashUtil, and must call salvar for the change to survive a
 * restart. taxistaLoginID, taxistasAtivos, areaBloqueio, both filter arrays, aviso_credito,
 * exibir_acionar_recarga and autoAceitarSolId are never written by salvar, so they live only in
 * memory. The NPS methods skip the fields and read and write their own keys in the same
 * preferences file.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxistaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

public class TaxiSetupObj {
    /**
     * The shared object, created by the first carregar call and returned by every later call; the
     * private constructor leaves carregar as the only way to get one.
     */
    private static TaxiSetupObj instance;
    private String taxistaLoginID;
    private String taxistaID;
    private StatusTaxiEnum statusTaxi;
    private StatusTaxistaEnum statusTaxista;
    private String placa;
    private String modelo;
    private String ano_modelo;
    private String vtr_bandeira;

    private String nome;
    private Integer foto_id;

    private Float saldoGanhos;
    private Float saldoCreditos;
    private Integer numeroPassageiros;
    private Boolean cadeirante;
    private Boolean portaMalasGrande;
    private Boolean veiculoConfirmado;
    private String login;
    private String bandeira_id;
    private ConfiguracaoObj.AreaTaxista areaBloqueio;
    private String senha;
    private boolean salvarSenha;
    private boolean logado;
    private String taxistasAtivos;
    private String mensagem_nao_lida_id;
    private String conversa_nao_lida_id;
    private String ultimo_sequencial_lido;
    private String ultimo_sequencial;
    private String aviso_credito;
    /**
     * Starts true so the recharge warning can show until setExibirAvisoCredito(false); it is not
     * persisted, so a new process starts with true again.
     */
    private boolean exibir_acionar_recarga = true;

    private String[] categorias;
    private Integer desconto_maximo;
    private FiltroTaxistaObj[] filtros_solicitacao;
    private FiltroTaxistaObj[] filtros_pagamento;

    /**
     * Kept only in memory; salvar and carregar never touch it.
     */
    private String autoAceitarSolId = null;

    /**
     * aviso_credito is compared with these values ignoring case by the isAvisoCredito methods
     * below.
     */
    public static final String AVISO_CREDITO_OK = "ok";
    public static final String AVISO_CREDITO_ACIONAR_RECARGA = "acionar_recarga";
    public static final String AVISO_CREDITO_SEM_CREDITO = "sem_credito";

    private TaxiSetupObj() {
        super();
    }

    /**
     * Puts every persisted field into one editor and commits synchronously, so the call returns
     * only after the write finishes; being synchronized, two saves on the instance do not
     * interleave.
     */
    public synchronized void salvar(Context contexto) {
        SharedPreferences preferencias = contexto.getSharedPreferences("SHARED_PREFS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putString("TaxiSetupObj_placa", this.placa);
        // A null veiculoConfirmado is saved as false, like cadeirante and portaMalasGrande below.
        // A null numeroPassageiros removes the key, so carregar falls back to its default.
        editor.putBoolean("TaxiSetupObj_veiculoConfirmado", this.veiculoConfirmado == null ? false : this.veiculoConfirmado);
        if (this.numeroPassageiros != null) {
            editor.putInt("TaxiSetupObj_numeroPassageiros", this.numeroPassageiros);
        } else {
            editor.remove("TaxiSetupObj_numeroPassageiros");
        }
        editor.putBoolean("TaxiSetupObj_cadeirante", this.cadeirante == null ? false : this.cadeirante);
        editor.putBoolean("TaxiSetupObj_portaMalasGrande", this.portaMalasGrande == null ? false : this.portaMalasGrande);
        editor.putBoolean("TaxiSetupObj_logado", this.logado);
        editor.putString("TaxiSetupObj_modelo", this.modelo);
        editor.putString("TaxiSetupObj_ano_modelo", this.ano_modelo);
        editor.putString("TaxiSetupObj_vtr_bandeira", this.vtr_bandeira);
        editor.putString("TaxiSetupObj_login", this.login);
        editor.putString("TaxiSetupObj_taxistaID", this.taxistaID);
        editor.putBoolean("TaxiSetupObj_salvarSenha", this.salvarSenha);
        editor.putString("TaxiSetupObj_bandeira_id", this.bandeira_id);
        editor.putString("TaxiSetupObj_mensagem_nao_lida_id", this.mensagem_nao_lida_id);
        editor.putString("TaxiSetupObj_conversa_nao_lida_id", this.conversa_nao_lida_id);
        editor.putString("TaxiSetupObj_ultimo_sequencial_lido", this.ultimo_sequencial_lido);
        editor.putString("TaxiSetupObj_ultimo_sequencial", this.ultimo_sequencial);
        editor.putString("TaxiSetupObj_nome", this.nome);

        // A null photo id removes the key, and carregar turns a missing key or a stored 0 into
        // null, so 0 and unset read back the same.
        if (foto_id != null) {
            editor.putInt("TaxiSetupObj_foto_rosto_id", this.foto_id);
        } else {
            editor.remove("TaxiSetupObj_foto_rosto_id");
        }

        // Gson stores the array as JSON text, e.g. {"a","b"} becomes ["a","b"], which carregar
        // parses back with String[].class.
        Gson gson = new Gson();
        String json = gson.toJson(this.categorias);
        editor.putString("TaxiSetupObj_categorias", json);

        // When desconto_maximo is null the stored value is removed, so the next reload yields null.
        if (this.desconto_maximo != null) {
            // Stored as text, e.g. 15 becomes "15", and carregar turns it back into an Integer
            // with Integer.valueOf.
            editor.putString("TaxiSetupObj_desconto_maximo", this.desconto_maximo + "");
        } else {
            editor.remove("TaxiSetupObj_desconto_maximo");
        }

        // The password is written only while salvarSenha is true; otherwise its key is removed,
        // and carregar then reads the default "".
        if (this.salvarSenha) {
            editor.putString("TaxiSetupObj_senha", this.senha);
        } else {
            editor.remove("TaxiSetupObj_senha");
        }
        // Null statuses are replaced in the object itself, not only in what is written, so saving
        // also changes the in-memory state to LIVRE and INATIVO.
        if (this.statusTaxi == null) {
            this.statusTaxi = StatusTaxiEnum.LIVRE;
        }
        editor.putString("TaxiSetupObj_statusTaxi", this.statusTaxi.getData());
        if (this.statusTaxista == null) {
            this.statusTaxista = StatusTaxistaEnum.INATIVO;
        }
        editor.putString("TaxiSetupObj_statusTaxista", this.statusTaxista.getData());
        editor.putFloat("TaxiSetupObj_saldoGanhos", this.saldoGanhos.floatValue());
        editor.putFloat("TaxiSetupObj_saldoCreditos", this.saldoCreditos.floatValue());
        editor.commit();
    }

    /**
     * Reads preferences only when no instance exists yet; afterwards the context is ignored and
     * the cached object is returned as is, so keys changed in the file by other code are not
     * reread. Missing keys fall back to "", false, 5 passengers, 0 balances, LIVRE and INATIVO.
     */
    public synchronized static TaxiSetupObj carregar(Context contexto) {

        if (instance == null) {
            instance = new TaxiSetupObj();
            SharedPreferences preferencias = contexto.getSharedPreferences("SHARED_PREFS", Activity.MODE_PRIVATE);
            instance.veiculoConfirmado = preferencias.getBoolean("TaxiSetupObj_veiculoConfirmado", false);
            instance.placa = preferencias.getString("TaxiSetupObj_placa", "");
            instance.modelo = preferencias.getString("TaxiSetupObj_modelo", "");
            instance.ano_modelo = preferencias.getString("TaxiSetupObj_ano_modelo", "");
            instance.cadeirante = preferencias.getBoolean("TaxiSetupObj_cadeirante", false);
            instance.portaMalasGrande = preferencias.getBoolean("TaxiSetupObj_portaMalasGrande", false);
            instance.logado = preferencias.getBoolean("TaxiSetupObj_logado", false);
            instance.numeroPassageiros = preferencias.getInt("TaxiSetupObj_numeroPassageiros", 5);
            instance.vtr_bandeira = preferencias.getString("TaxiSetupObj_vtr_bandeira", "");
            instance.login = preferencias.getString("TaxiSetupObj_login", "");
            instance.senha = preferencias.getString("TaxiSetupObj_senha", "");
            instance.salvarSenha = preferencias.getBoolean("TaxiSetupObj_salvarSenha", false);
            instance.bandeira_id = preferencias.getString("TaxiSetupObj_bandeira_id", "");
            instance.taxistaID = preferencias.getString("TaxiSetupObj_taxistaID", "");
            // Any stored value other than LIVRE's data maps to OCUPADO; e.g. an unknown or empty
            // string reads as OCUPADO, while a missing key gives LIVRE through the default.
            instance.statusTaxi = StatusTaxiEnum.LIVRE.getData().equals(preferencias.getString("TaxiSetupObj_statusTaxi", StatusTaxiEnum.LIVRE.getData())) ? StatusTaxiEnum.LIVRE : StatusTaxiEnum.OCUPADO;
            // Conversion from the stored text is left to StatusTaxistaEnum.getEnumData; a missing
            // key passes INATIVO's data.
            instance.statusTaxista = StatusTaxistaEnum.getEnumData(preferencias.getString("TaxiSetupObj_statusTaxista", StatusTaxistaEnum.INATIVO.getData()));
            instance.mensagem_nao_lida_id = preferencias.getString("TaxiSetupObj_mensagem_nao_lida_id", "");
            instance.conversa_nao_lida_id = preferencias.getString("TaxiSetupObj_conversa_nao_lida_id", "");
            instance.ultimo_sequencial_lido = preferencias.getString("TaxiSetupObj_ultimo_sequencial_lido", "");
            instance.ultimo_sequencial = preferencias.getString("TaxiSetupObj_ultimo_sequencial", "");
            instance.saldoGanhos = preferencias.getFloat("TaxiSetupObj_saldoGanhos", 0);
            instance.saldoCreditos = preferencias.getFloat("TaxiSetupObj_saldoCreditos", 0);
            instance.nome = preferencias.getString("TaxiSetupObj_nome", "");

            // 0 is the not-set marker, matching the key removal in salvar.
            int foto_rosto_id = preferencias.getInt("TaxiSetupObj_foto_rosto_id", 0);
            if (foto_rosto_id == 0) {
                instance.foto_id = null;
            } else {
                instance.foto_id = foto_rosto_id;
            }

            Gson gson = new Gson();
            String catJson = preferencias.getString("TaxiSetupObj_categorias", "");
            // categorias stays null when the key is missing or empty.
            if (!Util.ehVazio(catJson)) {
                instance.categorias = gson.fromJson(catJson, String[].class);
            }

            // Reads back the text written by salvar; empty or missing yields null.
            String descontoMaximoTxt = preferencias.getString("TaxiSetupObj_desconto_maximo", "");
            if (!Util.ehVazio(descontoMaximoTxt)) {
                instance.desconto_maximo = Integer.valueOf(descontoMaximoTxt);
            } else {
                instance.desconto_maximo = null;
            }




            // Records the driver id, login flag and status with CrashUtil. If any of these calls
            // throws, an exception is logged and the id is stored under the "taxista_id" key
            // instead of as user id, then the other two values are recorded again.
            try {
                CrashUtil.setUserId(instance.taxistaID);
                CrashUtil.setBool("logado", instance.logado);
                CrashUtil.setString("status", instance.statusTaxi.getData());
            } catch (Exception e) {
                CrashUtil.logException(new Exception("Crashlytics não inicializado"));
                CrashUtil.setString("taxista_id", instance.taxistaID);
                CrashUtil.setBool("logado", instance.logado);
                CrashUtil.setString("status", instance.statusTaxi.getData());
            }


        }


        return instance;
    }

    public String getPlaca() {
        return placa;
    }

    /**
     * Like several setters below, it records the new value with CrashUtil before storing it in the
     * field.
     */
    public void setPlaca(String placa) {
        CrashUtil.setString("placa", placa);
        this.placa = placa;
    }

    public Integer getNumeroPassageiros() {
        return numeroPassageiros;
    }

    public void setNumeroPassageiros(Integer numeroPassageiros) {
        this.numeroPassageiros = numeroPassageiros;
    }

    public Boolean getCadeirante() {
        return cadeirante;
    }

    public void setCadeirante(Boolean cadeirante) {
        this.cadeirante = cadeirante;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        CrashUtil.setString("modelo", modelo);
        this.modelo = modelo;
    }


    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        CrashUtil.setString("taxista_id", taxistaID);
        this.taxistaID = taxistaID;
    }

    /**
     * A null status is replaced with LIVRE in the field, so after setStatus(null) the first read
     * also changes what salvar will write.
     */
    public StatusTaxiEnum getStatus() {
        if (this.statusTaxi == null) {
            this.statusTaxi = StatusTaxiEnum.LIVRE;
        }
        return statusTaxi;
    }

    public void setStatus(StatusTaxiEnum status) {
        // A null status is reported as the text "null".
        CrashUtil.setString("status", status != null ? status.getData() : "null");
        this.statusTaxi = status;
    }

    /**
     * Compares through getData, so the result depends on the status's data string, not on enum
     * identity.
     */
    public boolean isLivre() {
        return StatusTaxiEnum.LIVRE.getData().equals(this.statusTaxi.getData());
    }

    public boolean isOcupado() {
        return StatusTaxiEnum.OCUPADO.getData().equals(this.statusTaxi.getData());
    }

    public String getTaxistaLoginID() {
        return taxistaLoginID;
    }

    public void setTaxistaLoginID(String taxistaLoginID) {
        CrashUtil.setString("taxistaLoginID", taxistaLoginID);
        this.taxistaLoginID = taxistaLoginID;
    }

    public StatusTaxistaEnum getStatusTaxista() {
        return statusTaxista;
    }

    public void setStatusTaxista(StatusTaxistaEnum statusTaxista) {
        CrashUtil.setString("statusTaxista", statusTaxista != null ? statusTaxista.getData() : "null");
        this.statusTaxista = statusTaxista;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean getLogado() {
        return logado;
    }

    public void setLogado(boolean logado) {
        CrashUtil.setBool("logado", logado);
        this.logado = logado;
    }

    public String getAno_modelo() {
        return ano_modelo;
    }

    public void setAno_modelo(String ano_modelo) {
        CrashUtil.setString("ano_modelo", ano_modelo);
        this.ano_modelo = ano_modelo;
    }

    public String getVtr_bandeira() {
        return vtr_bandeira;
    }

    public void setVtr_bandeira(String vtr_bandeira) {
        CrashUtil.setString("vtr_bandeira", vtr_bandeira);
        this.vtr_bandeira = vtr_bandeira;
    }

    public Boolean getVeiculoConfirmado() {
        return veiculoConfirmado;
    }

    public void setVeiculoConfirmado(Boolean veiculoConfirmado) {
        // A null value is reported as false, but the field keeps null until salvar writes false.
        CrashUtil.setBool("veiculoConfirmado", veiculoConfirmado == null ? false : veiculoConfirmado);
        this.veiculoConfirmado = veiculoConfirmado;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Boolean getPortaMalasGrande() {
        return portaMalasGrande;
    }

    public void setPortaMalasGrande(Boolean portaMalasGrande) {
        this.portaMalasGrande = portaMalasGrande;
    }

    public String getTaxistasAtivos() {
        return taxistasAtivos;
    }

    public void setTaxistasAtivos(String taxistasAtivos) {
        CrashUtil.setString("taxistasAtivos", taxistasAtivos);
        this.taxistasAtivos = taxistasAtivos;
    }

    public boolean getSalvarSenha() {
        return salvarSenha;
    }

    public void setSalvarSenha(boolean salvarSenha) {
        this.salvarSenha = salvarSenha;
    }

    /**
     * Sets the same field as setBandeira_id; the two differ only in the CrashUtil key,
     * "bandeiraId" here and "bandeira_id" there.
     */
    public void setBandeiraId(String bandeira_id) {
        CrashUtil.setString("bandeiraId", bandeira_id);
        this.bandeira_id = bandeira_id;
    }

    public String getBandeira_id() {
        return bandeira_id;
    }

    public void setBandeira_id(String bandeira_id) {
        CrashUtil.setString("bandeira_id", bandeira_id);
        this.bandeira_id = bandeira_id;
    }

    public String getAutoAceitarSolId() {
        return autoAceitarSolId;
    }

    public void setAutoAceitarSolId(String autoAceitarSolId) {
        this.autoAceitarSolId = autoAceitarSolId;
    }

    /**
     * The push topic name is the firebase_push_tag string followed by bandeira_id, e.g. tag T and
     * id 12 give T12. Then it clears NPS state, sets logado false and persists everything with
     * salvar; bandeira_id, login and the other fields keep their values.
     */
    public void doLogout(Context context) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.firebase_push_tag) + getBandeira_id());
        setLogado(false);
        setNPSAcaoPendente(context, NPSAcaoPendenteEnum.NONE);
        salvar(context);
    }

    public FiltroTaxistaObj[] getFiltros_pagamento() {
        return filtros_pagamento;
    }

    public void setFiltros_pagamento(FiltroTaxistaObj[] filtros_pagamento) {
        // Records only the array length as text, e.g. "3", or "null".
        CrashUtil.setString("filtros_pagamento_qtd", filtros_pagamento != null ? filtros_pagamento.length + "" : "null");
        this.filtros_pagamento = filtros_pagamento;
    }

    public FiltroTaxistaObj[] getFiltros_solicitacao() {
        return filtros_solicitacao;
    }

    public void setFiltros_solicitacao(FiltroTaxistaObj[] filtros_solicitacao) {
        CrashUtil.setString("filtros_solicitacao_qtd", filtros_solicitacao != null ? filtros_solicitacao.length + "" : "null");
        this.filtros_solicitacao = filtros_solicitacao;
    }

    public Integer getDesconto_maximo() {
        return desconto_maximo;
    }

    public void setDesconto_maximo(Integer desconto_maximo) {
        // -1 is reported when the value is null.
        CrashUtil.setInt("desconto_maximo", desconto_maximo != null ? desconto_maximo : -1);
        this.desconto_maximo = desconto_maximo;
    }

    public void setMensagem_nao_lida_id(String mensagem_nao_lida_id) {
        this.mensagem_nao_lida_id = mensagem_nao_lida_id;
    }

    public String getMensagem_nao_lida_id() {
        return mensagem_nao_lida_id;
    }

    public void setUltimo_sequencial_lido(String ultimo_sequencial_lido) {
        this.ultimo_sequencial_lido = ultimo_sequencial_lido;
    }

    public String getUltimo_sequencial_lido() {
        return ultimo_sequencial_lido;
    }

    public void setUltimo_sequencial(String ultimo_sequencial) {
        this.ultimo_sequencial = ultimo_sequencial;
    }

    public String getUltimo_sequencial() {
        return ultimo_sequencial;
    }

    public void setConversa_nao_lida_id(String conversa_nao_lida_id) {
        this.conversa_nao_lida_id = conversa_nao_lida_id;
    }

    public String getConversa_nao_lida_id() {
        return conversa_nao_lida_id;
    }

    /**
     * True only when a message id exists, ultimo_sequencial is not empty and either nothing has
     * been read yet or the read number is lower. Both are compared as integers, e.g. read "9" and
     * last "10" gives true, and "10" and "10" gives false.
     */
    public boolean hasMensagemNaoLida() {
        if (mensagem_nao_lida_id != null) {
            if (!Util.ehVazio(ultimo_sequencial)) {
                if (Util.ehVazio(ultimo_sequencial_lido)) {
                    return true;
                } else {
                    if (Integer.parseInt(ultimo_sequencial_lido) < Integer.parseInt(ultimo_sequencial)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Being in a blocked area means only that an area object has been set; clearing it needs
     * setAreaBloqueio(null).
     */
    public boolean getTaxistaNaAreaBloqueio() {
        return areaBloqueio != null;
    }

    public void setAreaBloqueio(ConfiguracaoObj.AreaTaxista areaBloqueio) {
        this.areaBloqueio = areaBloqueio;
    }

    public ConfiguracaoObj.AreaTaxista getAreaBloqueio() {
        return this.areaBloqueio;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String[] getCategorias() {
        return this.categorias;
    }

    public void setCategorias(String[] categorias) {
        this.categorias = categorias;
    }

    /**
     * Returns 0 when no photo id is set, the same marker carregar uses.
     */
    public int getFoto_id() {
        if (foto_id == null) {
            return 0;
        } else {
            return foto_id;
        }
    }

    /**
     * Takes a primitive int, so this setter cannot make the field null again; passing 0 reads back
     * as unset after save and load.
     */
    public void setFoto_id(int foto_id) {
        this.foto_id = foto_id;
    }

    public void setSaldoCreditos(Float saldoCreditos) {
        this.saldoCreditos = saldoCreditos;
    }

    public Float getSaldoCreditos() {
        return this.saldoCreditos;
    }

    public void setSaldoGanhos(Float saldoGanhos) {
        this.saldoGanhos = saldoGanhos;
    }

    public Float getSaldoGanhos() {
        return this.saldoGanhos;
    }

    public String getAviso_credito() {
        return aviso_credito;
    }

    public void setAviso_credito(String aviso_credito) {
        this.aviso_credito = aviso_credito;
    }

    public boolean isAvisoCreditoAcionarRecarga() {
        // Case is ignored, so "ACIONAR_RECARGA" also matches; a null aviso_credito gives false.
        return AVISO_CREDITO_ACIONAR_RECARGA.equalsIgnoreCase(aviso_credito);
    }

    public boolean isExibirAvisoCreditoAcionarRecarga() {
        // Shows the warning only while the server asks for a recharge and the flag has not been
        // turned off.
        return exibir_acionar_recarga && isAvisoCreditoAcionarRecarga();
    }


    public boolean isAvisoCreditoSemCredito() {
        return AVISO_CREDITO_SEM_CREDITO.equalsIgnoreCase(aviso_credito);
    }

    public void setExibirAvisoCredito(boolean exibir_acionar_recarga) {
        this.exibir_acionar_recarga = exibir_acionar_recarga;
    }


    /**
     * Reads the file on each call rather than a field, so a state written by setNPSAcaoPendente is
     * seen at once; a missing key is read as NONE.
     */
    public NPSAcaoPendenteEnum getNPSAcaoPendente(Context context) {
        SharedPreferences preferencias = context.getSharedPreferences("SHARED_PREFS", Activity.MODE_PRIVATE);
        return NPSAcaoPendenteEnum.toNPSAcaoPendenteEnum(preferencias.getString("NPSReview_acao_pendente", NPSAcaoPendenteEnum.NONE.toString()));
    }

    public String[] getNPSRespostaPendente(Context context) {
        // Returns {nota, feedback} only while the state is PENDING, with "0" and "" when a key is
        // missing; in any other state it returns an empty array.
        boolean existe = getNPSAcaoPendente(context) == NPSAcaoPendenteEnum.PENDING;
        if (existe) {
            SharedPreferences preferencias = context.getSharedPreferences("SHARED_PREFS", Activity.MODE_PRIVATE);
            String nota = preferencias.getString("NPSReview_nota", "0");
            String feedback = preferencias.getString("NPSReview_feedback", "");

            return new String[]{nota, feedback};
        } else {
            return new String[0];
        }
    }

    /**
     * NONE blanks both answer keys to empty strings rather than removing them; any other state
     * leaves earlier answers in place. Commits at once.
     */
    public void setNPSAcaoPendente(Context context, NPSAcaoPendenteEnum npsape) {
        SharedPreferences preferencias = context.getSharedPreferences("SHARED_PREFS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        if (npsape == NPSAcaoPendenteEnum.NONE) {
            editor.putString("NPSReview_nota", "");
            editor.putString("NPSReview_feedback", "");
        }
        editor.putString("NPSReview_acao_pendente", npsape.toString());
        editor.commit();
    }

    /**
     * Saves the state as PENDING through the enum overload, which commits on its own, and then
     * writes the answers in a second commit, so the two changes reach the file one after the
     * other.
     */
    public void setNPSAcaoPendente(Context context, String nota, String feedback) {
        setNPSAcaoPendente(context, NPSAcaoPendenteEnum.PENDING);
        SharedPreferences preferencias = context.getSharedPreferences("SHARED_PREFS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putString("NPSReview_nota", nota);
        editor.putString("NPSReview_feedback", feedback);
        editor.commit();
    }

}
