package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.util.List;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.CreditosInsuficientesPopupActivity;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.msgs.MensagensActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ride once accepted (DetalhesCorridaActivity): its steps, the route and taximeter, its end,
 * its cancelling, talking to the passenger, the technical sheet and the credits popup. The phone
 * is set to Portuguese (Brazil), as the drivers' phones are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class CorridaEmAndamentoTest extends Cenario {

    /** The seed position, where the app's rides are asked for. */
    private static final double LAT = -25.4284, LNG = -49.2718;

    @Test
    public void oMotoristaAvancaAsEtapasEOPassageiroCancela() throws IOException {
        String id = corridaAceita(null);
        assertTrue(texto(), texto().contains("Cheguei ao local"));

        t.tocar("seekRegistro");
        esperar(1);
        assertEquals("C", corrida(id).get("registro").getAsString());
        assertTrue(texto(), texto().contains("Iniciar corrida"));

        // More than 200 m from the pickup the start asks first; going back keeps the ride waiting.
        t.posicao(LAT - 0.01, LNG);
        esperar(1);
        t.tocar("seekRegistro");
        assertTrue(texto(), texto().contains("longe do endereço de partida"));
        t.tocar("Voltar");
        assertEquals("A", corrida(id).get("status").getAsString());
        t.tocar("seekRegistro");
        t.tocar("Iniciar corrida");
        esperar(1);
        assertEquals("E", corrida(id).get("status").getAsString());
        assertTrue(texto(), texto().contains("Finalizar corrida"));
        assertTrue(texto(), texto().contains("Av. Sete de Setembro, 2775"));

        // The passenger cancels: the ride's status poll takes the driver back, free, and tells why.
        servidor.cancelarPeloPassageiro(id);
        esperarAte(() -> texto().contains("O passageiro cancelou a corrida"), 40);
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("O passageiro cancelou a corrida. Motivo: Passageiro pediu para cancelar"));
        assertNull(SolicitacaoSetupObj.carregar(t.app).getSolicitacaoID());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(t.app).getStatus());
    }

    @Test
    public void oTaximetroGuardaOTrajetoEONavegadorEscolhidoAbreARota() {
        // Waze and Google Maps are on the phone, and the settings chose Waze for routes.
        instalar("com.waze", "waze");
        instalar("com.google.android.apps.maps", "google.navigation");
        PreferenceManager.getDefaultSharedPreferences(t.app).edit().putString("pref_default_map_route", "1").commit();

        // A ride of the central (no price set beforehand) taken from the pending ones, 5 km away.
        entrar();
        // The route to the pickup starts from the driver's last position the app reported.
        esperarAte(() -> UltimaPosicaoSetupObj.carregarForceSharedPrefs(t.app).getLat() != 0, 20);
        t.tocar("Pendentes (1)");
        esperar(1);
        t.tocar("Rua João Gava, 920 - Abranches");
        t.tocar("seekAceitar");
        esperarAte(() -> tela() instanceof DetalhesCorridaActivity, 5);
        esperarAte(() -> texto().matches("(?s).*\\d[.,]\\d km - \\d[.,]\\d km.*"), 5);
        assertTrue(texto(), texto().matches("(?s).*6[.,]3 km - 7[.,]3 km.*"));
        // Kept (the middle of the two routes) for the position reports while going to the passenger.
        double km = Double.parseDouble(SolicitacaoSetupObj.carregar(t.app).getKm());
        assertTrue("" + km, km > 6.3 && km < 7.4);

        t.posicao(-25.3848, -49.2763);
        esperar(2);
        t.tocar("seekRegistro");
        t.tocar("seekRegistro");
        esperar(1);
        assertEquals("E", corrida("101").get("status").getAsString());
        assertEquals(View.VISIBLE, tela().findViewById(R.id.layTaximetro).getVisibility());
        assertEquals("0 m", texto(R.id.txtDistancia));

        // Fixes 10 s apart on the phone's clock, 200 m each (72 km/h), heading south: about 2 km,
        // and the meter passes the tariff's minimum (10,00).
        for (int i = 1; i <= 10; i++) {
            t.posicao(-25.3848 - i * 0.0018, -49.2763);
            esperar(10);
        }
        double distancia = Double.parseDouble(texto(R.id.txtDistancia).replace(" Km", "").replace(',', '.'));
        assertTrue(texto(R.id.txtDistancia), distancia > 1.4 && distancia <= 2);
        assertTrue(texto(R.id.txtRelogio), texto(R.id.txtRelogio).compareTo("00:01:30") > 0);
        double taximetro = Double.parseDouble(texto(R.id.txtTaximetro).replace("R$ ", "").replace(',', '.'));
        assertTrue(texto(R.id.txtTaximetro), taximetro > 10);

        t.tocar("btnRota");
        assertTrue(t.intentsExternos().toString(), t.intentsExternos().toString().contains("dat=waze:"));

        // The central's ride has no chat with the passenger: the message goes by SMS, chosen from
        // the list, with the car's model and plate.
        t.tocar("Mensagem");
        t.tocar("SMS para o passageiro");
        t.escolher("Cheguei ao local de embarque");
        Intent sms = t.ultimoIntentExterno();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + SolicitacaoSetupObj.carregar(t.app).getTelefone(), sms.getDataString());
        assertEquals("Cheguei ao local de embarque e estou aguardando. - Modelo: Chevrolet Onix; Placa: BAC1D23",
                sms.getStringExtra("sms_body"));

        // The end: the server prices what the app measured; the route reaches it as a polyline.
        t.tocar("seekRegistro");
        t.tocar("Finalizar corrida");
        esperar(2);
        assertTrue(texto(), texto().contains("Valor do taxímetro"));
        double valor = Double.parseDouble(texto(R.id.edtValorCorrida).replace(',', '.'));
        assertTrue(texto(R.id.edtValorCorrida), valor >= taximetro);
        t.tocar("btnEnviarValor");
        esperarAte(() -> !(tela() instanceof DetalhesCorridaActivity), 40);
        esperar(2);
        assertFalse("a cash ride needs no closing authorization", tela() instanceof AutorizacaoActivity);
        JsonObject c = corrida("101");
        assertEquals("F", c.get("status").getAsString());
        assertEquals(valor, c.get("valor_final").getAsDouble(), 0.001);
        double distanciaFinal = c.get("distancia_km").getAsDouble();
        assertTrue("" + distanciaFinal, distanciaFinal >= distancia && distanciaFinal <= 2.01);
        List<LatLng> trajeto = PolyUtil.decode(c.get("trajeto").getAsString());
        assertTrue(trajeto.toString(), trajeto.size() >= 2);
        for (LatLng p : trajeto) {
            assertEquals(-49.2763, p.longitude, 0.0001);
            assertTrue(p.latitude + "," + p.longitude, p.latitude <= -25.38479 && p.latitude >= -25.40281);
        }
    }

    @Test
    public void oFimMostraDescontoCupomEAdicionaisEORecusoDoCartao() throws Exception {
        String id = corridaAceita("tipo_pagamento=A&perc_desconto=10&cupom={\"id\":\"7\",\"codigo\":\"BEMVINDO\",\"valor_desconto\":2.0}"
                + "&valor_detalhes=[{\"id\":\"1\",\"nome\":\"Pedágio\",\"valor\":5.0}]");
        chegarIniciarEFinalizar();

        // The precalculated 11,10 less 10% would be under the tariff's minimum (10,00), so the
        // discount stops there; then the coupon's 2,00 off and the toll's 5,00 on top.
        assertTrue(texto(), texto().contains("Valor pré-calculado"));
        assertEquals("11,10", texto(R.id.edtValorCorrida));
        assertEquals("10% off", texto(R.id.txtDescontoPerc));
        assertTrue(texto(R.id.txtDescontoValue), texto(R.id.txtDescontoValue).matches("-?R\\$ -?1[.,]10"));
        assertEquals("BEMVINDO", texto(R.id.txtCupomInfo));
        assertTrue(texto(R.id.txtCupomValue), texto(R.id.txtCupomValue).matches("-?R\\$ -?2[.,]00"));
        assertTrue(texto(R.id.txtAdicionalValue), texto(R.id.txtAdicionalValue).matches("R\\$ 5[.,]00"));
        assertTrue(texto(R.id.txtValorTotalValue), texto(R.id.txtValorTotalValue).matches("R\\$ 13[.,]00"));
        assertEquals(View.VISIBLE, tela().findViewById(R.id.layAlertaDesconto).getVisibility());

        // The driver types what the passenger owes: 150,00 less 10%, less the coupon, plus the toll.
        t.digitar("edtValorCorrida", "150,00");
        assertTrue(texto(R.id.txtValorTotalValue), texto(R.id.txtValorTotalValue).matches("R\\$ 138[.,]00"));
        assertEquals(View.GONE, tela().findViewById(R.id.layAlertaDesconto).getVisibility());

        // Above the card's limit the charge is refused: the driver is told, and the ride ends.
        t.tocar("btnEnviarValor");
        esperarAte(() -> texto().contains("O pagamento no cartão foi recusado"), 40);
        assertTrue(texto(), texto().contains("O pagamento no cartão foi recusado"));
        JsonObject c = corrida(id);
        assertEquals("F", c.get("status").getAsString());
        assertEquals(138.0, c.get("valor_final").getAsDouble(), 0.001);

        // Then the ride is in the month's history; it asked for no closing authorization.
        t.tocar("OK");
        esperarAte(() -> !(tela() instanceof DetalhesCorridaActivity), 10);
        assertFalse(tela() instanceof AutorizacaoActivity);
        t.tocar("layMenu");
        t.tocar("Histórico de corridas");
        esperar(2);
        assertTrue(texto(), texto().contains("Praça Tiradentes, 1"));
        // And in the day's earnings at the server: the ride's 138,00.
        JsonObject ganhos = JsonParser.parseString(outroAparelho("taxista/obterSaldoGanhos", "taxista_id=1&periodo=H"))
                .getAsJsonObject().getAsJsonObject("response");
        assertEquals(138.0, ganhos.get("saldo_periodo").getAsDouble(), 0.001);
    }

    @Test
    public void aCorridaQuePedeAAutorizacaoDeFechamentoAbreAoFim() throws IOException {
        String id = corridaAceita("tipo_pagamento=C&requer_finalizacao=true");
        chegarIniciarEFinalizar();
        t.tocar("btnEnviarValor");
        esperarAte(() -> tela() instanceof AutorizacaoActivity, 20);
        assertEquals(AutorizacaoActivity.class, tela().getClass());
        assertEquals("F", corrida(id).get("status").getAsString());
    }

    @Test
    public void oFimQueNaoChegaAoServidorEhReenviado() throws IOException {
        String id = corridaAceita(null);
        chegarIniciarEFinalizar();

        // The server is out of service when the end is sent: the driver is told, and it is kept.
        servidor.indisponivel("solicitacao/finalizar", 1);
        t.tocar("btnEnviarValor");
        esperarAte(() -> texto().contains("Houve um erro inesperado"), 40);
        assertTrue(texto(), texto().contains("Houve um erro inesperado"));
        assertEquals("E", corrida(id).get("status").getAsString());
        SharedPreferences pendentes = t.app.getSharedPreferences("SHARED_PREFS_FINALIZACAO", 0);
        assertEquals("1_-25.4284_-49.2718", pendentes.getString("FINALIZACAO_" + String.format("%015d", Integer.parseInt(id)), null));

        // The finishing service sends it again; the ride's status poll then closes the screen.
        t.tocar("OK");
        esperarAte(() -> !(tela() instanceof DetalhesCorridaActivity), 60);
        assertEquals("F", corrida(id).get("status").getAsString());
        assertFalse(tela() instanceof DetalhesCorridaActivity);
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(t.app).getStatus());
    }

    @Test
    public void cancelarPedeUmMotivoEAposAChegadaAConfirmacao() throws IOException {
        String id = corridaAceita(null);
        t.tocar("seekRegistro");
        esperar(1);

        // Without a reason the dialog stays; once with the passenger the server asks to confirm.
        t.tocar("Cancelar corrida");
        assertTrue(texto(), texto().contains("Passageiro não compareceu"));
        t.tocar("Quero cancelar");
        assertTrue(texto(), texto().contains("Endereço não encontrado"));
        t.escolher("Endereço não encontrado");
        t.tocar("Quero cancelar");
        assertTrue(texto(), texto().contains("Você já está com o passageiro"));
        t.tocar("Voltar");
        assertEquals("A", corrida(id).get("status").getAsString());

        t.tocar("Cancelar corrida");
        t.escolher("Endereço não encontrado");
        t.tocar("Quero cancelar");
        t.tocar("Cancelar corrida");
        esperarAte(() -> !(tela() instanceof DetalhesCorridaActivity), 5);
        JsonObject c = corrida(id);
        assertEquals("C", c.get("status").getAsString());
        assertEquals("2", c.get("motivo_cancelamento_id").getAsString());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(t.app).getStatus());
        assertTrue(RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected(id));
    }

    @Test
    public void conversaELigacaoComOPassageiro() throws IOException {
        String id = corridaAceita(null);
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(t.app);

        // The central has no private conversation with this driver.
        t.tocar("Mensagem");
        t.tocar("Central");
        esperar(1);
        assertTrue(texto(), texto().contains("A conversa com o passageiro não está disponível."));
        t.tocar("Ok");

        // The passenger writes: the push opens the chat with the message, and the driver answers.
        servidor.mensagemPassageiro(id, "Estou no portão azul");
        esperarAte(() -> texto().contains("Estou no portão azul"), 5);
        assertEquals(MensagensActivity.class, tela().getClass());
        t.digitar("edtMensagem", "Chego em 2 minutos");
        t.tocar("btnEnviarMensagem");
        esperarAte(() -> texto().contains("Chego em 2 minutos"), 5);
        assertTrue(texto(), texto().contains("Chego em 2 minutos"));
        assertEquals("", texto(R.id.edtMensagem));
        t.voltar();

        // From the ride, the passenger's button opens the same conversation, found by the ride.
        t.tocar("Mensagem");
        t.tocar(sol.getNome());
        esperarAte(() -> texto().contains("Chego em 2 minutos"), 5);
        assertTrue(texto(), texto().contains("Estou no portão azul") && texto().contains(sol.getNome()));
        t.voltar();

        // The call goes to the phone's dialer with the passenger's number.
        t.tocar("Ligar para passageiro");
        Intent ligacao = t.ultimoIntentExterno();
        assertEquals(Intent.ACTION_VIEW, ligacao.getAction());
        assertTrue(sol.getTelefone(), sol.getTelefone().matches("\\d{11}"));
        assertEquals("tel:" + sol.getTelefone(), ligacao.getDataString());
    }

    @Test
    public void fichaTecnicaEAvisoDeCreditosInsuficientes() throws IOException {
        String id = corridaAceita(null);

        // The technical sheet shows the server's page of the ride.
        t.tocar("Ficha técnica");
        assertEquals(FichaTecnicaActivity.class, tela().getClass());
        assertEquals("Ficha técnica", texto(R.id.txtHeader));
        WebView pagina = tela().findViewById(R.id.wvSobre);
        assertEquals("http://localhost/api/solicitacao/fichaTecnica?solicitacao_id=" + id, shadowOf(pagina).getLastLoadedUrl());
        t.voltar();
        assertEquals(DetalhesCorridaActivity.class, tela().getClass());

        // The central withdraws credits under the minimum during the ride: no popup while it runs.
        assertTrue(servidor.operacaoCredito("1", "2", 140));
        esperarAte(() -> texto().contains("Foram retirados R$ 140,00 do seu saldo."), 5);
        t.tocar("OK");
        assertEquals(DetalhesCorridaActivity.class, tela().getClass());
        t.tocar("Cancelar corrida");
        t.escolher("Problema com o veículo");
        t.tocar("Quero cancelar");
        esperarAte(() -> !(tela() instanceof DetalhesCorridaActivity), 5);

        // Free again, the next withdrawal brings the popup with the minimum balance.
        assertTrue(servidor.operacaoCredito("1", "2", 1));
        esperar(1);
        assertEquals(CreditosInsuficientesPopupActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("R$ 5,00"));
        t.tocar("btnMeusCreditos");
        assertEquals(MeusCreditosActivity.class, tela().getClass());
    }

    //------------------------ Helpers ---------------------------------------------------------------

    /**
     * Signs in, has a passenger ask for a ride at the seed position (with the form fields of what
     * the passenger chose, or null) and accepts it from the list of available rides; returns its id. The seed's other
     * offer is withdrawn by its passenger first, so that no offer is pending when the ride ends.
     */
    private String corridaAceita(String pedido) throws IOException {
        servidor.cancelarPeloPassageiro("102");
        entrar();
        String id = pedido == null ? servidor.novaCorrida(LAT, LNG) : JsonParser.parseString(outroAparelho("passageiro/solicitar",
                "lat=" + LAT + "&lng=" + LNG + "&" + pedido)).getAsJsonObject().getAsJsonObject("response").get("id").getAsString();
        esperarAte(() -> linha(id) >= 0, 25);
        tocarLinha(id);
        t.tocar("seekAceitar");
        esperarAte(() -> tela() instanceof DetalhesCorridaActivity, 5);
        assertEquals(id, SolicitacaoSetupObj.carregar(t.app).getSolicitacaoID());
        return id;
    }

    /** Arrives, starts the ride and opens its end. */
    private void chegarIniciarEFinalizar() {
        t.tocar("seekRegistro");
        t.tocar("seekRegistro");
        esperar(1);
        t.tocar("seekRegistro");
        t.tocar("Finalizar corrida");
        esperar(2);
    }

    /** Taps the ride's row in the list of available rides. */
    private void tocarLinha(String id) {
        ListView lista = tela().findViewById(R.id.listaCorridas);
        int pos = linha(id);
        lista.performItemClick(lista.getChildAt(pos - lista.getFirstVisiblePosition()), pos, pos);
        esperar(1);
    }

    /** The row of the ride in the list of available rides showing, or -1. */
    private int linha(String id) {
        ListView lista = tela() instanceof CorridasActivity ? tela().findViewById(R.id.listaCorridas) : null;
        for (int i = 0; lista != null && i < lista.getCount(); i++) {
            Object item = lista.getItemAtPosition(i);
            if (item instanceof CorridasDisponiveisObj.CorridaJson && id.equals(((CorridasDisponiveisObj.CorridaJson) item).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Puts on the phone an app that opens links of the scheme. */
    private void instalar(String pacote, String esquema) {
        ShadowPackageManager pm = shadowOf(t.app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pacote;
        pm.installPackage(info);
        ComponentName atividade = new ComponentName(pacote, pacote + ".Navegar");
        pm.addActivityIfNotPresent(atividade);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme(esquema);
        pm.addIntentFilterForActivity(atividade, filtro);
    }

    private JsonObject corrida(String id) {
        return servidor.corrida(id);
    }
}
