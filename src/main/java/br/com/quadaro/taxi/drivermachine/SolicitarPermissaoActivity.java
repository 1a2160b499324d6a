/*
 * Shows a screen asking the driver to grant location access and finishes with RESULT_OK once
 * access is granted. Access can come through the system permission dialog, through the app's
 * system settings page, or from the details screen reporting success. Without a permission type in
 * the intent, or when the back button is pressed, it finishes with RESULT_CANCELED. The type is
 * only passed on to the details screen, and the request itself asks for the location permissions
 * from ManagerUtil.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class SolicitarPermissaoActivity extends BaseFragmentActivity {
    /**
     * Intent extra key carrying one of the PERMISSAO_ codes below, where 0 means none.
     */
    public static String INTENT_TIPO_PERMISSAO = "INTENT_TIPO_PERMISSAO";

    public static int PERMISSAO_LOCALIZACAO = 1;
    public static int PERMISSAO_CAMERA = 2;
    public static int PERMISSAO_TELEFONE = 3;
    /**
     * Stays 0 when the extra is missing, which makes onCreate close the activity.
     */
    public int tipoPermissao = 0;

    ImageButton btnBack;
    TextView txtHeader;
    TextView txtTitle;
    TextView txtMessage;
    TextView txtSaibaMais;
    ImageView imgMessage;
    Button btnPermitir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solicitar_permissao);

        if (getIntent().getExtras() != null)
            tipoPermissao = getIntent().getExtras().getInt(INTENT_TIPO_PERMISSAO, 0);

        if (tipoPermissao == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Util.getDynamicString(this, R.string.ei_motorista));

        txtTitle = findViewById(R.id.txtTitle);

        txtMessage = findViewById(R.id.txtMessage);
        txtSaibaMais = findViewById(R.id.txtSaibaMais);
        // Opens the details screen with the same type, and its OK result is handled in
        // onActivityResult.
        txtSaibaMais.setOnClickListener(v -> {
            Intent it2 = new Intent(this, SolicitarPermissaoDetalhesActivity.class);
            it2.putExtra(INTENT_TIPO_PERMISSAO, tipoPermissao);
            startActivityForResult(it2, ManagerUtil.ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO);
        });

        imgMessage = findViewById(R.id.imgMessage);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        btnPermitir = findViewById(R.id.btnPermitir);

        txtMessage.setText(Util.getDynamicString(this, R.string.acesso_distribuir_corridas_proxima));

        btnPermitir.setOnClickListener(view -> requestLocationPermission());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Elapsed-realtime moment of the last request, used to tell an instant denial from one the
     * driver actually made.
     */
    long permission_request_time = 0;

    public void requestLocationPermission() {
        // Request code 15 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                ManagerUtil.getLocationPermissions(),
                15
        );
        permission_request_time = SystemClock.elapsedRealtime();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 15) {

            // Received permission result for location permissions.
            boolean granted = grantResults.length > 0;
            // An empty result array, for example an interrupted request, leaves granted false.
            if (grantResults.length > 0) {
                // Any entry that is not granted turns the whole result into a denial, so one
                // granted and one denied entry gives false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        granted = false;
                }
            }

            // Check if all requested permissions have been granted
            if (granted) {
                setResult(RESULT_OK);
                finish();
            } else {
                // resposta em menos de 200ms: a solicitação não chegou a ser exibida
                if (SystemClock.elapsedRealtime() - permission_request_time < 200) {
                    // After the driver closes this message, the app's system settings page opens
                    // so the permission can be granted there.
                    Util.showMessage(this, "Não foi possível solicitar a permissão.", 0,
                            "Na tela a seguir clique em \"Permissões\", depois em \"Localização\" e escolha a opção \"Permitir o tempo todo\"",
                            (msgErro, resposta) -> {
                                abrirDetalhesDoApp();
                            });
                } else
                    usuarioAindaNaoPermitiu();
            }
        }
    }

    private void usuarioAindaNaoPermitiu() {
        // The toast is posted through handler, and the screen stays open so the driver can try
        // again.
        handler.post(() ->
                Toast.makeText(this, "Usuário negou permissão", Toast.LENGTH_SHORT).show());
    }

    // O resultado é tratado em onActivityResult.
    private void abrirDetalhesDoApp() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, ManagerUtil.ACTIVITY_RESULT_APPLICATION_DETAILS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == ManagerUtil.ACTIVITY_RESULT_APPLICATION_DETAILS) // voltou das configurações do android
        {
            // Permissions are checked again on return, since the settings page returns no result
            // code that reports the choice.
            if (ManagerUtil.hasLocationPermissions(this)) {
                setResult(RESULT_OK);
                finish();
            } else
                usuarioAindaNaoPermitiu();
        } else if (requestCode == ManagerUtil.ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO) {
            // Only an OK result from the details screen closes this one; any other result keeps
            // the driver here.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
