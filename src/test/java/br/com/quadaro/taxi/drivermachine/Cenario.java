package br.com.quadaro.taxi.drivermachine;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;

import stubs.host.Telefone;
import stubs.server.Servidor;

/**
 * Base of the tests that run the app as a user would: the stand-in server with its seed data, and
 * the phone (Telefone) that starts the app's activities and services under Robolectric.
 */
public abstract class Cenario {

    protected static final String EMAIL = "motorista@exemplo.com.br";
    protected static final String SENHA = "taxi1234";

    protected Servidor servidor;
    protected Telefone t;

    @Before
    public void iniciarCenario() throws Exception {
        servidor = Servidor.iniciar();
        t = new Telefone();
        double[] gps = servidor.posicaoInicial();
        t.posicao(gps[0], gps[1]);
    }

    @After
    public void pararCenario() {
        servidor.parar();
    }

    /** Opens the app from its icon and waits for the splash to move on. */
    protected void abrirApp() {
        t.abrirApp(ChooseActivity.class);
        esperar(5);
    }

    /** Opens the app and signs in with the seed account, up to the main screen. */
    protected void entrar() {
        abrirApp();
        t.digitar("edtLoginTaxista", EMAIL);
        t.digitar("edtSenhaTaxista", SENHA);
        t.tocar("btnEntrar");
        esperar(3);
        t.tocar("Escolha um desconto");
        t.escolher("10% de desconto");
        t.tocar("OK");
        t.tocar("Confirmar");
        esperar(3);
        t.tocar("Permitir");
        esperar(3);
    }

    protected void esperar(double segundos) {
        t.processar(Duration.ofMillis((long) (segundos * 1000)));
        t.entregarPushes(servidor.pushesPendentes());
    }

    protected Activity tela() {
        return t.tela();
    }

    protected String texto() {
        return t.descrever();
    }
}
