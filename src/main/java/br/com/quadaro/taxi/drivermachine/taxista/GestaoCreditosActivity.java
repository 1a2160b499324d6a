/*
 * Lists the ways to add or remove driver credits, with the direction given by an int extra.
 * inicializarView picks the header, description and method texts from that direction and builds a
 * one-item list through GestaoCreditoAdapter. Tapping the item opens
 * GestaoCreditosPresencialActivity and passes the same direction on.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.taxista.adapters.GestaoCreditoAdapter;

public class GestaoCreditosActivity extends FooterControllerActivity {
    /**
     * Intent extra key shared with GestaoCreditosPresencialActivity, which reads the same value.
     */
    public static final String INTENT_TIPO_OPERACAO = "GESTAO_CREDITOS_ACTIVITY_TIPO_OPERACAO";

    public static final int TIPO_OPERACAO_ADICIONAR = 1;
    public static final int TIPO_OPERACAO_RETIRAR = 2;

    /**
     * Read from the intent in inicializarView; it defaults to TIPO_OPERACAO_ADICIONAR when the key
     * is absent.
     */
    int tipo_operacao;
    RecyclerView recyclerMetodos;
    TextView txtDescricao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        super.setContentView();

        setContentView(R.layout.activity_gestao_creditos);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        // The intent must carry extras, since the result of getExtras() is used directly.
        tipo_operacao = getIntent().getExtras().getInt(INTENT_TIPO_OPERACAO, TIPO_OPERACAO_ADICIONAR);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        // Every text choice tests isAdicionar only, so any value other than 1, such as 2 or an
        // unexpected 5, gets the removal wording.
        txtHeader.setText(isAdicionar() ? "Adicionar":"Retirar");
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(v -> finish());

        txtDescricao = findViewById(R.id.txtDescricao);
        txtDescricao.setText(!isAdicionar() ? "Escolha um dos métodos disponíveis a seguir para retirar créditos:" : "Escolha um dos métodos disponíveis a seguir para adicionar créditos:");

        // Only the in-person method is offered; its title and description follow the direction,
        // while the icon is the same for both.
        GestaoCreditoAdapter.MetodoGestaoCredito[] metodos = new GestaoCreditoAdapter.MetodoGestaoCredito[1];
        metodos[0] = new GestaoCreditoAdapter.MetodoGestaoCredito();
        metodos[0].setTitulo(isAdicionar() ? "Recarga presencial":"Saque presencial");
        metodos[0].setDescricao(isAdicionar() ? "Entenda como recarregar seus créditos através da central.":"Entenda como sacar seus créditos através da central.");
        metodos[0].setIcon_resource_id(R.drawable.ic_recarga_central);
        metodos[0].setOnClickListener((View v) -> {
            Intent i = new Intent(this, GestaoCreditosPresencialActivity.class);
            // Forwarding tipo_operacao keeps the next screen on the same direction; without it,
            // that screen would fall back to adding.
            i.putExtra(INTENT_TIPO_OPERACAO, tipo_operacao);
            startActivity(i);
        });

        recyclerMetodos = (RecyclerView)findViewById(R.id.recyclerMetodos);
        recyclerMetodos.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerMetodos.getContext(),
                DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(getDrawable(R.drawable.list_divider));
        recyclerMetodos.addItemDecoration(mDividerItemDecoration);

        GestaoCreditoAdapter adapter = new GestaoCreditoAdapter(this, metodos);
        recyclerMetodos.setAdapter(adapter);
    }

    private boolean isAdicionar(){
        return tipo_operacao == TIPO_OPERACAO_ADICIONAR;
    }

    private boolean isRetirar(){
        return tipo_operacao == TIPO_OPERACAO_RETIRAR;
    }
}
