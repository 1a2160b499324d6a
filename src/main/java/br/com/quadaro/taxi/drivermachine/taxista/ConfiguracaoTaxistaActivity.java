/*
 * Builds the driver settings menu, where each row opens another screen and several rows are shown
 * or hidden from flags in the saved driver configuration. Setup also loads the taxi, FCM and
 * driver configuration objects that the terms and profile rows read later, when clicked. The
 * profile row goes through prepararCadastro, which asks the server for the driver's registration
 * and copies the answer into the shared CadTaxiObj. It then opens the registration screen. The
 * terms row fetches the current terms and opens them or an error screen, and onPause hides the
 * profile service's progress so it does not outlive the screen.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.MensagemErroModalActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.TermosUsoPrivacidadeActivity;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.SexoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxistaEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.VinculoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.BuscarCadastroTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.ObterTermoAtualService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.msgs.ConversasActivity;
import br.com.quadaro.taxi.drivermachine.taxista.pa.ListaPAActivity;
import br.com.quadaro.taxi.drivermachine.util.EnvironmentUtil;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public class ConfiguracaoTaxistaActivity extends FooterControllerActivity {

	/**
	 * Created in setContentView. It runs logout and the profile-service callback on the thread
	 * that created it.
	 */
	private Handler handler;
	private Button btnBackHeader;
	private View laySair;
	private View laySobre;
	private View laySenha;
	private View layCadastro;
	private View layMensagens;
	private View layParametrizacao;
	private View layAutorizacao;
	private View layHistorico;
	private View layCalculadora;
	private View layListaPA;
	private View layTermosDeUso;
	private FcmConfigObj configObj;
	private View layAberturaDeCorrida;

	protected MessageController mc;
	/**
	 * Created on the first profile request and reused for every later one. It stays null until
	 * then, which is why onPause checks it before hiding progress.
	 */
	private BuscarCadastroTaxistaService cadastroTaxistaService;
	private TaxiSetupObj taxiObj;
	/**
	 * configTaxistaObj is loaded from the application context at the start of setup and drives the
	 * deliveries-only rows. configSetupObj is loaded again later from this activity and drives the
	 * terms and ride-opening rows.
	 */
	private ConfiguracaoTaxistaSetupObj configTaxistaObj;
	private ConfiguracaoTaxistaSetupObj configSetupObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		handler = new Handler();
		setContentView(R.layout.configuracao_taxista);
	}

	@Override
	protected void doMainButtonPressed() {
		// The main footer button just closes this screen.
		finish();
	}

	@Override
	protected void doConfigPressed() {
		// do nothing
	}

	@Override
	public void onResume() {
		super.onResume();
		// Desbloqueia a tela
		ManagerUtil.unlockPhone(getWindow());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Se o servico tiver a progress ligada, devemos desligar para nao continuar na tela (IMPORTANTE: para evitar o leak)
		if (cadastroTaxistaService != null) {
			cadastroTaxistaService.hideProgress();
		}
	}

	@Override
	public void inicializarView() {
		super.inicializarView();

		configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());

		// header
		final TextView txtHeader = ((TextView)findViewById(R.id.txtHeader));
		txtHeader.setText(R.string.configuracoes);

		final TextView txtVersao = ((TextView)findViewById(R.id.txtVersao));
		txtVersao.setText(EnvironmentUtil.getAppVersionFormated(this));

		Button btnContinueHeader = (Button)findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.GONE);
		btnBackHeader = (Button)findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancelar
				finish();
			}
		});

		laySair = (View)findViewById(R.id.layConfSair);
		laySair.setVisibility(View.VISIBLE);
		laySair.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Logout is posted to the handler, so it runs after this click handler has
				// returned.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Sair
						logoutTaxista();
					}
				});
			}
		});

		layListaPA = (View)findViewById(R.id.layListaPA);
		layListaPA.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar Lista das PA
				Intent it = new Intent(ConfiguracaoTaxistaActivity.this, ListaPAActivity.class);
				startActivity(it);
			}
		});

		laySobre = (View)findViewById(R.id.layConfSobre);
		laySobre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar dados do usuário
				Intent itTaxista = new Intent(ConfiguracaoTaxistaActivity.this, SobreTaxistaActivity.class);
				startActivity(itTaxista);
			}
		});

		laySenha = (View)findViewById(R.id.laySenha);
		laySenha.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar a troca de senha
				Intent itTaxista = new Intent(ConfiguracaoTaxistaActivity.this, TrocaSenhaActivity.class);
				startActivity(itTaxista);
			}
		});

		layCadastro = (View)findViewById(R.id.layCadastro);
		layCadastro.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The profile screen opens only when StatusSolicitacaoEnum reports no active
				// request. Otherwise the click is ignored without any message.
				if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(ConfiguracaoTaxistaActivity.this)) {

					// Acessar dados do usuário
					prepararCadastro();
				}
			}
		});

		layMensagens = (View)findViewById(R.id.layMensagens);
		layMensagens.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar as mensagens salvas
				Intent itHist = new Intent(ConfiguracaoTaxistaActivity.this, ConversasActivity.class);
				startActivity(itHist);
			}
		});

		layParametrizacao = (View)findViewById(R.id.layParametrizacoes);
		layParametrizacao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar as parametrizações
				Intent itParam = new Intent(ConfiguracaoTaxistaActivity.this, ParametrizacaoActivity.class);
				startActivity(itParam);
			}
		});

		layAutorizacao = (View)findViewById(R.id.layAutorizacao);
		// Hidden when the driver is flagged as delivering only. The same flag hides the calculator
		// row below.
		layAutorizacao.setVisibility(configTaxistaObj.isFaz_somente_entregas() ? View.GONE : View.VISIBLE);
		layAutorizacao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tela com Status da autorização
				Intent itAut = new Intent(ConfiguracaoTaxistaActivity.this, AutorizacaoActivity.class);
				startActivity(itAut);
			}
		});

		TextView txtHistorico = ((TextView)findViewById(R.id.txtHistorico));
		// The label comes from Util.getDynamicString instead of the fixed layout text; the
		// ride-opening label below works the same way.
		txtHistorico.setText(Util.getDynamicString(this, R.string.historicoCorridas));

		layHistorico = (View)findViewById(R.id.layHistorico);
		layHistorico.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar Tela de histórico das corridas
				Intent itHist = new Intent(ConfiguracaoTaxistaActivity.this, MinhasCorridasActivity.class);
				startActivity(itHist);
			}
		});

		layCalculadora = (View)findViewById(R.id.layCalculadora);
		layCalculadora.setVisibility(configTaxistaObj.isFaz_somente_entregas() ? View.GONE : View.VISIBLE);
		layCalculadora.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar Tela da calculadora de desconto
				Intent itHist = new Intent(ConfiguracaoTaxistaActivity.this, CalculadoraDescontoActivity.class);
				startActivity(itHist);
			}
		});

		TextView txtAberturaCorrida = ((TextView)findViewById(R.id.txtAberturaCorrida));
		txtAberturaCorrida.setText(Util.getDynamicString(this, R.string.aberturaDeCorrida));

		layAberturaDeCorrida = (View)findViewById(R.id.layAberturaDeCorrida);
		layAberturaDeCorrida.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acessar Tela de abertura de corrida
				Intent intent = new Intent(ConfiguracaoTaxistaActivity.this, AbrirCorridaActivity.class);
				startActivity(intent);
			}
		});

		// prepararCadastro reads taxiObj and configObj, and the terms click reads taxiObj, so both
		// clicks depend on these loads.
		taxiObj = TaxiSetupObj.carregar(this);
		configObj = FcmConfigObj.carregar(this);
		configSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);

		// Abrir Termo de uso
		layTermosDeUso = (View)findViewById(R.id.layTermosDeUso);
		// Visible only when terms of use are enabled in the configuration.
		layTermosDeUso.setVisibility(configSetupObj.getTermos_uso_habilitado() ? View.VISIBLE : View.GONE);
		layTermosDeUso.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// A new service is created on each click. When no data comes back, or the response
				// is not successful, the unavailable-terms error modal is shown in place of the
				// terms.
				ObterTermoAtualService obterTermoAtualService = new ObterTermoAtualService(ConfiguracaoTaxistaActivity.this, new ICallback() {
					@Override
					public void callback(String msgErro, Serializable data) {
						ObterTermoAtualObj resposta = null;
						boolean isSuccess = false;
						if (data != null) {
							resposta = (ObterTermoAtualObj)data;
							isSuccess = resposta.isSuccess();
						}

						if (isSuccess) {
							TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(
									ConfiguracaoTaxistaActivity.this,
									resposta.getResponse(),
									true,
									false,
									false
							);
						} else {
							MensagemErroModalActivity.irParaTela(
									ConfiguracaoTaxistaActivity.this,
									R.string.legal_termos,
									R.string.algoDeuErrado,
									R.string.legal_indisponivel,
									false,
									true
							);
						}
					}
				});

				// The request carries only the driver ID from taxiObj.
				ObterTermoAtualObj msgObj = new ObterTermoAtualObj();
				msgObj.setTaxista_id(taxiObj.getTaxistaID());
				obterTermoAtualService.enviar(msgObj);
			}
		});

		// Visibility of the ride-opening row is set here, after its listener, from
		// getHabilitaMacaneta in configSetupObj.
		if (configSetupObj.getHabilitaMacaneta()) {
			layAberturaDeCorrida.setVisibility(View.VISIBLE);
		} else {
			layAberturaDeCorrida.setVisibility(View.GONE);
		}
	}

	protected void prepararCadastro() {

		// Inactive or rejected drivers get no request and no feedback.
		if (StatusTaxistaEnum.INATIVO == taxiObj.getStatusTaxista() ||
				StatusTaxistaEnum.REJEITADO == taxiObj.getStatusTaxista()) {
			return; // não faz nada porque o cadastro está com problema
		}

		if (cadastroTaxistaService == null) {
			// The callback hands all its work to the handler, so the view and activity calls below
			// run on the handler's thread.
			cadastroTaxistaService = new BuscarCadastroTaxistaService(ConfiguracaoTaxistaActivity.this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable respostaObj) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// exibirMensagem stays true unless the registration screen is about to
							// open. A missing body, an unsuccessful response or an exception while
							// copying all fall through to the error text, which is shown only when
							// msgErro is not empty.
							boolean exibirMensagem = true;
							if (respostaObj != null) {
								BuscarCadastroTaxistaObj dados = (BuscarCadastroTaxistaObj)respostaObj;
								if (dados.isSuccess()) {
									BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson response = dados.getResponse();

									//>>> ALIMENTAR O CadTaxiObj COM OS DADOS DA RESPOSTA <<<
									try {
										// CadTaxiObj is a shared instance from getInstance. The
										// registration screen gets these values from it, because
										// the Intent below carries no extras.
										CadTaxiObj cadObj = CadTaxiObj.getInstance();
										cadObj.setAlterandoCadastro(true);
										cadObj.setBairro(response.getBairro());
										// CEP and CPF keep only alphanumeric characters, so
										// punctuation in a formatted value is dropped.
										cadObj.setCep(Util.apenasAlfanumericos(response.getCep()));
										cadObj.setComplemento(response.getComplemento());
										cadObj.setCpf(Util.apenasAlfanumericos(response.getCpf()));
										cadObj.setDataNascimento(Util.getSQLDate(response.getData_nascimento()));
										cadObj.setEmail(response.getEmail());
										cadObj.setEndereco(response.getEndereco());
										cadObj.setFotoAutonomiaFrenteID(String.valueOf(response.getFoto_autonomia_frente_id()));
										cadObj.setFotoAutonomiaVersoID(String.valueOf(response.getFoto_autonomia_verso_id()));
										cadObj.setFotoRostoID(String.valueOf(response.getFoto_rosto_id()));
										// As fotos ficam nulas; apenas os IDs sao mantidos
										cadObj.setFoto(null);
										cadObj.setAutonomiaFrente(null);
										cadObj.setAutonomiaVerso(null);
										cadObj.setNomeCompleto(response.getNome());
										cadObj.setModelo(response.getModelo());
										// Model, plate and model year are also written into
										// taxiObj, the copy loaded in inicializarView. This method
										// does not save it.
										taxiObj.setModelo(response.getModelo());
										cadObj.setPlaca(response.getPlaca());
										taxiObj.setPlaca(response.getPlaca());
										cadObj.setAnoModelo(response.getAno_modelo());
										taxiObj.setAno_modelo(response.getAno_modelo());
										cadObj.setSexo(SexoEnum.getDescription(ConfiguracaoTaxistaActivity.this, response.getSexo()));
										cadObj.setTelefone(response.getTelefone());
										// City, state and city ID are set only when the response
										// includes a city. Otherwise those fields in CadTaxiObj
										// are left untouched.
										if (response.getCidade() != null) {
											cadObj.setUf(response.getCidade().getUf().getSigla());
											cadObj.setCidade_id(response.getCidade().getId());
											cadObj.setCidade(response.getCidade().getNome_cidade());
										}
										cadObj.setVinculo(VinculoEnum.getDescription(ConfiguracaoTaxistaActivity.this, response.getVinculo()));
										cadObj.setNumero_cnh(response.getNumero_cnh());

										// Recorrendo a tela de cadastro
										exibirMensagem = false;
										Intent itCadTaxi = new Intent(ConfiguracaoTaxistaActivity.this, CadastroTaxistaActivity.class);
										startActivity(itCadTaxi);
									} catch (Exception e) {
										// nada por enquanto
									}
								}
							}
							if (exibirMensagem) {
								if (!Util.ehVazio(msgErro)) {
									Util.showMessageAviso(ConfiguracaoTaxistaActivity.this, msgErro);
								}
							}
						}
					});
				}
			});
		}

		BuscarCadastroTaxistaObj buscarCadObj = new BuscarCadastroTaxistaObj();
		buscarCadObj.setId(taxiObj.getTaxistaID());
		// The user ID sent is the token from FcmConfigObj, not a driver ID.
		buscarCadObj.setUser_id(configObj.getToken());

		// Each call sends a new request through the same service, whose callback was fixed when
		// the service was first created.
		cadastroTaxistaService.enviar(buscarCadObj);
	}
}
