package br.com.quadaro.taxi.drivermachine.taxista;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.quadaro.taxi.drivermachine.Cenario;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A ride the driver opens himself from the settings (AbrirCorridaActivity), for a passenger met
 * in the street, up to the accepted ride's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AbrirCorridaTest extends Cenario {

    private void abrirTela() {
        t.tocar("layMenu");
        t.tocar("layAberturaDeCorrida");
        assertEquals(AbrirCorridaActivity.class, tela().getClass());
    }

    @Test
    public void oMotoristaAbreUmaCorridaParaQuemEmbarcouNaRua() {
        // No offer should take the screen meanwhile.
        servidor.cancelarPeloPassageiro("102");
        entrar();

        // Before the phone has a position the ride cannot start anywhere.
        abrirTela();
        assertTrue(texto(), texto().contains("GPS desligado"));
        t.tocar("btnAbrirCorrida");
        assertTrue(texto(), texto().contains("Aviso"));
        t.tocar("Ok");
        t.voltar();
        t.voltar();
        t.posicao(-25.4465, -49.2885);
        esperarAte(() -> UltimaPosicaoSetupObj.carregarForceSharedPrefs(t.app).getLat() != 0, 30);

        abrirTela();
        // The phone finds no address here (three lookups): the pickup is the place the server knows there.
        esperarAte(() -> texto().contains("Endereço não encontrado"), 30);
        assertTrue(texto(), texto().contains("Endereço não encontrado"));
        t.digitar("edtNomePassageiro", "João da Silva");
        t.digitar("edtQtdPassageiros", "0");
        t.tocar("btnAbrirCorrida");
        assertTrue(texto(), texto().contains("Informe a quantidade de passageiros."));
        t.tocar("Ok");
        assertNull(SolicitacaoSetupObj.carregar(t.app).getSolicitacaoID());

        t.digitar("edtQtdPassageiros", "2");
        t.digitar("edtObservacao", "Mala no porta-malas");
        t.tocar("btnAbrirCorrida");
        esperarAte(() -> tela() instanceof DetalhesCorridaActivity, 5);
        assertEquals(DetalhesCorridaActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("JOÃO DA SILVA") && texto().contains("Mala no porta-malas"));
        assertTrue(texto(), texto().contains("Av. Sete de Setembro, 5500"));
        JsonObject corrida = servidor.corrida(SolicitacaoSetupObj.carregar(t.app).getSolicitacaoID());
        assertEquals("A", corrida.get("status").getAsString());
        assertEquals("1", corrida.get("taxista_id").getAsString());
        assertEquals("João da Silva", corrida.get("nome_passageiro").getAsString());
        assertEquals(-25.4465, corrida.get("lat").getAsDouble(), 1e-4);
    }
}
