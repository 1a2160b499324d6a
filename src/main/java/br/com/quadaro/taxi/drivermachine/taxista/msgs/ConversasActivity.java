/*
 * Lists the driver's conversations as rows built by hand in layConversas, reloaded from
 * ListaConversasService on every onResume. Between onResume and onPause the screen is registered
 * with the message controller as a chat receiver. A new-message push adds the conversation id to
 * novasMensagens, plays a chime and reloads the list, so preencherTela can flag that row. Opening
 * a row clears its flag and passes the Conversa to MensagensActivity with the push flag set to
 * false.
 */
package br.com.quadaro.taxi.drivermachine.taxista.msgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.quadaro.taxi.drivermachine.obj.json.Conversa;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.quadaro.taxi.drivermachine.servico.mensageria.ListaConversasService;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the driver's conversations; tapping one opens its messages in MensagensActivity. While
 * this screen is open, a chat push marks its conversation instead of posting a notification.
 */
public class ConversasActivity extends BaseFragmentActivity implements IChatReceiver {

    /**
     * Created on the first load and reused for every later one.
     */
    private ListaConversasService service;
    /**
     * Null until the first successful reply; carregarConversas uses this to show progress only on
     * the first load.
     */
    private Conversa[] conversas;
    /** Ids of the conversations that got a message while this screen was open. */
    private final Set<String> novasMensagens = new HashSet<>();

    private ViewGroup layConversas;
    private TextView txtMensagem;
    private LayoutInflater mInflater;

    private final View.OnClickListener clickListenerConversa = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Conversa conversa = (Conversa) v.getTag();
            // The flag is dropped at once; the row loses its marker when onResume reloads the list
            // on return.
            novasMensagens.remove(conversa.getId());
            Intent it = new Intent(ConversasActivity.this, MensagensActivity.class);
            it.putExtra(Util.INTENT_PARAM, conversa);
            // FALSE tells MensagensActivity the conversation was opened from the list, not from a
            // push.
            it.putExtra(Util.INTENT_PUSH, Boolean.FALSE);
            startActivity(it);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.conversas);
        inicializarView();
    }

    private void inicializarView() {
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(v -> finish());
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.conversas_titulo);

        txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        layConversas = (ViewGroup) findViewById(R.id.layConversas);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the base class flags the session as logged out, nothing is registered or loaded.
        if (loggedOut) {
            return;
        }
        // Paired with the removal in onPause, so pushes reach this screen only while it is in the
        // foreground.
        mc.addClientReceiver(this);
        carregarConversas();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mc != null) {
            mc.removeClientReceiver(this);
        }
        if (service != null) {
            service.hideProgress();
        }
    }

    private void carregarConversas() {
        if (service == null) {
            // The reply is posted to the handler before the list or its views are touched.
            service = new ListaConversasService(this, (msgErro, resposta) -> handler.post(() -> {
                boolean erro = true;
                // A null reply keeps what is shown.
                if (resposta != null) {
                    ListaConversasObj r = (ListaConversasObj) resposta;
                    if (r.isSuccess()) {
                        erro = false;
                        conversas = r.getResponse();
                        preencherTela();
                    }
                }
                // A null reply also counts as an error here, but a message appears only when the
                // service gave one.
                if (erro && !Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(ConversasActivity.this, msgErro);
                }
            }));
        }
        // Only the first load shows the progress; refreshes after a push run quietly.
        service.setShowProgress(conversas == null);
        ListaConversasObj obj = new ListaConversasObj();
        // Every call sends a new request with the driver's id, so each refresh brings the whole
        // list again.
        obj.setTaxista_id(taxiObj.getTaxistaID());
        service.enviar(obj);
    }

    private void preencherTela() {
        // Rows are rebuilt from scratch each time; the "new" marker comes only from
        // novasMensagens, matched by conversation id.
        layConversas.removeAllViews();
        boolean vazio = conversas == null || conversas.length == 0;
        txtMensagem.setVisibility(vazio ? View.VISIBLE : View.GONE);
        if (vazio) {
            return;
        }
        for (Conversa c : conversas) {
            View v = mInflater.inflate(R.layout.conversa_row, layConversas, false);
            ((TextView) v.findViewById(R.id.txtNomeConversa)).setText(c.getNome());
            v.findViewById(R.id.txtGrupoConversa).setVisibility(c.isGrupo() ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.txtNovaMensagemConversa).setVisibility(novasMensagens.contains(c.getId()) ? View.VISIBLE : View.GONE);
            v.setTag(c);
            v.setOnClickListener(clickListenerConversa);
            layConversas.addView(v);
        }
    }

    /**
     * A new message marks its conversation with a chime; the list is asked again, so a
     * conversation just opened by the central also shows up.
     */
    @Override
    public boolean notificationCallback(Object obj) {
        // Returns true only for new-message pushes, which are handled here; any other object gets
        // false.
        if (obj instanceof PushPayloadObj && PushObjFactory.isNovaMensagemConversaPush((PushPayloadObj) obj)) {
            final String conversaId = ((PushPayloadObj) obj).getConversaId();
            // Posted so that the set, the chime and the reload all run on the handler's thread, in
            // the same order as other list updates.
            handler.post(() -> {
                novasMensagens.add(conversaId);
                ManagerUtil.blimblom();
                carregarConversas();
            });
            return true;
        }
        return false;
    }
}
