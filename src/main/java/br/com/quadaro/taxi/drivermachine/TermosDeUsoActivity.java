/*
 * Fills the shared terms screen from its parent class with the current terms of use, a tappable
 * link to the privacy policy and a list of topic rows with downloaded icons. The data comes from
 * the inherited obterTermoAtualJson, which is read once: its fields are copied out, and then the
 * shared instance is cleared. Tapping the link opens the privacy policy screen in read-only mode,
 * passing the policy text when there is one.
 */
package br.com.quadaro.taxi.drivermachine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.taxista.tasks.DownloadImageTask.DownloadSVGImageTask;
import br.com.quadaro.taxi.drivermachine.taxista.tasks.DownloadImageTask.DownloadSVGImageTaskParams;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class TermosDeUsoActivity extends TermosUsoPrivacidadeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }

    private void inicializarView(){
        layModalTitle.setText(R.string.termos_de_uso_titulo);
        layItemList.removeAllViews();

        String leiaPoliticaPrivacidade = getResources().getString(R.string.termos_ler_politica_privacidade);
        String politicaPrivacidade = getResources().getString(R.string.termos_politica_privacidade_titulo);
        // Only the policy title inside the sentence is styled. For example, if the title starts at
        // index 10 and has 22 characters, the spans cover 10 to 32.
        int privacidadeStart = leiaPoliticaPrivacidade.indexOf(politicaPrivacidade);
        int privacidadeEnd = privacidadeStart + politicaPrivacidade.length();
        Spannable privSpannable = new SpannableString(leiaPoliticaPrivacidade);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        privSpannable.setSpan(underlineSpan, privacidadeStart, privacidadeEnd, 0);
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not coloured. The
        // underline uses flag 0.
        privSpannable.setSpan(new ForegroundColorSpan(Color.BLUE), privacidadeStart, privacidadeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // BufferType.SPANNABLE keeps the underline and colour spans on the displayed text.
        txtImportanteLerPoliticaPrivacidade.setText(privSpannable, TextView.BufferType.SPANNABLE);

        ObterTermoAtualObj.ObterTermoAtualJson.TopicosTermoDeUso[] topicos = null;
        String politica = null;
        String termos = null;
        // Without terms data, all three values stay null. The text below then becomes empty and
        // the topic list is hidden.
        if(obterTermoAtualJson != null) {
            termos = obterTermoAtualJson.getTermos_uso();
            politica = obterTermoAtualJson.getPolitica_privacidade();
            topicos = obterTermoAtualJson.getTopicos();
            // The shared instance is cleared only after its fields are copied into locals.
            ObterTermoAtualObj.ObterTermoAtualJson.setInstance(null);
        }

        if(termos != null)
            txtTermosDeUso.setText(Util.getSpannedStringFromHtml(termos));
        else
            txtTermosDeUso.setText("");

        // An effectively final copy, so the click lambda can capture it.
        final String politicaTexto = politica;
        txtImportanteLerPoliticaPrivacidade.setOnClickListener(view -> {
            Intent politicaIntent = new Intent(TermosDeUsoActivity.this, PoliticaPrivacidadeActivity.class);
            // The text extra is added only when a policy is present, but the read-only flag is
            // always set.
            if(politicaTexto != null)
                politicaIntent.putExtra("POLITICA_PRIVACIDADE_TEXTO", politicaTexto);
            politicaIntent.putExtra("MODO_APENAS_LEITURA", true);
            startActivity(politicaIntent);
            overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
        });
        txtImportanteLerPoliticaPrivacidade.setVisibility(View.VISIBLE);

        preencherItemList(topicos);
    }

    @SuppressLint("InflateParams")
    private void preencherItemList(ObterTermoAtualObj.ObterTermoAtualJson.TopicosTermoDeUso[] topicos){
        // A null or empty topic array hides the list entirely instead of leaving an empty
        // container.
        if(topicos == null || topicos.length < 1){
            layItemList.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 24 dp rounded up to whole pixels: 36 at density 1.5 and 63 at density 2.625.
        int iconSize = (int)Math.ceil(Util.convertDpToPx(this, 24));
        for(int i=0; i<topicos.length; i++){
            View row = inflater.inflate(R.layout.descricao_termo_de_uso_row, null);

            ImageView imgItem = ((ImageView)row.findViewById(R.id.imgItem));
            TextView titulo = ((TextView)row.findViewById(R.id.txtItemTitulo));
            TextView descricao = ((TextView)row.findViewById(R.id.txtItemDescricao));

            titulo.setText(topicos[i].getTitulo());
            descricao.setText(topicos[i].getResumo());

            layItemList.addView(row);

            // Each row is attached first and then gets its own download task. The task fills the
            // row's ImageView with a square icon tinted in one fixed grey.
            DownloadSVGImageTask task = new DownloadSVGImageTask(TermosDeUsoActivity.this, imgItem);
            task.execute(new DownloadSVGImageTaskParams(
                    topicos[i].getIconeUrl(),
                    iconSize,
                    iconSize,
                    Color.parseColor("#8D9295")
            ));

        }
    }

}
