package br.com.quadaro.taxi.drivermachine.taxista.pa;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.ServicesControllerActivity;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IPontoApoioReceiver;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.quadaro.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilasObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.quadaro.taxi.drivermachine.servico.ListaFilasService;
import br.com.quadaro.taxi.drivermachine.taxista.CorridasActivity;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Lists the support points, areas and queues of areas; tapping one opens its positions in
 * DetalheFilaActivity. The support point where the driver is queued shows the driver's place,
 * kept current by the support-point pushes.
 */
public class ListaPAActivity extends ServicesControllerActivity implements IPontoApoioReceiver {

    /** The chosen ListaFilasObj.FilaJson. */
    public static final String INTENT_FILA_OBJ = "br.com.quadaro.drivermachine.fila";
    /** One of the TIPO_FILA_* values: which kind of queue INTENT_FILA_OBJ is. */
    public static final String INTENT_TIPO_FILA = "br.com.quadaro.drivermachine.tipo.fila";
    public static final String TIPO_FILA_PA = "PA";
    public static final String TIPO_FILA_AREA = "AREA";
    public static final String TIPO_FILA_FILA = "FILA";

    /** Name of the support point the driver is in, as CorridasActivity passes it. */
    private static final String INTENT_NOME_AREA_PA = "nomeAreaPA";

    private ListaFilasService service;
    private ListaFilasObj.ListaFilasJson filas;
    private String nomePA;
    private String posicaoFilaPA;

    private ViewGroup layFilas;
    private TextView txtMensagem;
    private LayoutInflater mInflater;

    /**
     * One listener serves every row, so a row's type and queue travel in its tag. A row added
     * without that tag would throw here.
     */
    private final View.OnClickListener clickListenerFila = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds { type, queue }, set in adicionarSecao.
            Object[] tag = (Object[]) v.getTag();
            Intent it = new Intent(ListaPAActivity.this, DetalheFilaActivity.class);
            it.putExtra(INTENT_TIPO_FILA, (String) tag[0]);
            it.putExtra(INTENT_FILA_OBJ, (ListaFilasObj.FilaJson) tag[1]);
            startActivity(it);
        }
    };

    @Override
    protected void setContentView() {
        // The inflater is made here, before any server reply can reach adicionarSecao.
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.lista_pa);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        Button backButton = (Button) findViewById(R.id.btnBackHeader);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.voltar);
        backButton.setOnClickListener(v -> finish());
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);

        TextView cabecalho = (TextView) findViewById(R.id.txtHeader);
        cabecalho.setText(R.string.lista_pa_titulo);

        txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        layFilas = (ViewGroup) findViewById(R.id.layFilas);

        setMainButton(StatusMainButtonEnum.CORRIDA);
    }

    @Override
    protected void doMainButtonPressed() {
        // As in DetalheFilaActivity: the popup's available rides, if any, are loaded before the
        // rides screen opens; a failure is ignored.
        try {
            CorridasDisponiveisTaxiObj.getInstance().setCorridasJson(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista().getResponse().getDisponiveis());
        } catch (Exception e) {}

        Intent intent = new Intent(this, CorridasActivity.class);
        // If CorridasActivity is already in the back stack, the screens above it, this one
        // included, are closed rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the driver logged out, nothing is read, registered or requested, and service stays
        // null.
        if (loggedOut) {
            return;
        }

        // The passed name wins; from the settings menu there is none and the stored one is used.
        UltimaPosicaoSetupObj pos = UltimaPosicaoSetupObj.carregar(this);
        String nome = getIntent().getStringExtra(INTENT_NOME_AREA_PA);
        nomePA = Util.ehVazio(nome) ? pos.getPontoApoio() : nome;
        posicaoFilaPA = pos.getPosicaoFilaPA();

        // Registers for the pushes and position replies that notificationCallback handles. This
        // runs on every resume.
        mc.addClientReceiver(this);
        carregarFilas();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when every resume so far returned early for a logged-out driver, since then no
        // request was ever made.
        if (service != null) {
            service.hideProgress();
        }
    }

    /**
     * Every resume asks the server again, so the list follows queues opened or closed meanwhile.
     */
    private void carregarFilas() {
        // The service and its callback are built once and reused by every later resume.
        if (service == null) {
            // The reply is handled through handler, so the views are changed on the handler's
            // thread.
            service = new ListaFilasService(this, (msgErro, resposta) -> handler.post(() -> {
                boolean erro = true;
                // A null reply keeps what is shown.
                if (resposta != null) {
                    ListaFilasObj r = (ListaFilasObj) resposta;
                    if (r.isSuccess()) {
                        erro = false;
                        filas = r.getResponse();
                        preencherTela();
                    }
                }
                // A failure with an empty message shows nothing.
                if (erro && !Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(ListaPAActivity.this, msgErro);
                }
            }));
        }
        ListaFilasObj obj = new ListaFilasObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        service.enviar(obj);
    }

    private void preencherTela() {
        // The list is rebuilt from scratch, so repeated replies and position updates never
        // duplicate rows.
        layFilas.removeAllViews();
        int total = 0;
        if (filas != null) {
            total += adicionarSecao(R.string.lista_pa_secao_pontos_apoio, TIPO_FILA_PA, filas.getPontos_apoio());
            total += adicionarSecao(R.string.lista_pa_secao_areas, TIPO_FILA_AREA, filas.getAreas());
            total += adicionarSecao(R.string.lista_pa_secao_filas, TIPO_FILA_FILA, filas.getFilas());
        }
        // The empty message shows when there is no list yet, or when all three sections are empty
        // or missing.
        txtMensagem.setVisibility(total == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the section title and one row per queue; an empty or missing section adds nothing.
     * Returns the number of rows added.
     */
    private int adicionarSecao(int titulo, String tipo, ListaFilasObj.FilaJson[] lista) {
        if (lista == null || lista.length == 0) {
            return 0;
        }
        TextView txtSecao = (TextView) mInflater.inflate(R.layout.lista_pa_secao, layFilas, false);
        txtSecao.setText(titulo);
        layFilas.addView(txtSecao);

        for (ListaFilasObj.FilaJson fila : lista) {
            View v = mInflater.inflate(R.layout.lista_pa_row, layFilas, false);
            ((TextView) v.findViewById(R.id.txtNomeFila)).setText(fila.getNome());

            // The driver's place is shown on the support point with the stored name, e.g. "3º".
            TextView txtPosicao = (TextView) v.findViewById(R.id.txtMinhaPosicaoFila);
            // Only support-point rows are matched, by name ignoring case. An empty name or
            // position, as after leaving the point, marks nothing.
            boolean estaNaFila = TIPO_FILA_PA.equals(tipo) && !Util.ehVazio(nomePA)
                    && !Util.ehVazio(posicaoFilaPA) && nomePA.equalsIgnoreCase(fila.getNome());
            // Rows are inflated anew on every fill, so an unmarked row keeps the layout's own
            // visibility and needs no reset.
            if (estaNaFila) {
                txtPosicao.setText(getString(R.string.lista_pa_sua_posicao, posicaoFilaPA));
                txtPosicao.setVisibility(View.VISIBLE);
            }

            v.setTag(new Object[]{tipo, fila});
            v.setOnClickListener(clickListenerFila);
            layFilas.addView(v);
        }
        // The count covers every entry of the array, one row each.
        return lista.length;
    }

    /**
     * A support-point push or a position reply moves the driver's mark; leaving the point clears
     * it.
     */
    @Override
    protected void processarPontoApoio(UltimaPosicaoSetupObj obj) {
        nomePA = obj.getPontoApoio();
        posicaoFilaPA = obj.getPosicaoFilaPA();
        // Before the first reply there is nothing to mark; the list then uses these values.
        if (filas != null) {
            preencherTela();
        }
    }

    @Override
    public boolean notificationCallback(Object obj) {
        if (obj instanceof PushPayloadObj && PushObjFactory.isPontoApoioPush((PushPayloadObj) obj)) {
            final PushPayloadObj push = (PushPayloadObj) obj;
            handler.post(() -> {
                // Leaving sends empty name and position, which adicionarSecao treats as "not in
                // any queue".
                if (push.isPASaida()) {
                    processarPontoApoio("", "", "");
                } else {
                    processarPontoApoio(push.getPontoApoio(), push.getPosicaoFila(), "");
                }
            });
        } else if (obj instanceof TaxiPosicaoObj && ((TaxiPosicaoObj) obj).getResponse() != null) {
            final TaxiPosicaoObj.TaxiPosicaoJson json = ((TaxiPosicaoObj) obj).getResponse();
            handler.post(() -> processarPontoApoio(json.getPa(), json.getPf(), json.getAvt()));
        }
        return true;
    }
}
