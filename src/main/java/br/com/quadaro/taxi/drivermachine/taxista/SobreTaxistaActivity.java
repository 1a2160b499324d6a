/*
 * Shows the configured getUrlSobre page in a WebView, sending an App-Key header with the first
 * load and showing a progress bar until a page finishes. Links are intercepted: mailto, tel and
 * whatsapp URLs go to other apps through intents, and any other URL is loaded in the same WebView.
 * The screen can open without a logged-in driver, and doLogout comes from an intent extra. If the
 * URL is empty, the screen logs it and closes.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SobreTaxistaActivity extends BaseFragmentActivity {
	/**
	 * Extra read by carregarExtras; when it is absent, doLogout defaults to true.
	 */
	public static String INTENT_CHECK_USER_LOGIN = "INTENT_CHECK_USER_LOGIN";
	protected TextView txtHeader;
	protected TextView txtUltimaTentativa;
	protected TextView txtUltimaTentativaOk;
    protected TextView txtVersion;
	private UltimaPosicaoSetupObj objSetup;
	private WebView wvSobre;
	private ProgressBar pbLoadingUrl;
	private Button btnBackHeader;
	private Map<String, String> headerMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sobre_taxista);
		
		this.carregarExtras();
		
		this.inicializarView();		
	}
	
	@Override
	public boolean requerTaxistaLogado() {
		return false;
	}
	
	protected void carregarExtras() {
		super.doLogout = getIntent().getBooleanExtra(INTENT_CHECK_USER_LOGIN, true);
	}

	protected void inicializarView() {
		this.txtHeader = (TextView) findViewById(R.id.txtHeader);
		this.txtHeader.setText(R.string.faleConosco);

		pbLoadingUrl = (ProgressBar) findViewById(R.id.pbLoadingUrl);
		pbLoadingUrl.setVisibility(View.VISIBLE);
		
		wvSobre = (WebView)findViewById(R.id.wvSobre);
		wvSobre.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is set visible only in inicializarView, so after the first finished page
                // it stays hidden for later navigation.
                pbLoadingUrl.setVisibility(View.GONE);
            }

            // This string overload and the WebResourceRequest overload below, used from API N on,
            // route URLs the same way. Returning true in both keeps the WebView from navigating on
            // its own.
            @SuppressWarnings("deprecation")
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mailtoIntent);
                } else if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        // Without a dialer app, the failure is only logged.
                        CrashUtil.logException(exception);
                    }
                } else if (url.startsWith("whatsapp://")) {
                	// Loading is stopped before handing off; a missing WhatsApp app shows the
                	// whatsapp_nao_encontrado toast.
                	view.stopLoading();
					try {
						Intent whatsappIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
						startActivity(whatsappIntent);
					} catch (ActivityNotFoundException exception) {
						Toast.makeText(SobreTaxistaActivity.this, R.string.whatsapp_nao_encontrado, Toast.LENGTH_SHORT).show();
					}
                } else {
                	view.loadUrl(url);
                }
                return true;
            }

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri uri = request.getUrl();
				if (uri.toString().startsWith("mailto:")) {
                    Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(mailtoIntent);
                } else if (uri.toString().startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        CrashUtil.logException(exception);
                    }
                } else if (uri.toString().startsWith("whatsapp://")) {
					view.stopLoading();
					try {
						Intent whatsappIntent = new Intent(Intent.ACTION_VIEW , uri);
						startActivity(whatsappIntent);
					} catch (ActivityNotFoundException exception) {
						Toast.makeText(SobreTaxistaActivity.this, R.string.whatsapp_nao_encontrado, Toast.LENGTH_SHORT).show();
					}
				} else {
                    view.loadUrl(uri.toString());
                }
                return true;
			}
        });

		// The header map goes only with the initial load below.
		this.headerMap = new HashMap<String, String>();
        this.headerMap.put("App-Key", Util.getAppKey(this));
		
		// JavaScript is enabled, and pinch zoom works without the on-screen zoom buttons.
		wvSobre.getSettings().setJavaScriptEnabled(true);
		wvSobre.getSettings().setBuiltInZoomControls(true);
		wvSobre.getSettings().setDisplayZoomControls(false);
		// An empty URL logs an exception named after this class and finishes the activity.
		if (!Util.ehVazio(this.getWebViewUrl())) {
			wvSobre.loadUrl(this.getWebViewUrl(), this.headerMap);
		} else {
			CrashUtil.logException(new Exception(getClass().getSimpleName() + ": URL vazia"));
			this.finish();
		}

		Button btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.GONE);

		this.btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		this.btnBackHeader.setText(R.string.voltar);
		this.btnBackHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}	

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Loads the configuration again on every call; inicializarView calls it twice.
	 */
	public String getWebViewUrl() {
		return ConfiguracaoTaxistaSetupObj.carregar(this).getUrlSobre();
	}
}
