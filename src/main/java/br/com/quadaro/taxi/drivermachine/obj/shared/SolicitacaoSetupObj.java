/*
 * Keeps the state of the current request in one process-wide instance and mirrors most of its
 * fields into the SharedPreferences file SHARED_PREFS_SOLICITACAO. carregar builds the instance
 * once, filling each field from its stored key or a default, and loads the endereco, cliente and
 * avaliacao parts through their own carregar methods. salvar writes the fields back and then has
 * those three parts save themselves. The updateFrom methods copy server responses into the fields
 * and end by calling salvar, so storage changes only when one of them, salvar or a narrower save
 * runs. reset and apagar wipe the stored file, and a second file records which addresses were
 * already notified for a request id.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.MetodoCalculoCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.TrajetoManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Only one instance exists per process, held in the static field instance; the private constructor
 * makes callers go through carregar or reset, and every field the constructor leaves null gets a
 * value only from carregar or a setter.
 */
public class SolicitacaoSetupObj {

    /**
     * In this class only salvarRegistro raises this flag, and getHouveModificacao clears it on
     * every read, so it reports a change once.
     */
    private boolean houveModificacao = false;

    /**
     * Null until the first carregar; reset sets it back to null so that the next carregar reads
     * storage again instead of returning the old object.
     */
    private static SolicitacaoSetupObj instance;

    private EnderecoSolicitacaoSetupObj endereco;
    /**
     * Carries the request id and its status object; salvar writes the id, status texts and both
     * timestamps only when this and its status are non-null, otherwise it stores empty strings for
     * them.
     */
    private SolicitarTaxiObj.SolicitarTaxiJson solicitacao;
    private String dadosTaxi;
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
    private RegistroCorridaObj registroCorrida;

    /**
     * The boxed flags below are filled by carregar with primitive defaults, but their setters
     * accept null; salvar hands several of them to putBoolean, which takes a primitive, so they
     * must hold a value when salvar runs.
     */
    private Boolean canceladaPeloCliente;
    private String timestampSolicitacao;
    private String data_hora_solicitacao;
    private ClienteSolicitacaoSetupObj cliente;
    private AvaliacaoSetupObj avaliacao;
    /**
     * Coordinates are stored as text and parsed back with Double.valueOf in carregar; see the save
     * and load steps for how a null value travels through that round trip.
     */
    private Double lat_taxi;
    private Double lng_taxi;
    /**
     * Null stands for no percentage: getPerc_desconto turns null into 0 and keeps it, and salvar
     * writes "0" for null.
     */
    private Float perc_desconto;
    private Boolean corridaCoorporativa;
    private Boolean requerValor;
    private Boolean exibirTipoPagamentoAntesEmbarque;
    private Boolean requerObs;
    private Boolean requerFinalizacao;
    private Boolean showAppReview;

    private String referencia_partida;
    private String aviso_taxista;
    private String tipo_pagamento;
    private String tipo_pagamento_tipo;
    private String endereco_destino;
    private String empresa;
    private String bairro_destino;
    /**
     * Money values are kept as decimal text; getValor_corrida_integral parses valor_corrida with
     * Double.parseDouble, so a non-empty valor_corrida must be plain numeric text.
     */
    private String valor_corrida;
    private String valor_corrida_integral;
    private String valor_desconto;
    private String valor_cupom;
    /**
     * Distance and duration as text, written both by salvar and by salvarDistancias under the same
     * keys; carregar and apagar default them to "0".
     */
    private String km;
    private String sec;
    private String clienteID;
    private String taxistaID;
    private String numero_autorizacao;
    private String tipo_operacao;
    private String nome_categoria;
    /**
     * Holds the enum's data text, or "" when setMetodoCalculoCorrida received null;
     * getMetodoCalculoCorrida converts it back on each call.
     */
    private String metodo_calculo_corrida;
    /**
     * These two estimates are neither written by salvar nor read by carregar, so after a reload
     * they are null until updateFromDetalhesCorrida or updateFromStatusCorrida sets them.
     */
    private Double estimativa_km_passageiro;
    private Double estimativa_segundos_passageiro;
    private Boolean passou_arredores_local;
    /**
     * Null means the count is unknown: salvar removes its key rather than writing 0, and carregar
     * assigns it only when the key exists, so null survives a save and reload.
     */
    private Integer quantidade_corridas_passageiro;
    private int qtdParadasAdicionais;

    /**
     * Both arrays are stored as Gson JSON; salvar removes the key when an array is null or empty,
     * so an empty array comes back from carregar as null.
     */
    private DetalhesCorridaJson.SolicitacaoValorDetalhe[] solicitacao_valor_detalhes;
    private DetalhesCorridaJson.SolicitacaoParada[] solicitacao_paradas;

    private String nome;
    private String telefone;
    /**
     * The getters turn null into 0; updateFromDetalhesCorrida also hands the raw response values
     * to TrajetoManager.
     */
    private Integer duracaoAceite;
    private Integer duracaoEmAndamento;
    private boolean permite_mensagem_cliente;

    /**
     * carregar always creates a TarifaCategoria, even when nothing was stored, with id 0 and zero
     * prices, so after a load the null check in hasTarifaCategoria passes and the answer comes
     * from TarifaCategoria.hasTarifaCategoria.
     */
    private DetalhesCorridaJson.TarifaCategoria tarifaCategoria;
    /**
     * carregar also always creates this object from stored keys or defaults; apagar sets it to
     * null, which makes the next salvar remove its keys.
     */
    private DetalhesCorridaJson.DadosBandeira bandeira_chamada;
    private Boolean solicitacao_via_app;
    private Boolean entradaPeloPassageiro;
    private boolean enderecoNotificado;
    /**
     * Restored by carregar only when a non-empty coupon id was stored and both amounts parse;
     * otherwise it stays null and temCupom reports false.
     */
    private DetalhesCorridaJson.Cupom cupom;

    /**
     * Static and separate from the instance fields: it is never saved, is not touched by reset or
     * apagar, and is lost when the process ends.
     */
    private static String tempHoraSolicitacao;

    private SolicitacaoSetupObj() {
    }

    public static void setHoraSolicitacao(String hora) {
        tempHoraSolicitacao = hora;
    }

    public static String getHoraSolicitacao() {
        return tempHoraSolicitacao;
    }

    /**
     * Persists only km and sec, in the same file and under the same keys salvar uses, so whichever
     * of the two commits last decides the stored values; commit writes synchronously on the
     * calling thread.
     */
    public void salvarDistancias(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("SolicitacaoSetupObj_km", km);
        editor.putString("SolicitacaoSetupObj_sec", sec);

        editor.commit();
    }

    /**
     * Persists only the four registroCorrida keys and raises houveModificacao, so the next
     * getHouveModificacao returns true. A null registroCorrida is written as four empty strings,
     * and carregar then reads them back as empty text inside a fresh RegistroCorridaObj, not as
     * null.
     */
    public void salvarRegistro(Context context) {
        setHouveModificacao();
        boolean registroCorridaVazio = registroCorrida == null;
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SolicitacaoSetupObj_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getRegistro());
        editor.putString("SolicitacaoSetupObj_nome_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getNome());
        editor.putString("SolicitacaoSetupObj_nome_en_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getNome_en());
        editor.putString("SolicitacaoSetupObj_nome_es_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getNome_es());

        editor.commit();
    }

    /**
     * Writes every persisted field through one editor and a single commit, then calls salvar on
     * endereco, cliente and avaliacao, which must all be non-null; carregar sets all three. The
     * method locks the instance, while carregar is static synchronized and locks the class object,
     * so these two locks do not exclude each other.
     */
    public synchronized void salvar(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Decides the request-dependent keys below: with no request or no status object the id,
        // status texts and timestamps are stored as empty strings, which carregar reads back as
        // empty text.
        boolean temObj = solicitacao != null && solicitacao.getStatusSolicitacao() != null;
        boolean registroCorridaVazio = registroCorrida == null;
        // putBoolean needs a primitive, so canceladaPeloCliente must be non-null here; carregar
        // and apagar both assign false when nothing else is known.
        editor.putBoolean("SolicitacaoSetupObj_canceladaPeloCliente", canceladaPeloCliente);
        editor.putString("SolicitacaoSetupObj_km", km);
        editor.putString("SolicitacaoSetupObj_sec", sec);

        // Plain string fields go in unchanged; a null string is accepted by putString, and
        // carregar then returns its "" default only when the key is missing, not when it was
        // stored.
        editor.putString("SolicitacaoSetupObj_referencia_partida", referencia_partida);
        editor.putString("SolicitacaoSetupObj_tipo_pagamento", tipo_pagamento);
        editor.putString("SolicitacaoSetupObj_tipo_pagamento_tipo", tipo_pagamento_tipo);
        editor.putString("SolicitacaoSetupObj_bairro_destino", bairro_destino);
        editor.putString("SolicitacaoSetupObj_endereco_destino", endereco_destino);
        editor.putString("SolicitacaoSetupObj_valor_corrida", valor_corrida);

        editor.putString("SolicitacaoSetupObj_valor_desconto", valor_desconto);
        editor.putString("SolicitacaoSetupObj_valor_cupom", valor_cupom);
        editor.putString("SolicitacaoSetupObj_valor_corrida_integral", valor_corrida_integral);

        editor.putString("SolicitacaoSetupObj_empresa", empresa);
        // The raw field is stored here, not getAviso_taxista, whose result is filtered through
        // Util at read time.
        editor.putString("SolicitacaoSetupObj_aviso_taxista", aviso_taxista);
        editor.putString("SolicitacaoSetupObj_numero_autorizacao", numero_autorizacao);
        editor.putString("SolicitacaoSetupObj_tipo_operacao", tipo_operacao);
        editor.putString("SolicitacaoSetupObj_nome_categoria", nome_categoria);

        editor.putString("SolicitacaoSetupObj_clienteID", clienteID);
        editor.putString("SolicitacaoSetupObj_taxistaID", taxistaID);
        editor.putString("SolicitacaoSetupObj_solicitacaoID", temObj ? solicitacao.getId() : "");
        editor.putString("SolicitacaoSetupObj_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getRegistro());
        editor.putString("SolicitacaoSetupObj_nome_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getNome());
        editor.putString("SolicitacaoSetupObj_nome_en_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getNome_en());
        editor.putString("SolicitacaoSetupObj_nome_es_registro_corrida", registroCorridaVazio ? "" : registroCorrida.getNome_es());
        editor.putString("SolicitacaoSetupObj_mensagem_solicitacao", temObj ? solicitacao.getStatusSolicitacao().getMensagem_cliente() : "");
        editor.putString("SolicitacaoSetupObj_mensagem_es_solicitacao", temObj ? solicitacao.getStatusSolicitacao().getMensagem_cliente_es() : "");
        editor.putString("SolicitacaoSetupObj_mensagem_en_solicitacao", temObj ? solicitacao.getStatusSolicitacao().getMensagem_cliente_en() : "");
        editor.putString("SolicitacaoSetupObj_nome_solicitacao", temObj ? solicitacao.getStatusSolicitacao().getNome() : "");
        editor.putString("SolicitacaoSetupObj_nome_es_solicitacao", temObj ? solicitacao.getStatusSolicitacao().getNome_es() : "");
        editor.putString("SolicitacaoSetupObj_nome_en_solicitacao", temObj ? solicitacao.getStatusSolicitacao().getNome_en() : "");
        editor.putString("SolicitacaoSetupObj_status_solicitacao", temObj ? solicitacao.getStatusSolicitacao().getStatus() : "");
        editor.putString("SolicitacaoSetupObj_dadosTaxi", dadosTaxi);
        // Both timestamps follow temObj, so they are kept only while a request with a status
        // exists.
        editor.putString("SolicitacaoSetupObj_horaSolicitacao", temObj ? timestampSolicitacao : "");
        editor.putString("SolicitacaoSetupObj_datahoraSolicitacao", temObj ? data_hora_solicitacao : "");
        editor.putString("SolicitacaoSetupObj_metodo_calculo_corrida", metodo_calculo_corrida);

        editor.putBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", entradaPeloPassageiro);
        // These go through getters: getSolicitacao_via_app maps null to false and
        // getExibirTipoPagamentoAntesEmbarque maps null to true, while the other getters return
        // the boxed field unchanged, so those fields must be non-null here.
        editor.putBoolean("SolicitacaoSetupObj_corridaCoorporativa", getCorridaCoorporativa());
        editor.putBoolean("SolicitacaoSetupObj_requerValor", getRequerValor());
        editor.putBoolean("SolicitacaoSetupObj_requerObs", getRequerObs());
        editor.putBoolean("SolicitacaoSetupObj_solicitacao_via_app", getSolicitacao_via_app());
        editor.putBoolean("SolicitacaoSetupObj_exibir_tipo_pagamento_antes_embarque", getExibirTipoPagamentoAntesEmbarque());
        editor.putBoolean("SolicitacaoSetupObj_passou_arredores_local", getPassou_arredores_local());
        editor.putBoolean("SolicitacaoSetupObj_requerFinalizacao", getRequerFinalizacao());

        // Without a cancellation reason all four keys are stored as empty strings; carregar reads
        // them back into the fresh MotivoCancelamentoJson it creates.
        boolean temMotivo = motivoCancelamento != null;

        editor.putString("SolicitacaoSetupObj_cancelamento_id", temMotivo ? motivoCancelamento.getId() : "");
        editor.putString("SolicitacaoSetupObj_cancelamento_motivo", temMotivo ? motivoCancelamento.getMotivo() : "");
        editor.putString("SolicitacaoSetupObj_cancelamento_motivo_en", temMotivo ? motivoCancelamento.getMotivo_en() : "");
        editor.putString("SolicitacaoSetupObj_cancelamento_motivo_es", temMotivo ? motivoCancelamento.getMotivo_es() : "");

        // String.valueOf on a null Double gives the text "null", which Double.valueOf in carregar
        // cannot parse, so the load falls into its catch and the coordinate stays null.
        editor.putString("SolicitacaoSetupObj_lat_taxi", String.valueOf(lat_taxi));
        editor.putString("SolicitacaoSetupObj_lng_taxi", String.valueOf(lng_taxi));
        // Storing "0" for null keeps the key parseable: carregar turns it into 0.0f rather than
        // leaving perc_desconto null.
        if (perc_desconto != null) {
            editor.putString("SolicitacaoSetupObj_perc_desconto", String.valueOf(perc_desconto));
        } else {
            editor.putString("SolicitacaoSetupObj_perc_desconto", "0");
        }
        editor.putString("SolicitacaoSetupObj_nome", nome);
        editor.putString("SolicitacaoSetupObj_telefone", telefone);

        // Removing the key, rather than writing a number, is what lets carregar tell an unknown
        // count from a count of 0.
        if (quantidade_corridas_passageiro != null) {
            editor.putInt("SolicitacaoSetupObj_quantidade_corridas_passageiro", quantidade_corridas_passageiro);
        } else {
            editor.remove("SolicitacaoSetupObj_quantidade_corridas_passageiro");
        }

        // The getters turn null durations into 0, so the stored ints never carry null.
        editor.putInt("SolicitacaoSetupObj_duracao_aceite", getDuracaoAceite());
        editor.putInt("SolicitacaoSetupObj_duracao_inicio_corrida", getDuracaoEmAndamento());
        editor.putInt("SolicitacaoSetupObj_qtd_paradas_adicionais", qtdParadasAdicionais);

        // Without a coupon the id is stored empty and the amounts as "0"; carregar only rebuilds a
        // cupom when Util.ehVazio rejects the stored id, so those zero amounts are not used.
        if (cupom != null) {
            editor.putString("SolicitacaoSetupObj_cupom_id", cupom.getId());
            editor.putString("SolicitacaoSetupObj_cupom_codigo", cupom.getCodigo());
            // Both amounts are stored as text via String.valueOf and parsed back in carregar with
            // Float.valueOf and Double.valueOf.
            editor.putString("SolicitacaoSetupObj_cupom_perc_desconto", String.valueOf(cupom.getPerc_desconto()));
            editor.putString("SolicitacaoSetupObj_cupom_valor_desconto", String.valueOf(cupom.getValorDesconto()));
        } else {
            editor.putString("SolicitacaoSetupObj_cupom_id", "");
            editor.putString("SolicitacaoSetupObj_cupom_codigo", "");
            editor.putString("SolicitacaoSetupObj_cupom_perc_desconto", "0");
            editor.putString("SolicitacaoSetupObj_cupom_valor_desconto", "0");
        }

        editor.putBoolean("SolicitacaoSetupObj_permite_mensagem_cliente", permite_mensagem_cliente);

        // With a tariff present its numbers go in as floats and its table as Gson JSON; with none,
        // every tariff key is removed so carregar falls back to id 0, null name, zero prices and a
        // null table.
        if (tarifaCategoria != null) {
            editor.putInt("SolicitacaoSetupObj_TarifaCategoria_id", tarifaCategoria.getId());
            editor.putString("SolicitacaoSetupObj_TarifaCategoria_nome", tarifaCategoria.getNome());
            editor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_bandeirada", tarifaCategoria.getValor_bandeirada());
            editor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_km", tarifaCategoria.getValor_km());
            editor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minuto", tarifaCategoria.getValor_minuto());
            editor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minimo", tarifaCategoria.getValor_minimo());
            editor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_hora_parada", tarifaCategoria.getValor_hora_parada());
            if (tarifaCategoria.getValor_tabelado() != null) {
                // The table is an array and is stored as a JSON string; an empty string marks a
                // missing table, which carregar skips before calling Gson.
                editor.putString("SolicitacaoSetupObj_TarifaCategoria_valor_tabelado", new Gson().toJson(tarifaCategoria.getValor_tabelado()));
            } else {
                editor.putString("SolicitacaoSetupObj_TarifaCategoria_valor_tabelado", "");
            }
        } else {
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_id");
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_nome");
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_bandeirada");
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_km");
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_minuto");
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_minimo");
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_hora_parada");
            editor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_tabelado");
        }

        // The bandeira is stored field by field. When it is null the keys are removed, so carregar
        // applies its defaults: tipo taximetro "V", telefone display, cancellation and ficha
        // tecnica true, the other flags false and the numbers 0.
        if (bandeira_chamada != null) {
            editor.putString("SolicitacaoSetupObj_Bandeira_Chamada_Nome", bandeira_chamada.getNome());
            // The taximeter type is stored as its data text, and carregar hands that text back to
            // setTipo_taximetro.
            editor.putString("SolicitacaoSetupObj_Bandeira_Chamada_Tipo_Taximetro", bandeira_chamada.getTipo_taximetro().getData());
            editor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibe_Telefone_Passageiro", bandeira_chamada.getExibir_telefone_passageiro());
            editor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Alterar_Valor_Pre", bandeira_chamada.getPermite_alterar_valor_pre());
            editor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Cancelamento_Taxista", bandeira_chamada.getPermite_cancelamento_taxista_app());
            editor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Bandeira_App", bandeira_chamada.getBandeira_app());
            editor.putInt("SolicitacaoSetupObj_Bandeira_Chamada_Raio_arredores_partida", bandeira_chamada.getRaio_arredores_partida());
            editor.putFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_maior", bandeira_chamada.getPercentual_variacao_recalculo_corrida_maior());
            editor.putFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_menor", bandeira_chamada.getPercentual_variacao_recalculo_corrida_menor());
            editor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibir_Ficha_Tecnica", bandeira_chamada.getExibirFichaTecnica());
            editor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Desconto_Ignora_Valor_Minimo", bandeira_chamada.getDesconto_ignora_valor_minimo());

        } else {
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Nome");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Tipo_Taximetro");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Exibe_Telefone_Passageiro");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Alterar_Valor_Pre");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Cancelamento_Taxista");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Bandeira_App");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Raio_arredores_partida");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_maior");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_menor");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Exibir_Ficha_Tecnica");
            editor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Desconto_Ignora_Valor_Minimo");
        }

        Gson g = new Gson();

        // Only a non-empty array is written; null and empty both remove the key, matching the
        // check in temValorAdicional.
        if (solicitacao_valor_detalhes != null && solicitacao_valor_detalhes.length > 0) {
            editor.putString("SolicitacaoSetupObj_solicitacao_valor_detalhe", g.toJson(getSolicitacaoValorDetalhe()));
        } else {
            editor.remove("SolicitacaoSetupObj_solicitacao_valor_detalhe");
        }

        // Same rule for the paradas: an empty array, as apagar sets, removes the key, and the next
        // carregar leaves the field null.
        if (solicitacao_paradas != null && solicitacao_paradas.length > 0) {
            editor.putString("SolicitacaoSetupObj_solicitacao_parada", g.toJson(getSolicitacaoParada()));
        } else {
            editor.remove("SolicitacaoSetupObj_solicitacao_parada");
        }

        // endereco, cliente and avaliacao are saved after this commit through their own salvar
        // calls.
        editor.commit();

        endereco.salvar(context);
        cliente.salvar(context);
        avaliacao.salvar(context);
    }

    /**
     * Returns the shared instance, building and loading it only on the first call or the first
     * call after reset; later calls ignore both context and storage and return the same object,
     * with any unsaved changes it holds. Being static synchronized, concurrent first calls still
     * create a single instance.
     */
    public static synchronized SolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new SolicitacaoSetupObj();
            // The request, its status, the cancellation reason and the registro are created empty
            // before any key is read, so the setters below have objects to fill and these
            // references are non-null after a load.
            instance.solicitacao = (new SolicitarTaxiObj()).new SolicitarTaxiJson();
            instance.solicitacao.setStatus_solicitacao((new SolicitarTaxiObj()).new StatusSolicitacaoObj());
            instance.motivoCancelamento = (new MotivoCancelamentoObj()).new MotivoCancelamentoJson();
            instance.registroCorrida = new RegistroCorridaObj();
            // The three parts are loaded by their own carregar methods before this class reads its
            // own keys.
            instance.endereco = EnderecoSolicitacaoSetupObj.carregar(context);
            instance.cliente = ClienteSolicitacaoSetupObj.carregar(context);
            instance.avaliacao = AvaliacaoSetupObj.carregar(context);

            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE);

            // "0" is the default for both distance and duration, matching what apagar sets.
            instance.km = prefs.getString("SolicitacaoSetupObj_km", "0");
            instance.sec = prefs.getString("SolicitacaoSetupObj_sec", "0");

            instance.referencia_partida = prefs.getString("SolicitacaoSetupObj_referencia_partida", "");
            instance.aviso_taxista = prefs.getString("SolicitacaoSetupObj_aviso_taxista", "");
            instance.tipo_pagamento = prefs.getString("SolicitacaoSetupObj_tipo_pagamento", "");
            instance.tipo_pagamento_tipo = prefs.getString("SolicitacaoSetupObj_tipo_pagamento_tipo", "");
            instance.bairro_destino = prefs.getString("SolicitacaoSetupObj_bairro_destino", "");
            instance.endereco_destino = prefs.getString("SolicitacaoSetupObj_endereco_destino", "");
            instance.valor_corrida = prefs.getString("SolicitacaoSetupObj_valor_corrida", "");

            instance.valor_desconto = prefs.getString("SolicitacaoSetupObj_valor_desconto", "");
            instance.valor_cupom = prefs.getString("SolicitacaoSetupObj_valor_cupom", "");
            instance.valor_corrida_integral = prefs.getString("SolicitacaoSetupObj_valor_corrida_integral", "");

            instance.empresa = prefs.getString("SolicitacaoSetupObj_empresa", "");
            instance.numero_autorizacao = prefs.getString("SolicitacaoSetupObj_numero_autorizacao", "");
            instance.tipo_operacao = prefs.getString("SolicitacaoSetupObj_tipo_operacao", "");
            instance.nome_categoria = prefs.getString("SolicitacaoSetupObj_nome_categoria", "");

            instance.clienteID = prefs.getString("SolicitacaoSetupObj_clienteID", "");
            instance.taxistaID = prefs.getString("SolicitacaoSetupObj_taxistaID", "");

            // The stored id is "" when salvar ran without a request status, and also when no key
            // exists.
            instance.solicitacao.setId(prefs.getString("SolicitacaoSetupObj_solicitacaoID", ""));
            instance.timestampSolicitacao = prefs.getString("SolicitacaoSetupObj_horaSolicitacao", "");
            instance.data_hora_solicitacao = prefs.getString("SolicitacaoSetupObj_datahoraSolicitacao", "");
            instance.metodo_calculo_corrida = prefs.getString("SolicitacaoSetupObj_metodo_calculo_corrida", "");

            instance.solicitacao.getStatusSolicitacao().setMensagem_cliente(prefs.getString("SolicitacaoSetupObj_mensagem_solicitacao", ""));
            instance.solicitacao.getStatusSolicitacao().setNome(prefs.getString("SolicitacaoSetupObj_nome_solicitacao", ""));
            instance.solicitacao.getStatusSolicitacao().setNome_es(prefs.getString("SolicitacaoSetupObj_nome_es_solicitacao", ""));
            instance.solicitacao.getStatusSolicitacao().setNome_en(prefs.getString("SolicitacaoSetupObj_nome_en_solicitacao", ""));
            instance.solicitacao.getStatusSolicitacao().setStatus(prefs.getString("SolicitacaoSetupObj_status_solicitacao", ""));
            instance.registroCorrida.setRegistro(prefs.getString("SolicitacaoSetupObj_registro_corrida", ""));
            instance.registroCorrida.setNome(prefs.getString("SolicitacaoSetupObj_nome_registro_corrida", ""));
            instance.dadosTaxi = prefs.getString("SolicitacaoSetupObj_dadosTaxi", "");

            instance.motivoCancelamento.setId(prefs.getString("SolicitacaoSetupObj_cancelamento_id", ""));
            instance.motivoCancelamento.setMotivo(prefs.getString("SolicitacaoSetupObj_cancelamento_motivo", ""));
            instance.motivoCancelamento.setMotivo_en(prefs.getString("SolicitacaoSetupObj_cancelamento_motivo_en", ""));
            instance.motivoCancelamento.setMotivo_es(prefs.getString("SolicitacaoSetupObj_cancelamento_motivo_es", ""));

            // Missing flags default to false, except exibirTipoPagamentoAntesEmbarque, which
            // defaults to true to match its getter and apagar.
            instance.entradaPeloPassageiro = prefs.getBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", false);
            instance.canceladaPeloCliente = prefs.getBoolean("SolicitacaoSetupObj_canceladaPeloCliente", false);

            instance.corridaCoorporativa = prefs.getBoolean("SolicitacaoSetupObj_corridaCoorporativa", false);
            instance.requerValor = prefs.getBoolean("SolicitacaoSetupObj_requerValor", false);
            instance.requerObs = prefs.getBoolean("SolicitacaoSetupObj_requerObs", false);
            instance.solicitacao_via_app = prefs.getBoolean("SolicitacaoSetupObj_solicitacao_via_app", false);
            instance.exibirTipoPagamentoAntesEmbarque = prefs.getBoolean("SolicitacaoSetupObj_exibir_tipo_pagamento_antes_embarque", true);
            instance.passou_arredores_local = prefs.getBoolean("SolicitacaoSetupObj_passou_arredores_local", false);
            instance.requerFinalizacao = prefs.getBoolean("SolicitacaoSetupObj_requerFinalizacao", false);
            instance.permite_mensagem_cliente = prefs.getBoolean("SolicitacaoSetupObj_permite_mensagem_cliente", false);

            // A tariff object is built even with no stored keys, using id 0 and zero prices; see
            // hasTarifaCategoria for how that is told apart.
            instance.tarifaCategoria = new DetalhesCorridaJson.TarifaCategoria();
            instance.tarifaCategoria.setId(prefs.getInt("SolicitacaoSetupObj_TarifaCategoria_id", 0));
            instance.tarifaCategoria.setNome(prefs.getString("SolicitacaoSetupObj_TarifaCategoria_nome", null));
            instance.tarifaCategoria.setValor_bandeirada(prefs.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_bandeirada", 0));
            instance.tarifaCategoria.setValor_km(prefs.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_km", 0));
            instance.tarifaCategoria.setValor_minuto(prefs.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minuto", 0));
            instance.tarifaCategoria.setValor_minimo(prefs.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minimo", 0));
            instance.tarifaCategoria.setValor_hora_parada(prefs.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_hora_parada", 0));

            // An empty stored string skips Gson and leaves the table null; malformed JSON raises
            // JsonSyntaxException, the only failure caught here, and also gives null.
            DetalhesCorridaJson.TarifaValorTabelado[] valorTabelado = null;
            String valorTabeladoJson = prefs.getString("SolicitacaoSetupObj_TarifaCategoria_valor_tabelado", "");
            try {
                if (!Util.ehVazio(valorTabeladoJson)) {
                    Gson g = new Gson();
                    valorTabelado = g.fromJson(valorTabeladoJson, DetalhesCorridaJson.TarifaValorTabelado[].class);
                }
            } catch (JsonSyntaxException jse) {
                valorTabelado = null;
            }
            instance.tarifaCategoria.setValor_tabelado(valorTabelado);

            // The bandeira object is built on every first load; each missing key falls back to the
            // default given in its getter call.
            instance.bandeira_chamada = new DetalhesCorridaJson.DadosBandeira();
            instance.bandeira_chamada.setNome(prefs.getString("SolicitacaoSetupObj_Bandeira_Chamada_Nome", null));
            instance.bandeira_chamada.setTipo_taximetro(prefs.getString("SolicitacaoSetupObj_Bandeira_Chamada_Tipo_Taximetro", "V"));
            instance.bandeira_chamada.setExibir_telefone_passageiro(prefs.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibe_Telefone_Passageiro", true));
            instance.bandeira_chamada.setPermite_alterar_valor_pre(prefs.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Alterar_Valor_Pre", false));
            instance.bandeira_chamada.setPermite_cancelamento_taxista_app(prefs.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Cancelamento_Taxista", true));
            instance.bandeira_chamada.setBandeira_app(prefs.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Bandeira_App", false));
            instance.bandeira_chamada.setRaio_arredores_partida(prefs.getInt("SolicitacaoSetupObj_Bandeira_Chamada_Raio_arredores_partida", 0));
            instance.bandeira_chamada.setPercentual_variacao_recalculo_corrida_maior(prefs.getFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_maior", 0));
            instance.bandeira_chamada.setPercentual_variacao_recalculo_corrida_menor(prefs.getFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_menor", 0));
            instance.bandeira_chamada.setExibirFichaTecnica(prefs.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibir_Ficha_Tecnica", true));
            instance.bandeira_chamada.setDesconto_ignora_valor_minimo(prefs.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Desconto_Ignora_Valor_Minimo", false));

            // Each parse throws on text it cannot read, such as "null" stored for a null
            // coordinate; the catch leaves the fields as they were, and if lat parses but lng
            // fails, lat keeps its new value.
            try {
                instance.lat_taxi = Double.valueOf(prefs.getString("SolicitacaoSetupObj_lat_taxi", "0"));
                instance.lng_taxi = Double.valueOf(prefs.getString("SolicitacaoSetupObj_lng_taxi", "0"));
            } catch (Exception e) {
                // faz nada
            }

            // A stored "0" parses to 0.0f; non-numeric text throws, is caught, and leaves the
            // field null, which getPerc_desconto later reads as 0.
            try {
                String percDescontoStr = prefs.getString("SolicitacaoSetupObj_perc_desconto", "0");
                if (!Util.ehVazio(percDescontoStr)) {
                    instance.perc_desconto = Float.valueOf(percDescontoStr);
                }
            } catch (Exception e) {
                // faz nada
            }
            instance.nome = prefs.getString("SolicitacaoSetupObj_nome", "");
            instance.telefone = prefs.getString("SolicitacaoSetupObj_telefone", "");

            // Stays null unless the key exists, because salvar removes the key for an unknown
            // count; the 0 passed to getInt is never used.
            instance.quantidade_corridas_passageiro = null;
            if (prefs.contains("SolicitacaoSetupObj_quantidade_corridas_passageiro")) {
                instance.quantidade_corridas_passageiro = prefs.getInt("SolicitacaoSetupObj_quantidade_corridas_passageiro", 0);
            }

            instance.duracaoAceite = prefs.getInt("SolicitacaoSetupObj_duracao_aceite", 0);
            instance.duracaoEmAndamento = prefs.getInt("SolicitacaoSetupObj_duracao_inicio_corrida", 0);

            instance.qtdParadasAdicionais = prefs.getInt("SolicitacaoSetupObj_qtd_paradas_adicionais", 0);

            // The coupon is assembled only when the id is non-empty, and the assignment comes
            // after both parses, so a failing amount throws past it and cupom stays null even
            // though id and code were read.
            try {
                String cupom_id = prefs.getString("SolicitacaoSetupObj_cupom_id", "");
                String cupom_codigo = prefs.getString("SolicitacaoSetupObj_cupom_codigo", "");
                String cupom_perc_desconto = prefs.getString("SolicitacaoSetupObj_cupom_perc_desconto", "0");
                String cupom_valor_desconto = prefs.getString("SolicitacaoSetupObj_cupom_valor_desconto", "0");

                if (!Util.ehVazio(cupom_id)) {
                    DetalhesCorridaJson.Cupom cupom = new DetalhesCorridaJson.Cupom();
                    cupom.setId(cupom_id);
                    cupom.setCodigo(cupom_codigo);
                    cupom.setPerc_desconto(Float.valueOf(cupom_perc_desconto));
                    cupom.setValorDesconto(Double.valueOf(cupom_valor_desconto));

                    instance.cupom = cupom;
                }
            } catch (Exception e) {
                // faz nada
            }

            Gson g = new Gson();

            // These keys exist only when salvar had a non-empty array, so a missing key leaves the
            // field null.
            if (prefs.contains("SolicitacaoSetupObj_solicitacao_valor_detalhe")) {
                DetalhesCorridaJson.SolicitacaoValorDetalhe[] valorDetalhes = g.fromJson(prefs.getString("SolicitacaoSetupObj_solicitacao_valor_detalhe", ""), DetalhesCorridaJson.SolicitacaoValorDetalhe[].class);
                instance.solicitacao_valor_detalhes = valorDetalhes;
            }

            if (prefs.contains("SolicitacaoSetupObj_solicitacao_parada")) {
                instance.solicitacao_paradas = g.fromJson(prefs.getString("SolicitacaoSetupObj_solicitacao_parada", ""), DetalhesCorridaJson.SolicitacaoParada[].class);
            }
        }
        return instance;
    }

    public String getClienteID() {
        return clienteID;
    }

    public void setClienteID(String clienteID) {
        this.clienteID = clienteID;
    }

    public String getTimestampSolicitacao() {
        return timestampSolicitacao;
    }

    public void setTimestampSolicitacao(String timestampSolicitacao) {
        this.timestampSolicitacao = timestampSolicitacao;
    }

    public String getData_hora_solicitacao() {
        return data_hora_solicitacao;
    }

    public void setData_hora_solicitacao(String data_hora_solicitacao) {
        this.data_hora_solicitacao = data_hora_solicitacao;
    }

    public SolicitarTaxiObj.SolicitarTaxiJson getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(SolicitarTaxiObj.SolicitarTaxiJson solicitacao) {
        this.solicitacao = solicitacao;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }

    /**
     * The catch turns a null solicitacao into a null id instead of an exception; after a load the
     * id is the stored text, or "" when none was saved.
     */
    public String getSolicitacaoID() {
        try {
            return getSolicitacao().getId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears every key in SHARED_PREFS_SOLICITACAO, drops the shared instance and loads a new one,
     * so the result holds carregar's defaults for its own fields; the three parts are loaded again
     * through their own carregar methods. Any caller still holding the previous instance keeps the
     * old object, since only the returned one is shared from now on.
     */
    public static SolicitacaoSetupObj reset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        instance = null;
        return carregar(context);
    }

    /**
     * Empties the fields in memory and clears the whole preferences file while keeping the same
     * instance, unlike reset. Fields not set here, such as nome, telefone, lat_taxi, lng_taxi and
     * the durations, keep their values in memory while their keys are cleared, so a later salvar
     * writes them back. endereco is not touched here; only cliente and avaliacao are cleared.
     */
    public void apagar(Context context) {
        setClienteID("");
        setTaxistaID("");
        setNumero_autorizacao("");
        // A fresh request and status replace the old ones, so temObj in salvar stays true and the
        // id and status keys are written from the new empty objects.
        setSolicitacao((new SolicitarTaxiObj()).new SolicitarTaxiJson());
        getSolicitacao().setStatus_solicitacao((new SolicitarTaxiObj()).new StatusSolicitacaoObj());
        setRegistroCorrida(new RegistroCorridaObj());
        setMotivoCancelamento((new MotivoCancelamentoObj()).new MotivoCancelamentoJson());
        setCanceladaPeloCliente(false);
        setTimestampSolicitacao("");
        setData_hora_solicitacao("");

        setDadosTaxi("");


        setCorridaCoorporativa(false);
        setRequerFinalizacao(false);
        setRequerValor(false);
        setRequerObs(false);
        setSolicitacao_via_app(false);
        // true matches the carregar default and the null mapping in the getter.
        setExibirTipoPagamentoAntesEmbarque(true);
        setPassou_arredores_local(false);

        setEntradaPeloPassageiro(false);
        setReferencia_partida("");

        setAviso_taxista("");
        setTipo_pagamento("");
        setEmpresa("");
        setBairro_destino("");
        setEndereco_destino("");
        setValor_corrida("");
        setValor_corrida_integral("");
        setValor_cupom("");
        setValor_desconto("");

        setKm("0");
        setSec("0");


        // Passing null stores "" as the method text.
        setMetodoCalculoCorrida(null);

        setTipo_pagamento_tipo(null);

        setPerc_desconto(null);

        setCupom(null);

        setTarifaCategoria(null);
        setEstimativa_km_passageiro(0D);
        setEstimativa_segundos_passageiro(0D);

        // A null detail array and the empty paradas array set below both make salvar remove their
        // keys.
        setSolicitacaoValorDetalhe(null);

        setTipo_operacao("");
        setNome_categoria("");

        setSolicitacaoParadas(new DetalhesCorridaJson.SolicitacaoParada[0]);

        // With bandeira_chamada null, a later salvar removes its keys, and a fresh carregar would
        // rebuild it from defaults.
        bandeira_chamada = null;

        cliente.apagar(context);
        avaliacao.apagar(context);

        // The preferences file is cleared last, after the in-memory reset and the part clears, so
        // nothing written by those calls to this file survives.
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public RegistroCorridaObj getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public String getDadosTaxi() {
        return dadosTaxi;
    }

    public void setDadosTaxi(String dadosTaxi) {
        this.dadosTaxi = dadosTaxi;
    }

    public EnderecoSolicitacaoSetupObj getEndereco() {
        return endereco;
    }

    public void setEndereco(EnderecoSolicitacaoSetupObj endereco) {
        this.endereco = endereco;
    }

    /**
     * Copies a full ride-details response into this object and its parts, persists it all with
     * salvar, and then hands the accumulated durations to TrajetoManager. A null response returns
     * at once without saving. The response's status and bandeira are dereferenced before any null
     * check on them, so it must carry both.
     */
    public void updateFromDetalhesCorrida(Context context, DetalhesCorridaJson detalhesCorridaJson) {
        CrashUtil.log("Atualizando solObj a partir dos detalhes");
        if (detalhesCorridaJson == null) {
            return;
        }

        // Util.getSafeBoolean handles the boxed value from the response before it is stored.
        setRequerFinalizacao(Util.getSafeBoolean(detalhesCorridaJson.getRequer_finalizacao()));
        Util.dlog("/n/n/n/nREQUER FINALIZACAO = " + getRequerFinalizacao() + "/n/n/n/n");

        setNumero_autorizacao(Util.getSafeString(detalhesCorridaJson.getNumero_autorizacao()));

        setReferencia_partida(Util.getSafeString(detalhesCorridaJson.getReferencia_partida()));
        setAviso_taxista(Util.getSafeString(detalhesCorridaJson.getAviso_taxista()));
        String tipoPagamento = Util.getSafeString(detalhesCorridaJson.getTipo_pagamento());
        setTipo_pagamento(tipoPagamento);

        // The payment is treated as corporate when its text equals the data of ETICKET, VOUCHER or
        // E_TICKET; any other text, including "", gives false.
        setCorridaCoorporativa(TipoPagamentoEnum.ETICKET.getData().equals(tipoPagamento) || TipoPagamentoEnum.VOUCHER.getData().equals(tipoPagamento) || TipoPagamentoEnum.E_TICKET.getData().equals(tipoPagamento));

        setRequerValor(detalhesCorridaJson.getStatusSolicitacao().getRequer_valor());
        setRequerObs(detalhesCorridaJson.getStatusSolicitacao().getRequer_obs());
        setSolicitacao_via_app(detalhesCorridaJson.getSolicitacao_via_app());
        setPassou_arredores_local(detalhesCorridaJson.getPassou_arredores_local());

        // Discount, coupon, tariff and the detail arrays are replaced as received, so a null in
        // the response clears the previous value.
        setPerc_desconto(detalhesCorridaJson.getPerc_desconto());
        setCupom(detalhesCorridaJson.getCupom());
        setTipo_pagamento_tipo(detalhesCorridaJson.getTipo_pagamento_tipo());
        setTarifaCategoria(detalhesCorridaJson.getTarifaCategoria());

        setData_hora_solicitacao(detalhesCorridaJson.getData_hora_solicitacao());
        setTipo_operacao(detalhesCorridaJson.getTipo_operacao());
        setNome_categoria(detalhesCorridaJson.getNome_categoria());
        setSolicitacaoValorDetalhe(detalhesCorridaJson.getSolicitacao_valor_detalhes());

        setSolicitacaoParadas(detalhesCorridaJson.getSolicitacao_paradas());

        setNome(detalhesCorridaJson.getNome_passageiro());
        setQuantidade_corridas_passageiro(detalhesCorridaJson.getQuantidade_corridas_passageiro());
        setTelefone(detalhesCorridaJson.getTelefone_passageiro());

        setDuracaoAceite(detalhesCorridaJson.getDuracao_aceite());
        setDuracaoEmAndamento(detalhesCorridaJson.getDuracao_em_andamento());

        // empresa is replaced only when the response has one; otherwise the previous name is kept.
        if (detalhesCorridaJson.getEmpresa() != null) {
            setEmpresa(Util.getSafeString(detalhesCorridaJson.getEmpresa().getNome()));
        }
        setBairro_destino(Util.getSafeString(detalhesCorridaJson.getBairro_destino()));
        setEndereco_destino(Util.getSafeString(detalhesCorridaJson.getEndereco_destino()));
        setValor_corrida(Util.getSafeString(detalhesCorridaJson.getValor_corrida()));

        setValor_desconto(Util.getSafeString(detalhesCorridaJson.getValor_desconto()));
        setValor_cupom(Util.getSafeString(detalhesCorridaJson.getValor_cupom()));
        setValor_corrida_integral(Util.getSafeString(detalhesCorridaJson.getValor_corrida_integral()));

        setBandeira_chamada(detalhesCorridaJson.getBandeira_chamada().copy());

        setQtdParadasAdicionais(detalhesCorridaJson.getQtd_paradas_adicionais());

        // registroCorrida is updated in place, not replaced; with no registro in the response only
        // nome and registro are set to null, and nome_en and nome_es keep their old values.
        if (detalhesCorridaJson.getRegistroCorrida() != null) {
            registroCorrida.setNome(detalhesCorridaJson.getRegistroCorrida().getNome());
            registroCorrida.setNome_en(detalhesCorridaJson.getRegistroCorrida().getNome_en());
            registroCorrida.setNome_es(detalhesCorridaJson.getRegistroCorrida().getNome_es());
            registroCorrida.setRegistro(detalhesCorridaJson.getRegistroCorrida().getRegistro());
        } else {
            registroCorrida.setNome(null);
            registroCorrida.setRegistro(null);
        }

        // A new request object replaces the old one on every call. The status texts and flags are
        // copied only when setStatus on the new status returns true; otherwise the new status
        // carries only what setStatus left.
        SolicitarTaxiObj.SolicitarTaxiJson solicitacao = (new SolicitarTaxiObj()).new SolicitarTaxiJson();
        solicitacao.setId(detalhesCorridaJson.getId());
        SolicitarTaxiObj.StatusSolicitacaoObj status_solicitacao = (new SolicitarTaxiObj()).new StatusSolicitacaoObj();
        if (detalhesCorridaJson.getStatusSolicitacao() != null && status_solicitacao.setStatus(detalhesCorridaJson.getStatusSolicitacao().getStatus())) {
            status_solicitacao.setMensagem_cliente(detalhesCorridaJson.getStatusSolicitacao().getMensagem_cliente());
            status_solicitacao.setMensagem_cliente_en(detalhesCorridaJson.getStatusSolicitacao().getMensagem_cliente_en());
            status_solicitacao.setMensagem_cliente_es(detalhesCorridaJson.getStatusSolicitacao().getMensagem_cliente_es());
            status_solicitacao.setNome(detalhesCorridaJson.getStatusSolicitacao().getNome());
            status_solicitacao.setNome_es(detalhesCorridaJson.getStatusSolicitacao().getNome_es());
            status_solicitacao.setNome_en(detalhesCorridaJson.getStatusSolicitacao().getNome_en());
            status_solicitacao.setRequer_valor(detalhesCorridaJson.getStatusSolicitacao().getRequer_valor());
            status_solicitacao.setRequer_obs(detalhesCorridaJson.getStatusSolicitacao().getRequer_obs());
        }
        solicitacao.setStatus_solicitacao(status_solicitacao);
        setSolicitacao(solicitacao);

        // The client id goes both to clienteID and into the cliente part; without a client in the
        // response both keep their previous values.
        if (detalhesCorridaJson.getCliente() != null) {
            setClienteID(detalhesCorridaJson.getCliente().getId());
            cliente.setBairro(detalhesCorridaJson.getCliente().getBairro());
            cliente.setEmail(detalhesCorridaJson.getCliente().getEmail());
            cliente.setEndereco(detalhesCorridaJson.getCliente().getEndereco());
            cliente.setId(detalhesCorridaJson.getCliente().getId());
            cliente.setNome_contato(detalhesCorridaJson.getCliente().getNome_contato());
            cliente.setNome_razao(detalhesCorridaJson.getCliente().getNome_razao());
            cliente.setSobrenome(detalhesCorridaJson.getCliente().getSobrenome_fantasia());
            cliente.setTelefone(detalhesCorridaJson.getCliente().getTelefone());
            cliente.setTipo_cliente(detalhesCorridaJson.getCliente().getTipo_cliente());
        }
        // With no cancellation reason in the response the previous reason is kept.
        if (detalhesCorridaJson.getMotivoCancelamento() != null) {
            motivoCancelamento.setId(detalhesCorridaJson.getMotivoCancelamento().getId());
            motivoCancelamento.setMotivo(detalhesCorridaJson.getMotivoCancelamento().getMotivo());
            motivoCancelamento.setMotivo_en(detalhesCorridaJson.getMotivoCancelamento().getMotivo_en());
            motivoCancelamento.setMotivo_es(detalhesCorridaJson.getMotivoCancelamento().getMotivo_es());
        }
        setCanceladaPeloCliente(Util.getSafeBoolean(detalhesCorridaJson.getCancelada_pelo_cliente()));
        // Address fields are copied unconditionally, so nulls from the response replace what
        // endereco held.
        endereco.setObservacao(detalhesCorridaJson.getObservacao());
        endereco.setApelido_partida(detalhesCorridaJson.getApelido_endereco_partida());
        endereco.setEndereco(detalhesCorridaJson.getEndereco_partida());
        endereco.setComplemento(detalhesCorridaJson.getComplemento_partida());
        endereco.setBairro(detalhesCorridaJson.getBairro_partida());
        endereco.setCidade(detalhesCorridaJson.getNome_cidade_partida());
        endereco.setLat(detalhesCorridaJson.getLat_partida());
        endereco.setLng(detalhesCorridaJson.getLng_partida());

        endereco.setApelido_desejado(detalhesCorridaJson.getApelido_endereco_desejado());
        endereco.setEnderecoDesejado(detalhesCorridaJson.getEnderecoDesejado());
        endereco.setBairroDesejado(detalhesCorridaJson.getBairroDesejado());
        endereco.setLatDesejado(detalhesCorridaJson.getLatDesejado());
        endereco.setLngDesejado(detalhesCorridaJson.getLngDesejado());

        setEstimativa_km_passageiro(detalhesCorridaJson.getEstimativa_km_passageiro());
        setEstimativa_segundos_passageiro(detalhesCorridaJson.getEstimativa_segundos_passageiro());

        setPermite_mensagem_cliente(detalhesCorridaJson.getPermite_mensagem_cliente());

        setMetodoCalculoCorrida(detalhesCorridaJson.getMetodo_calculo_corrida());

        setExibirTipoPagamentoAntesEmbarque(detalhesCorridaJson.getExibir_tipo_pagamento_antes_embarque());

        // salvar runs before TrajetoManager is updated; TrajetoManager gets the raw response
        // durations, not the 0-for-null getters used by salvar.
        salvar(context);

        TrajetoManager.getInstance(context).getTrajetoAceito().setDuracaoAcumulada(detalhesCorridaJson.getDuracao_aceite());
        TrajetoManager.getInstance(context).getTrajetoEmAndamento().setDuracaoAcumulada(detalhesCorridaJson.getDuracao_em_andamento());
    }

    /**
     * Takes a plain Object: a non-null argument is cast to DefaultObj first, so it must be one,
     * and an unsuccessful response returns without changes. A null argument passes that check but
     * fails instanceof, so nothing changes or is saved. Only a StatusCorridaTaxistaObj with a
     * non-null response updates fields and calls salvar.
     */
    public void updateFromStatusCorrida(Context context, Object statusCorridaTaxistaJson) {
        CrashUtil.log("Atualizando solObj a partir do Status");
        if (statusCorridaTaxistaJson != null && !((DefaultObj)statusCorridaTaxistaJson).isSuccess()) {
            return;
        }

        if (statusCorridaTaxistaJson instanceof StatusCorridaTaxistaObj) {
            StatusCorridaTaxistaObj.StatusCorridaJson json = ((StatusCorridaTaxistaObj) statusCorridaTaxistaJson).getResponse();
            if (json == null) {
                return;
            }

            setAviso_taxista(Util.getSafeString(json.getAviso_taxista()));
            // Same in-place rule as in updateFromDetalhesCorrida: without a registro only nome and
            // registro become null.
            if (json.getRegistroCorrida() != null) {
                registroCorrida.setNome(json.getRegistroCorrida().getNome());
                registroCorrida.setNome_en(json.getRegistroCorrida().getNome_en());
                registroCorrida.setNome_es(json.getRegistroCorrida().getNome_es());
                registroCorrida.setRegistro(json.getRegistroCorrida().getRegistro());
            } else {
                registroCorrida.setNome(null);
                registroCorrida.setRegistro(null);
            }
            // Only the status code is replaced here; status names and messages keep their previous
            // values.
            if (getSolicitacao() != null && getSolicitacao().getStatusSolicitacao() != null) {
                getSolicitacao().getStatusSolicitacao().setStatus(json.getStatusSolicitacao_status());
            }
            if (json.getMotivoCancelamento() != null) {
                motivoCancelamento.setMotivo(json.getMotivoCancelamento().getMotivo());
                motivoCancelamento.setMotivo_en(json.getMotivoCancelamento().getMotivo_en());
                motivoCancelamento.setMotivo_es(json.getMotivoCancelamento().getMotivo_es());
                motivoCancelamento.setId(json.getMotivoCancelamento().getId());

            }
            if (json.getMotivoCancelamento() != null) {
                motivoCancelamento.setId(json.getMotivoCancelamento().getId());
                motivoCancelamento.setMotivo(json.getMotivoCancelamento().getMotivo());
                motivoCancelamento.setMotivo_en(json.getMotivoCancelamento().getMotivo_en());
                motivoCancelamento.setMotivo_es(json.getMotivoCancelamento().getMotivo_es());
            }
            // canceladaPeloCliente and both estimates are set on every successful status response,
            // so nulls in the response overwrite earlier values.
            setCanceladaPeloCliente(Util.getSafeBoolean(json.getCancelada_pelo_cliente()));
            setEstimativa_km_passageiro(json.getEstimativa_km_passageiro());
            setEstimativa_segundos_passageiro(json.getEstimativa_segundos_passageiro());

            salvar(context);
        }
    }

    /**
     * Applies the status and paradas returned after registering an event. A missing response or
     * status is logged as an exception and returns without saving. Status texts are copied only
     * when setStatus accepts the new code; paradas are replaced whenever a request exists, even
     * with null, which makes salvar remove their key.
     */
    public void updateFromRegistroCorrida(Context context, RegistrarEventoCorridaTaxistaObj.RegistrarEventoCorridaTaxistaJson registrarEventoCorridaTaxistaJson) {
        CrashUtil.log("Atualizando solObj a partir do RegistroCorrida");
        if (registrarEventoCorridaTaxistaJson == null || registrarEventoCorridaTaxistaJson.getStatus_solicitacao() == null) {
            CrashUtil.logException(new Exception("Erro ao obter resposta de RegistroCorrida"));
            return;
        }

        if (getSolicitacao() != null) {
            if (getSolicitacao().getStatusSolicitacao() != null && getSolicitacao().getStatusSolicitacao().setStatus(registrarEventoCorridaTaxistaJson.getStatus_solicitacao().getStatus())) {
                getSolicitacao().getStatusSolicitacao().setMensagem_cliente(registrarEventoCorridaTaxistaJson.getStatus_solicitacao().getMensagem_cliente());
                getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(registrarEventoCorridaTaxistaJson.getStatus_solicitacao().getMensagem_cliente_en());
                getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(registrarEventoCorridaTaxistaJson.getStatus_solicitacao().getMensagem_cliente_es());
                getSolicitacao().getStatusSolicitacao().setNome(registrarEventoCorridaTaxistaJson.getStatus_solicitacao().getNome());
                getSolicitacao().getStatusSolicitacao().setNome_es(registrarEventoCorridaTaxistaJson.getStatus_solicitacao().getNome_es());
                getSolicitacao().getStatusSolicitacao().setNome_en(registrarEventoCorridaTaxistaJson.getStatus_solicitacao().getNome_en());
            }
            setSolicitacaoParadas(registrarEventoCorridaTaxistaJson.getSolicitacao_paradas());
        }
        salvar(context);
    }

    public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {
        return motivoCancelamento;
    }

    public void setMotivoCancelamento(MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    public Boolean getEntradaPeloPassageiro() {
        return entradaPeloPassageiro;
    }

    public void setEntradaPeloPassageiro(Boolean entradaPeloPassageiro) {
        this.entradaPeloPassageiro = entradaPeloPassageiro;
    }

    public ClienteSolicitacaoSetupObj getCliente() {
        return cliente;
    }

    public void setCliente(ClienteSolicitacaoSetupObj cliente) {
        this.cliente = cliente;
    }

    public Boolean getCanceladaPeloCliente() {
        return canceladaPeloCliente;
    }

    public void setCanceladaPeloCliente(Boolean canceladaPeloCliente) {
        this.canceladaPeloCliente = canceladaPeloCliente;
    }

    public Boolean getShowAppReview() {
        return showAppReview;
    }

    public void setShowAppReview(Boolean showAppReview) {
        this.showAppReview = showAppReview;
    }

    public AvaliacaoSetupObj getAvaliacao() {
        return avaliacao;
    }

    public void setAvaliacao(AvaliacaoSetupObj avaliacao) {
        this.avaliacao = avaliacao;
    }

    public Double getLat_taxi() {
        return lat_taxi;
    }

    public void setLat_taxi(Double lat_taxi) {
        this.lat_taxi = lat_taxi;
    }

    public Double getLng_taxi() {
        return lng_taxi;
    }

    public void setLng_taxi(Double lng_taxi) {
        this.lng_taxi = lng_taxi;
    }

    public Boolean getCorridaCoorporativa() {
        return corridaCoorporativa;
    }

    public void setCorridaCoorporativa(Boolean corridaCoorporativa) {
        this.corridaCoorporativa = corridaCoorporativa;
    }

    public Boolean getRequerValor() {
        return requerValor;
    }

    public void setRequerValor(Boolean requerValor) {
        this.requerValor = requerValor;
    }

    public Boolean getRequerObs() {
        return requerObs;
    }

    public void setRequerObs(Boolean requerObs) {
        this.requerObs = requerObs;
    }

    /**
     * Any null along the request-to-status chain surfaces as an exception that is caught and
     * reported as false.
     */
    public boolean isOrderAccepted() {
        try {
            return isOrderAccepted(getSolicitacao().getStatusSolicitacao().getStatus());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when status equals the data of ACEITO or EM_ANDAMENTO; a null status gives false
     * because equals(null) is false.
     */
    public boolean isOrderAccepted(String status) {
        return StatusSolicitacaoEnum.ACEITO.getData().equals(status) || StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status);
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public void setReferencia_partida(String referencia_partida) {
        this.referencia_partida = referencia_partida;
    }

    /**
     * Returns the stored text after two Util filters that depend on tipo_pagamento_tipo, empresa
     * and nome_categoria at call time, so the same stored text can read differently once those
     * fields change.
     */
    public String getAviso_taxista() {
        return Util.removerCategoriaDeAlerta(getNome_categoria(), Util.removerPagamentoDeAlerta(aviso_taxista, getTipo_pagamento_tipo(), empresa));
    }

    public void setAviso_taxista(String aviso_taxista) {
        this.aviso_taxista = aviso_taxista;
    }

    public String getTipo_pagamento() {
        return tipo_pagamento;
    }

    public void setTipo_pagamento(String tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    public String getBairro_destino() {
        return bairro_destino;
    }

    public void setBairro_destino(String bairro_destino) {
        this.bairro_destino = bairro_destino;
    }

    public String getEndereco_destino() {
        return endereco_destino;
    }

    public void setEndereco_destino(String endereco_destino) {
        this.endereco_destino = endereco_destino;
    }

    public String getValor_corrida() {
        return valor_corrida;
    }

    public void setValor_corrida(String valor_corrida) {
        this.valor_corrida = valor_corrida;
    }

    /**
     * True whenever valor_corrida is non-empty according to Util.ehVazio; apagar sets it to "",
     * which makes this false.
     */
    public boolean isPrefixada() {
        return !Util.ehVazio(valor_corrida);
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getNumero_autorizacao() {
        return numero_autorizacao;
    }

    public void setNumero_autorizacao(String numero_autorizacao) {
        this.numero_autorizacao = numero_autorizacao;
    }

    public Boolean getRequerFinalizacao() {
        return requerFinalizacao;
    }

    public void setRequerFinalizacao(Boolean requerFinalizacao) {
        this.requerFinalizacao = requerFinalizacao;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    /**
     * Read-and-clear: after salvarRegistro the first call returns true and the next returns false
     * until the flag is raised again.
     */
    public boolean getHouveModificacao() {
        boolean vetorDeMudanca = this.houveModificacao;
        clearHouveModificacao();
        return vetorDeMudanca;
    }

    public void setHouveModificacao() {
        this.houveModificacao = true;
    }

    public void clearHouveModificacao() {
        this.houveModificacao = false;
    }

    /**
     * Maps null to false, so callers and salvar get a primitive.
     */
    public boolean getSolicitacao_via_app() {
        return solicitacao_via_app != null && solicitacao_via_app;
    }

    public void setSolicitacao_via_app(Boolean solicitacao_via_app) {
        this.solicitacao_via_app = solicitacao_via_app;
    }

    /**
     * Replaces null with 0f in the field itself, so once this runs the field stays 0 instead of
     * null.
     */
    public Float getPerc_desconto() {
        if (perc_desconto == null) {
            perc_desconto = 0f;
        }
        return perc_desconto;
    }

    public void setPerc_desconto(Float perc_desconto) {
        this.perc_desconto = perc_desconto;
    }

    public String getTipo_pagamento_tipo() {
        return tipo_pagamento_tipo;
    }

    public void setTipo_pagamento_tipo(String tipo_pagamento_tipo) {
        this.tipo_pagamento_tipo = tipo_pagamento_tipo;
    }

    public DetalhesCorridaJson.TarifaCategoria getTarifaCategoria() {
        return tarifaCategoria;
    }

    public boolean hasTarifaCategoria () {
        if (tarifaCategoria == null) {
            return false;
        }
        return tarifaCategoria.hasTarifaCategoria();
    }

    public void setTarifaCategoria(DetalhesCorridaJson.TarifaCategoria tarifaCategoria) {
        this.tarifaCategoria = tarifaCategoria;
    }

    public DetalhesCorridaJson.DadosBandeira getBandeira_chamada() {
        return bandeira_chamada;
    }

    public void setBandeira_chamada(DetalhesCorridaJson.DadosBandeira dadosBandeira) {
        this.bandeira_chamada = dadosBandeira;
    }

    public Double getEstimativaKmPassageiro() {
        return estimativa_km_passageiro;
    }

    public void setEstimativa_km_passageiro(Double estimativa_km_passageiro) {
        this.estimativa_km_passageiro = estimativa_km_passageiro;
    }

    public Double getEstimativaSegundosPassageiro() {
        return estimativa_segundos_passageiro;
    }

    public void setEstimativa_segundos_passageiro(Double estimativa_segundos_passageiro) {
        this.estimativa_segundos_passageiro = estimativa_segundos_passageiro;
    }

    public boolean getPermite_mensagem_cliente() {
        return permite_mensagem_cliente;
    }

    public void setPermite_mensagem_cliente(boolean permite_mensagem_cliente) {
        this.permite_mensagem_cliente = permite_mensagem_cliente;
    }

    /**
     * Goes through getPerc_desconto, so a null percentage counts as no discount.
     */
    public boolean temDesconto() {
        return getPerc_desconto() > 0;
    }

    public boolean temCupom() {
        return getCupom() != null;
    }

    /**
     * Only values above 0.1 count. Example: valorDesconto 5 and perc_desconto 10 gives VALOR;
     * valorDesconto 0 and perc_desconto 10 gives PERCENTUAL; both at 0.05 give null.
     */
    public DetalhesCorridaJson.TipoCupomEnum getTipoCupom() {
        // valor em R$ tem prioridade sobre percentual
        if (temCupom()) {
            if (cupom.getValorDesconto() > 0.1) {
                return DetalhesCorridaJson.TipoCupomEnum.VALOR;
            } else if (cupom.getPerc_desconto() > 0.1) {
                return DetalhesCorridaJson.TipoCupomEnum.PERCENTUAL;
            } else {
                return null;
            }
        }
        return null;
    }

    public DetalhesCorridaJson.Cupom getCupom() {
        return cupom;
    }

    public void setCupom(DetalhesCorridaJson.Cupom cupom) {
        this.cupom = cupom;
    }


    /**
     * When the stored full value is empty, rebuilds it from valor_corrida by adding back the
     * coupon and then the percentage discount, caches it in the field and stores the discount in
     * valor_desconto. Example: valor_corrida "90", coupon VALOR 10, perc_desconto 50 gives
     * 90+10=100, discount 0.5*100=50, valor_desconto "50.0" and result "150.0". A coupon whose
     * getTipoCupom is null takes the percentage branch. The percentage applies to the value after
     * the coupon was added.
     */
    public String getValor_corrida_integral() {
        String valorSemPromo = getValor_corrida();
        if (Util.ehVazio(valor_corrida_integral) && !Util.ehVazio(valorSemPromo)) {
            double valor = Double.parseDouble(valorSemPromo);
            if (temCupom()) {
                valor = valor + (getTipoCupom() == DetalhesCorridaJson.TipoCupomEnum.VALOR ? getCupom().getValorDesconto() : (getCupom().getPerc_desconto()/100 * valor));
            }
            if (temDesconto()) {
                // valor = valor + desconto percentual
                double desconto = getPerc_desconto()/100 * valor;
                setValor_desconto("" + desconto);
                valor = valor + desconto;
            }
            valor_corrida_integral = "" + valor;
        }
        return valor_corrida_integral;
    }

    public void setValor_corrida_integral(String valor_corrida_integral) {
        this.valor_corrida_integral = valor_corrida_integral;
    }

    /**
     * Only null becomes "0"; an empty string is returned as "", unlike getValor_cupom, which maps
     * both null and "" to "0".
     */
    public String getValor_desconto() {
        return valor_desconto == null ? "0"  : valor_desconto;
    }

    public void setValor_desconto(String valor_desconto) {
        this.valor_desconto = valor_desconto;
    }

    public String getValor_cupom() {
        return valor_cupom != null && !valor_cupom.isEmpty() ? valor_cupom : "0";
    }

    public void setValor_cupom(String valor_cupom) {
        this.valor_cupom = valor_cupom;
    }

    public Boolean getPassou_arredores_local() {
        return passou_arredores_local;
    }

    public void setPassou_arredores_local(Boolean passou_arredores_local) {
        this.passou_arredores_local = passou_arredores_local;
    }

    /**
     * Converted from text on each call; "" is what apagar and a null method leave in the field.
     */
    public MetodoCalculoCorridaEnum getMetodoCalculoCorrida() {
        return MetodoCalculoCorridaEnum.fromString(metodo_calculo_corrida);
    }

    public void setMetodoCalculoCorrida(MetodoCalculoCorridaEnum metodo) {
        if (metodo != null) {
            this.metodo_calculo_corrida = metodo.getData();
        } else {
            this.metodo_calculo_corrida = "";
        }
    }

    public boolean isPreCalculadoFixo() {
        return getMetodoCalculoCorrida() == MetodoCalculoCorridaEnum.PRE_CALCULADO_FIXO;
    }

    public boolean isPreCalculadoVariavel() {
        return getMetodoCalculoCorrida() == MetodoCalculoCorridaEnum.PRE_CALCULADO_VARIVEL;
    }

    public boolean isPosCalculado() {
        return getMetodoCalculoCorrida() == MetodoCalculoCorridaEnum.POS_CALCULADO;
    }

    public Integer getQuantidade_corridas_passageiro() {
        return quantidade_corridas_passageiro;
    }

    public void setQuantidade_corridas_passageiro(Integer quantidade_corridas_passageiro) {
        this.quantidade_corridas_passageiro = quantidade_corridas_passageiro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }


    /**
     * Same condition salvar uses to decide whether to store the detail array.
     */
    public boolean temValorAdicional() {
        return solicitacao_valor_detalhes != null && solicitacao_valor_detalhes.length > 0;
    }

    public void setSolicitacaoValorDetalhe(DetalhesCorridaJson.SolicitacaoValorDetalhe[] solicitacao_valor_detalhes) {
        this.solicitacao_valor_detalhes = solicitacao_valor_detalhes;
    }

    public DetalhesCorridaJson.SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhe() {
        return solicitacao_valor_detalhes;
    }

    /**
     * Iterates the array directly, so it needs a non-null array; temValorAdicional checks that.
     * Example: details of 2.5 and 4.0 give 6.5.
     */
    public Float getValorAdicionalTotal() {
        Float total = 0f;

        for (DetalhesCorridaJson.SolicitacaoValorDetalhe parcela : solicitacao_valor_detalhes) {
            total = total + parcela.getValor();
        }

        return total;
    }

    public void setExibirTipoPagamentoAntesEmbarque(Boolean exibirTipoPagamentoAntesEmbarque) {
        this.exibirTipoPagamentoAntesEmbarque = exibirTipoPagamentoAntesEmbarque;
    }

    /**
     * Maps null to true, matching the carregar default and apagar.
     */
    public Boolean getExibirTipoPagamentoAntesEmbarque() {
        return exibirTipoPagamentoAntesEmbarque == null ? true : exibirTipoPagamentoAntesEmbarque;
    }

    /**
     * Returns the first parada, in array order, whose status equals "A" ignoring case; null when
     * the array is null or has no such parada.
     */
    public DetalhesCorridaJson.SolicitacaoParada getProximoEndereco() {
        if (solicitacao_paradas == null) {
            return null;
        }

        for (int i=0; i<solicitacao_paradas.length; i++) {
            if ("A".equalsIgnoreCase(solicitacao_paradas[i].getStatus())) {
                return solicitacao_paradas[i];
            }
        }
        return null;
    }
    /**
     * Counts the paradas matched by the same "A" test as getProximoEndereco; 0 when the array is
     * null.
     */
    public int countEnderecosParadasRestantes() {
        if (solicitacao_paradas == null) {
            return  0;
        }

        int cont = 0;
        for (int i=0; i<solicitacao_paradas.length; i++) {
            if ("A".equalsIgnoreCase(solicitacao_paradas[i].getStatus())) {
                cont++;
            }
        }
        return cont;
    }

    /**
     * Adds one for a non-empty destination address. Example: paradas with statuses "A", "X" and
     * "a" plus a destination give 2 + 1 = 3.
     */
    public int countEnderecosRestantes() {
        int cont = countEnderecosParadasRestantes();
        if (!Util.ehVazio(getEndereco().getEnderecoDesejado())) {
            cont++;
        }
        return cont;
    }

    public void setSolicitacaoParadas(DetalhesCorridaJson.SolicitacaoParada[] solicitacao_paradas) {
        this.solicitacao_paradas = solicitacao_paradas;
    }

    public DetalhesCorridaJson.SolicitacaoParada[] getSolicitacaoParada() {
        return solicitacao_paradas;
    }

    public String getTipo_operacao() {
        return tipo_operacao;
    }

    public void setTipo_operacao(String tipo_operacao) {
        this.tipo_operacao = tipo_operacao;
    }

    /**
     * A null tipo_operacao is not an entrega here but counts as passageiro in isPassageiro.
     */
    public boolean isEntrega() {
        return DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(getTipo_operacao());
    }

    /**
     * A null tipo counts as passageiro; any other value must equal TIPO_OPERACAO_PASSAGEIRO.
     */
    public boolean isPassageiro() {
        return getTipo_operacao() == null || (getTipo_operacao() != null && DetalhesCorridaJson.TIPO_OPERACAO_PASSAGEIRO.equals(getTipo_operacao()));
    }

    public void setNome_categoria(String nome_categoria) {
        this.nome_categoria = nome_categoria;
    }

    public String getNome_categoria() {
        return this.nome_categoria;
    }

    /**
     * Marks the address key s as notified in SHARED_PREFS_SOLICITACAO_PARADA, a file that reset
     * and apagar do not clear. When the stored request id differs from the current one, all old
     * marks are cleared and the new id stored first, so marks never carry over between requests.
     */
    public void setEnderecoNotificado(Context context, String s) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO_PARADA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.getString("SOLICITACAO_ID", "").equals(getSolicitacaoID())) {
            editor.clear();
            editor.putString("SOLICITACAO_ID", getSolicitacaoID());
        }

        editor.putBoolean(s, true);
        editor.commit();
    }

    /**
     * An empty key is never notified. Example for key k1: the first call returns true, after
     * setEnderecoNotificado(k1) it returns false, and once the request id changes it returns true
     * again without looking at the old marks.
     */
    public boolean deveNotificarEndereco(Context context, String s) {
        if (Util.ehVazio(s)) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_SOLICITACAO_PARADA", Context.MODE_PRIVATE);

        if (!prefs.getString("SOLICITACAO_ID", "").equals(getSolicitacaoID())) {
            return true;
        }

        return !prefs.getBoolean(s, false);
    }

    public int getQtdParadasAdicionais() {
        return qtdParadasAdicionais;
    }

    public void setQtdParadasAdicionais(int qtdParadasAdicionais) {
        this.qtdParadasAdicionais = qtdParadasAdicionais;
    }

    public void setDuracaoEmAndamento(Integer duracaoEmAndamento) {
        this.duracaoEmAndamento = duracaoEmAndamento;
    }

    /**
     * Null becomes 0, so salvar can store it as a primitive int.
     */
    public Integer getDuracaoEmAndamento() {
        return duracaoEmAndamento != null ? duracaoEmAndamento : 0;
    }

    public void setDuracaoAceite(Integer duracaoAceite) {
        this.duracaoAceite = duracaoAceite;
    }

    /**
     * Same rule as getDuracaoEmAndamento: null gives 0.
     */
    public Integer getDuracaoAceite() {
        return duracaoAceite != null ? duracaoAceite : 0;
    }

}
