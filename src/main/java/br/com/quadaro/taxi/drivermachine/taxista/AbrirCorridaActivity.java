/*
 * Collects the passenger's name, phone, head count and a note, and opens a ride through
 * AbrirCorridaService that starts at the taxi's current position. onCreate reads that position
 * once into gps and asks for its address in the background. validar and abrirCorrida both use this
 * same fix, and enderecoPartida stays null until the lookup answers with a usable street. The
 * button runs validar, then abrirCorrida; only a successful SolicitarTaxiObj moves on, and a
 * failure leaves the screen as it is.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.quadaro.taxi.drivermachine.servico.AbrirCorridaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

/**
 * Lets the driver open a ride himself for a passenger who got in at the kerb (the "maçaneta"
 * ride), starting where the taxi is now. Once the server opens it, the main screen is rebuilt and
 * follows the new ride like any accepted one.
 */
public class AbrirCorridaActivity extends BaseFragmentActivity {

    private EditText edtNome;
    private EditText edtTelefone;
    private EditText edtPassageiros;
    private EditText edtObservacao;
    private TextView txtEnderecoPartida;
    private GPSDataObj gps;
    private EnderecoObj enderecoPartida;
    /**
     * Null until the first ride request, so onPause hides its progress only once it exists.
     */
    private AbrirCorridaService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abrir_corrida);
        inicializarView();
        // Runs after inicializarView, as it writes to txtEnderecoPartida.
        localizarPartida();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (service != null) {
            service.hideProgress();
        }
    }

    private void inicializarView() {
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(Util.getDynamicString(this, R.string.aberturaDeCorrida));

        // The header's continue button is hidden, so the ride is opened only from btnAbrirCorrida.
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtNome = (EditText) findViewById(R.id.edtNomePassageiro);
        edtTelefone = (EditText) findViewById(R.id.edtTelefonePassageiro);
        edtPassageiros = (EditText) findViewById(R.id.edtQtdPassageiros);
        edtObservacao = (EditText) findViewById(R.id.edtObservacao);
        txtEnderecoPartida = (TextView) findViewById(R.id.txtEnderecoPartida);

        ((Button) findViewById(R.id.btnAbrirCorrida)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validar()) {
                    abrirCorrida();
                }
            }
        });
    }

    /**
     * The ride starts at the last known position; its address is looked up to be shown and sent,
     * but the coordinates alone are enough.
     */
    private void localizarPartida() {
        LocationGooglePlayRetriever locRet = LocationGooglePlayRetriever.getInstance(this);
        gps = locRet.getCurrentGPSData();
        // A position of exactly 0,0 is taken as no fix, so no address lookup starts and gps keeps
        // those zeros, which validar later refuses.
        if (gps.getLatitude() == 0 && gps.getLongitude() == 0) {
            txtEnderecoPartida.setText(R.string.gpsNotAvailable);
            return;
        }
        txtEnderecoPartida.setText(R.string.localizando);
        // The lookup answers later; if the driver opens the ride first, it goes with coordinates
        // only.
        locRet.getEndereco(this, gps.getLatitude(), gps.getLongitude(), new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj endereco) {
                // An address without its text counts as none.
                String texto = endereco != null ? endereco.getLogradouroNumero() : null;
                enderecoPartida = Util.ehVazio(texto) ? null : endereco;
                // Shows the street and number when found, otherwise the text for a missing
                // address.
                txtEnderecoPartida.setText(enderecoPartida != null ? texto
                        : getString(R.string.abrir_corrida_sem_endereco));
            }
        });
    }

    /**
     * No second ride while one is going on, and no ride without a position.
     */
    private boolean validar() {
        // Checked in this order, so an active ride is reported even when there is no fix.
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            Util.showMessageAviso(this, R.string.abrir_corrida_em_andamento);
            return false;
        }
        if (gps.getLatitude() == 0 && gps.getLongitude() == 0) {
            Util.showMessageAviso(this, R.string.gpsNotAvailable);
            return false;
        }
        // The empty check comes first and short-circuits, so parseInt never sees an empty field;
        // "0" is refused and "2" passes.
        if (Util.ehVazio(edtPassageiros.getText().toString())
                || Integer.parseInt(edtPassageiros.getText().toString()) < 1) {
            Util.showMessageAviso(this, R.string.abrir_corrida_passageiros_obrigatorio);
            return false;
        }
        return true;
    }

    private void abrirCorrida() {
        // Each press builds a new service and replaces the field, so onPause hides only the latest
        // one's progress.
        service = new AbrirCorridaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, final Serializable resposta) {
                // The reply's handling is posted to handler rather than run in the callback's own
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resposta != null && ((SolicitarTaxiObj) resposta).isSuccess()) {
                            // The main screen asks the server for the driver's ride and opens it.
                            recontextualizarApp();
                        }
                    }
                });
            }
        });

        SolicitarTaxiObj obj = new SolicitarTaxiObj();
        // user_id carries the token kept in FcmConfigObj.
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        SolicitarTaxiObj.SolicitacaoObj sol = obj.getSolicitacao();
        sol.setTaxista_id(taxiObj.getTaxistaID());
        sol.setNome_passageiro(edtNome.getText().toString().trim());
        sol.setTelefone_passageiro(edtTelefone.getText().toString().trim());
        // validar has already required a non-empty value of at least 1.
        sol.setPassageiros(Integer.valueOf(edtPassageiros.getText().toString()));
        sol.setObservacao(edtObservacao.getText().toString().trim());
        sol.setLat_partida(gps.getLatitude());
        sol.setLng_partida(gps.getLongitude());
        // Street, district and postal code go only when the lookup found an address; otherwise the
        // server gets the coordinates alone.
        if (enderecoPartida != null) {
            sol.setEndereco_partida(enderecoPartida.getLogradouroNumero());
            sol.setBairro_partida(enderecoPartida.getBairro());
            sol.setCep_partida(enderecoPartida.getCep());
        }
        service.enviar(obj);
    }
}
