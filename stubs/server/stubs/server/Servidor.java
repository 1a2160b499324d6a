// Stand-in for the app's server: a small HTTP server on this machine (localhost, port 80, since
// CoreCommOkHttp.doGet drops the port of GET URLs) that serves under /api/ every endpoint the
// app's services call, computing its answers from the state it keeps (Estado), which starts from
// seed.json beside this file. Passengers are outside the app: novaCorrida and mensagemPassageiro
// stand in for the passenger's app, and the pushes the server would send go to a queue per device
// token that the start and the tests hand to the app. Start it alone with
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.Servidor
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Servidor {

    public static final int PORTA = 80;
    public static final String PREFIXO = "/api/";

    /** One request as the handlers see it: its parameters (query or form fields) and files. */
    public static class Pedido {
        public final String caminho;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> arquivos = new HashMap<>();
        public final Map<String, String> cabecalhos = new HashMap<>();

        Pedido(String caminho) {
            this.caminho = caminho;
        }

        public String get(String nome) {
            return p.get(nome);
        }

        public long num(String nome) {
            String v = p.get(nome);
            return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v);
        }

        public double dbl(String nome) {
            String v = p.get(nome);
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    public final Estado estado;
    private final Map<String, Function<Pedido, Object>> rotas = new HashMap<>();

    private Servidor(Estado estado) throws IOException {
        this.estado = estado;
        Rotas.registrar(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORTA), 0);
        http.setExecutor(executor);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Starts the server on localhost:80 with the seed data. */
    public static Servidor iniciar() throws IOException {
        return new Servidor(Estado.carregar());
    }

    public static void main(String[] args) throws IOException {
        iniciar();
        System.out.println("Servidor stand-in em http://localhost:" + PORTA + PREFIXO);
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers the handler of the endpoint at the path below /api/. */
    public void rota(String caminho, Function<Pedido, Object> tratador) {
        rotas.put(caminho, tratador);
    }

    private final Map<String, Integer> quedas = new HashMap<>();

    /** The next calls of the endpoint are answered 503, as by a server out of service. */
    public synchronized void indisponivel(String caminho, int vezes) {
        quedas.put(caminho, vezes);
    }

    //------------------------ Calls of the passenger's app and of the push service ---------------

    public double[] posicaoInicial() {
        return estado.posicaoInicial();
    }

    /** A passenger asks for a taxi at the position; it is offered to free drivers near it. */
    public synchronized String novaCorrida(double lat, double lng) {
        return estado.novaCorrida(lat, lng);
    }

    /** As above, with what the passenger chose: tipo_pagamento, perc_desconto, cupom, valor_detalhes. */
    public synchronized String novaCorrida(double lat, double lng, Map<String, Object> pedido) {
        return estado.novaCorrida(lat, lng, pedido);
    }

    /** A credit operation of the central on the driver's credits (Estado.operacaoCredito). */
    public synchronized boolean operacaoCredito(String taxistaId, String tipo, float valor) {
        return estado.operacaoCredito(taxistaId, tipo, valor);
    }

    /** The passenger cancels the ride; its driver gets the status push. */
    public synchronized boolean cancelarPeloPassageiro(String id) {
        return estado.cancelarPeloPassageiro(id);
    }

    /** The passenger of an accepted ride writes to its driver; returns the conversation id, or null. */
    public synchronized String mensagemPassageiro(String solicitacaoId, String texto) {
        return estado.mensagemPassageiro(solicitacaoId, texto);
    }

    /** A ride as the server keeps it (status, step, driver, values, route), as JSON. */
    public synchronized com.google.gson.JsonObject corrida(String id) {
        return GSON.toJsonTree(estado.corrida(id)).getAsJsonObject();
    }

    /** A driver as the server keeps him (password, filters, terms accepted, session), as JSON. */
    public synchronized com.google.gson.JsonObject taxista(String id) {
        return GSON.toJsonTree(estado.taxista(id)).getAsJsonObject();
    }

    /** The driver whose e-mail or CPF is the login, as taxista(id) gives him, or null. */
    public synchronized com.google.gson.JsonObject taxistaPorLogin(String login) {
        Estado.Taxista t = estado.porLogin(login);
        return t == null ? null : taxista(t.id);
    }

    /** The reports the app sent (errors, ride logs, panic calls, push receipts), oldest first; "tipo" is the path. */
    public synchronized List<Map<String, String>> registros() {
        return new java.util.ArrayList<>(estado.registros);
    }

    /** Takes, and removes, the pushes waiting for every device. */
    public synchronized List<Map<String, String>> pushesPendentes() {
        return estado.tirarPushes();
    }

    //------------------------ HTTP ----------------------------------------------------------------

    private void atender(HttpExchange ex) throws IOException {
        String caminho = ex.getRequestURI().getPath();
        Pedido pedido = new Pedido(caminho.startsWith(PREFIXO) ? caminho.substring(PREFIXO.length()) : caminho);
        ex.getRequestHeaders().forEach((k, v) -> pedido.cabecalhos.put(k.toLowerCase(), v.get(0)));
        lerCampos(ex.getRequestURI().getRawQuery(), pedido.p);
        byte[] corpo = ler(ex.getRequestBody());
        String tipo = pedido.cabecalhos.getOrDefault("content-type", "");
        if (tipo.startsWith("multipart/form-data")) {
            lerMultipart(corpo, tipo.substring(tipo.indexOf("boundary=") + 9), pedido);
        } else if (tipo.startsWith("application/x-www-form-urlencoded")) {
            lerCampos(new String(corpo, StandardCharsets.UTF_8), pedido.p);
        } else if (tipo.startsWith("application/json") && corpo.length > 0) {
            Map<?, ?> m = GSON.fromJson(new String(corpo, StandardCharsets.UTF_8), Map.class);
            m.forEach((k, v) -> pedido.p.put(String.valueOf(k), String.valueOf(v)));
        }
        synchronized (this) {
            if (quedas.getOrDefault(pedido.caminho, 0) > 0) {
                quedas.merge(pedido.caminho, -1, Integer::sum);
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
        }
        Function<Pedido, Object> tratador = rotas.get(pedido.caminho);
        int status = 200;
        byte[] resposta;
        if (tratador == null) {
            status = 404;
            resposta = "{\"success\":false,\"errors\":[\"Not Found\"]}".getBytes(StandardCharsets.UTF_8);
        } else {
            Object r;
            synchronized (this) {
                r = tratador.apply(pedido);
            }
            if (r instanceof byte[]) {
                resposta = (byte[]) r;
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            } else if (r instanceof String) {
                resposta = ((String) r).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", ((String) r).startsWith("<svg") ? "image/svg+xml" : "text/html; charset=utf-8");
            } else {
                resposta = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        }
        ex.sendResponseHeaders(status, resposta.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resposta);
        }
    }

    private static byte[] ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void lerCampos(String texto, Map<String, String> campos) {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            try {
                campos.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Splits a multipart/form-data body into fields and files. */
    private static void lerMultipart(byte[] corpo, String fronteira, Pedido pedido) {
        String texto = new String(corpo, StandardCharsets.ISO_8859_1);
        for (String parte : texto.split("--" + fronteira)) {
            int fim = parte.indexOf("\r\n\r\n");
            if (fim < 0) {
                continue;
            }
            String cab = parte.substring(0, fim);
            int n = cab.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String nome = cab.substring(n + 6, cab.indexOf('"', n + 6));
            String valor = parte.substring(fim + 4, parte.length() - 2);
            byte[] bytes = valor.getBytes(StandardCharsets.ISO_8859_1);
            if (cab.contains("filename=")) {
                pedido.arquivos.put(nome, bytes);
            } else {
                pedido.p.put(nome, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
