/*
 * Shows the driver's credit statement for a chosen period as a list. inicializarView reads the
 * period from the intent, sets up the RecyclerView with an empty ExtratoAdapter and calls
 * carregarExtrato. carregarExtrato sends the driver id, push token and period through
 * ObterExtratoCreditosService. On success the callback hands the returned items to updateLista; on
 * failure it shows the service's error text when there is one.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterExtratoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.ObterExtratoCreditosService;
import br.com.quadaro.taxi.drivermachine.taxista.adapters.ExtratoAdapter;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class ExtratoActivity extends FooterControllerActivity {
    /**
     * Extra key that holds the period's sigla, decoded with
     * FiltroPeriodoEnum.getFiltroPeriodoFromSigla.
     */
    public static final String INTENT_PERIODO = "EXTRATO_ACTIVITY_PERIODO";

    ExtratoAdapter adapter;
    ObterExtratoCreditosService service;
    /**
     * Stays null when the intent has no extras at all. If extras exist but lack the key, the
     * ESTE_MES sigla is used, which decodes back to ESTE_MES.
     */
    FiltroPeriodoEnum periodo;

    RecyclerView recyclerExtrato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        super.setContentView();

        setContentView(R.layout.activity_extrato);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        txtHeader.setText(R.string.extrato);
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(v -> finish());

        if (getIntent().getExtras() != null) {
            periodo = FiltroPeriodoEnum.getFiltroPeriodoFromSigla(getIntent().getExtras().getString(INTENT_PERIODO , FiltroPeriodoEnum.ESTE_MES.getSigla()));
        }

        recyclerExtrato = (RecyclerView)findViewById(R.id.recyclerExtrato);
        recyclerExtrato.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerExtrato.getContext(),
                DividerItemDecoration.VERTICAL);
        // The list_divider drawable replaces the default divider of DividerItemDecoration.
        mDividerItemDecoration.setDrawable(getDrawable(R.drawable.list_divider));
        recyclerExtrato.addItemDecoration(mDividerItemDecoration);

        // Starts with no data; items arrive later from carregarExtrato's callback.
        adapter = new ExtratoAdapter(this, null);
        recyclerExtrato.setAdapter(adapter);

        carregarExtrato();
    }

    private void carregarExtrato() {
        // The service and its callback are built once and reused on later calls, with a new
        // ObterExtratoObj sent each time.
        if (service == null) {
            service = new ObterExtratoCreditosService(this, (msgErro, resposta) -> {
                // erro clears only on a successful response, so the error text shows only when the
                // request did not succeed.
                boolean erro = true;
                if (resposta != null) {
                    ObterExtratoObj r = (ObterExtratoObj) resposta;
                    if (r.isSuccess()) {
                        erro = false;
                        updateLista(r.getResponse().getExtrato());
                    }
                }
                if (erro && !Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(this, msgErro);
                }
            });
        }

        //Buscar o cód. do taxi configurado na aplicação
        TaxiSetupObj configTaxi = TaxiSetupObj.carregar(this);
        ObterExtratoObj obj = new ObterExtratoObj();
        obj.setTaxista_id(configTaxi.getTaxistaID());
        //Preenche campo do usuário com token de autenticação
        FcmConfigObj config = FcmConfigObj.carregar(this);
        obj.setUser_id(config.getToken());
        obj.setPeriodo(periodo ); //Parâmetro para definir o período de dias para verificar o extrato

        service.enviar(obj);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateLista(ObterExtratoObj.ExtratoItem[] items) {
        // The array is passed as is, including null, and the adapter then redraws every row.
        adapter.setDados(items);
        adapter.notifyDataSetChanged();
        // A null or zero-length array makes the layExtratoVazio view visible.
        if(items == null || items.length == 0){
            findViewById(R.id.layExtratoVazio).setVisibility(View.VISIBLE);
        }
    }
}
