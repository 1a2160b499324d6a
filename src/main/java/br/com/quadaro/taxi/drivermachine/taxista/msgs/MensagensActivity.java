package br.com.quadaro.taxi.drivermachine.taxista.msgs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.BaseFragmentActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.quadaro.taxi.drivermachine.obj.json.Conversa;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.quadaro.taxi.drivermachine.obj.json.MensagemJson;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.mensageria.EnviarMensagemService;
import br.com.quadaro.taxi.drivermachine.servico.mensageria.ListaConversasService;
import br.com.quadaro.taxi.drivermachine.servico.mensageria.ListaMensagensService;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * The messages of one conversation, and sending the driver's own. The conversation comes in
 * Util.INTENT_PARAM (from the list, a chat push or the central chat of the ride); without it this
 * is the chat with the passenger of the ride in progress, found among the driver's conversations
 * by the ride id. While open, a push for this conversation fetches the new messages at once.
 */
public class MensagensActivity extends BaseFragmentActivity implements IChatReceiver {

    private Conversa conversa;
    private final ArrayList<MensagemJson> mensagens = new ArrayList<>();

    private ListaConversasService conversasService;
    private EnviarMensagemService enviarService;

    private TextView txtHeader;
    private ListView lista;
    private EditText edtMensagem;
    private Button btnEnviar;
    private MensagensAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagens);
        // May be null. onResume then searches for the passenger chat of the ride in progress.
        conversa = (Conversa) getIntent().getSerializableExtra(Util.INTENT_PARAM);
        inicializarView();
    }

    private void inicializarView() {
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(v -> finish());
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        atualizarTitulo();

        lista = (ListView) findViewById(R.id.listaMensagens);
        adapter = new MensagensAdapter();
        lista.setAdapter(adapter);

        edtMensagem = (EditText) findViewById(R.id.edtMensagem);
        btnEnviar = (Button) findViewById(R.id.btnEnviarMensagem);
        btnEnviar.setOnClickListener(v -> enviarMensagem());
    }

    /**
     * The conversation's name, or the plain title while it is unknown or has none.
     */
    private void atualizarTitulo() {
        if (conversa != null && !Util.ehVazio(conversa.getNome())) {
            txtHeader.setText(conversa.getNome());
        } else {
            txtHeader.setText(R.string.conversas_titulo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loggedOut) {
            return;
        }
        mc.addClientReceiver(this);
        // The chat notification is for what this screen is about to show.
        ManagerUtil.cancelMessageNotification(this);
        // On every resume this either retries the search or fetches what arrived while paused.
        if (conversa == null) {
            buscarConversaPassageiro();
        } else {
            carregarMensagens();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mc != null) {
            mc.removeClientReceiver(this);
        }
        if (conversasService != null) {
            conversasService.hideProgress();
        }
    }

    /**
     * Finds the conversation of the ride in progress. With none, the driver is told so and the
     * screen closes.
     */
    private void buscarConversaPassageiro() {
        final String solicitacaoId = SolicitacaoSetupObj.carregar(this).getSolicitacaoID();
        if (conversasService == null) {
            conversasService = new ListaConversasService(this, (msgErro, resposta) -> handler.post(() -> {
                if (resposta != null && ((ListaConversasObj) resposta).isSuccess()) {
                    Conversa[] conversas = ((ListaConversasObj) resposta).getResponse();
                    if (conversas != null) {
                        for (Conversa c : conversas) {
                            // An empty ride id matches nothing, so the screen closes with the
                            // notice.
                            if (!Util.ehVazio(solicitacaoId) && solicitacaoId.equals(c.getSolicitacao_id())) {
                                conversa = c;
                                break;
                            }
                        }
                    }
                    if (conversa != null) {
                        atualizarTitulo();
                        carregarMensagens();
                    } else {
                        Util.showMessageAviso(MensagensActivity.this,
                                Util.getDynamicString(MensagensActivity.this, R.string.conversaPrivativaNaoDisponivel),
                                (a, b) -> finish());
                    }
                } else if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(MensagensActivity.this, msgErro);
                }
            }));
            conversasService.setShowProgress(true);
        }
        ListaConversasObj obj = new ListaConversasObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        conversasService.enviar(obj);
    }

    /**
     * Asks for the messages after the last one shown (all of them the first time) and appends
     * them. Each load has its own service, so one asked while another runs is still sent.
     */
    private void carregarMensagens() {
        // A new service per load, so a load asked while another runs is still sent.
        ListaMensagensService mensagensService = new ListaMensagensService(this, (msgErro, resposta) -> handler.post(() -> {
            if (resposta != null && ((ListaMensagensObj) resposta).isSuccess()) {
                MensagemJson[] novas = ((ListaMensagensObj) resposta).getResponse();
                if (novas != null) {
                    // Replies are taken as ascending. With 12 shown, a reply of 11, 12, 13 adds
                    // only 13.
                    int ultima = getUltimoSequencial();
                    for (MensagemJson m : novas) {
                        // Skips what is already listed, should two loads overlap.
                        if (sequencial(m) > ultima) {
                            mensagens.add(m);
                            ultima = sequencial(m);
                        }
                    }
                }
                // The list is redrawn, and the read mark saved, even when nothing was new.
                adapter.notifyDataSetChanged();
                marcarLidas();
            } else if (!Util.ehVazio(msgErro)) {
                Util.showMessageAviso(MensagensActivity.this, msgErro);
            }
        }));
        ListaMensagensObj obj = new ListaMensagensObj();
        // Callers reach here only once conversa is known.
        obj.setConversa_id(conversa.getId());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        // Left out on the first load, which then brings the whole conversation.
        obj.setUltima(mensagens.isEmpty() ? null : String.valueOf(getUltimoSequencial()));
        mensagensService.enviar(obj);
    }

    /**
     * Stores the last sequence read when this is the conversation of the unread message that the
     * main screen would otherwise open again.
     */
    private void marcarLidas() {
        // Nothing is stored for any other conversation or while the list is empty.
        if (!mensagens.isEmpty() && conversa.getId() != null
                && conversa.getId().equals(taxiObj.getConversa_nao_lida_id())) {
            taxiObj.setUltimo_sequencial_lido(String.valueOf(getUltimoSequencial()));
            taxiObj.salvar(this);
        }
    }

    private int getUltimoSequencial() {
        // An empty list counts as 0.
        return mensagens.isEmpty() ? 0 : sequencial(mensagens.get(mensagens.size() - 1));
    }

    /**
     * The sequence as a number; 0 when missing or not numeric.
     */
    private static int sequencial(MensagemJson m) {
        try {
            // Integer.parseInt throws on null as well as on non-numeric text, and both give 0.
            return Integer.parseInt(m.sq);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends the typed text; once stored it comes back with the next load, in its place among the
     * others. The button stays off until the reply.
     */
    private void enviarMensagem() {
        final String texto = edtMensagem.getText().toString().trim();
        // Blank text, or a conversation not yet found, sends nothing.
        if (Util.ehVazio(texto) || conversa == null) {
            return;
        }
        if (enviarService == null) {
            enviarService = new EnviarMensagemService(this, (msgErro, resposta) -> handler.post(() -> {
                // The button comes back on any reply, success or failure.
                btnEnviar.setEnabled(true);
                if (resposta != null && ((EnviarMensagemService.EnviarMensagemObj) resposta).isSuccess()) {
                    // The field is cleared only on success, so failed text stays for another try.
                    edtMensagem.setText("");
                    carregarMensagens();
                } else if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(MensagensActivity.this, msgErro);
                }
            }));
        }
        EnviarMensagemService.EnviarMensagemObj obj = new EnviarMensagemService.EnviarMensagemObj();
        obj.setConversa_id(conversa.getId());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setTexto(texto);
        // The button is disabled only when enviar returns true, so a refused send leaves it
        // usable.
        if (enviarService.enviar(obj)) {
            btnEnviar.setEnabled(false);
        }
    }

    /**
     * A push of this conversation loads the new messages; one of another conversation is posted
     * as a notification that opens it, since the controller shows none while a chat screen is
     * open.
     */
    @Override
    public boolean notificationCallback(Object obj) {
        if (obj instanceof PushPayloadObj && PushObjFactory.isNovaMensagemConversaPush((PushPayloadObj) obj)) {
            final PushPayloadObj push = (PushPayloadObj) obj;
            handler.post(() -> {
                // A null id on either side never matches, so that push becomes a notification.
                if (conversa != null && conversa.getId() != null && conversa.getId().equals(push.getConversaId())) {
                    carregarMensagens();
                } else {
                    mc.showChatNotification(push, true);
                }
            });
            // Every chat push is claimed, whichever way it is handled.
            return true;
        }
        return false;
    }

    /**
     * Rows of the messages: the driver's own on the right, the others on the left with the
     * author's name.
     */
    private class MensagensAdapter extends BaseAdapter {

        private final LayoutInflater mInflater = LayoutInflater.from(MensagensActivity.this);

        @Override
        public int getCount() {
            return mensagens.size();
        }

        @Override
        public Object getItem(int i) {
            return mensagens.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The list is only appended to, so a position stays the same message.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every field is set on each call, so a recycled row keeps nothing of its previous
            // message.
            View v = convertView != null ? convertView : mInflater.inflate(R.layout.mensagem_row, parent, false);
            MensagemJson m = mensagens.get(position);

            ((LinearLayout) v).setGravity(m.eu ? Gravity.END : Gravity.START);

            TextView txtAutor = v.findViewById(R.id.txtAutorMensagem);
            txtAutor.setText(m.au);
            // The author is hidden on the driver's own messages and when it is empty.
            txtAutor.setVisibility(m.eu || Util.ehVazio(m.au) ? View.GONE : View.VISIBLE);

            ((TextView) v.findViewById(R.id.txtTextoMensagem)).setText(m.tx);
            // "dd/MM\nHHhmm" is shown on one line.
            ((TextView) v.findViewById(R.id.txtDataMensagem)).setText(Util.formataDiaMesHoraMinuto(m.dt).replace("\n", " "));
            return v;
        }
    }
}
