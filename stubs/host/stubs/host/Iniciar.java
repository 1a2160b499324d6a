// The start: runs the stand-in server and, under Robolectric (the stand-in for the phone), the
// application class and the launcher activity that the manifest names, then carries out the user
// steps of a text file, one a line, printing after each what shows and saving a picture of each
// new screen under target/telas/. The phone is one in Brazil (pt-BR). See the README for the step
// words.
package stubs.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Servidor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-rBR")
public class Iniciar {

    /** Where the step file is passed to the Robolectric run. */
    private static final String PASSOS = "iniciar.passos";

    public static void main(String[] args) {
        System.setProperty(PASSOS, args.length > 0 ? args[0] : "");
        Result r = JUnitCore.runClasses(Iniciar.class);
        r.getFailures().forEach(f -> System.out.println("FALHOU: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void iniciar() throws Exception {
        Servidor servidor = Servidor.iniciar();
        // Offers run out on the phone's clock, as the app counts them.
        servidor.estado.relogio = android.os.SystemClock::uptimeMillis;
        try {
            String arquivo = System.getProperty(PASSOS, "");
            List<String> passos = arquivo.isEmpty() ? new ArrayList<>()
                    : Files.readAllLines(new File(arquivo).toPath(), StandardCharsets.UTF_8);
            Telefone t = new Telefone();
            double[] gps = servidor.posicaoInicial();
            t.posicao(gps[0], gps[1]);
            Sessao s = new Sessao(t, servidor);
            t.abrirApp(lancador(t));
            t.processar(Duration.ofSeconds(5));
            s.mostrar("início");
            for (String passo : passos) {
                passo = passo.trim();
                if (passo.isEmpty() || passo.startsWith("#")) {
                    continue;
                }
                try {
                    s.executar(passo);
                } catch (IllegalArgumentException e) {
                    System.out.println("!! " + e.getMessage());
                }
                s.mostrar(passo);
            }
        } finally {
            servidor.parar();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> lancador(Telefone t) throws ClassNotFoundException {
        Intent i = t.app.getPackageManager().getLaunchIntentForPackage(t.app.getPackageName());
        return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
    }

    /** Carries out steps and reports, keeping what was shown before. */
    public static class Sessao {
        private final Telefone t;
        private final Servidor servidor;
        private Activity ultima;
        private int telas;

        public Sessao(Telefone t, Servidor servidor) {
            this.t = t;
            this.servidor = servidor;
            t.aoAbrir = a -> {
                StringBuilder sb = new StringBuilder();
                Telefone.textos(a.getWindow().getDecorView(), sb);
                System.out.print("-- abriu " + a.getClass().getSimpleName() + "\n" + sb);
                fotografar(a);
            };
        }

        private void fotografar(Activity a) {
            ultima = a;
            File png = new File("target/telas", String.format("%02d-%s.png", ++telas, a.getClass().getSimpleName()));
            try {
                t.fotografar(png);
                System.out.println("  [imagem] " + png.getPath());
            } catch (Exception e) {
                System.out.println("  [imagem não salva] " + e);
            }
        }

        public void executar(String passo) {
            String[] p = passo.split("\\s+", 3);
            String resto = passo.substring(p[0].length()).trim();
            switch (p[0]) {
                case "type":
                    t.digitar(p[1], p.length > 2 ? p[2] : "");
                    break;
                case "tap":
                    t.tocar(resto);
                    break;
                case "pick":
                    t.escolher(resto);
                    break;
                case "back":
                    t.voltar();
                    break;
                case "wait":
                    t.processar(Duration.ofMillis((long) (Double.parseDouble(p[1]) * 1000)));
                    break;
                case "move":
                    t.posicao(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
                    t.processar(Duration.ofSeconds(1));
                    break;
                case "ride":
                    double[] pos = servidor.posicaoInicial();
                    String[] coords = resto.isEmpty() ? new String[0] : resto.split("\\s+");
                    System.out.println("  nova corrida no servidor: " + servidor.novaCorrida(
                            coords.length > 1 ? Double.parseDouble(coords[0]) : pos[0],
                            coords.length > 1 ? Double.parseDouble(coords[1]) : pos[1]));
                    t.processar(Duration.ofSeconds(2));
                    break;
                default:
                    throw new IllegalArgumentException("passo desconhecido: " + passo);
            }
            // Pushes reach the app only here, after each step, not as the server sends them,
            // unlike a real push service.
            entregarPushes();
        }

        /** Hands the server's pushes for this device to the app, as the push service would. */
        public void entregarPushes() {
            t.entregarPushes(servidor.pushesPendentes());
        }

        public void mostrar(String passo) {
            System.out.println("== " + passo);
            System.out.print(t.descrever());
            Activity a = t.tela();
            if (a != null && a != ultima) {
                fotografar(a);
            }
            if (!t.intentsExternos().isEmpty()) {
                System.out.println("  [fora do app] " + t.intentsExternos());
                t.intentsExternos().clear();
            }
        }
    }
}
