/*
 * Shows five bank detail fields that can be edited only while registering or when the
 * configuration allows editing from the app. The header back button runs validar, which accepts
 * the form when every field is empty or every field is filled, then calls gravar and goBack to
 * CadPagamentoTaxistaActivity. The hardware back key calls goBack directly, without validar or
 * gravar.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class CadCartaoCreditoTaxistaActivity extends CadastroBaseFragmentActivity {

    private EditText edtDBAgencia, edtDBBanco, edtDBConta, edtDBCPF, edtDBNome;
    private CadTaxiObj objInterface;
    private TextView txtHeader;
    private Button btnBackHeader;
    private Button btnNextHeader;
    private ConfiguracaoTaxistaSetupObj configObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartao_credito_taxista);
        objInterface = CadTaxiObj.getInstance();
        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        inicializarView();
        carregarTela();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void carregarTela() {
        // Each field uses the same condition; when it is false the fields stay visible but cannot
        // be edited.
        ManagerUtil.setEditTextEnabled(edtDBAgencia, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBBanco, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBConta, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBCPF, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBNome, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
    }

    private void inicializarView() {

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed validation keeps the user on this screen; validar has already shown the
                // warning.
                if (!validar())
                    return;

                gravar();
                goBack();
            }
        });

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.cartaoCredito);

        btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
        btnNextHeader.setVisibility(View.GONE);

        edtDBAgencia = (EditText) findViewById(R.id.edtDBAgencia);
        edtDBBanco = (EditText) findViewById(R.id.edtDBBanco);
        edtDBConta = (EditText) findViewById(R.id.edtDBConta);
        edtDBCPF = (EditText) findViewById(R.id.edtDBCPF);
        edtDBNome = (EditText) findViewById(R.id.edtDBNome);
    }

    protected boolean validar() {
        // All five fields empty is accepted, so the section can be left blank.
        if ((Util.ehVazio(edtDBAgencia.getText().toString()) &&
                Util.ehVazio(edtDBBanco.getText().toString()) &&
                Util.ehVazio(edtDBNome.getText().toString()) &&
                Util.ehVazio(edtDBCPF.getText().toString()) &&
                Util.ehVazio(edtDBConta.getText().toString())))
            return true;
        // All five filled is also accepted. Any mix, for example only the bank filled, falls
        // through to the warning and returns false.
        if (!Util.ehVazio(edtDBAgencia.getText().toString()) &&
                !Util.ehVazio(edtDBBanco.getText().toString()) &&
                !Util.ehVazio(edtDBConta.getText().toString()) &&
                !Util.ehVazio(edtDBNome.getText().toString()) &&
                !Util.ehVazio(edtDBCPF.getText().toString())) {
            return true;
        }

        Util.showMessageAviso(CadCartaoCreditoTaxistaActivity.this, R.string.camposObrigatoriosOuVazios);
        return false;
    }

    protected void gravar() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first down event of the back key is tracked and consumed so that onKeyUp can act
        // once on release.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unlike the header button, this path skips validar and gravar.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            this.goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        Intent it;
        it = new Intent(CadCartaoCreditoTaxistaActivity.this, CadPagamentoTaxistaActivity.class);
        // There is no finish() here; with CLEAR_TOP this activity is closed only if
        // CadPagamentoTaxistaActivity is already below it in the task.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

}
