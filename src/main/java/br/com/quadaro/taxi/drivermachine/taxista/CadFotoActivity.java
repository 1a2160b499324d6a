/*
 * Lets the user supply a single face photo, kept in the shared CadTaxiObj singleton either as
 * image bytes or as a stored photo ID. On opening, cached bytes are shown directly; if only an ID
 * exists, ObterFotoService downloads the image, and its callback caches the bytes and shows them.
 * A photo from the camera or gallery arrives in onActivityResult, which replaces the bytes and
 * clears the ID. The continue button appears only once bytes are held, and it simply triggers the
 * header back button, returning to CadastroTaxistaActivity.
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

public class CadFotoActivity extends CadastroBaseFragmentActivity implements View.OnClickListener {

    private ImageView imFoto;
    private Handler h;
    private TextView txtHeader;
    private Button btnBackHeader, btnContinuar, btnTirarFoto, btnEscolherFoto;
    private CadTaxiObj objInterface;
    private ObterFotoService service;
    private ScrollView sc;
    /**
     * Loaded once in onCreate; onClick reads it to decide whether photo changes are allowed
     * outside of registration.
     */
    private ConfiguracaoTaxistaSetupObj confObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_taxista);
        objInterface = CadTaxiObj.getInstance();
        confObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        h = new Handler();
        // Must run before carregarTela, which calls service.enviar and updates views that are
        // created here.
        inicializarView();
        carregarTela();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (service != null) {
            // Hides any download progress still on screen when the activity is paused.
            service.hideProgress();
        }
    }

    /**
     * Cached bytes take priority over the ID. With neither, the image is left as it is and the
     * button stays hidden.
     */
    private void carregarTela() {
        if (objInterface.getFoto() != null) {
            imFoto.setImageBitmap(Util.getBitmapFromBlob(objInterface.getFoto()));
            imFoto.setVisibility(View.VISIBLE);
        } else if (!Util.ehVazio(objInterface.getFotoRostoID())) {
            ObterFotoObj pedido = new ObterFotoObj();
            // The request carries the token from the stored FcmConfigObj as user_id and the face
            // photo ID; the reply is handled in the callback set in inicializarView.
            pedido.setUser_id(FcmConfigObj.carregar(this).getToken());
            pedido.setId(objInterface.getFotoRostoID());
            service.enviar(pedido);
        }
        refreshBotaoContinuar();
    }

    private void refreshBotaoContinuar() {
        // Only bytes count here, not an ID alone, so while a download is pending the button stays
        // hidden until the callback stores the bytes and calls this again.
        btnContinuar.setVisibility(objInterface.getFoto() != null ? View.VISIBLE : View.GONE);
        // The scroll is posted so it runs after the current UI work, once the visibility change
        // above is applied.
        h.post(new Runnable() {
            @Override
            public void run() {
                sc.scrollTo(0, sc.getBottom());
            }
        });
    }

    private void inicializarView() {

        if (service == null) {
            service = new ObterFotoService(this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {

                    // The service may call back off the UI thread, so view and state updates are
                    // posted through h.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean precisaAviso = true;
                            // The bytes are stored only when there is no error text and the
                            // response holds image data, which makes the continue button appear on
                            // the refresh below.
                            if (Util.ehVazio(msgErro) && resposta != null) {
                                ObterFotoObj obj = (ObterFotoObj) resposta;
                                if (obj.getImageBytes() != null) {
                                    objInterface.setFoto(obj.getImageBytes());
                                    imFoto.setImageBitmap(Util.getBitmapFromBlob(obj.getImageBytes()));
                                    imFoto.setVisibility(View.VISIBLE);
                                    precisaAviso = false;
                                }
                            }
                            // The warning is shown only when error text exists; an empty response
                            // without error shows nothing.
                            if (precisaAviso && !Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(CadFotoActivity.this, msgErro);
                            }
                            refreshBotaoContinuar();
                        }
                    });
                }

            });
        }

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.fotoRosto);
        Button btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
        btnNextHeader.setVisibility(View.GONE);
        btnContinuar = (Button) findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing reuses the header back button, so it goes through the same goBack
                // navigation.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        btnBackHeader.performClick();
                    }
                });
            }
        });
        sc = (ScrollView) findViewById(R.id.scView);
        btnTirarFoto = (Button) findViewById(R.id.btnTirarFoto);
        btnTirarFoto.setOnClickListener(this);
        btnEscolherFoto = (Button) findViewById(R.id.btnEscolherFoto);
        btnEscolherFoto.setOnClickListener(this);
        imFoto = (ImageView) findViewById(R.id.imgFoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultado, Intent data) {
        super.onActivityResult(requestCode, resultado, data);
        // A null intent or a non-OK result skips photo handling but still reaches the button
        // refresh at the end.
        if (data != null) {

            if (resultado == RESULT_OK) {
                // 1: foto tirada pela câmera
                if (requestCode == 1) {
                    try {
                        Bundle extras = data.getExtras();
                        if (extras == null) {
                            // Returning here also skips refreshBotaoContinuar at the end of the
                            // method.
                            return;
                        }
                        Bitmap bmp = (Bitmap) extras.get("data");

                        imFoto.setImageBitmap(bmp);
                        imFoto.setVisibility(View.VISIBLE);

                        // The ID is cleared so a later carregarTela shows the new bytes instead of
                        // downloading the previous photo.
                        objInterface.setFotoRostoID(null);
                        objInterface.setFoto(Util.getJpegBytes(bmp));
                    } catch (Exception e0) {
                    }
                // 2: foto escolhida na galeria
                } else if (requestCode == 2) {
                    Uri uriImg = data.getData();
                    if (uriImg != null) {
                        try {
                            InputStream is = getContentResolver().openInputStream(uriImg);
                            // The gallery image is decoded from its content stream through
                            // ImageUtil with 800 by 800 as the requested size, then stored as JPEG
                            // bytes.
                            Bitmap bm = ImageUtil.decodeSampledBitmapFromResourceMemOpt(is, 800, 800);
                            is.close();
                            imFoto.setImageBitmap(bm);
                            imFoto.setVisibility(View.VISIBLE);
                            objInterface.setFotoRostoID(null);
                            objInterface.setFoto(Util.getJpegBytes(bm));
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        // Runs after every handled result, so the continue button appears as soon as new bytes are
        // stored.
        refreshBotaoContinuar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the first down event of the back key and tracks it, so repeats do not
        // trigger navigation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on a tracked, non-cancelled release, and goes back the same way as the header
        // button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            this.goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        Intent it;
        it = new Intent(CadFotoActivity.this, CadastroTaxistaActivity.class);
        // CLEAR_TOP reuses an existing CadastroTaxistaActivity instance in the task and closes the
        // activities above it; finish() then also closes this screen.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    public void onClick(View sender) {
        // Photo capture is allowed while registering, or when the configuration permits editing
        // from the app; otherwise a warning is shown and no picker opens.
        if (objInterface.isCadastrando() || confObj.isPermite_alterar_cadastro_pelo_app()) {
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
