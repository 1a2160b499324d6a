package br.com.quadaro.taxi.drivermachine;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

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
        // Cleared before the server and phone are made, so nothing from the previous test carries
        // into this one.
        novoProcesso();
        servidor = Servidor.iniciar();
        // Offers run out on the phone's clock, as the app counts them.
        servidor.estado.relogio = android.os.SystemClock::uptimeMillis;
        t = new Telefone();
        double[] gps = servidor.posicaoInicial();
        t.posicao(gps[0], gps[1]);
    }

    @After
    public void pararCenario() {
        // The phone is turned off before the server stops.
        t.desligar();
        servidor.parar();
    }

    /** The app's singletons (its static "instance" fields), found once. */
    private static List<Field> singletons;

    /**
     * Robolectric keeps the app's classes loaded from one test to the next: their singletons are
     * dropped, so each test starts from its own storage, as a new process would.
     */
    private static void novoProcesso() throws Exception {
        // The scan runs once per JVM because the classes stay loaded; later tests reuse the list.
        if (singletons == null) {
            singletons = new ArrayList<>();
            // This requires the app's classes to sit as files in a directory, since Files.walk
            // runs over it.
            Path raiz = Paths.get(ChooseActivity.class.getResource("ChooseActivity.class").toURI()).getParent();
            String pacote = ChooseActivity.class.getPackage().getName() + ".";
            try (Stream<Path> arquivos = Files.walk(raiz)) {
                for (Path p : (Iterable<Path>) arquivos.filter(a -> a.toString().endsWith(".class"))::iterator) {
                    String nome = raiz.relativize(p).toString().replace(File.separatorChar, '.');
                    // For example, "obj/GCM/ControlPollingService.class" becomes
                    // "br.com.quadaro.taxi.drivermachine.obj.GCM.ControlPollingService".
                    nome = pacote + nome.substring(0, nome.length() - ".class".length());
                    try {
                        // initialize=false, so the scan runs no static initializers.
                        Class<?> c = Class.forName(nome, false, Cenario.class.getClassLoader());
                        Field f = c.getDeclaredField("instance");
                        int m = f.getModifiers();
                        // Only static, non-final "instance" fields can be nulled. Classes without
                        // one, or that fail to load, are skipped below.
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                            f.setAccessible(true);
                            singletons.add(f);
                        }
                    } catch (ReflectiveOperationException | LinkageError e) {
                        // not a singleton
                    }
                }
            }
        }
        for (Field f : singletons) {
            f.set(null, null);
        }
        // The local broadcasts too: screens left open by an earlier test must not hear this one's.
        Field lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        // ControllerActivity keeps the terms' refusal and the request in flight in statics.
        for (String nome : new String[]{"negouAceiteTermos", "termosServiceSendoUsado"}) {
            Field f = ControllerActivity.class.getDeclaredField(nome);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
    }

    /** Opens the app from its icon and waits for the splash to move on. */
    protected void abrirApp() {
        t.abrirApp(ChooseActivity.class);
        // Five seconds for the splash to move on to the next screen.
        esperar(5);
    }

    /** Opens the app and signs in with the seed account, up to the main screen. */
    protected void entrar() {
        entrar(EMAIL, SENHA);
    }

    /** Opens the app and signs in with another account of the seed, up to the main screen. */
    protected void entrar(String email, String senha) {
        entrarAteAPermissao(email, senha);
        esperar(3);
        // Grants the permission the main screen asks for after the vehicle is confirmed.
        t.tocar("Permitir");
        esperar(3);
    }

    /** Signs in and confirms the vehicle and filters, up to the main screen's permission request. */
    protected void entrarAteAPermissao(String email, String senha) {
        abrirApp();
        t.digitar("edtLoginTaxista", email);
        t.digitar("edtSenhaTaxista", senha);
        t.tocar("btnEntrar");
        esperar(3);
        // The seed account asks for a discount choice before confirming.
        t.tocar("Escolha um desconto");
        t.escolher("10% de desconto");
        t.tocar("OK");
        t.tocar("Confirmar");
    }

    protected void esperar(double segundos) {
        // Seconds are turned into milliseconds and truncated, so 0.5 becomes 500.
        t.processar(Duration.ofMillis((long) (segundos * 1000)));
        // Pushes queued by the server reach the phone only here. Time passed with t.processar
        // alone leaves them pending.
        t.entregarPushes(servidor.pushesPendentes());
    }

    /** Lets time pass, half a second at a time, until the condition holds or the time is up. */
    protected void esperarAte(java.util.function.BooleanSupplier condicao, double segundos) {
        // The condition is checked before each half second, so 5 seconds means at most 10 steps.
        // Running out of time is not an error; callers assert afterwards.
        for (double s = 0; s < segundos && !condicao.getAsBoolean(); s += 0.5) {
            esperar(0.5);
        }
    }

    /** Turns the footer's toggle to busy and confirms, so no ride offer takes the screen. */
    protected void ficarOcupado() {
        t.tocar("tgButton");
        t.tocar("Sim");
        // Waits at most 5 seconds for "Aguarde" to leave the screen.
        esperarAte(() -> !texto().contains("Aguarde"), 5);
    }

    /**
     * Posts form fields ("a=1&b=2") to the stand-in server as another app would (another driver's
     * phone, the central); returns the answer's JSON text.
     */
    protected static String outroAparelho(String caminho, String campos) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost/api/" + caminho).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(campos.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw an IOException instead of returning the body.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    protected Activity tela() {
        return t.tela();
    }

    protected String texto() {
        return t.descrever();
    }

    /** The text of the TextView with that id on the screen in front. */
    protected String texto(int id) {
        // The view with this id must exist and be a TextView, or this throws.
        return ((TextView) tela().findViewById(id)).getText().toString();
    }
}
