/*
 * Holds the driver settings as one object shared by the whole process and persisted to the private
 * SharedPreferences file "SHARED_PREFS". The constructor is private, so carregar is the way to get
 * an instance. On first use it builds the object by reading every key with a default; later calls
 * return that same object without reading storage again. Setters change only the in-memory copy.
 * salvar writes all fields back, stores the four array fields as Gson JSON text, commits
 * synchronously and then notifies the one registered listener. FcmConfigObj uses the same
 * preferences file under its own key names.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TipoPagamentoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;

public class ConfiguracaoTaxistaSetupObj implements Serializable {
	/**
	 * Fixed version id for Java serialization of this class; changing it stops previously
	 * serialized instances from deserializing.
	 */
	private static final long			serialVersionUID						= 529639641850397165L;

	// Nome das chaves para serem usadas no shared preferences
	private final static String			PREF_TAXISTA_ENVIA_MENS					= "ConfiguracaoTaxistaSetupObj_taxista_envia_mensagem_geral";
	/**
	 * Each key here is written by salvar and read back by carregar; renaming one orphans the old
	 * stored value, so the next fresh load falls back to that key's default.
	 */
	private final static String			PREF_TEMPO_ESPERA						= "ConfiguracaoTaxistaSetupObj_tempo_espera";
	private final static String			PREF_TEMPO_INATIV						= "ConfiguracaoTaxistaSetupObj_tempo_inatividade";
	private final static String			PREF_ULTIMA_ATUALIZACAO					= "ConfiguracaoTaxistaSetupObj_ultima_atualizacao";
	private final static String			PREF_PERMITE_CADASTRO_APP				= "ConfiguracaoTaxistaSetupObj_permite_cadastro_pelo_app";
	private final static String			PREF_PERMITE_ALTERAR_CADASTRO_APP		= "ConfiguracaoTaxistaSetupObj_permite_alterar_cadastro_pelo_app";
	private static final String			PREF_EXIBIR_PROGRAMADAS					= "ConfiguracaoTaxistaSetupObj_exibir_programadas";
	private static final String			PREF_TIPO_BANDEIRA						= "ConfiguracaoTaxistaSetupObj_tipoBandeira";
	private static final String			PREF_EXIBIR_MAPA						= "ConfiguracaoTaxistaSetupObj_exibir_mapa";
	private static final String			PREF_CONFIRMA_MUDANCA_STATUS_TAXI		= "ConfiguracaoTaxistaSetupObj_confirma_mudanca_status_taxi";
	private static final String			PREF_EXIBE_TAXISTAS_ONLINE				= "ConfiguracaoTaxistaSetupObj_exibe_taxistas_online";
	private static final String			PREF_SIGLA_PAIS							= "ConfiguracaoTaxistaSetupObj_sigla_pais";
	private static final String			PREF_SIGLA_MOEDA						= "ConfiguracaoTaxistaSetupObj_sigla_moeda";
	private static final String			PREF_TIPO_PAGAMENTO						= "ConfiguracaoTaxistaSetupObj_tipo_pagamento_json";
	private static final String			PREF_NOME_CIDADE						= "ConfiguracaoTaxistaSetupObj_nome_cidade";
	private static final String			PREF_URL_SOBRE							= "ConfiguracaoTaxistaSetupObj_url_sobre";
	private static final String			PREF_VERIFICAR_ROOT						= "ConfiguracaoTaxistaSetupObj_verificar_root";
	private static final String			PREF_HABILITA_MACANETA					= "ConfiguracaoTaxistaSetupObj_habilita_macaneta";
	private static final String			PREF_LISTA_DESCONTO						= "ConfiguracaoTaxistaSetupObj_lista_desconto_json";
	private static final String			PREF_PERMITE_ALTERAR_FILTROS			= "ConfiguracaoTaxistaSetupObj_permite_alterar_filtros";
	private static final String			PREF_PERMITE_ESCOLHER_DESCONTO_MAXIMO	= "ConfiguracaoTaxistaSetupObj_permite_escolher_desconto_maximo";
	private static final String			PREF_MASCARA_PLACA						= "ConfiguracaoTaxistaSetupObj_mascara_placa";
	private static final String			PREF_EXIBE_BOTAO_PANICO					= "ConfiguracaoTaxistaSetupObj_exibe_botao_panico";
	private static final String			PREF_AREAS_BLOQUEIO						= "ConfiguracaoTaxistaSetupObj_areas_bloqueio";
	private static final String			PREF_GRAVAR_LOG_ERRO_APP				= "ConfiguracaoTaxistaSetupObj_gravar_log_erro_app";
	private static final String			PREF_SALDO_MIN_PRESENCIAL				= "ConfiguracaoTaxistaSetupObj_saldo_minimo_corrida_presencial";
	private static final String			PREF_FAZ_SOMENTE_ENTREGAS				= "ConfiguracaoTaxistaSetupObj_faz_somente_entregas";
	private static final String			PREF_TERMOS_USO_HABILITADO				= "ConfiguracaoTaxistaSetupObj_termos_uso_habilitado";
	private static final String			PREF_ACEITE_PENDENTE					= "ConfiguracaoTaxistaSetupObj_aceite_pendente";
	private static final String			PREF_EXIGIR_BUSCAR_WIFI_GPS				= "ConfiguracaoTaxistaSetupObj_exigir_buscar_wifi_gps";

	/**
	 * Private so that instances come only from carregar, which keeps one shared object per
	 * process.
	 */
	private ConfiguracaoTaxistaSetupObj() {

	}

	// Notificado sempre que a configuracao e salva
	private ICallback	listener	= null;

	/**
	 * Only one listener is kept; a second call replaces the first, and salvar calls whichever is
	 * set after each commit.
	 */
	public void setListener(final ICallback listener) {
		this.listener = listener;
	}

	/**
	 * The singleton lives for the whole process, so a listener left here keeps being called on
	 * every later salvar until it is cleared.
	 */
	public void clearListener() {
		listener = null;
	}

	// Tempo para o proximo passageiro(minutos)
	private int					tempo_espera;
	// Tempo de inatividade(segundos)
	private int					tempo_inatividade;

	// Campo para registrar o timestamp quando a configuração foi alterada na base de dados
	private String				ultima_atualizacao;

	// Informar se o taxista consegue enviar mensagens para todos os taxistas
	private boolean				taxista_envia_mensagem_geral;

	// Informar se permite cadastro pelo App
	private boolean				permite_cadastro_pelo_app;
	/**
	 * Kept as a Boolean object, unlike the sibling flags; salvar passes it to putBoolean, which
	 * unboxes it, so it must be non-null whenever salvar runs. carregar always fills it from
	 * storage with default true.
	 */
	private Boolean				permite_alterar_cadastro_pelo_app;

	// Informar se a tela de programadas deve ser exibida ou não
	private boolean				exibir_programadas;

	// Tipo de Bandeira escolhida pelo usuário
	private String				tipoBandeira;

	// Exibe ou nao o mapa
	private boolean				exibir_mapa;

	// Habilita ou não a verificacao de root
	private boolean				verificar_root;

	// Exibe aviso na mudanca do status Taxi
	private boolean				confirma_mudanca_status_taxi;

	// Exibe ou nao taxistas prontos no aplicativo
	private boolean				exibe_taxistas_online;

	// Sigla do pais
	private String				sigla_pais;

	// Sigla da moeda
	private String				sigla_moeda;

	// Tipos de pagamento e seus descontos
	private TipoPagamentoObj[]	tipo_pagamento;

	// Nome da cidade para exibir no cabecalho
	private String				nome_cidade;

	/**
	 * Stored under PREF_URL_SOBRE; it loads as the empty string when nothing has been saved.
	 */
	private String				urlSobre;

	// Habilita ou desabilita a macaneta
	private boolean				habilita_macaneta;

	// Lista de desconto
	private Integer[]			lista_desconto;

	// Informa se o taxista pode alterar os filtros de ofertas
	private boolean				permite_alterar_filtros;

	// Informa se o cliente pode escolher o maior desconto
	private boolean				permite_escolher_desconto_maximo;

	// Máscara para a placa
	private String[]			mascaraPlaca;

	// Exibe ou não o botão de pânico
	private boolean				exibe_botao_panico;

	// Areas para não permitir que o taxista entre
	private ConfiguracaoObj.AreaTaxista[]		areas_bloqueio;

	// Gravar Log na base de dados quando o Taxi Driver fecha sem o usuário pedir
	private boolean				gravar_log_erro_app;

	// Saldo mínimo do motorista para aceitar corridas presenciais
	private Float				saldo_minimo_corrida_presencial;

	// Define que o motorista faz somente entregas
	private boolean				faz_somente_entregas;

	// Define se a URL dos termos de uso está habilitada
	private Boolean				termos_uso_habilitado	= false;

	// Exibe a tela de aceite ao abrir o app
	private boolean				aceite_pendente;

	// Exigir que o motorista ative o GPS e acesse o Wifi antes de ficar ativo
	private boolean				exigir_buscar_wifi_gps;

	// Singleton
	private static ConfiguracaoTaxistaSetupObj		instance	= null;

	/**
	 * Writes every field through one editor into "SHARED_PREFS" and commits synchronously, so the
	 * calling thread waits for the write. The method is synchronized on this object, so two saves
	 * of it cannot interleave, but the setters are not synchronized and a field changed during a
	 * save may or may not be included.
	 */
	public synchronized void salvar(final Context context) {
		final SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();

		editor.putBoolean(PREF_TAXISTA_ENVIA_MENS, taxista_envia_mensagem_geral);
		editor.putInt(PREF_TEMPO_ESPERA, tempo_espera);
		editor.putInt(PREF_TEMPO_INATIV, tempo_inatividade);
		editor.putString(PREF_ULTIMA_ATUALIZACAO, ultima_atualizacao);
		editor.putString(PREF_TIPO_BANDEIRA, tipoBandeira);

		editor.putBoolean(PREF_PERMITE_CADASTRO_APP, permite_cadastro_pelo_app);
		editor.putBoolean(PREF_PERMITE_ALTERAR_CADASTRO_APP, permite_alterar_cadastro_pelo_app);
		editor.putBoolean(PREF_EXIBIR_PROGRAMADAS, exibir_programadas);

		editor.putBoolean(PREF_EXIBIR_MAPA, exibir_mapa);
		editor.putBoolean(PREF_CONFIRMA_MUDANCA_STATUS_TAXI, confirma_mudanca_status_taxi);
		editor.putBoolean(PREF_EXIBE_TAXISTAS_ONLINE, exibe_taxistas_online);

		editor.putString(PREF_SIGLA_PAIS, sigla_pais);
		editor.putString(PREF_SIGLA_MOEDA, sigla_moeda);

		editor.putString(PREF_NOME_CIDADE, nome_cidade);

		editor.putString(PREF_URL_SOBRE, urlSobre);

		editor.putBoolean(PREF_VERIFICAR_ROOT, verificar_root);
		editor.putBoolean(PREF_HABILITA_MACANETA, habilita_macaneta);

		editor.putBoolean(PREF_PERMITE_ALTERAR_FILTROS, permite_alterar_filtros);
		editor.putBoolean(PREF_PERMITE_ESCOLHER_DESCONTO_MAXIMO, permite_escolher_desconto_maximo);

		editor.putBoolean(PREF_EXIBE_BOTAO_PANICO, exibe_botao_panico);

		editor.putBoolean(PREF_GRAVAR_LOG_ERRO_APP, gravar_log_erro_app);
		editor.putBoolean(PREF_TERMOS_USO_HABILITADO, termos_uso_habilitado);
		editor.putBoolean(PREF_ACEITE_PENDENTE, aceite_pendente);
		editor.putBoolean(PREF_EXIGIR_BUSCAR_WIFI_GPS, exigir_buscar_wifi_gps);

		// A null minimum balance removes the key instead of storing a value; the next fresh
		// carregar then reads the default 0f, so a null does not survive a restart.
		if (saldo_minimo_corrida_presencial != null) {
			editor.putFloat(PREF_SALDO_MIN_PRESENCIAL, saldo_minimo_corrida_presencial);
		} else {
			editor.remove(PREF_SALDO_MIN_PRESENCIAL);
		}
		editor.putBoolean(PREF_FAZ_SOMENTE_ENTREGAS, faz_somente_entregas);

		// With the panic button disabled, the "pref_floating_alert" entry is removed from the
		// app's default preferences, a different file from "SHARED_PREFS". That change is
		// committed on its own editor, before the main commit below.
		if (!exibe_botao_panico) {
			final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
			e.remove("pref_floating_alert");

			e.commit();
		}

		// SharedPreferences has no array type, so each array is turned into JSON text using the
		// same explicit array type that carregar decodes with. A null array is written as the text
		// null, which Gson reads back as null.
		final Gson gson = new Gson();
		final String json = gson.toJson(tipo_pagamento, TipoPagamentoObj[].class); // serializing
		editor.putString(PREF_TIPO_PAGAMENTO, json);

		final String desconto_json = gson.toJson(lista_desconto, Integer[].class); // serializing
		editor.putString(PREF_LISTA_DESCONTO, desconto_json);

		final String mascaraPlaca_json = gson.toJson(mascaraPlaca, String[].class); // serializing
		editor.putString(PREF_MASCARA_PLACA, mascaraPlaca_json);

		final String areas_bloqueio_json = gson.toJson(areas_bloqueio, ConfiguracaoObj.AreaTaxista[].class); // serializing
		editor.putString(PREF_AREAS_BLOQUEIO, areas_bloqueio_json);

		// The listener is notified only after this commit, so anything it reads from storage
		// already holds the new values.
		editor.commit();

		if (listener != null) {
			// The first argument is always null and the second is this configuration object.
			listener.callback(null, this);
		}
	}

	/**
	 * Returns the process-wide instance and fills it from storage only on the first call.
	 * Afterwards the context is ignored and stored values are not reread, so values written to
	 * "SHARED_PREFS" by other code are not picked up. Being static and synchronized, two
	 * concurrent first calls cannot each build an instance.
	 */
	public synchronized static ConfiguracaoTaxistaSetupObj carregar(final Context context) {
		if (instance == null) {
			instance = new ConfiguracaoTaxistaSetupObj();

			final SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

			instance.setTaxista_envia_mensagem_geral(prefs.getBoolean(PREF_TAXISTA_ENVIA_MENS, false));
			// Defaults are 10 minutes of wait and 5 * 60 = 300 seconds of inactivity, which
			// getTempo_inatividade reports as 5.
			instance.setTempo_espera(prefs.getInt(PREF_TEMPO_ESPERA, 10));
			instance.setTempo_inatividade(prefs.getInt(PREF_TEMPO_INATIV, 5 * 60));
			instance.setUltima_atualizacao(prefs.getString(PREF_ULTIMA_ATUALIZACAO, ""));
			// Unlike most flags here, this one, permite_alterar_cadastro_pelo_app, exibir_mapa and
			// habilita_macaneta default to true when no value is stored.
			instance.setPermite_cadastro_pelo_app(prefs.getBoolean(PREF_PERMITE_CADASTRO_APP, true));
			instance.setPermite_alterar_cadastro_pelo_app(prefs.getBoolean(PREF_PERMITE_ALTERAR_CADASTRO_APP, true));
			instance.setExibir_programadas(prefs.getBoolean(PREF_EXIBIR_PROGRAMADAS, false));
			instance.setExibir_mapa(prefs.getBoolean(PREF_EXIBIR_MAPA, true));
			// With no stored value the type defaults to the data string of TipoBandeiraEnum.TAXI.
			instance.setTipoBandeira(prefs.getString(PREF_TIPO_BANDEIRA, TipoBandeiraEnum.TAXI.getData()));

			instance.setConfirma_mudanca_status_taxi(prefs.getBoolean(PREF_CONFIRMA_MUDANCA_STATUS_TAXI, false));
			instance.setExibe_taxistas_online(prefs.getBoolean(PREF_EXIBE_TAXISTAS_ONLINE, false));

			// The country code is the only string loaded here whose default is null rather than
			// the empty string, so readers of getSiglaPais must handle null.
			instance.setSiglaPais(prefs.getString(PREF_SIGLA_PAIS, null));
			instance.setSiglaMoeda(prefs.getString(PREF_SIGLA_MOEDA, ""));

			instance.setNomeCidadeBandeira(prefs.getString(PREF_NOME_CIDADE, ""));

			instance.setUrlSobre(prefs.getString(PREF_URL_SOBRE, ""));

			instance.setVerificarRoot(prefs.getBoolean(PREF_VERIFICAR_ROOT, false));
			instance.setHabilitaMacaneta(prefs.getBoolean(PREF_HABILITA_MACANETA, true));

			instance.setPermite_alterar_filtros(prefs.getBoolean(PREF_PERMITE_ALTERAR_FILTROS, false));
			instance.setPermite_escolher_desconto_maximo(prefs.getBoolean(PREF_PERMITE_ESCOLHER_DESCONTO_MAXIMO, false));

			instance.setExibe_botao_panico(prefs.getBoolean(PREF_EXIBE_BOTAO_PANICO, false));

			instance.setGravarLogErroApp(prefs.getBoolean(PREF_GRAVAR_LOG_ERRO_APP, false));
			// A missing key yields 0f, so after a fresh load this Float is never null, even though
			// salvar can leave the key absent.
			instance.setSaldo_minimo_corrida_presencial(prefs.getFloat(PREF_SALDO_MIN_PRESENCIAL, 0f));
			instance.setFaz_somente_entregas(prefs.getBoolean(PREF_FAZ_SOMENTE_ENTREGAS, false));

			// Usado para gerencia a habilitacao do termo de aceite
			instance.setTermos_uso_habilitado(prefs.getBoolean(PREF_TERMOS_USO_HABILITADO, false));

			instance.setAceite_pendente(prefs.getBoolean(PREF_ACEITE_PENDENTE, false));
			instance.setExigir_buscar_wifi_gps(prefs.getBoolean(PREF_EXIGIR_BUSCAR_WIFI_GPS, false));

			final Gson gson = new Gson();
			// When a key is absent the array field keeps its initial null. Each of the four JSON
			// fields is decoded independently with the type used in salvar.
			final String json = prefs.getString(PREF_TIPO_PAGAMENTO, null);
			if (json != null) {
				instance.tipo_pagamento = gson.fromJson(json, TipoPagamentoObj[].class);
			}

			final String desconto_json = prefs.getString(PREF_LISTA_DESCONTO, null);
			if (desconto_json != null) {
				instance.lista_desconto = gson.fromJson(desconto_json, Integer[].class);
			}

			final String mascaraPlaca_json = prefs.getString(PREF_MASCARA_PLACA, null);
			if (mascaraPlaca_json != null) {
				instance.mascaraPlaca = gson.fromJson(mascaraPlaca_json, String[].class);
			}

			final String areas_bloqueio_json = prefs.getString(PREF_AREAS_BLOQUEIO, null);
			if (areas_bloqueio_json != null) {
				instance.areas_bloqueio = gson.fromJson(areas_bloqueio_json, ConfiguracaoObj.AreaTaxista[].class);
			}
		}

		return instance;
	}

	public int getTempo_espera() {
		return tempo_espera;
	}

	public void setTempo_espera(final int tempo_espera) {
		this.tempo_espera = tempo_espera;
	}

	public int getTempo_inatividade() {
		// The field holds seconds, but this returns whole minutes by integer division: 300 gives
		// 5, 90 gives 1, and anything under 60 gives 0.
		return tempo_inatividade / 60;
	}

	/**
	 * Takes seconds, not the minutes the getter returns; passing getTempo_inatividade() back here
	 * would make the stored value 60 times smaller.
	 */
	public void setTempo_inatividade(final int tempo_inatividade) {
		this.tempo_inatividade = tempo_inatividade;
	}

	public String getUltima_atualizacao() {
		return ultima_atualizacao;
	}

	public void setUltima_atualizacao(final String ultima_atualizacao) {
		this.ultima_atualizacao = ultima_atualizacao;
	}

	public boolean isPermite_cadastro_pelo_app() {
		return permite_cadastro_pelo_app;
	}

	public void setPermite_cadastro_pelo_app(final boolean permite_cadastro_pelo_app) {
		this.permite_cadastro_pelo_app = permite_cadastro_pelo_app;
	}

	public boolean getTaxista_envia_mensagem_geral() {
		return taxista_envia_mensagem_geral;
	}

	public void setTaxista_envia_mensagem_geral(final boolean taxista_envia_mensagem_geral) {
		this.taxista_envia_mensagem_geral = taxista_envia_mensagem_geral;
	}

	/**
	 * Returns the same flag as getTaxista_envia_mensagem_geral.
	 */
	public boolean taxistaPodeEnviarMsgGeral() {
		return getTaxista_envia_mensagem_geral();
	}

	public boolean getExibir_programadas() {
		return exibir_programadas;
	}

	public void setExibir_programadas(final boolean exibir_programadas) {
		this.exibir_programadas = exibir_programadas;
	}

	public String getTipoBandeira() {
		return tipoBandeira;
	}

	public void setTipoBandeira(final String tipoBandeira) {
		this.tipoBandeira = tipoBandeira;
	}

	public boolean isExibir_mapa() {
		return exibir_mapa;
	}

	public void setExibir_mapa(final boolean exibir_mapa) {
		this.exibir_mapa = exibir_mapa;
	}

	public boolean isConfirma_mudanca_status_taxi() {
		return confirma_mudanca_status_taxi;
	}

	public void setConfirma_mudanca_status_taxi(final boolean confirma_mudanca_status_taxi) {
		this.confirma_mudanca_status_taxi = confirma_mudanca_status_taxi;
	}

	public void setExibe_taxistas_online(final boolean exibe_taxistas_online) {
		this.exibe_taxistas_online = exibe_taxistas_online;
	}

	public boolean getExibe_taxistas_online() {
		return exibe_taxistas_online;
	}

	public String getSiglaPais() {
		return sigla_pais;
	}

	public void setSiglaPais(final String country) {
		this.sigla_pais = country;
	}

	public String getSiglaMoeda() {
		return sigla_moeda;
	}

	public void setSiglaMoeda(final String moeda) {
		this.sigla_moeda = moeda;
	}

	public TipoPagamentoObj[] getTipo_pagamento() {
		return tipo_pagamento;
	}

	public void setTipo_pagamento(final TipoPagamentoObj[] tipo_pagamento) {
		this.tipo_pagamento = tipo_pagamento;
	}

	/**
	 * Finds the discount for a payment type by comparing the given char with the first character
	 * of each entry's tipo; the first match wins, and a null array or no match gives 0f. For
	 * example, with entries of tipo "D" (desconto 5) and "C" (desconto 0), asking for 'D' returns
	 * 5. Each entry and its tipo must be non-null and non-empty, because charAt(0) is read.
	 */
	public Float getDesconto(final char tipo) {
		if (tipo_pagamento == null) {
			return 0f;
		}

		for (int i = 0; i < tipo_pagamento.length; i++) {
			final TipoPagamentoObj tp = tipo_pagamento[i];
			if (tp.getTipo().charAt(0) == tipo) {
				return tp.getDesconto();
			}
		}

		return 0f;
	}

	public String getNomeCidadeBandeira() {
		return nome_cidade;
	}

	public void setNomeCidadeBandeira(final String nome_cidade) {
		this.nome_cidade = nome_cidade;
	}

	public String getUrlSobre() {
		return urlSobre;
	}

	public void setUrlSobre(final String urlSobre) {
		this.urlSobre = urlSobre;
	}

	public void setVerificarRoot(final boolean verificar_root) {
		this.verificar_root = verificar_root;
	}

	public boolean getVerificarRoot() {
		return verificar_root;
	}

	public void setHabilitaMacaneta(final boolean habilita_macaneta) {
		this.habilita_macaneta = habilita_macaneta;
	}

	public boolean getHabilitaMacaneta() {
		return habilita_macaneta;
	}

	public void setListaDesconto(final Integer[] lista_desconto) {
		this.lista_desconto = lista_desconto;
	}

	public Integer[] getLista_desconto() {
		return lista_desconto;
	}

	public boolean isPermite_alterar_filtros() {
		return permite_alterar_filtros;
	}

	public void setPermite_alterar_filtros(final boolean permite_alterar_filtros) {
		this.permite_alterar_filtros = permite_alterar_filtros;
	}

	/**
	 * Returns the largest value in lista_desconto, or null when the list itself is null. The
	 * running maximum starts at 0, so an empty list gives 0 and negative values never win: {5, 10,
	 * 15} gives 15, and {-3} gives 0. Elements must be non-null because each one is unboxed.
	 */
	public Integer getMaiorDesconto() {
		if (lista_desconto == null) {
			return null;
		}

		int m = 0;
		for (int i = 0; i < lista_desconto.length; i++) {
			m = Math.max(m, lista_desconto[i]);
		}

		return m;
	}

	public boolean isPermite_escolher_desconto_maximo() {
		return permite_escolher_desconto_maximo;
	}

	public void setPermite_escolher_desconto_maximo(final boolean permite_escolher_desconto_maximo) {
		this.permite_escolher_desconto_maximo = permite_escolher_desconto_maximo;
	}

	public void setPermite_alterar_cadastro_pelo_app(final Boolean permite_alterar_cadastro_pelo_app) {
		this.permite_alterar_cadastro_pelo_app = permite_alterar_cadastro_pelo_app;
	}

	/**
	 * Returns null only if null was set, since carregar always supplies a stored or default value.
	 */
	public Boolean isPermite_alterar_cadastro_pelo_app() {
		return permite_alterar_cadastro_pelo_app;
	}

	public void setMascaraPlaca(final String[] mascaraPlaca) {
		this.mascaraPlaca = mascaraPlaca;
	}

	public String[] getMascaraPlaca() {
		return mascaraPlaca;
	}

	public void setExibe_botao_panico(final boolean exibe_botao_panico) {
		this.exibe_botao_panico = exibe_botao_panico;
	}

	public boolean getExibe_botao_panico() {
		return exibe_botao_panico;
	}

	public void setAreas_bloqueio(final ConfiguracaoObj.AreaTaxista[] areas_bloqueio) {
		this.areas_bloqueio = areas_bloqueio;
	}

	public ConfiguracaoObj.AreaTaxista[] getAreas_bloqueio() {
		return areas_bloqueio;
	}

	public boolean getGravarLogErroApp() {
		return gravar_log_erro_app;
	}

	public void setGravarLogErroApp(final boolean gravar_log_erro_app) {
		this.gravar_log_erro_app = gravar_log_erro_app;
	}

	public Float getSaldo_minimo_corrida_presencial() {
		return saldo_minimo_corrida_presencial;
	}

	public void setSaldo_minimo_corrida_presencial(final Float saldo_minimo_corrida_presencial) {
		this.saldo_minimo_corrida_presencial = saldo_minimo_corrida_presencial;
	}

	public boolean isFaz_somente_entregas() {
		return faz_somente_entregas;
	}

	public void setFaz_somente_entregas(final boolean faz_somente_entregas) {
		this.faz_somente_entregas = faz_somente_entregas;
	}

	public Boolean getTermos_uso_habilitado() {
		return termos_uso_habilitado;
	}

	public void setTermos_uso_habilitado(final Boolean termos_uso_habilitado) {
		this.termos_uso_habilitado = termos_uso_habilitado;
	}

	public boolean getAceite_pendente() {
		return aceite_pendente;
	}

	public void setAceite_pendente(final boolean aceite_pendente) {
		this.aceite_pendente = aceite_pendente;
	}

	public boolean getExigirBuscarWifiGps() {
		return exigir_buscar_wifi_gps;
	}

	public void setExigir_buscar_wifi_gps(boolean exigir_buscar_wifi_gps) {
		this.exigir_buscar_wifi_gps = exigir_buscar_wifi_gps;
	}
}
