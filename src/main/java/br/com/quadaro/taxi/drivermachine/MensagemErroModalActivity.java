package br.com.quadaro.taxi.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.quadaro.taxi.drivermachine.taxista.SobreTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.Util;

// MensagemErroModalActivity é usada para exibir mensagens de erros
// em tela modal, contendo ícone, título, descrição e o botão fechar.
//
// Para utilizar é necessario atribuir o titulo da tela (headerTitulo),
// mensagem de error (errorTitulo e errorDescricao) e se exibe o botao entre
// em contato (mostrarEntreEmContato) - todos os extras.
public class MensagemErroModalActivity extends CadastroBaseFragmentActivity {

    private LinearLayout layMiddleContent;
    private ImageView imgErrorIcon;
    private TextView txtErrorTitulo, txtErrorDescricao, layModalTitle;
    private ImageButton layVoltarModalBtn;
    private Button btnEntreEmContato;
    private Button btnFechar;

    // Parametros de intent
    public static final String HEADER_TITULO = "HEADER_TITULO";
    public static final String ERROR_TITULO = "ERROR_TITULO";
    public static final String ERROR_DESCRICAO = "ERROR_DESCRICAO";
    public static final String MOSTRAR_ENTRE_EM_CONTATO = "MOSTRAR_ENTRE_EM_CONTATO";
    public static final String USAR_ANIMACAO_SLIDE_LEFT = "USAR_ANIMACAO_SLIDE_LEFT";

    /**
     * Extra vertical space in dp held back around the text when the icon height is limited.
     */
    private int OFFSET_CONTEUDO_CENTRAL = 64;
    /**
     * Icon width as a fraction of screen width; for example, 1080 px × 0.63 gives 681 px (rounded
     * up).
     */
    private float ERROR_ICON_WIDTH_RATIO = .63f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem_erro_modal);
        inicializarView();
    }

    private void inicializarView() {
        Window window = getWindow();
        // limpando flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // adicionando a nova flag para o android desenhar o status background com as cores definidas.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // icones da barra de status em cor escura, para fundo claro
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // seta a cor especificada para o color escolhido no status bar
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.solid_white));
        }

        layMiddleContent = findViewById(R.id.layMiddleContent);
        imgErrorIcon = findViewById(R.id.imgErrorIcon);
        txtErrorTitulo = (TextView) findViewById(R.id.txtErrorTitulo);
        txtErrorDescricao = (TextView) findViewById(R.id.txtErrorDescricao);
        layModalTitle = (TextView) findViewById(R.id.txtHeader);
        btnEntreEmContato = (Button) findViewById(R.id.btnEntreEmContato);
        btnFechar = (Button) findViewById(R.id.btnFechar);
        layVoltarModalBtn = (ImageButton) findViewById(R.id.btnBack);

        layVoltarModalBtn.setVisibility(View.INVISIBLE);

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltar();
            }
        });

        // Esperar criação do layMiddleContent para poder atribuir altura e largura mais precisa
        // da imgErrorIcon
        layMiddleContent.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                Drawable dIconErro = imgErrorIcon.getDrawable();
                float finalIconImgRatio = (float) dIconErro.getIntrinsicHeight() / dIconErro.getIntrinsicWidth();
                // gerando altura / largura de acordo com a ratio de altura / largura do icone
                int finalIconImgWidth = ((int) Math.ceil(displayMetrics.widthPixels * ERROR_ICON_WIDTH_RATIO)),
                        finalIconImgHeight = (int) Math.ceil(finalIconImgRatio * finalIconImgWidth),
                        layMiddleContentHeight = layMiddleContent.getHeight(),
                        txtErrorTituloHeight = txtErrorTitulo.getHeight(),
                        txtErrorDescricaoHeight = txtErrorDescricao.getHeight();

                // Aplicar ajustes no tamanho do icone caso ultrapasse o tamanho do layMiddleContent
                float finalMaxAvailableHeight = layMiddleContentHeight - txtErrorTituloHeight -
                        txtErrorDescricaoHeight - Util.convertDpToPx(MensagemErroModalActivity.this, OFFSET_CONTEUDO_CENTRAL);
                // If the icon is too tall, height is reduced to the space left and width is scaled
                // by the same factor. For example, 800/400 gives ratio 2, so width 681 becomes
                // 340.
                if (finalIconImgHeight > finalMaxAvailableHeight) {
                    float ratioLimiter = finalIconImgHeight / finalMaxAvailableHeight;
                    // nova altura do icone baseada na altura final
                    finalIconImgHeight = (int) finalMaxAvailableHeight;
                    // novo width do icone reduzido na mesma proporcao da altura
                    finalIconImgWidth = (int) (finalIconImgWidth / ratioLimiter);
                }

                // Atribui o novo tamanho e a visibilidade na imgErrorIcon
                ViewGroup.LayoutParams params = imgErrorIcon.getLayoutParams();
                //Definir o parametros width e height
                params.width = finalIconImgWidth;
                params.height = finalIconImgHeight;
                //setar o layout params na imgErrorIcon para atualização do tamanho da imagem
                imgErrorIcon.setLayoutParams(params);
                imgErrorIcon.setVisibility(View.VISIBLE);
            }
        });

        boolean mostrarEntreEmContato = getIntent().getBooleanExtra(MensagemErroModalActivity.MOSTRAR_ENTRE_EM_CONTATO, false);
        // The button is shown only if the extra is true; when the extra is missing it stays
        // hidden.
        btnEntreEmContato.setVisibility(!mostrarEntreEmContato ? View.GONE : View.VISIBLE);
        btnEntreEmContato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MensagemErroModalActivity.this, SobreTaxistaActivity.class);
                // The modal is finished before the contact screen opens, so back does not return
                // to it.
                finish();
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
            }
        });

        Intent it = getIntent();
        String headerTitulo = it.getStringExtra(HEADER_TITULO);
        String errorTitulo = it.getStringExtra(ERROR_TITULO);
        String errorDescricao = it.getStringExtra(ERROR_DESCRICAO);

        layModalTitle.setText(headerTitulo);
        txtErrorTitulo.setText(errorTitulo);

        // Without a description the text view is removed from the layout rather than left empty.
        if (errorDescricao != null)
            txtErrorDescricao.setText(errorDescricao);
        else
            txtErrorDescricao.setVisibility(View.GONE);
    }

    private void voltar() {
        // The exit animation mirrors the one chosen in irParaTela: a right slide after entering
        // from the left, otherwise sliding down.
        finish();
        boolean usarAnimacaoSlideLeft = getIntent().getBooleanExtra(USAR_ANIMACAO_SLIDE_LEFT, false);
        if (usarAnimacaoSlideLeft)
            overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
        else
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_exit_down);
    }

    public static void irParaTela(Context context, String headerTitulo, String errorTitulo, String errorDescricao, boolean mostrarEntreEmContato, boolean usarAnimacaoSlideLeft) {
        Intent intent = new Intent(context, MensagemErroModalActivity.class);
        intent.putExtra(MensagemErroModalActivity.HEADER_TITULO, headerTitulo);
        intent.putExtra(MensagemErroModalActivity.ERROR_TITULO, errorTitulo);
        intent.putExtra(MensagemErroModalActivity.ERROR_DESCRICAO, errorDescricao);
        intent.putExtra(MensagemErroModalActivity.MOSTRAR_ENTRE_EM_CONTATO, mostrarEntreEmContato);
        intent.putExtra(MensagemErroModalActivity.USAR_ANIMACAO_SLIDE_LEFT, usarAnimacaoSlideLeft);

        // A context that is not an Activity cannot override transitions, so it only starts the
        // screen. The intent gets the NEW_TASK flag here.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Activity act = ((Activity) context);
            act.startActivity(intent);
            if (usarAnimacaoSlideLeft)
                act.overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
            else
                act.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        }
    }

    /**
     * Version that takes resource ids. A null id leaves its extra out, so the title shows empty
     * and the description is hidden.
     */
    public static void irParaTela(Context context,
                                  Integer headerTitulo,
                                  Integer errorTitulo,
                                  Integer errorDescricao,
                                  boolean mostrarEntreEmContato,
                                  boolean usarAnimacaoSlideLeft) {
        Intent intent = new Intent(context, MensagemErroModalActivity.class);
        if (headerTitulo != null) intent.putExtra(MensagemErroModalActivity.HEADER_TITULO, context.getString(headerTitulo));
        if (errorTitulo != null) intent.putExtra(MensagemErroModalActivity.ERROR_TITULO, context.getString(errorTitulo));
        if (errorDescricao != null) intent.putExtra(MensagemErroModalActivity.ERROR_DESCRICAO, context.getString(errorDescricao));
        intent.putExtra(MensagemErroModalActivity.MOSTRAR_ENTRE_EM_CONTATO, mostrarEntreEmContato);
        intent.putExtra(MensagemErroModalActivity.USAR_ANIMACAO_SLIDE_LEFT, usarAnimacaoSlideLeft);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Activity act = ((Activity) context);
            act.startActivity(intent);
            if (usarAnimacaoSlideLeft)
                act.overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
            else
                act.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, so a held key does not call finish() again and
        // again. Back uses the same exit animation as FECHAR.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            voltar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
