/*
 * Shows a numbered explanation of why a permission is needed and lets the user grant location
 * access, then returns RESULT_OK or RESULT_CANCELED to the caller. The permission type comes from
 * an intent extra, and a missing or zero type cancels at once. The button sends a runtime request
 * with code 15 and records when it was sent. onRequestPermissionsResult reads that time to tell a
 * real denial from a request the system answered instantly, and in the latter case it sends the
 * user to the app settings screen, whose return is checked in onActivityResult.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class SolicitarPermissaoDetalhesActivity extends BaseFragmentActivity {

    /**
     * Rows of {title, description}, one per numbered item. The array is built in onCreate because
     * getString needs the activity's resources, which a field initialiser cannot rely on.
     */
    private String[][] 			DESCRICAO_LOCALIZACAO;
    /**
     * Zero means no type was passed; onCreate then cancels before any view is bound.
     */
    public int					tipoPermissao					= 0;

    ImageButton 				btnBack;
    LinearLayout 				layItemList;
    TextView 					txtSaibaMais;
    TextView 					txtHeader;
    TextView 					txtTitle;
    TextView 					txtMessage;
    Button                      btnPermitir;
    ImageView                   imgMessage;

    /**
     * elapsedRealtime of the last request, or 0 before the button is first pressed.
     */
    long                         permission_request_time        = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_permissao_detalhes);

        // Row order sets the numbering shown on screen, so these three become items 1 to 3.
        DESCRICAO_LOCALIZACAO = new String[][] {

                { getString(R.string.localizacao_segundo_plano), getString(R.string.localizacao_segundo_plano_descricao),  },
                { getString(R.string.localizacao_monitoramento), Util.getDynamicString(this, R.string.localizacao_monitoramento_descricao), },
                { getString(R.string.localizacao_logado), getString(R.string.localizacao_logado_descricao), }
        };

        if(getIntent().getExtras() != null){
            // Defaults to 0 when the extra is absent, which leads to the cancel branch below.
            tipoPermissao = getIntent().getExtras().getInt(SolicitarPermissaoActivity.INTENT_TIPO_PERMISSAO, 0);
        }

        if(tipoPermissao == 0){
            setResult(RESULT_CANCELED);
            finish();
            // Returning here skips view lookup and preencherItemList, so nothing runs on a screen
            // that is closing.
            return;
        }



        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.detalhes);
        txtMessage = findViewById(R.id.txtMessage);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        btnPermitir = (Button)findViewById(R.id.btnPermitir);
        btnPermitir.setOnClickListener(view -> requestLocationPermission());

        layItemList = (LinearLayout)findViewById(R.id.layItemList);
        preencherItemList();

    }

    /**
     * Only PERMISSAO_LOCALIZACAO has descriptions. Any other non-zero type leaves the list empty
     * but keeps the screen open.
     */
    private void preencherItemList(){
        String[][] items = null;

        // Clearing first means a repeated call rebuilds the list instead of appending duplicate
        // rows.
        layItemList.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        if(tipoPermissao == SolicitarPermissaoActivity.PERMISSAO_LOCALIZACAO){
            items = DESCRICAO_LOCALIZACAO;
        }


        if(items == null)
            return;

        for(int i=0; i<items.length; i++){
            // Each row is inflated without a parent and attached by addView below.
            View row = inflater.inflate(R.layout.detalhe_permissao_row, null);

            TextView titulo = ((TextView)row.findViewById(R.id.txtItemTitulo));
            TextView descricao = ((TextView)row.findViewById(R.id.txtItemDescricao));

            titulo.setText(items[i][0]);
            descricao.setText(items[i][1]);

            TextView numero = ((TextView)row.findViewById(R.id.txtItemNumero));
            // Numbers count from 1, so the entry at index 2 shows "3".
            numero.setText(String.format("%d", i+1));

            layItemList.addView(row);

        }



    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    public void requestLocationPermission(){
        // Request code 15 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, ManagerUtil.getLocationPermissions(), 15);
        // The timestamp is taken right after the request so the reply delay can be measured.
        permission_request_time = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        // Only the return from the app settings screen is handled. The permission state is
        // rechecked directly, because that screen's result code says nothing about what the user
        // chose.
        if(requestCode == ManagerUtil.ACTIVITY_RESULT_APPLICATION_DETAILS){
            if(ManagerUtil.hasLocationPermissions(this)){
                setResult(RESULT_OK);
                finish();
            }
            else{
                usuarioAindaNaoPermitiu();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        if(requestCode == 15){
            boolean granted = grantResults.length > 0;
            // An empty result array, which happens when the request is interrupted, counts as
            // not granted here.
            if(grantResults.length > 0){
                // Every entry must be granted: if one location permission is granted and another
                // denied, the result is false.
                for(int i=0; i<grantResults.length; i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        granted = false;
                }
            }

            if(granted){
                // Permissão concedida
                setResult(RESULT_OK);
                finish();
            }
            else{
                // Resposta quase imediata: o sistema não exibiu o pedido, então oferece abrir os ajustes do app.
                long elapsedMilliUntilLastRequest = SystemClock.elapsedRealtime() - permission_request_time;
                // For example, a reply 120 ms after the request is treated as never shown and
                // offers the settings screen, while a reply after 3 s counts as a denial.
                if(elapsedMilliUntilLastRequest < 200){
                    // The message's callback opens the app details screen; the outcome comes back
                    // through onActivityResult.
                    Util.showMessage(this, "Não foi possível solicitar a permissão.", 0,
                            "Na tela a seguir clique em \"Permissões\", depois em \"Localização\" e escolha a opção \"Permitir o tempo todo\"", (message, param) -> abrirDetalhesDoApp());
                }
                else{
                    usuarioAindaNaoPermitiu();
                }

            }
        }
    }

    private void usuarioAindaNaoPermitiu(){
        // The toast is posted through the handler inherited from the base class rather than shown
        // inline.
        handler.post(() -> Toast.makeText(SolicitarPermissaoDetalhesActivity.this, "Usuário negou permissão", Toast.LENGTH_SHORT).show());
    }

    private void abrirDetalhesDoApp(){
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the system settings screen at this app's own details page.
        appSettings.setData(Uri.fromParts("package", getPackageName(), null));

        startActivityForResult(appSettings, ManagerUtil.ACTIVITY_RESULT_APPLICATION_DETAILS);
    }

}
