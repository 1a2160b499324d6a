/*
 * Explains in-person credit top-up or withdrawal, choosing the image, titles and text from the
 * direction extra set by GestaoCreditosActivity. The word "suporte" in the description becomes a
 * blue, underlined link that opens SobreTaxistaActivity.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.FooterControllerActivity;
import br.com.quadaro.taxi.drivermachine.R;

public class GestaoCreditosPresencialActivity extends FooterControllerActivity {

    /**
     * Same meaning and default as in GestaoCreditosActivity; only the value
     * TIPO_OPERACAO_ADICIONAR counts as adding.
     */
    int tipo_operacao;
    TextView txtTitulo;
    TextView txtDescricao;
    ImageView imgMetodo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        super.setContentView();

        setContentView(R.layout.activity_gestao_creditos_presencial);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        // Needs a non-null extras bundle; a missing key falls back to adding.
        tipo_operacao = getIntent().getExtras().getInt(GestaoCreditosActivity.INTENT_TIPO_OPERACAO, GestaoCreditosActivity.TIPO_OPERACAO_ADICIONAR);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        txtHeader.setText(isAdicionar() ? "Recarga presencial":"Saque presencial");
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(v -> finish());

        txtTitulo = findViewById(R.id.txtTitulo);
        txtTitulo.setText(!isAdicionar() ? "Saque presencial" : "Recarga presencial");

        imgMetodo = findViewById(R.id.imgMetodo);
        imgMetodo.setImageDrawable(getResources().getDrawable(isAdicionar() ? R.drawable.img_recarga_presencial : R.drawable.img_saque_presencial));

        txtDescricao = findViewById(R.id.txtDescricao);
        String textoDescricao = "";
        if(isAdicionar()){
            textoDescricao = "Para depositar créditos em espécie, entre em contato com nosso suporte ou vá até a nossa sede.";
        }else{
            textoDescricao = "Para retirar créditos em espécie e receber o dinheiro em mãos, entre em contato com nosso suporte ou vá até nossa sede.";
        }
        SpannableString ss = new SpannableString(textoDescricao);
        // A click on the span opens the support screen; updateDrawState applies the default link
        // styling and then sets blue text and an underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(GestaoCreditosPresencialActivity.this, SobreTaxistaActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };
        String suporte = "suporte";
        // Both description texts contain "suporte", so indexOf finds it and the span covers those
        // seven characters from the match. Any edited text must keep the word, since a start of -1
        // would make setSpan throw.
        int inicioSuporteDescricao = textoDescricao.indexOf(suporte);
        int finalSuporteDescricao = inicioSuporteDescricao+suporte.length();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        ss.setSpan(clickableSpan, inicioSuporteDescricao,finalSuporteDescricao, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtDescricao.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        txtDescricao.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean isAdicionar(){
        return tipo_operacao == GestaoCreditosActivity.TIPO_OPERACAO_ADICIONAR;
    }
}
