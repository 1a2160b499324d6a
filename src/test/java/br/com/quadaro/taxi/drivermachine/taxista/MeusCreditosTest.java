/*
 * Checks the credit screens of seed driver 61 through ResumoCenario's helpers: abrirPrincipal
 * reaches the main screen, reais formats amounts as the app does, and linha finds a summary row by
 * its label. Values are read by view id and compared with those formatted amounts. Credit
 * operations are sent from the server side with operacao. The tests then check the dialog and the
 * main screen's balance, and, away from the main screen, the system notification.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import br.com.quadaro.taxi.drivermachine.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Credits as the seed driver Lúcia (61) sees them: R$ 20.00 from over a year ago, and today a
 * recharge of R$ 30.00 and the central's fee of R$ 2.35, so R$ 47.65 in all.
 */
@RunWith(RobolectricTestRunner.class)
public class MeusCreditosTest extends ResumoCenario {

    /**
     * Waits for the credits screen to load before any caller reads values.
     */
    private void abrirCreditos() {
        abrirPrincipal();
        t.tocar("layCreditos");
        esperar(2);
        assertEquals(MeusCreditosActivity.class, tela().getClass());
    }

    /** Lets the central's operation reach the phone and its popup show. */
    private void operacao(String tipo, float valor) {
        // Fails at once if the server does not record the operation. The tipo codes used are 1
        // recharge, 2 withdrawal, 3 refund taken out and 4 refund added.
        assertTrue(servidor.estado.operacaoCredito("61", tipo, valor));
        esperar(0.5);
        esperar(2);
    }

    @Test
    public void saldoDeHojeExtratoEComoAdicionarCreditos() {
        abrirCreditos();
        // Current 47.65 = earlier 20.00 + period total 27.65, where 27.65 = 30.00 recharge − 2.35
        // fee.
        assertEquals(reais(47.65), texto(R.id.txtCreditoAtualValue));
        assertEquals(reais(20.00), texto(R.id.txtSaldoAnteriorValue));
        assertEquals(reais(27.65), texto(R.id.txtTotalValue));
        assertEquals(reais(30.00), ((TextView) linha("Recargas").findViewById(R.id.txtValue)).getText().toString());
        // The info icon is clicked through the row found by linha, since the same icon id repeats
        // in every row. The bottom sheet explains the fee.
        linha("Taxa da central").findViewById(R.id.imgInfoTooltip).performClick();
        esperar(1);
        assertTrue(texto(), texto().contains("Valor cobrado pela central pelas corridas recebidas no período."));
        t.tocar("btnBottomSheetOk");

        // The statement lists ride 601's fee above the recharge and shows it as negative.
        t.tocar("btnVerExtrato");
        esperar(2);
        assertEquals(ExtratoActivity.class, tela().getClass());
        String extrato = texto();
        assertTrue(extrato, extrato.contains("Taxa da central - corrida 601"));
        // Newest first.
        assertTrue(extrato, extrato.indexOf("Taxa da central - corrida 601") < extrato.indexOf("Recarga de créditos"));
        assertTrue(extrato, extrato.contains(reais(-2.35)));

        // The add-credit path leads through the options to the in-person recharge screen and its
        // support text.
        t.voltar();
        t.tocar("btnAdicionarCredito");
        assertEquals(GestaoCreditosActivity.class, tela().getClass());
        t.tocar("Recarga presencial");
        assertEquals(GestaoCreditosPresencialActivity.class, tela().getClass());
        assertTrue(texto(), texto().contains("Para depositar créditos em espécie, entre em contato com nosso suporte"));
    }

    @Test
    public void umaRecargaDaCentralChegaPorPushEAtualizaOSaldoDaTelaPrincipal() {
        abrirPrincipal();
        assertEquals(reais(47.65), texto(R.id.txtCreditosValue));
        // A recharge of 20 arrives by push on the main screen: 47.65 + 20 = 67.65. The text dump
        // marks the dialog that reports it with "[diálogo]".
        operacao("1", 20f);
        esperarAte(() -> texto(R.id.txtCreditosValue).equals(reais(67.65)), 4);
        assertTrue(texto(), texto().contains("[diálogo]\n  Recarga recebida\n  Foram adicionados " + reais(20) + " ao seu saldo."));
        assertEquals(reais(67.65), texto(R.id.txtCreditosValue));
    }

    @Test
    public void cadaTipoDeOperacaoTemSeuAvisoEUmTipoDesconhecidoNaoMostraNada() {
        abrirPrincipal();
        // Each operation's dialog is closed with OK before the next one. The balance runs 47.65 −
        // 10 − 5 + 2.5 = 35.15.
        operacao("2", 10f);
        assertTrue(texto(), texto().contains("Saque realizado\n  Foram retirados " + reais(10) + " do seu saldo."));
        t.tocar("OK");
        operacao("3", 5f);
        assertTrue(texto(), texto().contains("Estorno\n  Um estorno de " + reais(5) + " foi retirado do seu saldo."));
        t.tocar("OK");
        operacao("4", 2.5f);
        assertTrue(texto(), texto().contains("Estorno\n  Um estorno de " + reais(2.5) + " foi adicionado ao seu saldo."));
        t.tocar("OK");
        assertEquals(reais(35.15), texto(R.id.txtCreditosValue));

        // A hand-built push addressed to this device's Firebase token, with a type the app does
        // not know. After delivery no dialog appears.
        Map<String, String> push = new HashMap<>();
        push.put("to", FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        push.put("pid", "110");
        push.put("tp", "9");
        push.put("vl", "1");
        t.entregarPushes(Collections.singletonList(push));
        esperar(2);
        assertFalse(texto(), texto().contains("[diálogo]"));

        // Away from the main screen nobody shows a popup: the phone gets a notification instead.
        t.tocar("layCreditos");
        esperar(2);
        // From the credits screen a recharge opens no dialog. The test scans every posted
        // notification for the expected content text instead.
        operacao("1", 20f);
        assertFalse(texto(), texto().contains("[diálogo]"));
        NotificationManager nm = (NotificationManager) t.app.getSystemService(Context.NOTIFICATION_SERVICE);
        String esperado = "Foram adicionados " + reais(20) + " ao seu saldo.";
        boolean notificou = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // |= stays true once any notification matches, so their order and any others posted do
            // not matter.
            notificou |= esperado.equals(String.valueOf(shadowOf(n).getContentText()));
        }
        assertTrue(notificou);
    }

    @Test
    public void umPeriodoSemLancamentosTemExtratoVazioEOLimiteMinimoSeExplica() {
        abrirCreditos();
        t.tocar("imgLimiteMinimoTooltip");
        assertTrue(texto(), texto().contains("Limite mínimo\n  Com o saldo abaixo do limite mínimo você deixa de receber corridas presenciais."));
        t.tocar("btnBottomSheetOk");
        // Four steps left from today reach last month, the same walk MeusGanhosTest takes.
        for (int i = 0; i < 4; i++) {
            t.tocar("layPeriodoEsquerda");
            esperar(1);
        }
        assertEquals("Mês passado", texto(R.id.txtPeriodoTipo));
        // Last month has no entries: the earlier balance stays 20.00, the total is 0, and the
        // statement shows its empty layout with no rows.
        assertEquals(reais(20.00), texto(R.id.txtSaldoAnteriorValue));
        assertEquals(reais(0), texto(R.id.txtTotalValue));
        t.tocar("btnVerExtrato");
        esperar(2);
        assertEquals(ExtratoActivity.class, tela().getClass());
        assertEquals(View.VISIBLE, tela().findViewById(R.id.layExtratoVazio).getVisibility());
        assertEquals(0, ((ViewGroup) tela().findViewById(R.id.recyclerExtrato)).getChildCount());
    }
}
