/*
 * Shows the details of a finished ride that arrives in the Intent.EXTRA_INTENT extra. If the extra
 * is absent, onCreate finishes at once. Otherwise it binds the views and asks
 * DetalhesCorridaTaxistaService for the ride's details, using the stored FCM token, the driver id
 * and the ride id. The service callback is posted through the Handler, so view work runs on the
 * thread that created it in onCreate. On a successful reply the detail is kept in a field, and
 * preencherCampos fills the views from both the list item and the reply. The layCorridas container
 * stays hidden until then, so a failed request leaves only the header on screen.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.DetalhesCorridaTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class MinhasCorridasDetalhesActivity extends BaseFragmentActivity {

    //componentes visuais
    private TextView txtCorridaDetalheNome;
    private TextView txtCorridaDetalheEndereco;
    private TextView txtCorridaDetalheData;
    private TextView txtCorridaDetalheOS;
    private TextView txtCorridaDetalheDestino;
    private TextView txtCorridaDetalheEmpresa;
    private TextView txtCorridaDetalheTipoPagamento;
    private TextView txtCorridaDetalheValor;
    private TextView txtCorridaDetalheStatus;
    private TextView txtCorridaDetalheObservacao;
    private TextView txtCorridaDetalheObservacaoLabel;
    private TextView txtCorridaDetalheReferencia;
    private TextView txtCorridaDetalheReferenciaLabel;

    /**
     * Ride summary from the history list, taken from the Intent; it supplies the passenger name,
     * pickup address and request time shown in preencherCampos.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;
    /**
     * Detail reply from the service, null until a successful response arrives; preencherCampos
     * reads it without null checks, so it must only run after this is set.
     */
    private DetalhesCorridaJson detalhe;

    private DetalhesCorridaTaxistaService service;

    //Handler
    private Handler h;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minhas_corridas_detalhe);

        // Created here on the activity's thread so that runnables posted from the service callback
        // run on that same thread.
        h = new Handler();

        // finish() does not end onCreate, so the else branch is what keeps view setup and the
        // request from running without a ride.
        if(getIntent().getSerializableExtra(Intent.EXTRA_INTENT)==null)
            finish();
        else{
            // The cast assumes the extra is a CorridaFinalizadaJson; any other Serializable under
            // this key would throw ClassCastException here.
            corrida = (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
            inicializarView();
            carregarDetalhes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //fecha possível progress que esteja aberto
        if(service!=null)
            service.hideProgress();

    }

    /*
     * Carrega o detalhamento da corrida
     */
    private void carregarDetalhes(){

        FcmConfigObj fcm = FcmConfigObj.carregar(this);
        TaxiSetupObj setup = TaxiSetupObj.carregar(this);

        DetalhesCorridaTaxistaService servico = new DetalhesCorridaTaxistaService(this, true, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts as an error and is cleared only when the response is non-null and
                        // isSuccess() is true; a null response and an unsuccessful one are both
                        // treated as errors.
                        boolean erro = true;
                        if(resposta!=null){
                            // This local shadows the field of the same name, so the field is
                            // assigned through the outer-class reference below.
                            DetalhesCorridaTaxistaObj detalhe = (DetalhesCorridaTaxistaObj) resposta;
                            if(detalhe.isSuccess()){
                                erro = false;
                                MinhasCorridasDetalhesActivity.this.detalhe = detalhe.getResponse();

                                preencherCampos();

                            }
                        }

                        // An error with an empty message shows nothing, leaving the details hidden
                        // with no warning.
                        if(erro && !Util.ehVazio(msgErro))
                            Util.showMessageAviso(MinhasCorridasDetalhesActivity.this, msgErro);

                    }
                });
            }
        });

        // The request carries the FCM token, the driver id from the taxi setup and the id of the
        // ride received in the Intent.
        DetalhesCorridaTaxistaObj parametros = new DetalhesCorridaTaxistaObj(fcm.getToken(), setup.getTaxistaID(), corrida.getId());
        servico.enviar(parametros);
    }

    /**
     * Adapts the shared header: back button labelled and wired to finish, continue button hidden,
     * title set. It also caches the detail views for preencherCampos.
     */
    private void inicializarView(){

        //botão voltar
        Button btnVoltar = (Button) findViewById(R.id.btnBackHeader);
        btnVoltar.setText(R.string.voltar);

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MinhasCorridasDetalhesActivity.this.finish();
            }
        });

        //elementos ocultos
        View btnSave = findViewById(R.id.btnContinueHeader);
        btnSave.setVisibility(View.GONE);
        View layCorridas = findViewById(R.id.layCorridas);
        // Kept hidden until preencherCampos has filled every field, so the user never sees empty
        // placeholders.
        layCorridas.setVisibility(View.GONE);

        //Título
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(Util.getDynamicString(this, R.string.detalhesCorrida));

        //componentes
        txtCorridaDetalheNome = (TextView) findViewById(R.id.txtCorridaDetalheNome);
        txtCorridaDetalheEndereco = (TextView) findViewById(R.id.txtCorridaDetalheEndereco);
        txtCorridaDetalheData = (TextView) findViewById(R.id.txtCorridaDetalheData);
        txtCorridaDetalheOS = (TextView) findViewById(R.id.txtCorridaDetalheOS);

        txtCorridaDetalheDestino = (TextView) findViewById(R.id.txtCorridaDetalheDestino);
        txtCorridaDetalheEmpresa = (TextView) findViewById(R.id.txtCorridaDetalheEmpresa);
        txtCorridaDetalheTipoPagamento = (TextView) findViewById(R.id.txtCorridaDetalheTipoPagamento);
        txtCorridaDetalheValor = (TextView) findViewById(R.id.txtCorridaDetalheValor);
        // The status view is bound to the situacao id in the layout.
        txtCorridaDetalheStatus = (TextView) findViewById(R.id.txtCorridaDetalheSituacao);
        txtCorridaDetalheObservacao = (TextView) findViewById(R.id.txtCorridaDetalheObservacao);
        txtCorridaDetalheObservacaoLabel = (TextView) findViewById(R.id.txtCorridaDetalheObservacaoLabel);

        txtCorridaDetalheReferencia = (TextView) findViewById(R.id.txtCorridaDetalheReferencia);
        txtCorridaDetalheReferenciaLabel = (TextView) findViewById(R.id.txtCorridaDetalheReferenciaLabel);

    }

    /**
     * Needs both corrida and detalhe set. Name, pickup and date come from the list item;
     * everything else comes from the detail reply.
     */
    private void preencherCampos() {
        txtCorridaDetalheNome.setText(corrida.getNome_passageiro());
        txtCorridaDetalheEndereco.setText(corrida.getEndereco_partida()+", "+corrida.getBairro_partida());
        txtCorridaDetalheData.setText(Util.getDataHoraFormatada(corrida.getData_hora_solicitacao()));
        txtCorridaDetalheOS.setText(detalhe.getId());

        //Observação
        if(Util.ehVazio(detalhe.getObservacao())){
            // An empty observation hides both the value and its label rather than showing a blank
            // row; the reference block below works the same way.
            txtCorridaDetalheObservacao.setVisibility(View.GONE);
            txtCorridaDetalheObservacaoLabel.setVisibility(View.GONE);
        }else
            txtCorridaDetalheObservacao.setText(detalhe.getObservacao());

        //Referência
        if(Util.ehVazio(detalhe.getReferencia_partida())){
            txtCorridaDetalheReferencia.setVisibility(View.GONE);
            txtCorridaDetalheReferenciaLabel.setVisibility(View.GONE);
        }else
            txtCorridaDetalheReferencia.setText(detalhe.getReferencia_partida());

        // preenchimento dos campos de endereço de destino
        if (!Util.ehVazio(detalhe.getEndereco_destino())
                || !Util.ehVazio(detalhe.getBairro_destino())) {

            String end = Util.getSafeString(detalhe.getEndereco_destino());
            String bairro = Util.getSafeString(detalhe.getBairro_destino());

            // The separator is added only when both parts are non-empty: "Rua A" and "Centro" give
            // "Rua A, Centro", while an empty address with "Centro" gives just "Centro".
            if (!Util.ehVazio(bairro) && !Util.ehVazio(end))
                end += ", ";

            end += bairro;

            this.txtCorridaDetalheDestino.setText(end);

        } else {
            // With neither destination part present the value is cleared but its label stays
            // visible, unlike the observation and company rows.
            this.txtCorridaDetalheDestino.setText("");
        }

        //nome da empresa
        if(detalhe.getEmpresa()!=null)
            txtCorridaDetalheEmpresa.setText(Util.getSafeString(detalhe.getEmpresa().getNome()));
        else{
            // With no company object, both the value and its separately looked-up label are
            // hidden.
            txtCorridaDetalheEmpresa.setVisibility(View.GONE);
            View txtLabelCorridaDetalheEmpresa = findViewById(R.id.txtLabelCorridaDetalheEmpresa);
            txtLabelCorridaDetalheEmpresa.setVisibility(View.GONE);
        }

        txtCorridaDetalheTipoPagamento.setText(Util.getSafeString(detalhe.getTipo_pagamento()));
        // Falls back to "-" when the reply has no status.
        txtCorridaDetalheStatus.setText(detalhe.getStatusSolicitacao()!=null?detalhe.getStatusSolicitacao().getNomeCorreto():"-");
        //valor da corrida
        if(detalhe.getValor_corrida()!=null){
            // The fare is a string. If it parses as a double, such as "12.5", it is formatted as
            // money with the currency code from the driver configuration; any exception falls back
            // to the raw text with dots turned into commas, so "12.50" shows as "12,50".
            try{
                ConfiguracaoTaxistaSetupObj conf = ConfiguracaoTaxistaSetupObj.carregar(this);

                txtCorridaDetalheValor.setText(Util.formatarMoeda(Double.valueOf(detalhe.getValor_corrida()), conf.getSiglaMoeda()));
            }catch(Exception e){
                txtCorridaDetalheValor.setText(detalhe.getValor_corrida().replace(".", ","));
            }

        }else{
            txtCorridaDetalheValor.setText("");
            // Without a fare, both the label and the value are hidden.
            findViewById(R.id.txtValorLabel).setVisibility(View.GONE);
            txtCorridaDetalheValor.setVisibility(View.GONE);
        }

        View layCorridas = findViewById(R.id.layCorridas);
        // Revealed only after all fields are filled, undoing the hiding done in inicializarView.
        layCorridas.setVisibility(View.VISIBLE);
    }

}
