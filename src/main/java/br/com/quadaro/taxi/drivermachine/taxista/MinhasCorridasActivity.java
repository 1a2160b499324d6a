/*
 * Lists the driver's finished rides for a month and year chosen with two spinners. buscarCorridas
 * sends the selection, the FCM token and the driver id through
 * HistoricoCorridasFinalizadasService. The reply is posted to the main thread and copied into
 * lista, and preencherTela rebuilds the rows, adding a month header whenever the month changes.
 * Tapping a row opens MinhasCorridasDetalhesActivity with that ride, and the back key opens
 * ConfiguracaoTaxistaActivity.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MinhasCorridasActivity extends FooterControllerActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Blocks spinner callbacks while the screen is set up, so the automatic selection events do
     * not fire extra requests on top of the one inicializarView makes.
     */
    private boolean inicializando = true;
    private String ano;
    /**
     * Month number as a string with no zero padding, taken from the spinner position plus one, so
     * March is "3".
     */
    private String mes;
    private Spinner spMes;
    private Spinner spAno;
    private TextView txtHeader;
    private LayoutInflater mInflater;
    /**
     * Replaced by a new list on each fetch. Row tags index into it, so its order must match the
     * order preencherTela walked.
     */
    private ArrayList<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> lista;
    private Handler handler;
    private HistoricoCorridasFinalizadasService service;

    /**
     * The row's tag holds its index in lista, and the ride object itself is passed as the extra.
     */
    private View.OnClickListener clickListenerCorrida = new View.OnClickListener() {
        public void onClick(View v) {
            Intent it = new Intent(MinhasCorridasActivity.this, MinhasCorridasDetalhesActivity.class);
            it.putExtra(Intent.EXTRA_INTENT, lista.get((Integer) v.getTag()));
            startActivity(it);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.minhas_corridas);
    }

    @Override
    public void onPause() {
        super.onPause();
        // service stays null until the first fetch; any progress it shows is hidden when the
        // screen is paused.
        if (service != null) {
            service.hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void inicializarView() {
        super.inicializarView();

        spMes = (Spinner) findViewById(R.id.spMes);
        ArrayAdapter<CharSequence> adapterMes = ArrayAdapter.createFromResource(this, R.array.meses, android.R.layout.simple_spinner_item);
        spMes.setAdapter(adapterMes);
        adapterMes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The month array is zero-based, so current month 3 selects index 2.
        spMes.setSelection(Integer.valueOf(Util.getCurrentMonth()) - 1);

        spAno = (Spinner) findViewById(R.id.spAno);
        int anoInt = Integer.parseInt(Util.getCurrentYear());
        // Only the current year and the two before it can be chosen. Index 0, the current year, is
        // the default selection.
        String[] anos = {String.valueOf(anoInt), String.valueOf(anoInt - 1), String.valueOf(anoInt - 2)};

        ArrayAdapter adapterAno = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, anos);
        adapterAno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAno.setAdapter(adapterAno);

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(Util.getDynamicString(this,R.string.historicoCorridas));
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        setMainButton(StatusMainButtonEnum.MAPA);

        ano = (String) spAno.getSelectedItem();
        mes = String.valueOf(spMes.getSelectedItemPosition() + 1);
        inicializando = true;

        spMes.setOnItemSelectedListener(this);
        spAno.setOnItemSelectedListener(this);

        // Spinner events are ignored for the first second, and that includes a real user change
        // made within that second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inicializando = false;
            }
        }, 1000);
        // Fetches rides for the preselected month and year.
        buscarCorridas();
    }

    private void buscarCorridas() {
        lista = new ArrayList<>();
        service = new HistoricoCorridasFinalizadasService(this, new ICallback() {
            @Override
            public void callback(String msgErro, final Serializable resposta) {
                // Moves the service callback onto the main thread through handler, because it
                // touches views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean aviso = true;
                        if (resposta != null) {
                            HistoricoCorridasFinalizadasObj historicoCorridasFinalizadasObj = (HistoricoCorridasFinalizadasObj) resposta;
                            lista.clear();
                            if (historicoCorridasFinalizadasObj.isSuccess()) {
                                for (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corridaFinalizadaJson : historicoCorridasFinalizadasObj.getResponse()) {
                                    lista.add(corridaFinalizadaJson);
                                }
                                aviso = false;
                            }
                            // Any non-null reply redraws the screen, so a failed reply shows the
                            // empty-list message. A null reply leaves the previous rows in place.
                            preencherTela();
                        }

                        if (aviso && !Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(MinhasCorridasActivity.this, msgErro);
                        }
                    }
                });
            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);

        HistoricoCorridasFinalizadasObj obj = new HistoricoCorridasFinalizadasObj(fcmConfigObj.getToken(), taxiSetupObj.getTaxistaID(), this.mes, this.ano);
        service.enviar(obj);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (inicializando) {
            return;
        }

        // Tells the spinners apart by view id; any event not from the month spinner is treated as
        // the year.
        if (spMes.getId() == parent.getId()) {
            mes = String.valueOf(position + 1);
        } else {
            ano = (String) parent.getItemAtPosition(position);
        }
        buscarCorridas();
    }


    public void onNothingSelected(AdapterView<?> parent) {
        // Empties both filters. A later selection restores only the value from the spinner it came
        // from.
        mes = "";
        ano = "";
    }

    private void preencherTela() {
        TextView txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        ViewGroup layHistorico = (ViewGroup) findViewById(R.id.layHistorico);
        layHistorico.removeAllViews();

        if (lista == null || lista.size() < 1) {
            txtMensagem.setVisibility(View.VISIBLE);
        } else {
            txtMensagem.setVisibility(View.GONE);

            String mesAtual = "";
            // Counts every ride, including skipped ones, so a row's tag always equals that ride's
            // position in lista.
            int i = 0;
            for (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida : lista) {
                // Rides without a request date get no row and no header.
                if (Util.ehVazio(corrida.getData_hora_solicitacao())) {
                    i++;
                    continue;
                }
                // Groups rides by the first seven characters of the request date. A header is
                // added each time that prefix differs from the previous ride's, so rides of one
                // month form a single group only if they come in a row.
                if (!mesAtual.equals(corrida.getData_hora_solicitacao().substring(0, 7))) {
                    mesAtual = corrida.getData_hora_solicitacao().substring(0, 7);
                    mostrarMesAno(mesAtual, layHistorico);
                }

                View v = mInflater.inflate(R.layout.minhas_corridas_row, layHistorico, false);
                v.setTag(i);
                v.setOnClickListener(clickListenerCorrida);
                layHistorico.addView(alimentarView(corrida, v));
                i++;
            }
        }
    }

    private void mostrarMesAno(String mesAtual, ViewGroup layHistorico) {
        View v = mInflater.inflate(R.layout.mes_ano_row, layHistorico, false);

        TextView txtMesAno = (TextView) v.findViewById(R.id.txtLabelMesAno);
        txtMesAno.setText(Util.formataMesAno(mesAtual));

        layHistorico.addView(v);
    }

    private View alimentarView(HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida, View view) {
        ((TextView) view.findViewById(R.id.txtDataHora)).setText(Util.formataDiaMesHoraMinuto(corrida.getData_hora_solicitacao()));
        ((TextView) view.findViewById(R.id.txtEndereco)).setText(corrida.getEndereco_partida());
        return view;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is tracked and consumed, so nothing happens on key down, and the
        // action runs on release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A tracked, uncancelled back release runs back().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            back();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        Intent it = new Intent(this, ConfiguracaoTaxistaActivity.class);
        // With CLEAR_TOP, if the settings screen is already in the task, every activity above it
        // is closed, this one included.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    protected void doHistoricoPressed() {
        // ignora sempre
    }
}
