/*
 * Shows the driver's rides in three tabs (available, pending, scheduled), keeps each tab's count
 * label, the credit warning banner and the support-point strip current, and opens a detail screen
 * for a tapped ride. Tab clicks drive the screen: each tab listener sets tabClicked and calls
 * atualizarTela, which restyles the tabs and, on a real click, requests fresh data. Results arrive
 * later through the service callbacks or through notificationCallback, are posted to handler
 * before touching views, and are drawn only if their tab is still current. onResume starts a
 * configuration timer and, unless a request is active, restores the tab and registers with
 * MessageController; onPause undoes both.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.ServicesControllerActivity;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IPontoApoioReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.CorridasPendentesService;
import br.com.quadaro.taxi.drivermachine.servico.CorridasProgramadasService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.corridasadapter.CorridasAdapter;
import br.com.quadaro.taxi.drivermachine.taxista.pa.ListaPAActivity;
import br.com.quadaro.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public class CorridasActivity extends ServicesControllerActivity implements IPontoApoioReceiver, IStatusChangeReceiver,
		ISolicitacaoReceiver {

	/**
	 * Intent extra key holding a TipoCorridaEnum ID; onResume reads it to pick the tab to open,
	 * and it overrides the tab shown before.
	 */
	public static final String ABA_PADRAO = "mostrar_aba_padrao";

	/**
	 * Tab currently shown. Several paths set it to null before calling performClick on a tab,
	 * because the pending and scheduled listeners ignore a click on the tab that is already
	 * current; null forces them to reload.
	 */
	private TipoCorridaEnum tabClicked = TipoCorridaEnum.DISPONIVEIS;

	private ListView listaCorridas;
	private TextView txtTabDisponiveis, txtTabProgramadas, txtTabPendentes, txtMensagem,
				txtPontoApoioNome, txtPontoApoioFila;

	RelativeLayout layAvisoCreditos, layAvisoEscondido, layBtnFechar;

	Button btnFechar, btnMeusCreditos;
	ImageView imgAvisoIcon, imgExpandir;
	TextView txtAvisoChamada, txtAvisoTitulo, txtAvisoMensagem;

	private View layPontoApoio;
	private CorridasPendentesService corridasPendentesService;
	private CorridasProgramadasService corridasProgramadasService;
	/**
	 * The three chosen-ride fields are filled by the list click listener, one per tab, and
	 * getCorridaID reads the one that matches tabClicked.
	 */
	private CorridasDisponiveisObj.CorridaJson corridaEscolhida;
	private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada;
	private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente;
	private boolean provenientePush = false;
	/**
	 * One adapter shared by all tabs; it is replaced only when a list has items, so after an empty
	 * result it still holds the previous list while the list view is hidden.
	 */
	private CorridasAdapter adapterCorridas;
	private AdapterView.OnItemClickListener itemListClick;
	/**
	 * Reloaded on every onResume; its listener and getExibir_programadas decide whether the
	 * scheduled tab is visible.
	 */
	private ConfiguracaoTaxistaSetupObj confTaxistaObj;

	/**
	 * Periodic configuration refresh: the first run is posted 60 s after configurarAbaProgramada,
	 * then each run re-posts itself every 90 s until onPause removes it. Any new configuration
	 * reaches the screen through the listener set in configurarAbaProgramada.
	 */
	private Runnable atualizarAbaProgramadaRunnable = new Runnable() {
		@Override
		public void run() {
			ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(CorridasActivity.this);
			handler.postDelayed(atualizarAbaProgramadaRunnable, 90000);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.corridas_taxista);
	}

	/**
	 * Returns the ID of the ride last tapped on the current tab. The matching field must already
	 * be set by a list click; PROGRAMADAS falls into the default branch.
	 */
	@Override
	protected String getCorridaID() {

		switch ( this.tabClicked ) {
			case DISPONIVEIS:
				return this.corridaEscolhida.getId();

			case PENDENTES:
				return this.corridaEscolhidaPendente.getId();

			default:
				return this.corridaEscolhidaProgramada.getId();
		}
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();

		// Tapping the support-point strip opens the support-point list, passing the area name from
		// the last position known to the base class.
		layPontoApoio = findViewById(R.id.incPontoApoio);
		layPontoApoio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CorridasActivity.this, ListaPAActivity.class);
				it.putExtra("nomeAreaPA", ultimaPosicaoSetupObj.getPontoApoio());
				startActivity(it);
			}
		});

		txtPontoApoioNome = findViewById(R.id.txtPontoApoioNome);
		txtPontoApoioFila = findViewById(R.id.txtPontoApoioFila);

		txtTabDisponiveis = findViewById(R.id.txtTabDisponiveis);
		// Unlike the other two tabs, this one has no guard, so every click on it reloads even if
		// it is already current.
		txtTabDisponiveis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClicked = TipoCorridaEnum.DISPONIVEIS;
				atualizarTela(true);
			}
		});
		
		txtTabProgramadas = findViewById(R.id.txtTabProgramadas);
		txtTabProgramadas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( TipoCorridaEnum.PROGRAMADAS != tabClicked ) {
					tabClicked = TipoCorridaEnum.PROGRAMADAS;
					atualizarTela(true);
				}
			}
		});

		txtTabPendentes = findViewById(R.id.txtTabPendentes);
		txtTabPendentes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( TipoCorridaEnum.PENDENTES != tabClicked ) {
					tabClicked = TipoCorridaEnum.PENDENTES;
					atualizarTela(true);
				}
			}
		});

		txtMensagem = findViewById(R.id.txtMensagem);
		
		listaCorridas = findViewById(R.id.listaCorridas);

		layAvisoCreditos = findViewById(R.id.layAvisoCreditos);
		layAvisoEscondido = findViewById(R.id.layAvisoEscondido);
		// Toggles the hidden part of the credit banner and turns the arrow: 90 degrees when
		// expanded, 270 when collapsed.
		layAvisoCreditos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layAvisoEscondido.getVisibility() == View.VISIBLE) {
					imgExpandir.animate().rotation(270);
					layAvisoEscondido.setVisibility(View.GONE);
				} else {
					imgExpandir.animate().rotation(90);
					layAvisoEscondido.setVisibility(View.VISIBLE);
				}
			}
		});

		imgAvisoIcon = findViewById(R.id.imgAvisoIcon);
		imgExpandir  = findViewById(R.id.imgExpandir);
		txtAvisoChamada  = findViewById(R.id.txtAvisoChamada);
		txtAvisoTitulo   = findViewById(R.id.txtAvisoTitulo);
		txtAvisoMensagem = findViewById(R.id.txtAvisoMensagem);
		layBtnFechar = findViewById(R.id.layBtnFechar);

		btnFechar = findViewById(R.id.btnFechar);
		// Dismissing the banner records the choice on taxiObj and hides it; atualizarAvisoCredito
		// does not read that flag, so a later call can show the banner again.
		btnFechar.setOnClickListener(view -> {
			taxiObj.setExibirAvisoCredito(false);
			layAvisoCreditos.setVisibility(View.GONE);
		});

		btnMeusCreditos = findViewById(R.id.btnMeusCreditos);
		btnMeusCreditos.setOnClickListener(
				view -> startActivity(new Intent(CorridasActivity.this, MeusCreditosActivity.class)));

		// iniciando o botao principal com o icone do mapa
		setMainButton(StatusMainButtonEnum.MAPA);
		
		// Opens the detail screen for the tapped row. The tab ID goes in an extra, and the ride
		// object goes in EXTRA_INTENT after being stored in the field getCorridaID reads. If the
		// row's type does not match the current tab, the activity finishes and no detail screen is
		// opened.
		itemListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, int position, long id) {
	            Object eventoClicado = adapterView.getItemAtPosition(position);

	            if ( eventoClicado == null || tabClicked == null ) {
	            	return;
	            }

				final Intent it = new Intent(CorridasActivity.this, CorridasDetalheActivity.class);
				it.putExtra("br.com.quadaro.drivermachine.tipo.corridas", tabClicked.getID());

				if ( tabClicked == TipoCorridaEnum.DISPONIVEIS &&
						eventoClicado instanceof CorridasDisponiveisObj.CorridaJson) {

					corridaEscolhida = (CorridasDisponiveisObj.CorridaJson) eventoClicado;
					it.putExtra(Intent.EXTRA_INTENT, corridaEscolhida);

				} else if ( tabClicked == TipoCorridaEnum.PENDENTES
						&& eventoClicado instanceof CorridasPendentesObj.CorridaPendenteJson) {

					corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) eventoClicado;
					it.putExtra(Intent.EXTRA_INTENT, corridaEscolhidaPendente);

				} else if( tabClicked == TipoCorridaEnum.PROGRAMADAS
						&& eventoClicado instanceof CorridasProgramadasObj.CorridaProgramadaJson) {

					corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) eventoClicado;
					it.putExtra(Intent.EXTRA_INTENT, corridaEscolhidaProgramada);

				} else {
					getIntent();
					finish();
					return;
				}

				startActivity(it);

			}
		};

	}

	/**
	 * Does not load anything itself: it asks the polling service to poll now, and this screen
	 * draws the available list when notificationCallback later receives a CorridasDisponiveisObj.
	 * Any exception from the poll is ignored, and nothing happens if there is no polling service.
	 */
	private void carregarCorridasDisponiveis() {
		if ( mc == null ) {
			mc = MessageController.getInstance(this);
		}

		if ( mc.getPollingService() != null ) {
			try {

				mc.getPollingService().callServiceSolicitacaoNow();

			} catch (Exception ignored) {}
		}
	}
	
	/**
	 * Restyles the tabs so the current one is white. With ehClickNaAba true it also fetches that
	 * tab's data; with false only the available tab is redrawn, from the cached
	 * CorridasDisponiveisTaxiObj list, and the other tabs only change style.
	 */
	private void atualizarTela(boolean ehClickNaAba) {
		
		// alterar formatacao
		// mostrar lista de resultados ou mensagem
		
		if ( TipoCorridaEnum.DISPONIVEIS == tabClicked ) {
			
			txtTabDisponiveis.setBackgroundResource(R.color.solid_white);
			txtTabPendentes.setBackgroundResource(R.drawable.guiaback_medio);
			txtTabProgramadas.setBackgroundResource(R.drawable.guiaback_escuro);

			// Draws the cached list at once so the tab is not empty while the poll started below
			// is still running.
			mostrarCorridasDisponiveis(CorridasDisponiveisTaxiObj.getInstance().getCorridasJson());
			if ( ehClickNaAba ) {
				carregarCorridasDisponiveis();
			}

			atualizarAvisoCredito();
			
		} else if ( TipoCorridaEnum.PENDENTES == tabClicked ) {
			// Opening the pending tab dismisses the pending-rides notification, since its contents
			// are about to be shown.
			MessageController.getInstance(this).hidePendentesNotification();

			txtTabDisponiveis.setBackgroundResource(R.drawable.guiaback_medio);
			txtTabPendentes.setBackgroundResource(R.color.solid_white);
			txtTabProgramadas.setBackgroundResource(R.drawable.guiaback_medio);

			if ( ehClickNaAba ) {
				carregarCorridasPendentes(true);
			}
			
		} else {
			txtTabDisponiveis.setBackgroundResource(R.drawable.guiaback_escuro);
			txtTabPendentes.setBackgroundResource(R.drawable.guiaback_medio);
			txtTabProgramadas.setBackgroundResource(R.color.solid_white);

			if ( ehClickNaAba ) {
				carregarCorridasProgramadas(true);
			}
		}

		// Listeners are set again on each call so the list keeps the click handler and the touch
		// sound after any adapter swap.
		listaCorridas.setOnItemClickListener(this.itemListClick);
		listaCorridas.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
	}

	/**
	 * Creates the service once and reuses it for later calls. Its callback hops to the UI thread,
	 * draws the result only if the pending tab is still current, copies any credit notice into
	 * taxiObj, and shows msgErro only when the request failed and msgErro is not empty.
	 */
	private void carregarCorridasPendentes(boolean exibirProgresso) {

		if ( this.corridasPendentesService == null ) {
			this.corridasPendentesService = new CorridasPendentesService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean temErro = true;
							CorridasPendentesObj resp;
							if ( resposta != null ) {
								resp = (CorridasPendentesObj) resposta;
								if ( resp.isSuccess() ) {
									temErro = false;
									if ( tabClicked == TipoCorridaEnum.PENDENTES ) {
										mostrarCorridasPendentes(resp.getResponse());
										if ( resp.getResponse().getAviso_credito() != null ) {
											taxiObj.setAviso_credito(resp.getResponse().getAviso_credito());
										}
									}
								}
							}

							if ( temErro && !Util.ehVazio(msgErro) ) {
								Util.showMessageAviso(CorridasActivity.this, msgErro);
							}
						}
					});
				}
			});
		}

		// Each request carries the user token from configObj and the driver ID from taxiObj.
		CorridasPendentesObj req = new CorridasPendentesObj();
		req.setUser_id(configObj.getToken());
		req.setTaxista_id(taxiObj.getTaxistaID());

		this.corridasPendentesService.enviar(req);
		this.corridasPendentesService.setShowProgress(exibirProgresso);
	}

	/**
	 * Same pattern as carregarCorridasPendentes: one reused service, results drawn only while the
	 * scheduled tab is current, and an error shown only on failure with a non-empty message.
	 */
	private void carregarCorridasProgramadas(boolean exibirProgresso) {
		if ( this.corridasProgramadasService == null ) {
			this.corridasProgramadasService = new CorridasProgramadasService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean temErro = true;
							CorridasProgramadasObj resp;
							if ( resposta != null ) {
								resp = (CorridasProgramadasObj) resposta;
								if ( resp.isSuccess() ) {
									temErro = false;
									if ( tabClicked == TipoCorridaEnum.PROGRAMADAS ) {
										mostrarCorridasProgramadas(resp.getResponse());
									}
								}
							}

							if ( temErro && !Util.ehVazio(msgErro) ) {
								Util.showMessageAviso(CorridasActivity.this, msgErro);
							}
						}
					});
				}
			});
		}

		CorridasProgramadasObj req = new CorridasProgramadasObj();
		req.setUser_id(configObj.getToken());
		req.setTaxista_id(taxiObj.getTaxistaID());

		this.corridasProgramadasService.setShowProgress(exibirProgresso);
		this.corridasProgramadasService.enviar(req);
	}

	// --------------------  ACAO DOS BOTOES PRINCIPAIS

	@Override
	protected void doMainButtonPressed() {
		// Clearing the tab first means any result arriving during finish matches no tab and is not
		// drawn.
		this.tabClicked = null;

		// If this is the last activity in the task, the main driver screen is started so that
		// leaving does not close the app. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of
		// it.
		if ( isTaskRoot() ) {
			Intent it = new Intent(this, MainTaxistaActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}

		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void doConfigPressed() {
		Intent it = new Intent(this, ConfiguracaoTaxistaActivity.class);
		it.putExtra(Intent.EXTRA_INTENT, "#");
		startActivity(it);
	}

	// --------------------  LIFECYCLE

	@Override
	public void onPause() {
		// Reverses what onResume set up: stops the timer, detaches the config listener, closes any
		// open progress dialogs and unregisters from MessageController.
		super.onPause();

		handler.removeCallbacks(atualizarAbaProgramadaRunnable);

		if ( confTaxistaObj != null ) {
			confTaxistaObj.clearListener();
		}

		if ( this.corridasProgramadasService != null ) {
			this.corridasProgramadasService.hideProgress();
		}
		
		if ( this.corridasPendentesService != null ) {
			this.corridasPendentesService.hideProgress();
		}

		mc.removeClientReceiver(this);
	}

	/**
	 * Picks what the support-point strip shows. With GPS off it is always hidden. Penalty text
	 * takes priority over the queue and blanks the position. Otherwise both name and position are
	 * needed; for example name "Centro" and position "3" give "Centro" and "3º". In any other case
	 * the strip is hidden.
	 */
	@Override
	protected void processarPontoApoio(UltimaPosicaoSetupObj ultPosSetupObj) {

		String nomePA = "";
		String posFilaPA = "";
		String textoPunicao = "";
		if ( ultPosSetupObj != null ) {
			nomePA = ultPosSetupObj.getPontoApoio();
			posFilaPA = ultPosSetupObj.getPosicaoFilaPA();
			textoPunicao = ultPosSetupObj.getTextoPunicao();
		}

		LocationGooglePlayRetriever gpsServ = LocationGooglePlayRetriever.getInstance(this);
		if ( !gpsServ.isGPSEnabled(this)) {

			// Visibility is changed only when it differs, so repeated position updates do not set
			// the same value again.
			if ( layPontoApoio.getVisibility() != View.GONE ) {
				layPontoApoio.setVisibility(View.GONE);
			}

		} else if ( (!Util.ehVazio(nomePA) && !Util.ehVazio(posFilaPA)) || !Util.ehVazio(textoPunicao) ) {

			if ( !Util.ehVazio(textoPunicao) ) {
				txtPontoApoioNome.setText(textoPunicao);
				txtPontoApoioFila.setText("");

			} else {
				txtPontoApoioNome.setText(nomePA);
				txtPontoApoioFila.setText(posFilaPA+"º");
			}

			if ( layPontoApoio.getVisibility() != View.VISIBLE ) {
				layPontoApoio.setVisibility(View.VISIBLE);
			}

		} else if ( layPontoApoio.getVisibility() != View.GONE ) {
			layPontoApoio.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loaded before the loggedOut check because configurarAbaProgramada and
		// notificationCallback read it.
		confTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		
		if ( loggedOut ) {
			finish();
			return;
		}

		configurarAbaProgramada();

		// With an active request the method stops here: no tab is restored, the screen is not
		// refreshed and the receiver is not registered.
		if ( StatusSolicitacaoEnum.isSolicitacaoAtiva(this) ) {
			return;
		}
		
		processarPontoApoio(ultimaPosicaoSetupObj);
		
		ManagerUtil.unlockPhone(getWindow());

		// The previous tab is kept, then tabClicked is cleared so the performClick below passes
		// the listeners' same-tab guard and reloads. The ABA_PADRAO extra stays on the intent, so
		// every resume opens the tab it names.
		TipoCorridaEnum tabClicadaAnteriormente = this.tabClicked;
		this.tabClicked = null;
		if ( getIntent().getExtras() != null ) {
			if ( getIntent().getExtras().containsKey(ABA_PADRAO) ) {
				int aba = getIntent().getIntExtra(ABA_PADRAO, TipoCorridaEnum.DISPONIVEIS.getID());
				tabClicadaAnteriormente = TipoCorridaEnum.getEnumFromID(aba);
			}
		}

		// Example: with ABA_PADRAO set to PENDENTES's ID, txtTabPendentes is clicked, tabClicked
		// becomes PENDENTES and carregarCorridasPendentes(true) runs. A null or unknown tab falls
		// back to the available tab.
		if ( tabClicadaAnteriormente == TipoCorridaEnum.PENDENTES ) {
			txtTabPendentes.performClick();
		} else if ( tabClicadaAnteriormente == TipoCorridaEnum.PROGRAMADAS ) {
			txtTabProgramadas.performClick();
		} else {
			txtTabDisponiveis.performClick();
		}

		// Runs after the click, so the tab styles are applied once more; no new request is sent
		// because ehClickNaAba is false.
		atualizarTela(false);

		// verificando se existe aviso de credito a ser exibido
		atualizarAvisoCredito();

		mc.addClientReceiver(this);
		
	}

	/**
	 * Shows or hides the scheduled tab now, and again whenever the configuration object reports
	 * new data. The listener's cast and refresh run inside a try, so a response of another type or
	 * a null is ignored. It also starts the refresh timer.
	 */
	private void configurarAbaProgramada() {

		confTaxistaObj.setListener(new ICallback() {
			@Override
			public void callback(final String erro, final Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							confTaxistaObj = (ConfiguracaoTaxistaSetupObj) resposta;
							atualizarAbaProgramada();
						} catch(Exception e) {}
					}
				});
			}
		});

		atualizarAbaProgramada();

		handler.postDelayed(atualizarAbaProgramadaRunnable, 60000);
	}
	
	/**
	 * Requires confTaxistaObj to be loaded, which onResume does before calling
	 * configurarAbaProgramada.
	 */
	private void atualizarAbaProgramada() {
		if ( this.confTaxistaObj.getExibir_programadas() ) {
			txtTabProgramadas.setVisibility(View.VISIBLE);
		} else {
			txtTabProgramadas.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPostAlterarStatusTaxi(String msgErro, Serializable respostaServer) {
		// Only after the server accepts a status change is the current tab reloaded and
		// ManagerUtil.eliminarLoopSom called; failures change nothing here.
		if ( respostaServer != null ) {
			AlterarStatusTaxiObj respTaxi = (AlterarStatusTaxiObj) respostaServer;
			if ( respTaxi.isSuccess() ) {
				atualizarTela(true);
				ManagerUtil.eliminarLoopSom();
			}
		}
	}

	/**
	 * The pending count comes from the array length, while the available and scheduled counts come
	 * from strings in the response. With no response or a null array, all three counts show 0 and
	 * the empty-list message appears.
	 */
	private void mostrarCorridasPendentes(CorridasPendentesObj.CorridasPendentes corridaPendenteObj) {

		boolean temCorridas = false;
		if ( corridaPendenteObj != null && corridaPendenteObj.getPendentes() != null ) {
			if ( corridaPendenteObj.getPendentes().length > 0 ) {
				temCorridas = true;
			}

			mostrarQuantidadeDisponiveis(corridaPendenteObj.getDisponiveis());
			mostrarQuantidadeProgramadas(corridaPendenteObj.getProgramadas());
			mostrarQuantidadePendentes(String.valueOf(corridaPendenteObj.getPendentes().length));

		} else {
			mostrarQuantidadeDisponiveis("0");
			mostrarQuantidadePendentes("0");
			mostrarQuantidadeProgramadas("0");
		}

		atualizarAvisosListaCorrida(temCorridas);

		if ( temCorridas ) {
			adapterCorridas = CorridasAdapter.createAdapter(this, corridaPendenteObj.getPendentes());
			listaCorridas.setAdapter(adapterCorridas);
			adapterCorridas.notifyDataSetChanged();
		}

	}
	
	/**
	 * temCorridas starts true, so atualizarAvisosListaCorrida first shows the list and sets the
	 * message by taxi status; the branch at the end then sets both again. For an empty array the
	 * list is hidden and the message is always nenhumaCorridaNoMomento, even when the taxi is
	 * busy, unlike the other tabs.
	 */
	private void mostrarCorridasProgramadas(CorridasProgramadasObj.CorridasProgramadas corridaProgramadaObj) {
		
		// se veio aqui pelo menos 'a solicitacao deu certo'
		boolean temCorridas = true;

		atualizarAvisosListaCorrida(temCorridas);

		if ( corridaProgramadaObj != null && corridaProgramadaObj.getProgramadas() != null ) {
			
			if ( corridaProgramadaObj.getProgramadas().length == 0 ) {
				temCorridas = false;
			}
			
			mostrarQuantidadeDisponiveis(corridaProgramadaObj.getDisponiveis());
			mostrarQuantidadePendentes(corridaProgramadaObj.getPendentes());
			mostrarQuantidadeProgramadas(String.valueOf(corridaProgramadaObj.getProgramadas().length));
			
		} else {
			mostrarQuantidadeDisponiveis("0");
			mostrarQuantidadePendentes("0");
			mostrarQuantidadeProgramadas("0");
		}
		
		if ( temCorridas && corridaProgramadaObj != null && corridaProgramadaObj.getProgramadas() != null ) {
			txtMensagem.setVisibility(View.GONE);
			listaCorridas.setVisibility(View.VISIBLE);

			adapterCorridas = CorridasAdapter.createAdapter(this, corridaProgramadaObj.getProgramadas());
			listaCorridas.setAdapter(adapterCorridas);
			adapterCorridas.notifyDataSetChanged();

		} else {
			listaCorridas.setVisibility(View.GONE);
			txtMensagem.setText(Util.getDynamicString(this, R.string.nenhumaCorridaNoMomento));
			txtMensagem.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Only the available count is updated here. A null array is shown as 0, and an empty one hides
	 * the list without replacing the adapter.
	 */
	protected void mostrarCorridasDisponiveis(CorridasDisponiveisObj.CorridaJson[] corridas) {

		boolean temCorridas = false;
		if ( corridas != null && corridas.length > 0 ) {
			temCorridas = true;
		}

		atualizarAvisosListaCorrida(temCorridas);

		String qtd = "0";
		if ( corridas != null ) {
			qtd = String.valueOf(corridas.length);
		}

		mostrarQuantidadeDisponiveis(qtd);
		
		if ( temCorridas ) {
			adapterCorridas = CorridasAdapter.createAdapter(this, corridas);
			listaCorridas.setAdapter(adapterCorridas);
			adapterCorridas.notifyDataSetChanged();
		}

	}

	/**
	 * Receives MessageController results. It returns true for the three types it handles and false
	 * for anything else, and does the view work later on the UI thread through handler.
	 */
	@Override
	public boolean notificationCallback(final Object obj) {

		if ( obj instanceof CorridasDisponiveisObj ) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					CorridasDisponiveisObj resp = (CorridasDisponiveisObj) obj;
					if ( resp.isSuccess() ) {
						
						CorridasDisponiveisTaxiObj taxiDispon = CorridasDisponiveisTaxiObj.getInstance();
						
						// The list is redrawn only on the available tab, but the counts at the end
						// are updated on every tab.
						if ( tabClicked == TipoCorridaEnum.DISPONIVEIS ) {
							mostrarCorridasDisponiveis(resp.getResponse().getDisponiveis());
						}

						atualizarAvisoCredito();

						// Only one tab switch per message, in this order: a new available ride,
						// then a new pending one, then a new scheduled one. A pending switch needs
						// the pending tab to be open already or a pending count other than "0"; a
						// scheduled switch also needs the scheduled tab enabled in the
						// configuration.
						if ( taxiDispon.getNovaCorridaDisponivel() ) {
							tabClicked = null;
							txtTabDisponiveis.performClick();

						} else if (taxiDispon.getNovaCorridaPendente()) {
							if ( tabClicked == TipoCorridaEnum.PENDENTES || !"0".equals(resp.getResponse().getPendentes()) ) {
								tabClicked = null;
								txtTabPendentes.performClick();
							}

						} else if ( confTaxistaObj.getExibir_programadas() && taxiDispon.getNovaCorridaProgramada() ) {
							PreferencesObj.getInstance(CorridasActivity.this);

							if ( taxiDispon.getNovaCorridaProgramada() && (tabClicked == TipoCorridaEnum.PROGRAMADAS || !"0".equals(resp.getResponse().getProgramadas())) ) {
								tabClicked = null;
								txtTabProgramadas.performClick();
							}
						}

						// All three new-ride flags on the shared singleton are cleared after each
						// successful poll, whether or not a tab switch happened.
						taxiDispon.setNovaCorridaDisponivel(false);
						taxiDispon.setNovaCorridaPendente(false);
						taxiDispon.setNovaCorridaProgramada(false);

						mostrarQuantidadePendentes(resp.getResponse().getPendentes());
						mostrarQuantidadeProgramadas(resp.getResponse().getProgramadas());
						// The available count is the length of the array just received, so it
						// matches the list drawn above.
						mostrarQuantidadeDisponiveis(String.valueOf(resp.getResponse().getDisponiveis().length));

					}
				}
			});

			return true;
		} else if ( obj instanceof PushPayloadObj || obj instanceof TaxiPosicaoObj ) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A support-point push updates the strip with no penalty text. A
					// credit-operation push redraws the banner and shows or hides the list based
					// on the rows the current adapter already holds.
					if (obj instanceof PushPayloadObj) {
						PushPayloadObj pushObj = (PushPayloadObj) obj;
						if (PushObjFactory.isPontoApoioPush(pushObj)) {
							processarPontoApoio(pushObj.getPontoApoio(), pushObj.getPosicaoFila(), "");
						} else if(PushObjFactory.isMchPayOperacaoCredito(pushObj)) {
							atualizarAvisoCredito();
							atualizarAvisosListaCorrida(adapterCorridas != null && adapterCorridas.getCount() > 0);
						}

					} else {
						TaxiPosicaoObj posicaoObj = (TaxiPosicaoObj) obj;
						TaxiPosicaoObj.TaxiPosicaoJson json = posicaoObj.getResponse();

						// Position responses carry the support point, the queue position and the
						// penalty text in the fields pa, pf and avt, which feed the three-argument
						// update.
						processarPontoApoio(json.getPa(), json.getPf(), json.getAvt());
					}
				}
			});

			return true;
		} else if ( obj instanceof CorridasPendentesObj ) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					CorridasPendentesObj resp = (CorridasPendentesObj) obj;
					if ( resp.isSuccess() ) {
						
						CorridasDisponiveisTaxiObj taxiDispon = CorridasDisponiveisTaxiObj.getInstance();
						
						// Unlike available rides, a pending result always switches to the pending
						// tab. Because tabClicked is cleared first, the click also sends a new
						// pending request with progress shown.
						if ( tabClicked == TipoCorridaEnum.PENDENTES ) {
							mostrarCorridasPendentes(resp.getResponse());
						}

						atualizarAvisoCredito();

						tabClicked = null;
						txtTabPendentes.performClick();

						taxiDispon.setNovaCorridaDisponivel(false);
						taxiDispon.setNovaCorridaPendente(false);
						taxiDispon.setNovaCorridaProgramada(false);

						mostrarQuantidadeDisponiveis(resp.getResponse().getDisponiveis());
						mostrarQuantidadeProgramadas(resp.getResponse().getProgramadas());
						mostrarQuantidadePendentes(String.valueOf(resp.getResponse().getPendentes().length));

					}
				}
			});

			return true;
		}

		return false;
	}

	/**
	 * Writes the tab label as "label (n)". When Util.ehVazio reports qtd empty, 0 is shown, so a
	 * missing count from the server appears as "(0)".
	 */
	private void mostrarQuantidadeDisponiveis(String qtd) {
		this.txtTabDisponiveis.setText(getResources().getString(R.string.abvdisponiveis) + " (" + (Util.ehVazio(qtd) ? "0" : qtd) + ")");
	}
	
	private void mostrarQuantidadePendentes(String qtd) {
		this.txtTabPendentes.setText(getResources().getString(R.string.abvpendentes) + " (" + (Util.ehVazio(qtd) ? "0" : qtd) + ")");
	}
	
	private void mostrarQuantidadeProgramadas(String qtd) {
		this.txtTabProgramadas.setText(getResources().getString(R.string.abvprogramadas) + " (" + (Util.ehVazio(qtd) ? "0" : qtd) + ")");
	}

	/**
	 * The banner has two forms. Insufficient credit takes priority over low credit and hides the
	 * close button, so it cannot be dismissed; its message includes the minimum balance for an
	 * in-person ride, formatted in the configured currency. If neither flag is set, the banner is
	 * hidden and nothing else changes.
	 */
	private void atualizarAvisoCredito() {
		boolean exibirAvisoEsgotando = this.taxiObj.isExibirAvisoCreditoAcionarRecarga();
		boolean exibirAvisoInsuficiente = this.taxiObj.isAvisoCreditoSemCredito();

		if(!exibirAvisoEsgotando && !exibirAvisoInsuficiente) {
			this.layAvisoCreditos.setVisibility(View.GONE);
			return;
		}

		this.layAvisoCreditos.setVisibility(View.VISIBLE);
		String chamada = "";
		String titulo = "";
		String mensagem = "";
		int highlight = 0;
		Drawable botaoBackground = null;
		Drawable containerBackground = null;

		if(exibirAvisoInsuficiente) {
			ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(this);
			Float valorMinimo = config.getSaldo_minimo_corrida_presencial();
			String moeda = config.getSiglaMoeda();

			chamada = getString(R.string.aviso_creditos_insuficientes_chamada);
			titulo = Util.getDynamicString(this, R.string.aviso_creditos_insuficientes_titulo);
			mensagem = Util.getDynamicString(this, R.string.aviso_creditos_insuficientes_mensagem, Util.formatarMoeda(valorMinimo, moeda));
			highlight = ContextCompat.getColor(this, R.color.aviso_creditos_insuficientes_highlight);
			botaoBackground = getDrawable(R.drawable.ripple_rounded_red_button);
			containerBackground = getDrawable(R.drawable.aviso_creditos_insuficientes_background);
			this.layBtnFechar.setVisibility(View.GONE);

		} else {
			chamada = getString(R.string.aviso_creditos_esgotando_chamada);
			titulo = getString(R.string.aviso_creditos_esgotando_titulo);
			mensagem = Util.getDynamicString(this, R.string.aviso_creditos_esgotando_mensagem);
			highlight = ContextCompat.getColor(this, R.color.aviso_creditos_esgotando_highlight);
			botaoBackground = getDrawable(R.drawable.ripple_rounded_orange_button);
			containerBackground = getDrawable(R.drawable.aviso_creditos_esgotando_background);
			this.layBtnFechar.setVisibility(View.VISIBLE);
		}

		this.txtAvisoChamada.setText(chamada);
		this.txtAvisoTitulo.setText(titulo);
		this.txtAvisoMensagem.setText(mensagem);
		// One highlight color tints the banner call-out, both icons and the close button text, so
		// they match whichever form is shown.
		this.txtAvisoChamada.setTextColor(highlight);
		this.imgAvisoIcon.setColorFilter(highlight);
		this.imgExpandir.setColorFilter(highlight);
		this.btnFechar.setTextColor(highlight);
		this.btnMeusCreditos.setBackground(botaoBackground);
		this.layAvisoCreditos.setBackground(containerBackground);
	}

	/**
	 * Shows either the list or the message. The message is set even when hidden: a busy (OCUPADO)
	 * taxi gets the prompt to switch to free, any other status gets the no-rides text.
	 */
	private void atualizarAvisosListaCorrida(boolean temCorridas) {
		txtMensagem.setVisibility( temCorridas ? View.GONE : View.VISIBLE );
		listaCorridas.setVisibility( temCorridas ? View.VISIBLE : View.GONE );

		if ( StatusTaxiEnum.OCUPADO.getData().equals(taxiObj.getStatus().getData()) ) {
			txtMensagem.setText(Util.getDynamicString(this, R.string.mudeStatusLivre));
		} else {
			txtMensagem.setText(Util.getDynamicString(this, R.string.nenhumaCorridaNoMomento));
		}
	}
}
