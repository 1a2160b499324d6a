package br.com.quadaro.taxi.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.MeusCreditosActivity;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

// Tela exibida quando o saldo do motorista esta abaixo do
// saldo_minimo_corrida_presencial.
//
// Ciclo de exibicao:
//   - Tap em "Meus Créditos" abre MeusCreditosActivity e fecha o popup
//   - Tap em "FECHAR" apenas fecha o popup
public class CreditosInsuficientesPopupActivity extends BaseFragmentActivity {

    /**
     * Key under which a pending display of this popup is recorded in shared preferences.
     */
    public static final String SHARED_PREF_EXIBICAO_PENDENTE = "SHARED_PREF_EXIBICAO_PENDENTE";

    TextView txtMessage;
    Button btnMeusCreditos, btnFechar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_creditos_insuficientes_popup);

        TextView txtHeaderTitulo = (TextView) findViewById(R.id.txtHeader);
        txtHeaderTitulo.setText(Util.getDynamicString(this, R.string.ei_motorista));

        // Titulo do alerta
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(Util.getDynamicString(this, R.string.aviso_creditos_insuficientes_titulo));

        btnMeusCreditos = (Button) findViewById(R.id.btnMeusCreditos);
        btnMeusCreditos.setOnClickListener(this::carregarMeusCreditos);

        btnFechar = (Button) findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(this::fechar);

        // The setup object is loaded twice here, once for the currency and once for the minimum
        // balance.
        String siglaMoeda = ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaMoeda();
        Float saldoMinimoCorridaPresencial = ConfiguracaoTaxistaSetupObj.carregar(this).getSaldo_minimo_corrida_presencial();
        // A null minimum only schedules finish(); onCreate keeps running and the message below is
        // still built with the null value.
        if (saldoMinimoCorridaPresencial == null) {
            finish();
        }

        // texto da mensagem com o valor minimo formatado na moeda configurada
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setText(Util.getDynamicString(
                this,
                R.string.aviso_creditos_insuficientes_corrida_presencial,
                Util.formatarMoeda(saldoMinimoCorridaPresencial, siglaMoeda)
        ));
    }

    /**
     * Handler for "Meus Créditos". The credits screen is started before finish(), so the popup is
     * not left as the visible screen with nothing in front of it.
     */
    private void carregarMeusCreditos(View view) {
        Intent it = new Intent(this, MeusCreditosActivity.class);
        startActivity(it);

        // Fecha este popup apenas depois de abrir MeusCreditosActivity.
        finish();
    }

    private void fechar(View view) {
        finish();
    }

    /**
     * The no-credit sound plays on every resume, not only on the first display, so returning to
     * this popup plays it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ManagerUtil.playNotificacaoSemCredito(this);
    }
}
