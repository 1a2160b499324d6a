/*
 * Each test signs in with a seed account, opens the map, and checks which review panel the main
 * screen shows and what reaches the server's driver record and the stored setup. Choosing a score
 * on the inline keypad opens the modal with that score selected, and sending from the modal saves
 * the final score and clears the pending action. Going back from the modal keeps the question and
 * its selection, while closing the panel records a refusal with no score. Without a network the
 * answer is kept as PENDING and is sent on the next look-up. For a driver with more rides, the
 * app-store panel comes first and leads to the store.
 */
package br.com.quadaro.taxi.drivermachine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reviews the server asks for on the main screen (ObterAvaliacoesPendentesService): the NPS
 * question with its modal (NPSReviewModalActivity, EnviarAvaliacaoNPSService) and the app-store
 * review (RegistrarAcaoAppReviewService). The seed's Sofia has three finished rides (NPS due) and
 * Tiago five (the app review too).
 */
@RunWith(RobolectricTestRunner.class)
public class AvaliacoesTest extends Cenario {

    /**
     * Sofia's record is read on the server as driver "31".
     */
    private static final String SOFIA = "sofia@exemplo.com.br";

    @Test
    public void aNotaDoNpsVaiPeloModal() {
        entrar(SOFIA, "sofia123");
        t.tocar("Mapa");
        assertTrue(visivel(R.id.layNPSReview));
        t.tocar("btnTecladoNumericoDigito8");
        assertEquals(NPSReviewModalActivity.class, tela().getClass());
        // The modal's score buttons are found by their label; "8" must already be selected because
        // keypad digit 8 opened the modal.
        assertTrue("the modal opens with the chosen score", t.achar("8").isSelected());
        // The choice changes to 9, so the server must end with 9, not 8.
        t.tocar("9");
        t.digitar("edtNPSModalJustificativa", "Muito bom");
        t.tocar("btnNPSModalEnviar");
        esperar(1);
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        assertFalse(visivel(R.id.layNPSReview));
        assertEquals(9, servidor.taxista("31").get("nota_nps").getAsInt());
        assertEquals(NPSAcaoPendenteEnum.NONE, TaxiSetupObj.carregar(t.app).getNPSAcaoPendente(t.app));
    }

    @Test
    public void voltarDoModalMantemAPerguntaEFecharARecusa() {
        entrar(SOFIA, "sofia123");
        t.tocar("Mapa");
        t.tocar("btnTecladoNumericoDigito5");
        t.voltar();
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        assertTrue(visivel(R.id.layNPSReview));
        assertTrue(tela().findViewById(R.id.btnTecladoNumericoDigito5).isSelected());
        // Leaving the modal by going back sends nothing, so nps_respondido stays false.
        assertFalse(servidor.taxista("31").get("nps_respondido").getAsBoolean());

        t.tocar("imgNPSReviewClose");
        esperar(1);
        assertFalse(visivel(R.id.layNPSReview));
        JsonObject sofia = servidor.taxista("31");
        assertTrue(sofia.get("nps_respondido").getAsBoolean());
        // A refusal marks the question as answered but leaves nota_nps as JSON null.
        assertTrue("refused, so no score", sofia.get("nota_nps").isJsonNull());
    }

    @Test
    public void semRedeARespostaFicaPendenteEEReenviadaDepois() {
        entrar(SOFIA, "sofia123");
        t.tocar("Mapa");
        ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // The active network is kept in rede so it can be restored; with none set, the app sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        t.tocar("btnTecladoNumericoDigito7");
        t.tocar("btnNPSModalEnviar");
        assertEquals(MainTaxistaActivity.class, tela().getClass());
        // The send fails offline, so the answer is stored locally as PENDING and the server is
        // unchanged.
        assertEquals(NPSAcaoPendenteEnum.PENDING, TaxiSetupObj.carregar(t.app).getNPSAcaoPendente(t.app));
        assertFalse(servidor.taxista("31").get("nps_respondido").getAsBoolean());

        shadowOf(cm).setActiveNetworkInfo(rede);
        // The end of a ride asks the main screen to look for pending reviews again.
        SolicitacaoSetupObj.carregar(t.app).setShowAppReview(true);
        t.tocar("layAlternarTela");
        t.tocar("Mapa");
        esperar(1);
        assertEquals("the kept answer is sent, not asked again", 7, servidor.taxista("31").get("nota_nps").getAsInt());
        assertFalse(visivel(R.id.layNPSReview));
        assertEquals(NPSAcaoPendenteEnum.NONE, TaxiSetupObj.carregar(t.app).getNPSAcaoPendente(t.app));
    }

    @Test
    public void aAvaliacaoDoAppVemAntesDoNpsELevaALoja() {
        entrar("tiago@exemplo.com.br", "tiago123");
        t.tocar("Mapa");
        assertTrue(visivel(R.id.layInAppReview));
        assertFalse(visivel(R.id.layNPSReview));
        t.tocar("btnInAppReviewAvaliar");
        esperar(1);
        assertEquals("AVALIAR", servidor.taxista("32").get("acao_app_review").getAsString());
        assertTrue(t.intentsExternos().toString(), t.intentsExternos().toString().contains("market://details"));
        assertFalse(visivel(R.id.layInAppReview));
    }

    /**
     * Looks the view up on the activity in front, so it fails with a NullPointerException if that
     * screen's layout has no view with this id.
     */
    private boolean visivel(int id) {
        return tela().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
