/*
 * Lets the user supply a front and a back photo, switched with two radio buttons, and keeps the
 * image bytes or a stored photo ID for each side in the shared CadTaxiObj singleton. For the
 * selected side, carregarTela shows cached bytes if present; otherwise, if an ID exists, it asks
 * ObterFotoService to download the image, and the service callback shows it and caches the bytes.
 * New photos arrive through onActivityResult, which replaces the bytes and clears the ID. After
 * each change, refreshBotaoContinuar decides whether the bottom button moves to the back side or
 * confirms and returns to CadastroTaxistaActivity.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.ObterFotoService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.ImageUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.InputStream;
import java.io.Serializable;

/**
 * The base class supplies carregarCamera and carregarFotos, whose results come back through
 * onActivityResult below.
 */
public class CadAutonomiaActivity extends CadastroBaseFragmentActivity implements View.OnClickListener {

    private ImageView imFoto;
    private Handler h;
    private TextView txtHeader;
    private Button btnBackHeader, btnContinuar, btnTirarFoto, btnEscolherFoto;
    private CadTaxiObj objInterface;
    private ObterFotoService service;
    private RadioButton rbVerso, rbFrente;
    private ScrollView sc;
    private ConfiguracaoTaxistaSetupObj configObj;
    /**
     * Both flags are recomputed only by refreshBotaoContinuar and are read by the btnContinuar
     * click handler to choose between switching sides and leaving.
     */
    public boolean continuar = false, confirmar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_autonomia);
        objInterface = CadTaxiObj.getInstance();
        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        h = new Handler();

        // Must run before carregarTela, which reads the radio buttons and calls service.enviar,
        // both assigned here.
        inicializarView();
        carregarTela();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (service != null) {
            // Hides any download progress still showing when the screen leaves the foreground.
            service.hideProgress();
        }
    }

    /**
     * Fills imFoto for the checked side in priority order: cached bytes first, then a download by
     * stored ID, else a cleared image.
     */
    private void carregarTela() {
        FcmConfigObj obj = FcmConfigObj.carregar(this);

        if (rbVerso.isChecked()) {
            if (objInterface.getAutonomiaVerso() != null) {
                imFoto.setImageBitmap(Util.getBitmapFromBlob(objInterface.getAutonomiaVerso()));
                imFoto.setVisibility(View.VISIBLE);
            } else if (!Util.ehVazio(objInterface.getFotoAutonomiaVersoID())) {
                ObterFotoObj pedido = new ObterFotoObj();
                pedido.setUser_id(obj.getToken());
                pedido.setId(objInterface.getFotoAutonomiaVersoID());
                service.enviar(pedido);
            } else {
                imFoto.setImageDrawable(null);
            }
        } else {
            if (objInterface.getAutonomiaFrente() != null) {
                imFoto.setImageBitmap(Util.getBitmapFromBlob(objInterface.getAutonomiaFrente()));
                imFoto.setVisibility(View.VISIBLE);
            } else if (!Util.ehVazio(objInterface.getFotoAutonomiaFrenteID())) {
                ObterFotoObj pedido = new ObterFotoObj();
                pedido.setUser_id(obj.getToken());
                pedido.setId(objInterface.getFotoAutonomiaFrenteID());
                service.enviar(pedido);
            } else {
                // Neither bytes nor ID for this side, so any image left from the other side is
                // removed.
                imFoto.setImageDrawable(null);
            }
        }

        refreshBotaoContinuar();
    }

    @SuppressWarnings("deprecation")
    private void refreshBotaoContinuar() {
        // Example: front checked, front bytes cached, back empty gives continuar true and
        // confirmar false, so the button shows "continuar". With the back side checked and only a
        // back photo, both flags are false and the button is hidden.
        continuar = (rbFrente.isChecked() && (objInterface.getAutonomiaFrente() != null || !Util.ehVazio(objInterface.getFotoAutonomiaFrenteID())));

        // True once each side has either bytes or an ID, whichever radio is checked; this takes
        // priority over continuar for the button text.
        confirmar = ((objInterface.getAutonomiaFrente() != null || !Util.ehVazio(objInterface.getFotoAutonomiaFrenteID()))
                && (objInterface.getAutonomiaVerso() != null || !Util.ehVazio(objInterface.getFotoAutonomiaVersoID())));

        btnContinuar.setVisibility(continuar || confirmar ? View.VISIBLE : View.GONE);
        btnContinuar.setText(confirmar ? R.string.confirmar : R.string.continuar);
        // The scroll is posted rather than run inline, so it happens after the current UI work and
        // the visibility and text changes above are already applied.
        h.post(new Runnable() {
            @Override
            public void run() {
                sc.scrollTo(0, sc.getBottom());
            }
        });
    }

    private void inicializarView() {
        if (service == null) {
            // The callback may run off the UI thread, so all view work is posted through h.
            service = new ObterFotoService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean precisaAviso = true;
                            // A response counts only if there is no error text and it carries
                            // image bytes; anything else leaves the image unchanged.
                            if (Util.ehVazio(msgErro) && resposta != null) {
                                ObterFotoObj obj = (ObterFotoObj) resposta;
                                if (obj.getImageBytes() != null) {
                                    imFoto.setImageBitmap(Util.getBitmapFromBlob(obj.getImageBytes()));
                                    imFoto.setVisibility(View.VISIBLE);
                                    precisaAviso = false;
                                    // The bytes are cached under whichever side is checked when
                                    // the response is handled.
                                    if (rbVerso.isChecked()) {
                                        objInterface.setAutonomiaVerso(obj.getImageBytes());
                                    } else {
                                        objInterface.setAutonomiaFrente(obj.getImageBytes());
                                    }
                                }
                            }
                            // A warning appears only when error text exists; an empty response
                            // with no error shows nothing.
                            if (precisaAviso && !Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(CadAutonomiaActivity.this, msgErro);
                            }
                            refreshBotaoContinuar();
                        }
                    });
                }

            });
        }
        rbVerso = (RadioButton) findViewById(R.id.rbVerso);
        rbVerso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregarTela();
            }
        });
        sc = (ScrollView) findViewById(R.id.scView);
        rbFrente = (RadioButton) findViewById(R.id.rbFrente);
        rbFrente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregarTela();
            }
        });
        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        btnContinuar = (Button) findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Side switching runs through rbVerso.performClick, so it follows the same
                // carregarTela path as a manual tap; confirming reuses the header back button's
                // goBack.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (confirmar) {
                            btnBackHeader.performClick();
                        } else
                            rbVerso.performClick();
                    }
                });
            }
        });

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.fotoAutonomia);
        Button btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
        btnNextHeader.setVisibility(View.GONE);
        btnTirarFoto = (Button) findViewById(R.id.btnTirarFoto);
        btnTirarFoto.setOnClickListener(this);
        btnEscolherFoto = (Button) findViewById(R.id.btnEscolherFoto);
        btnEscolherFoto.setOnClickListener(this);
        imFoto = (ImageView) findViewById(R.id.imgFoto);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultado, Intent data) {
        super.onActivityResult(requestCode, resultado, data);
        // A null intent or a result other than RESULT_OK skips all photo handling but still
        // refreshes the button.
        if (data != null) {

            if (resultado == RESULT_OK) {
                // 1: foto tirada pela câmera
                if (requestCode == 1) {
                    try {
                        Bundle extras = data.getExtras();
                        // This return exits the whole method, so refreshBotaoContinuar at the end
                        // is skipped in this case.
                        if (extras == null) {
                            return;
                        }
                        Bitmap bmp = (Bitmap) extras.get("data");

                        imFoto.setImageBitmap(bmp);
                        imFoto.setVisibility(View.VISIBLE);

                        if (rbFrente.isChecked()) {
                            // The ID is cleared so that carregarTela uses the new bytes rather
                            // than downloading the old photo.
                            objInterface.setFotoAutonomiaFrenteID(null);
                            objInterface.setAutonomiaFrente(Util.getJpegBytes(bmp));
                        } else {
                            objInterface.setAutonomiaVerso(Util.getJpegBytes(bmp));
                            objInterface.setFotoAutonomiaVersoID(null);
                        }

                    } catch (Exception e0) {
                    }
                // 2: foto escolhida na galeria
                } else if (requestCode == 2) {
                    Uri uriImg = data.getData();
                    if (uriImg != null) {

                        try {
                            InputStream is = getContentResolver().openInputStream(uriImg);
                            // The picked image is decoded from the content stream through
                            // ImageUtil with 800 by 800 as the requested size, then stored as JPEG
                            // bytes.
                            Bitmap bm = ImageUtil.decodeSampledBitmapFromResourceMemOpt(is, 800, 800);
                            is.close();
                            imFoto.setImageBitmap(bm);
                            imFoto.setVisibility(View.VISIBLE);

                            if (rbFrente.isChecked()) {
                                objInterface.setAutonomiaFrente(Util.getJpegBytes(bm));
                                objInterface.setFotoAutonomiaFrenteID(null);
                            } else {
                                objInterface.setFotoAutonomiaVersoID(null);
                                objInterface.setAutonomiaVerso(Util.getJpegBytes(bm));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        refreshBotaoContinuar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is consumed and tracked, so the action fires
        // once on release instead of on key repeats.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Navigates back only for a tracked, non-cancelled release that matches the down event
        // tracked above.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            this.goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        Intent it;
        it = new Intent(CadAutonomiaActivity.this, CadastroTaxistaActivity.class);
        // CLEAR_TOP brings back an existing CadastroTaxistaActivity instance in the task, closing
        // the activities above it; finish() then also closes this screen.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }


    @Override
    public void onClick(View sender) {
        // Photo capture is allowed while registering, or when the loaded configuration permits
        // editing from the app; otherwise only a warning is shown.
        if (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app()) {
            switch (sender.getId()) {
                case R.id.btnTirarFoto:
                    carregarCamera();
                    break;
                case R.id.btnEscolherFoto:
                    carregarFotos();
                    break;
            }
        } else {
            Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
        }
    }

}
