// Stand-in for the app's server: the state it keeps (drivers, ride requests, ledgers, terms, states
// and cities, queues, conversations, pushes per device token) and the operations shared by the
// endpoints and by the calls of the passenger's app. It starts from seed.json beside this file.
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * State of the stand-in server; Gson fills it from seed.json. Servidor serializes the calls.
 */
public class Estado {

    static final SimpleDateFormat DATA_HORA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat DATA = new SimpleDateFormat("yyyy-MM-dd");

    double[] posicao_inicial;
    double raio_oferta_km, taxa_central;
    /** Value above which the passenger's card in the app is refused. */
    double limite_cartao_app;
    Map<String, Object> bandeira, tarifa, termos;
    List<Map<String, Object>> tipos_pagamento;
    List<Map<String, String>> filtros_solicitacao, filtros_pagamento, motivos_cancelamento;
    List<Taxista> taxistas;
    List<Local> locais;
    List<String[]> passageiros;
    List<Corrida> corridas;
    List<Lancamento> lancamentos;
    List<Fila> filas;
    List<Conversa> conversas;
    /** Per state: sigla, name, then its cities. */
    List<List<String>> ufs;

    /** Queued pushes: the FCM data map plus "to", the device token, as in an FCM send request. */
    final transient List<Map<String, String>> pushes = new ArrayList<>();
    final transient Map<Integer, byte[]> fotos = new HashMap<>();
    /** Reports of the app kept as they came: errors, ride logs, panic calls, push receipts. */
    final transient List<Map<String, String>> registros = new ArrayList<>();
    transient int proximoId = 1000;
    /**
     * The clock, in ms, by which a driver's wait for an offer runs out: the wall clock, or the one
     * the host sets (under Robolectric the phone's, which Telefone moves ahead of the wall clock).
     */
    public transient java.util.function.LongSupplier relogio = System::currentTimeMillis;

    static class Taxista {
        String id, nome, cpf, email, senha, telefone, data_nascimento, sexo, numero_cnh, vinculo, endereco, complemento,
                bairro, cep, cidade_id, placa, modelo, ano_modelo, termos_aceitos, politica_aceita, token, area_id, acao_app_review;
        /** StatusTaxistaEnum code of the registration and StatusTaxiEnum code of the vehicle. */
        String situacao = "A", status = "L";
        String[] categorias = {"Comum"};
        Integer desconto_maximo, foto_rosto_id, foto_autonomia_frente_id, foto_autonomia_verso_id, nota_nps;
        List<String> filtros_solicitacao = new ArrayList<>(Arrays.asList("1", "2"));
        List<String> filtros_pagamento = new ArrayList<>(Arrays.asList("D", "C", "B", "X", "A"));
        Double lat, lng;
        boolean logado, nps_respondido;
        /** Minutes online before the current session, and when that session began. */
        long minutos, desde;
    }

    static class Local {
        String endereco, bairro;
        double lat, lng;
    }

    static class Corrida {
        String id, status = "P", taxista_id, tipo_pagamento = "D", observacao, data_hora, hora, registro, motivo_cancelamento_id,
                conversa_id, aceite, embarque;
        /** Only for a ride the driver opened; otherwise the seed passenger and place. */
        String nome_passageiro, telefone_passageiro, endereco_partida, bairro_partida;
        /** Indexes in passageiros and locais; destino -1 when unknown. */
        int passageiro, partida, destino, dias;
        /** Pickup given by the passenger, instead of the place's. */
        Double lat, lng;
        Integer antecedencia, nota;
        boolean programada, via_app, cancelada_pelo_cliente, passou_arredores;
        /** Whether the ride ends with the closing authorization (AutorizacaoActivity), as a billed ride with its number. */
        boolean requer_finalizacao;
        Float valor_estimado, valor_final;
        /** The passenger's discount in percent, coupon (id, codigo, valor_desconto or perc_desconto) and extra items (id, nome, valor). */
        Float perc_desconto;
        /** The route of the ride as the app recorded it (encoded polyline) and its distance. */
        String trajeto;
        Double distancia_km;
        Map<String, Object> cupom;
        List<Map<String, Object>> valor_detalhes;
        /** Drivers the request was offered to, and when (relogio) it was first listed to each. */
        List<String> ofertas = new ArrayList<>();
        transient Map<String, Long> listada = new HashMap<>();
    }

    static class Lancamento {
        /** conta: "C" credits, "G" earnings. */
        String taxista_id, conta, nome, titulo, data_hora, hora;
        Integer rubrica_id;
        float valor;
        int dias;
    }

    static class Fila {
        /** tipo: "P" support point, "F" queue of a place, "A" area (a polygon). */
        String id, tipo, nome;
        Double lat, lng;
        double raio_m;
        double[][] vertices;
        List<String> taxistas = new ArrayList<>(), travados = new ArrayList<>();
    }

    static class Conversa {
        String id, nome, solicitacao_id;
        boolean grupo;
        List<String> taxistas = new ArrayList<>();
        List<Mensagem> mensagens = new ArrayList<>();
    }

    static class Mensagem {
        /** tu: "T" driver, "P" passenger, "O" operator. */
        String au, tu, tx, dt, hora, taxista_id;
        int sq, dias;
    }

    /** Reads stubs/server/seed.json from the working directory (the repo root), else /seed.json of the class path. */
    public static Estado carregar() {
        Estado e;
        try (Reader r = Files.exists(Paths.get("stubs/server/seed.json"))
                ? Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)
                : new InputStreamReader(Estado.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            e = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(r, Estado.class);
        } catch (IOException ex) {
            throw new IllegalStateException("seed.json", ex);
        }
        for (Corrida c : e.corridas) {
            c.data_hora = quando(c.dias, c.hora);
            c.aceite = c.taxista_id != null ? c.data_hora : null;
            e.proximoId = Math.max(e.proximoId, Integer.parseInt(c.id) + 1);
        }
        e.lancamentos.forEach(l -> l.data_hora = quando(l.dias, l.hora));
        for (Conversa c : e.conversas) {
            for (Mensagem m : c.mensagens) {
                m.dt = quando(m.dias, m.hora);
                m.sq = c.mensagens.indexOf(m) + 1;
            }
        }
        e.taxistas.forEach(t -> t.desde = System.currentTimeMillis());
        return e;
    }

    /** Today plus dias, at hora ("HH:mm") or else at the current time. */
    static String quando(int dias, String hora) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        if (hora != null) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora.substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(hora.substring(3)));
            c.set(Calendar.SECOND, 0);
        }
        return DATA_HORA.format(c.getTime());
    }

    static String agora() {
        return DATA_HORA.format(new Date());
    }

    Taxista taxista(String id) {
        return taxistas.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    /** The driver whose e-mail or CPF (digits only) is the login. */
    Taxista porLogin(String login) {
        String digitos = login == null ? "" : login.replaceAll("\\D", "");
        return taxistas.stream().filter(t -> login != null && (login.trim().equalsIgnoreCase(t.email)
                || !digitos.isEmpty() && digitos.equals(t.cpf))).findFirst().orElse(null);
    }

    Corrida corrida(String id) {
        return corridas.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    /** The driver's accepted or running ride, or null. */
    Corrida corridaAtiva(Taxista t) {
        return corridas.stream().filter(c -> t.id.equals(c.taxista_id) && "AE".contains(c.status)).findFirst().orElse(null);
    }

    String[] passageiro(Corrida c) {
        return c.nome_passageiro != null ? new String[]{c.nome_passageiro, c.telefone_passageiro} : passageiros.get(c.passageiro);
    }

    /** Address and district of the pickup. */
    String[] enderecoPartida(Corrida c) {
        Local l = locais.get(c.partida);
        return c.endereco_partida != null ? new String[]{c.endereco_partida, c.bairro_partida} : new String[]{l.endereco, l.bairro};
    }

    double[] partida(Corrida c) {
        return c.lat != null ? new double[]{c.lat, c.lng} : new double[]{locais.get(c.partida).lat, locais.get(c.partida).lng};
    }

    static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Km from the driver to the pickup, or null while the driver's position is unknown. */
    Double distanciaAte(Taxista t, Corrida c) {
        double[] p = partida(c);
        return t.lat == null ? null : Math.round(distanciaKm(t.lat, t.lng, p[0], p[1]) * 100) / 100.0;
    }

    /** Fare by the seed's tariff for km, minutes running and minutes stopped. */
    float valorTarifa(double km, double minutos, double parado) {
        double v = num(tarifa, "valor_bandeirada") + km * num(tarifa, "valor_km") + minutos * num(tarifa, "valor_minuto")
                + parado / 60 * num(tarifa, "valor_hora_parada");
        return Math.round(Math.max(v, num(tarifa, "valor_minimo")) * 100) / 100f;
    }

    static double num(Map<String, Object> m, String campo) {
        return m.get(campo) == null ? 0 : ((Number) m.get(campo)).doubleValue();
    }

    //------------------------ Ledgers -------------------------------------------------------------

    /** Balance of a ledger of the driver, of the entries before ate ("yyyy-MM-dd…") or of all. */
    float saldo(String taxistaId, String conta, String ate) {
        double s = lancamentos.stream().filter(l -> l.taxista_id.equals(taxistaId) && l.conta.equals(conta)
                && (ate == null || l.data_hora.compareTo(ate) < 0)).mapToDouble(l -> l.valor).sum();
        return Math.round(s * 100) / 100f;
    }

    void lancar(String taxistaId, String conta, String nome, String titulo, Integer rubrica, double valor) {
        Lancamento l = new Lancamento();
        l.taxista_id = taxistaId;
        l.conta = conta;
        l.nome = nome;
        l.titulo = titulo;
        l.rubrica_id = rubrica;
        l.valor = Math.round(valor * 100) / 100f;
        l.data_hora = agora();
        lancamentos.add(l);
    }

    /** First and last day of a period by its FiltroPeriodoEnum sigla; weeks start on Monday, as in resumoGanhos. */
    static String[] periodo(String sigla) {
        Calendar ini = Calendar.getInstance(), fim = Calendar.getInstance();
        if ("O".equals(sigla)) {
            ini.add(Calendar.MONTH, -1);
            fim.set(Calendar.DAY_OF_MONTH, 0);
        }
        if ("O".equals(sigla) || "M".equals(sigla)) {
            ini.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("A".equals(sigla) || "S".equals(sigla)) {
            ini.add(Calendar.DAY_OF_MONTH, -((ini.get(Calendar.DAY_OF_WEEK) + 5) % 7) - ("A".equals(sigla) ? 7 : 0));
            if ("A".equals(sigla)) {
                fim.setTime(ini.getTime());
                fim.add(Calendar.DAY_OF_MONTH, 6);
            }
        }
        return new String[]{DATA.format(ini.getTime()), DATA.format(fim.getTime())};
    }

    /** The driver's entries of one ledger within the period, oldest first. */
    List<Lancamento> lancamentos(String taxistaId, String conta, String[] periodo) {
        List<Lancamento> r = new ArrayList<>();
        for (Lancamento l : lancamentos) {
            String dia = l.data_hora.substring(0, 10);
            if (l.taxista_id.equals(taxistaId) && l.conta.equals(conta) && dia.compareTo(periodo[0]) >= 0 && dia.compareTo(periodo[1]) <= 0) {
                r.add(l);
            }
        }
        r.sort((a, b) -> a.data_hora.compareTo(b.data_hora));
        return r;
    }

    /**
     * A credit operation of the central (1 recharge, 2 withdrawal, 3 reversal taken, 4 reversal
     * given); the driver's device gets the push that notificationOperacaoCredito shows, and the
     * insufficient-credit push while the credits stay under the fleet's minimum.
     */
    public boolean operacaoCredito(String taxistaId, String tipo, float valor) {
        Taxista t = taxista(taxistaId);
        int i = tipo == null || tipo.length() != 1 ? -1 : "1234".indexOf(tipo);
        if (t == null || i < 0 || valor <= 0) {
            return false;
        }
        String nome = new String[]{"Recarga de créditos", "Saque de créditos", "Estorno retirado", "Estorno adicionado"}[i];
        lancar(t.id, "C", nome, new String[]{"Recargas", "Saques", "Estornos", "Estornos"}[i], i == 0 ? 2 : 5, i % 3 == 0 ? valor : -valor);
        push(t, mapa("pid", "110", "tp", tipo, "vl", String.valueOf(valor), "message", nome));
        if (saldo(t.id, "C", null) < num(bandeira, "saldo_minimo_corrida_presencial")) {
            push(t, mapa("pid", "111", "message", "Créditos insuficientes"));
        }
        return true;
    }

    //------------------------ Passenger's app -----------------------------------------------------

    /** The index of the seed place nearest the position. */
    int localMaisPerto(double lat, double lng) {
        int perto = 0;
        for (int i = 1; i < locais.size(); i++) {
            Local l = locais.get(i), melhor = locais.get(perto);
            perto = distanciaKm(lat, lng, l.lat, l.lng) < distanciaKm(lat, lng, melhor.lat, melhor.lng) ? i : perto;
        }
        return perto;
    }

    /** A passenger asks for a taxi at the position; free drivers near it get the offer. */
    public String novaCorrida(double lat, double lng) {
        return novaCorrida(lat, lng, null);
    }

    /** As above, with what the passenger chose (Corrida's fields: tipo_pagamento, perc_desconto, cupom, valor_detalhes). */
    public String novaCorrida(double lat, double lng, Map<String, Object> pedido) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Corrida c = pedido == null ? new Corrida() : gson.fromJson(gson.toJson(pedido), Corrida.class);
        c.id = String.valueOf(proximoId++);
        c.lat = lat;
        c.lng = lng;
        c.partida = localMaisPerto(lat, lng);
        c.destino = (c.partida + locais.size() / 2) % locais.size();
        c.passageiro = corridas.size() % passageiros.size();
        c.via_app = true;
        c.data_hora = agora();
        double km = distanciaKm(lat, lng, locais.get(c.destino).lat, locais.get(c.destino).lng) * 1.3;
        c.valor_estimado = valorTarifa(km, km * 2, 0);
        corridas.add(c);
        ofertarAbertas();
        return c.id;
    }

    /**
     * Offers each open request to the free online drivers near it whose filters take it (cash
     * always, as the app lists only the other payments), that were not offered it yet and whose
     * credits reach the fleet's minimum; each gets the push that makes the app poll its available
     * rides.
     */
    void ofertarAbertas() {
        for (Corrida c : corridas) {
            for (Taxista t : taxistas) {
                Double km = distanciaAte(t, c);
                if ("PG".contains(c.status) && c.taxista_id == null && !c.programada && t.logado && "L".equals(t.status)
                        && km != null && km <= raio_oferta_km && corridaAtiva(t) == null && !c.ofertas.contains(t.id)
                        && ("D".equals(c.tipo_pagamento) || t.filtros_pagamento.contains(c.tipo_pagamento)) && t.filtros_solicitacao.contains(c.via_app ? "1" : "2")
                        && saldo(t.id, "C", null) >= num(bandeira, "saldo_minimo_corrida_presencial")) {
                    c.ofertas.add(t.id);
                    c.status = "G";
                    double[] p = partida(c);
                    push(t, mapa("pid", "19", "id", c.id, "sid", c.id, "st", c.status, "lat", String.valueOf(p[0]),
                            "lng", String.valueOf(p[1]), "dkm", String.valueOf(km), "message", "Nova corrida disponível"));
                }
            }
        }
    }

    /** The passenger cancels; the ride's driver becomes free and gets the status push. */
    public boolean cancelarPeloPassageiro(String id) {
        Corrida c = corrida(id);
        if (c == null || "FCN".contains(c.status)) {
            return false;
        }
        c.status = "C";
        c.cancelada_pelo_cliente = true;
        // The reason the driver's app shows: "Passageiro pediu para cancelar".
        c.motivo_cancelamento_id = "4";
        Taxista t = taxista(c.taxista_id);
        if (t != null) {
            t.status = "L";
            push(t, mapa("tp", "1", "st", "C", "id", c.id, "sid", c.id, "message", "O passageiro cancelou a corrida."));
            atualizarFilas(t);
            ofertarAbertas();
        }
        return true;
    }

    /** The passenger of a ride with a driver writes to the driver; returns the conversation id, or null. */
    public String mensagemPassageiro(String solicitacaoId, String texto) {
        Corrida c = corrida(solicitacaoId);
        if (c == null || c.taxista_id == null || texto == null || texto.trim().isEmpty()) {
            return null;
        }
        Conversa conv = conversa(c.conversa_id);
        if (conv == null) {
            conv = new Conversa();
            conv.id = c.conversa_id = String.valueOf(proximoId++);
            conv.nome = passageiro(c)[0];
            conv.solicitacao_id = c.id;
            conv.taxistas.add(c.taxista_id);
            conversas.add(conv);
        }
        mensagem(conv, passageiro(c)[0], "P", null, texto.trim());
        return conv.id;
    }

    Conversa conversa(String id) {
        return conversas.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    /** Adds a message; the drivers of the conversation but its author get the chat push. */
    void mensagem(Conversa conv, String autor, String tipo, String taxistaId, String texto) {
        Mensagem m = new Mensagem();
        m.au = autor;
        m.tu = tipo;
        m.taxista_id = taxistaId;
        m.tx = texto;
        m.dt = agora();
        m.sq = conv.mensagens.size() + 1;
        conv.mensagens.add(m);
        conv.taxistas.stream().filter(id -> !id.equals(taxistaId)).forEach(id -> push(taxista(id), mapa("pid", "17",
                "cid", conv.id, "sq", String.valueOf(m.sq), "au", m.au, "tu", m.tu, "tx", m.tx, "dt", m.dt, "message", m.tx)));
    }

    //------------------------ Queues --------------------------------------------------------------

    /** Whether the point is in the area's polygon or within the radius of the place. */
    boolean dentro(Fila f, double lat, double lng) {
        if (f.vertices == null) {
            return distanciaKm(lat, lng, f.lat, f.lng) * 1000 <= f.raio_m;
        }
        boolean dentro = false;
        for (int i = 0, j = f.vertices.length - 1; i < f.vertices.length; j = i++) {
            double[] a = f.vertices[i], b = f.vertices[j];
            dentro ^= (a[1] > lng) != (b[1] > lng) && lat < (b[0] - a[0]) * (lng - a[1]) / (b[1] - a[1]) + a[0];
        }
        return dentro;
    }

    /**
     * Puts a free online driver in the queues around its position and takes it out of the others;
     * the drivers of a support point whose place in it changed get its push.
     */
    void atualizarFilas(Taxista t) {
        for (Fila f : filas) {
            boolean entra = t.logado && "L".equals(t.status) && t.lat != null && dentro(f, t.lat, t.lng);
            int pos = f.taxistas.indexOf(t.id);
            if (entra && pos < 0) {
                f.taxistas.add(t.id);
                avisarFila(f, f.taxistas.size() - 1);
            } else if (!entra && pos >= 0) {
                f.taxistas.remove(pos);
                f.travados.remove(t.id);
                if ("P".equals(f.tipo)) {
                    push(t, mapa("pid", "16", "tp", "S", "pa", f.nome, "pf", ""));
                }
                avisarFila(f, pos);
            }
        }
    }

    private void avisarFila(Fila f, int desde) {
        for (int i = desde; "P".equals(f.tipo) && i < f.taxistas.size(); i++) {
            push(taxista(f.taxistas.get(i)), mapa("pid", "16", "tp", "E", "pa", f.nome, "pf", String.valueOf(i + 1)));
        }
    }

    //------------------------ Pushes and photos ---------------------------------------------------

    static Map<String, String> mapa(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Queues a push for the driver's device, if it is signed in on one. */
    void push(Taxista t, Map<String, String> dados) {
        if (t != null && t.token != null && !t.token.isEmpty()) {
            dados.putIfAbsent("dt", agora());
            dados.put("to", t.token);
            pushes.add(dados);
        }
    }

    /** Per device token, the count of drivers online last pushed to it. */
    final transient Map<String, String> onlineEnviado = new HashMap<>();

    /**
     * Takes, and removes, the queued pushes in their order. First each signed-in device whose count
     * of drivers online (signed in and free) changed since its last one gets the new count.
     */
    public List<Map<String, String>> tirarPushes() {
        String online = String.valueOf(taxistas.stream().filter(t -> t.logado && "L".equals(t.status)).count());
        for (Taxista t : taxistas) {
            if (t.logado && !online.equals(onlineEnviado.put(t.token, online))) {
                push(t, mapa("pid", "15", "message", online));
            }
        }
        List<Map<String, String>> r = new ArrayList<>(pushes);
        pushes.clear();
        return r;
    }

    public double[] posicaoInicial() {
        return posicao_inicial.clone();
    }

    /** A stored photo; a driver's seed photo id gets a portrait drawn with the initials. */
    byte[] foto(int id) {
        for (Taxista t : taxistas) {
            if (!fotos.containsKey(id) && t.foto_rosto_id != null && t.foto_rosto_id == id) {
                BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.getHSBColor(id * 0.17f % 1, 0.5f, 0.8f));
                g.fillRect(0, 0, 160, 160);
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
                g.drawString(t.nome.charAt(0) + t.nome.substring(t.nome.lastIndexOf(' ') + 1, t.nome.lastIndexOf(' ') + 2), 34, 104);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "jpg", out);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                fotos.put(id, out.toByteArray());
            }
        }
        return fotos.get(id);
    }
}
