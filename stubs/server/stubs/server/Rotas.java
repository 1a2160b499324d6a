// Stand-in for the app's server: the handlers of every endpoint that the app's services call, with
// the parameter names they send and the JSON keys their response classes read (ENDPOINTS.md).
// Each answer is computed from Estado and the request.
package stubs.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;

import stubs.server.Estado.Conversa;
import stubs.server.Estado.Corrida;
import stubs.server.Estado.Fila;
import stubs.server.Estado.Lancamento;
import stubs.server.Estado.Mensagem;
import stubs.server.Estado.Taxista;
import stubs.server.Servidor.Pedido;

/**
 * One handler per path. A handler returns a map that Servidor writes as JSON (DefaultObj's
 * success, then response or errors / validationErrors), the bytes of a photo or an HTML page.
 */
public class Rotas {

    private static final String STATUS = ",P:Pendente,G:Aguardando aceite,A:Aceita,E:Em andamento,F:Finalizada,"
            + "N:Não atendida,C:Cancelada,";
    private static final String STATUS_EN = ",P:Pending,G:Awaiting acceptance,A:Accepted,E:In progress,F:Finished,"
            + "N:Not served,C:Cancelled,";
    private static final String STATUS_ES = ",P:Pendiente,G:Esperando aceptación,A:Aceptada,E:En curso,F:Finalizada,"
            + "N:No atendida,C:Cancelada,";
    private static final String REGISTROS = ",C:Chegada ao local,E:Passageiro embarcou,P:Parada confirmada,"
            + "S:Passageiro desembarcou,A:Arredores do local,";

    /** Seconds a driver has to answer an offer (the configuration's tempo_espera). */
    private static final int TEMPO_ESPERA = 30;

    private final Estado e;
    private final Gson gson = new Gson();

    private Rotas(Estado e) {
        this.e = e;
    }

    public static void registrar(Servidor s) {
        Rotas r = new Rotas(s.estado);
        Estado e = s.estado;
        r.doTaxista(s, "id", "taxista/veiculo", (t, p) -> r.veiculo(t, r.gson.fromJson(p.get("veiculo"), Map.class)));
        r.doTaxista(s, "id", "taxista/buscarCadastro", (t, p) -> ok(r.campos(t, "nome cpf data_nascimento sexo email telefone numero_cnh "
                + "vinculo endereco complemento bairro cep modelo placa ano_modelo foto_rosto_id foto_autonomia_frente_id "
                + "foto_autonomia_verso_id", "cidade", r.cidade(t.cidade_id))));
        r.doTaxista(s, "taxista/alterarStatus", (t, p) -> r.alterarStatus(t, p.get("status")));
        r.doTaxista(s, "taxista/posicao", r::posicao);
        r.doTaxista(s, "taxista/salvarFiltros", r::salvarFiltros);
        r.doTaxista(s, "taxista/panico", r::panico);
        r.doTaxista(s, "taxista/estatisticas", (t, p) -> r.estatisticas(t));
        r.doTaxista(s, "taxista/obterSaldoCreditos", (t, p) -> r.saldo(t, "C", p.get("periodo")));
        r.doTaxista(s, "taxista/obterSaldoGanhos", (t, p) -> r.saldo(t, "G", p.get("periodo")));
        r.doTaxista(s, "taxista/obterExtratoCreditos", (t, p) -> r.extrato(t, p.get("periodo")));
        r.doTaxista(s, "taxista/resumoGanhos", (t, p) -> r.resumoGanhos(t, p.get("periodo")));
        r.doTaxista(s, "taxista/abrirCorrida", (t, p) -> r.abrirCorrida(t, r.gson.fromJson(p.get("solicitacao"), Map.class)));
        // The company's configuration, also asked before any driver signs in.
        s.rota("bandeira/configuracao", p -> r.configuracao(e.taxista(p.get("taxista_id"))));
        r.doTaxista(s, "termos/aceitarTermo", r::aceitarTermo);
        r.doTaxista(s, "solicitacao/disponiveis", (t, p) -> ok(m("disponiveis", r.disponiveis(t), "pendentes", "" + r.pendentes(t).size(),
                "programadas", "" + r.programadas().size(), "tempo_lista_disponiveis", "20")));
        r.doTaxista(s, "solicitacao/pendentes", (t, p) -> ok(m("pendentes", r.pendentes(t), "disponiveis", "" + r.disponiveis(t).size(),
                "programadas", "" + r.programadas().size(), "aviso_credito", r.avisoCredito(t))));
        r.doTaxista(s, "solicitacao/programadas", (t, p) -> ok(m("programadas", r.programadas(), "disponiveis", "" + r.disponiveis(t).size(),
                "pendentes", "" + r.pendentes(t).size())));
        r.doTaxista(s, "solicitacao/aceitar", (t, p) -> r.aceitar(t, e.corrida(p.get("id"))));
        r.doTaxista(s, "solicitacao/detalhesTaxista", (t, p) -> r.detalhesTaxista(t, p.get("id")));
        r.doTaxista(s, "solicitacao/statusCorridaTaxista", (t, p) -> r.statusCorrida(t, e.corrida(p.get("id"))));
        r.doTaxista(s, "solicitacao/registroCorrida", (t, p) -> r.registroCorrida(t, e.corrida(p.get("id")), p.get("registro")));
        r.doTaxista(s, "solicitacao/finalizarTrajeto", (t, p) -> r.finalizarTrajeto(t, e.corrida(p.get("id")), p));
        r.doTaxista(s, "solicitacao/cancelarTaxista", (t, p) -> r.cancelar(t, e.corrida(p.get("id")), p));
        r.doTaxista(s, "solicitacao/historico", r::historico);
        r.doTaxista(s, "avaliacao/obterPendentes", (t, p) -> r.avaliacoesPendentes(t));
        r.doTaxista(s, "avaliacao/nps", r::nps);
        r.doTaxista(s, "avaliacao/registrarAcao", (t, p) -> r.acaoAppReview(t, p.get("acao")));
        r.doTaxista(s, "fila/listar", (t, p) -> r.listarFilas());
        r.doTaxista(s, "mensageria/conversas", (t, p) -> r.conversas(t));
        r.doTaxista(s, "mensageria/mensagens", (t, p) -> r.mensagens(t, e.conversa(p.get("conversa_id")), p.num("ultima")));
        r.doTaxista(s, "mensageria/enviar", (t, p) -> r.enviarMensagem(t, e.conversa(p.get("conversa_id")), p.get("texto")));
        s.rota("taxista/login", r::login);
        s.rota("taxista/logout", r::logout);
        s.rota("taxista/esqueciSenha", r::esqueciSenha);
        s.rota("taxista/trocaSenha", r::trocaSenha);
        s.rota("taxista", r::cadastrar);
        s.rota("termos/obterTermos", p -> ok(e.termos));
        s.rota("termos/icone", p -> r.icone(p.get("topico")));
        s.rota("cidade", r::cidades);
        s.rota("foto", p -> {
            byte[] foto = p.get("id") == null ? null : e.foto((int) p.num("id"));
            return foto != null ? foto : erro("Foto não encontrada.");
        });
        s.rota("rota/buscarRota", r::buscarRota);
        s.rota("solicitacao/finalizar", r::finalizar);
        s.rota("solicitacao/motivosCancelamento", p -> ok(e.motivos_cancelamento));
        s.rota("fila/pontoApoio", p -> r.fila(p.get("ponto_apoio_id"), "P"));
        s.rota("fila/area", p -> r.fila(p.get("area_id"), "A"));
        s.rota("fila/filaTaxista", p -> r.fila(p.get("fila_fila_taxista_id"), "F"));
        for (String registro : new String[]{"solicitacao/logCorrida", "marcaAplicativo/registrarErro", "push/notificarRecebimento"}) {
            s.rota(registro, p -> r.guardar(registro, p));
        }
        // Web pages the app opens beside the API.
        s.rota("/taxista/autorizacao", r::autorizacao);
        s.rota("solicitacao/fichaTecnica", r::fichaTecnica);
        s.rota("sobre", p -> pagina((String) e.bandeira.get("nome"), "Central de táxi de " + e.bandeira.get("nome_cidade") + "."));
        // Calls of the passenger's app and of the central, which the driver's app never makes.
        s.rota("passageiro/solicitar", p -> {
            Map<String, Object> pedido = new LinkedHashMap<>();
            for (String campo : "tipo_pagamento perc_desconto cupom valor_detalhes requer_finalizacao".split(" ")) {
                String v = p.get(campo);
                if (!vazio(v)) {
                    pedido.put(campo, v.startsWith("{") || v.startsWith("[") ? r.gson.fromJson(v, Object.class) : v);
                }
            }
            return ok(m("id", e.novaCorrida(p.dbl("lat"), p.dbl("lng"), pedido)));
        });
        s.rota("passageiro/cancelar", p -> e.cancelarPeloPassageiro(p.get("id")) ? ok(null) : erro("A corrida não pode ser cancelada."));
        s.rota("passageiro/mensagem", p -> {
            String conversa = e.mensagemPassageiro(p.get("solicitacao_id"), p.get("texto"));
            return conversa != null ? ok(m("conversa_id", conversa)) : erro("Corrida sem taxista ou mensagem vazia.");
        });
        s.rota("central/operacaoCredito", p -> e.operacaoCredito(p.get("taxista_id"), p.get("tipo"), (float) p.dbl("valor"))
                ? ok(null) : erro("Operação de crédito inválida."));
    }

    /** Registers an endpoint of a known driver, whose id comes in taxista_id or the parameter named. */
    private void doTaxista(Servidor s, String caminho, BiFunction<Taxista, Pedido, Object> h) {
        doTaxista(s, "taxista_id", caminho, h);
    }

    private void doTaxista(Servidor s, String parametro, String caminho, BiFunction<Taxista, Pedido, Object> h) {
        s.rota(caminho, p -> e.taxista(p.get(parametro)) == null ? erro("Taxista não encontrado.") : h.apply(e.taxista(p.get(parametro)), p));
    }

    /** The named fields of an object, then the extra keys and values. */
    private Map<String, Object> campos(Object o, String nomes, Object... mais) {
        Map<String, Object> r = m(mais);
        for (String nome : nomes.split(" ")) {
            try {
                r.put(nome, o.getClass().getDeclaredField(nome).get(o));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return r;
    }

    //------------------------ Replies -------------------------------------------------------------

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object response) {
        return response == null ? m("success", true) : m("success", true, "response", response);
    }

    static Map<String, Object> erro(String mensagem) {
        return m("success", false, "errors", new String[]{mensagem});
    }

    /** A validation error: the app shows it and some screens act on the field. */
    static Map<String, Object> inv(String campo, String mensagem) {
        return m("success", false, "validationErrors", new Object[]{m("field", campo, "message", mensagem)});
    }

    static boolean vazio(Object s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /** A JSON value as text; Gson reads JSON numbers as doubles. */
    static String txt(Map<?, ?> d, String campo) {
        Object v = d.get(campo);
        return v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).longValue()) : v == null ? null : v.toString();
    }

    static float dinheiro(double v) {
        return Math.round(v * 100) / 100f;
    }

    private Object guardar(String tipo, Pedido p) {
        Map<String, String> r = new LinkedHashMap<>(p.p);
        r.put("tipo", tipo);
        r.put("data_hora", Estado.agora());
        e.registros.add(r);
        return ok(null);
    }

    //------------------------ Session and registration ---------------------------------------------

    private Object login(Pedido p) {
        if (vazio(p.get("login")) || vazio(p.get("senha"))) {
            return inv(vazio(p.get("login")) ? "login" : "senha", "Informe o e-mail ou CPF e a senha.");
        }
        Taxista t = e.porLogin(p.get("login"));
        if (t == null || !t.senha.equals(p.get("senha"))) {
            return erro("E-mail/CPF ou senha inválidos.");
        }
        if (t.logado && t.token != null && !t.token.equals(p.get("user_id"))) {
            e.push(t, Estado.mapa("pid", "14", "message", "Sua sessão foi encerrada porque você entrou em outro aparelho."));
        }
        t.desde = t.logado ? t.desde : System.currentTimeMillis();
        t.logado = true;
        t.token = p.get("user_id");
        e.atualizarFilas(t);
        e.ofertarAbertas();
        return ok(campos(t, "id nome foto_rosto_id placa modelo ano_modelo categorias desconto_maximo", "status", t.situacao,
                "bandeira_id", e.bandeira.get("id"), "filtros_solicitacao", filtros(e.filtros_solicitacao, t.filtros_solicitacao),
                "filtros_pagamento", filtros(e.filtros_pagamento, t.filtros_pagamento)));
    }

    private static List<Object> filtros(List<Map<String, String>> todos, List<String> marcados) {
        List<Object> r = new ArrayList<>();
        todos.forEach(f -> r.add(m("filtro_id", f.get("filtro_id"), "label", f.get("label"), "checked", marcados.contains(f.get("filtro_id")) ? 1 : 0)));
        return r;
    }

    private Object logout(Pedido p) {
        Taxista t = e.taxista(p.get("id"));
        if (t == null) {
            return erro("Taxista não encontrado.");
        }
        t.minutos += t.logado ? (System.currentTimeMillis() - t.desde) / 60000 : 0;
        t.logado = false;
        t.token = null;
        e.atualizarFilas(t);
        return ok(null);
    }

    /** A new password, which a real server would e-mail; here it is printed. */
    private Object esqueciSenha(Pedido p) {
        Taxista t = e.porLogin(p.get("login"));
        if (t == null) {
            return inv("login", "Não há cadastro com este e-mail ou CPF.");
        }
        t.senha = String.format("%06d", new Random().nextInt(1000000));
        System.out.println("Nova senha de " + t.email + ": " + t.senha);
        return ok(m("mensagem", "Uma nova senha foi enviada para " + t.email.charAt(0) + "***" + t.email.substring(t.email.indexOf('@')) + "."));
    }

    private Object trocaSenha(Pedido p) {
        Taxista t = e.porLogin(p.get("login"));
        String nova = p.get("nova_senha");
        if (t == null) {
            return erro("Taxista não encontrado.");
        }
        if (!t.senha.equals(p.get("senha_atual"))) {
            return inv("senha_atual", "A senha atual não confere.");
        }
        if (nova == null || nova.length() < 6) {
            return inv("nova_senha", "A nova senha precisa ter ao menos 6 caracteres.");
        }
        if (!nova.equals(p.get("confirmacao"))) {
            return inv("confirmacao", "A confirmação não confere com a nova senha.");
        }
        t.senha = nova;
        return ok(null);
    }

    /** A new registration (inactive until the central approves it), or an edit when the JSON has the id. */
    private Object cadastrar(Pedido p) {
        Map<?, ?> d = gson.fromJson(p.get("taxista"), Map.class);
        if (d == null) {
            return inv("taxista", "Dados do taxista ausentes.");
        }
        Taxista t = e.taxista(txt(d, "id"));
        if (d.get("id") != null && t == null) {
            return erro("Taxista não encontrado.");
        }
        for (String[] campo : new String[][]{{"nome", "o nome"}, {"cpf", "o CPF"}, {"email", "o e-mail"}, {"telefone", "o telefone"}}) {
            if (vazio(d.get(campo[0]))) {
                return inv(campo[0], "Informe " + campo[1] + ".");
            }
        }
        String cpf = txt(d, "cpf").replaceAll("\\D", ""), email = txt(d, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return inv("email", "E-mail inválido.");
        }
        for (Taxista o : e.taxistas) {
            if (o != t && (cpf.equals(o.cpf) || email.equalsIgnoreCase(o.email))) {
                return inv(cpf.equals(o.cpf) ? "cpf" : "email", "Já existe um cadastro com este dado.");
            }
        }
        if (d.get("cidade_id") != null && cidade(txt(d, "cidade_id")) == null) {
            return inv("cidade_id", "Cidade desconhecida.");
        }
        if ("true".equals(p.get("termos_uso_enviado")) && !e.termos.get("termos_uso_id").equals(p.get("termos_uso_id"))) {
            return inv("termos_uso_id", "Os termos de uso mudaram; aceite a versão atual.");
        }
        Taxista novo = new Taxista();
        Map<String, Object> veiculo = t == null && d.get("placa") != null ? veiculo(novo, d) : ok(null);
        if (veiculo.containsKey("validationErrors")) {
            return veiculo;
        }
        if (t == null) {
            t = novo;
            t.id = String.valueOf(e.proximoId++);
            t.situacao = "I";
            t.senha = String.format("%06d", new Random().nextInt(1000000));
            System.out.println("Cadastro de " + email + " recebido; senha inicial " + t.senha);
            e.taxistas.add(t);
        }
        for (String campo : "nome telefone data_nascimento sexo numero_cnh vinculo endereco complemento bairro cep cidade_id".split(" ")) {
            try {
                Taxista.class.getDeclaredField(campo).set(t, txt(d, campo));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        t.cpf = cpf;
        t.email = email;
        t.foto_rosto_id = foto(d, "foto_rosto", t.foto_rosto_id);
        t.foto_autonomia_frente_id = foto(d, "foto_autonomia_frente", t.foto_autonomia_frente_id);
        t.foto_autonomia_verso_id = foto(d, "foto_autonomia_verso", t.foto_autonomia_verso_id);
        t.termos_aceitos = p.get("termos_uso_id") != null ? p.get("termos_uso_id") : t.termos_aceitos;
        t.politica_aceita = p.get("politica_privacidade_id") != null ? p.get("politica_privacidade_id") : t.politica_aceita;
        return ok(null);
    }

    /** A photo sent as Base64 is stored under a new id; one sent by id keeps that id. */
    private Integer foto(Map<?, ?> d, String campo, Integer atual) {
        if (d.get(campo) != null) {
            int id = e.proximoId++;
            e.fotos.put(id, Base64.getDecoder().decode(txt(d, campo)));
            return id;
        }
        return d.get(campo + "_id") != null ? Integer.valueOf(txt(d, campo + "_id")) : atual;
    }

    private Map<String, Object> veiculo(Taxista t, Map<?, ?> v) {
        String placa = v == null || v.get("placa") == null ? "" : txt(v, "placa").toUpperCase().replaceAll("[^A-Z0-9]", "");
        if (!placa.matches("[A-Z]{3}[0-9][A-Z0-9][0-9]{2}")) {
            return inv("placa", "Placa inválida.");
        }
        if (!String.valueOf(txt(v, "ano_modelo")).matches("(19|20)[0-9]{2}")) {
            return inv("ano_modelo", "Ano do modelo inválido.");
        }
        t.placa = placa;
        t.modelo = txt(v, "modelo");
        t.ano_modelo = txt(v, "ano_modelo");
        return ok(null);
    }

    //------------------------ Cities, terms, configuration -----------------------------------------

    /** A city by its id: the state's place in the list times 100 plus the city's ("1601" Curitiba). */
    private Map<String, Object> cidade(String id) {
        for (int u = 0; u < e.ufs.size(); u++) {
            List<String> uf = e.ufs.get(u);
            for (int i = 2; i < uf.size(); i++) {
                if (String.valueOf((u + 1) * 100 + i - 1).equals(id)) {
                    return m("id", id, "nome_cidade", uf.get(i), "uf", m("sigla", uf.get(0), "nome", uf.get(1)));
                }
            }
        }
        return null;
    }

    private Object cidades(Pedido p) {
        for (int u = 0; u < e.ufs.size(); u++) {
            if (e.ufs.get(u).get(0).equalsIgnoreCase(p.get("uf"))) {
                List<Object> r = new ArrayList<>();
                for (int i = 2; i < e.ufs.get(u).size(); i++) {
                    r.add(m("id", String.valueOf((u + 1) * 100 + i - 1), "nome_cidade", e.ufs.get(u).get(i)));
                }
                return ok(r);
            }
        }
        return inv("uf", "UF desconhecida.");
    }

    private boolean termosAtuais(String termos, String politica) {
        return e.termos.get("termos_uso_id").equals(termos) && e.termos.get("politica_privacidade_id").equals(politica);
    }

    /** The icon of a terms topic, by its place in the list: the SVG that the topic keeps. */
    private Object icone(String topico) {
        List<?> topicos = (List<?>) e.termos.get("topicos");
        int i = topico == null || !topico.matches("\\d+") ? -1 : Integer.parseInt(topico);
        return i < topicos.size() && i >= 0 ? ((Map<?, ?>) topicos.get(i)).get("icone") : erro("Ícone não encontrado.");
    }

    private Object aceitarTermo(Taxista t, Pedido p) {
        if (!termosAtuais(p.get("termos_uso_id"), p.get("politica_privacidade_id"))) {
            return erro("Os termos mudaram; leia e aceite a versão atual.");
        }
        t.termos_aceitos = p.get("termos_uso_id");
        t.politica_aceita = p.get("politica_privacidade_id");
        return ok(null);
    }

    /** The fleet's settings from the seed; aceite_pendente while the driver lacks the current terms. */
    private Object configuracao(Taxista t) {
        Map<String, Object> r = m("tempo_espera", TEMPO_ESPERA, "tempo_inatividade", 60, "aceite_pendente", t != null && !termosAtuais(t.termos_aceitos, t.politica_aceita),
                "tipo_pagamento", e.tipos_pagamento);
        for (String sim : ("permite_cadastro_pelo_app permite_alterar_cadastro_pelo_app taxista_envia_mensagem_geral exibe_corridas_programadas "
                + "exibe_mapa exibe_taxistas_online confirmar_mudanca_status_taxi permite_alterar_filtros permite_escolher_desconto_maximo "
                + "exibe_botao_panico gravar_log_erro_app termos_uso_habilitado habilita_macaneta").split(" ")) {
            r.put(sim, true);
        }
        for (String chave : "sigla_pais sigla_moeda lista_desconto mascara_placa saldo_minimo_corrida_presencial tipo_bandeira nome_cidade url_sobre areas_bloqueio".split(" ")) {
            r.put(chave, e.bandeira.get(chave));
        }
        return ok(r);
    }

    //------------------------ Status, position, filters --------------------------------------------

    private Object alterarStatus(Taxista t, String status) {
        if (!"L".equals(status) && !"O".equals(status)) {
            return inv("status", "Status inválido.");
        }
        if ("L".equals(status) && e.corridaAtiva(t) != null) {
            return erro("Há uma corrida em andamento; finalize-a antes de ficar livre.");
        }
        t.status = status;
        e.atualizarFilas(t);
        e.ofertarAbertas();
        Map<String, Object> r = ok(null);
        r.put("status", t.status);
        return r;
    }

    /** Stores the position; answers the queue the driver is in and, on entering an area, its polygon. */
    private Object posicao(Taxista t, Pedido p) {
        double lat = p.dbl("latitude"), lng = p.dbl("longitude");
        if (lat == 0 && lng == 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return inv("latitude", "Posição inválida.");
        }
        t.lat = lat;
        t.lng = lng;
        t.token = vazio(p.get("user_id")) ? t.token : p.get("user_id");
        e.atualizarFilas(t);
        e.ofertarAbertas();
        Fila fila = null, area = null;
        for (Fila f : e.filas) {
            fila = f.taxistas.contains(t.id) && (fila == null || "A".equals(fila.tipo)) ? f : fila;
            area = "A".equals(f.tipo) && e.dentro(f, lat, lng) ? f : area;
        }
        boolean novaArea = area != null && !area.id.equals(t.area_id);
        t.area_id = area == null ? null : area.id;
        return ok(m("pa", fila == null ? null : fila.nome, "pf", fila == null ? null : "" + (fila.taxistas.indexOf(t.id) + 1),
                "preferencia", fila != null && fila.travados.contains(t.id), "vertices", novaArea ? area.vertices : null,
                "tc", "20", "tn", "30", "aviso_credito", avisoCredito(t)));
    }

    /**
     * The credit warning code that TaxiSetupObj reads: sem_credito below the fleet's minimum,
     * acionar_recarga below the seed's recharge alert, else ok.
     */
    private String avisoCredito(Taxista t) {
        float creditos = e.saldo(t.id, "C", null);
        return creditos < Estado.num(e.bandeira, "saldo_minimo_corrida_presencial") ? "sem_credito"
                : creditos < Estado.num(e.bandeira, "saldo_alerta_recarga") ? "acionar_recarga" : "ok";
    }

    private Object salvarFiltros(Taxista t, Pedido p) {
        if (p.get("desconto_maximo") != null && !((List<?>) e.bandeira.get("lista_desconto")).contains(p.num("desconto_maximo"))) {
            return inv("desconto_maximo", "Desconto fora da lista permitida.");
        }
        t.desconto_maximo = p.get("desconto_maximo") != null ? (int) p.num("desconto_maximo") : t.desconto_maximo;
        t.filtros_pagamento = p.get("filtros_pagamento") != null ? marcados(p.get("filtros_pagamento")) : t.filtros_pagamento;
        t.filtros_solicitacao = p.get("filtros_solicitacao") != null ? marcados(p.get("filtros_solicitacao")) : t.filtros_solicitacao;
        e.ofertarAbertas();
        return ok(null);
    }

    private List<String> marcados(String json) {
        List<String> r = new ArrayList<>();
        for (Object f : gson.fromJson(json, List.class)) {
            if ("1".equals(txt((Map<?, ?>) f, "checked"))) {
                r.add(txt((Map<?, ?>) f, "filtro_id"));
            }
        }
        return r;
    }

    /** Keeps the call and warns the other drivers online. */
    private Object panico(Taxista t, Pedido p) {
        guardar("taxista/panico", p);
        e.taxistas.stream().filter(o -> o != t && o.logado).forEach(o -> e.push(o, Estado.mapa("pid", "18",
                "message", "Alerta de pânico de " + t.nome + " (placa " + t.placa + ").")));
        return ok(null);
    }

    //------------------------ Ledgers and figures --------------------------------------------------

    private Object estatisticas(Taxista t) {
        double ganhosHoje = e.lancamentos(t.id, "G", Estado.periodo("H")).stream().mapToDouble(l -> l.valor).sum();
        double media = e.corridas.stream().filter(c -> t.id.equals(c.taxista_id) && c.nota != null).mapToInt(c -> c.nota).average().orElse(0);
        long minutos = t.minutos + (t.logado ? (System.currentTimeMillis() - t.desde) / 60000 : 0);
        return ok(m("saldo_ganhos", dinheiro(ganhosHoje), "saldo_creditos", e.saldo(t.id, "C", null),
                "minutos_trabalhados", (double) minutos, "media_avaliacoes", media));
    }

    /** Balance of a ledger; the period's entries summed by title, under an income and an expense header. */
    private Object saldo(Taxista t, String conta, String sigla) {
        String[] periodo = Estado.periodo(sigla);
        List<Lancamento> lista = e.lancamentos(t.id, conta, periodo);
        List<Object> resumo = new ArrayList<>();
        for (int sinal : new int[]{1, -1}) {
            Map<String, Map<String, Object>> itens = new LinkedHashMap<>();
            double soma = 0;
            int n = 0;
            for (Lancamento l : lista) {
                if (Math.signum(l.valor) == sinal) {
                    Map<String, Object> i = itens.computeIfAbsent(l.titulo, k -> m("titulo", l.titulo, "categoria", 0, "saldo", 0f,
                            "quantidade_lancamentos", 0, "rubrica_id", l.rubrica_id));
                    i.put("saldo", dinheiro((Float) i.get("saldo") + l.valor));
                    i.put("quantidade_lancamentos", (Integer) i.get("quantidade_lancamentos") + 1);
                    soma += l.valor;
                    n++;
                }
            }
            if (n > 0) {
                resumo.add(m("titulo", sinal > 0 ? "Entradas" : "Saídas", "categoria", 1, "saldo", dinheiro(soma), "quantidade_lancamentos", n));
                resumo.addAll(itens.values());
            }
        }
        // The earnings count the rides finished in the period; the credits, their entries.
        long corridas = e.corridas.stream().filter(c -> t.id.equals(c.taxista_id) && "F".equals(c.status)
                && c.data_hora.substring(0, 10).compareTo(periodo[0]) >= 0 && c.data_hora.substring(0, 10).compareTo(periodo[1]) <= 0).count();
        Map<String, Object> r = ok(m("saldo", e.saldo(t.id, conta, null), "periodo_inicio", periodo[0], "periodo_fim", periodo[1],
                "saldo_periodo", dinheiro(lista.stream().mapToDouble(l -> l.valor).sum()), "saldo_anterior", e.saldo(t.id, conta, periodo[0]),
                "quantidade_lancamentos", "G".equals(conta) ? corridas : lista.size(), "resumo", resumo));
        r.put("periodo", sigla);
        return r;
    }

    private Object extrato(Taxista t, String sigla) {
        List<Object> r = new ArrayList<>();
        e.lancamentos(t.id, "C", Estado.periodo(sigla)).forEach(l -> r.add(m("nome", l.nome, "valor", l.valor, "data_hora", l.data_hora)));
        return ok(m("extrato", r));
    }

    /**
     * Earnings on every day of the period, as the app's chart reads them (a week from Monday to
     * Sunday, a month from its first day to its last), and the rides finished in it.
     */
    private Object resumoGanhos(Taxista t, String sigla) {
        Calendar dia = Calendar.getInstance();
        int dias = 1;
        if ("S".equals(sigla) || "A".equals(sigla)) {
            dia.add(Calendar.DAY_OF_MONTH, -((dia.get(Calendar.DAY_OF_WEEK) + 5) % 7) - ("A".equals(sigla) ? 7 : 0));
            dias = 7;
        } else if ("M".equals(sigla) || "O".equals(sigla)) {
            dia.set(Calendar.DAY_OF_MONTH, 1);
            dia.add(Calendar.MONTH, "O".equals(sigla) ? -1 : 0);
            dias = dia.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        Map<String, Float> porDia = new LinkedHashMap<>();
        for (int i = 0; i < dias; i++, dia.add(Calendar.DAY_OF_MONTH, 1)) {
            porDia.put(Estado.DATA.format(dia.getTime()), 0f);
        }
        List<String> datas = new ArrayList<>(porDia.keySet());
        String[] periodo = {datas.get(0), datas.get(datas.size() - 1)};
        e.lancamentos(t.id, "G", periodo).forEach(l -> porDia.merge(l.data_hora.substring(0, 10), l.valor, Float::sum));
        List<Object> resumo = new ArrayList<>();
        porDia.forEach((data, valor) -> resumo.add(m("valor", dinheiro(valor), "data", data)));
        long corridas = e.corridas.stream().filter(c -> t.id.equals(c.taxista_id) && "F".equals(c.status)
                && c.data_hora.substring(0, 10).compareTo(periodo[0]) >= 0 && c.data_hora.substring(0, 10).compareTo(periodo[1]) <= 0).count();
        Map<String, Object> r = ok(m("resumo", resumo, "quantidade_corridas", corridas,
                "saldo_ganhos_periodo", dinheiro(porDia.values().stream().mapToDouble(v -> v).sum())));
        r.put("periodo", sigla);
        return r;
    }

    //------------------------ Ride requests --------------------------------------------------------

    private static String nome(String nomes, String codigo) {
        int i = nomes.indexOf("," + codigo + ":");
        return i < 0 ? null : nomes.substring(i + codigo.length() + 2, nomes.indexOf(',', i + 1));
    }

    private Map<String, Object> statusJson(Corrida c) {
        return m("status", c.status, "nome", nome(STATUS, c.status), "nome_en", nome(STATUS_EN, c.status), "nome_es",
                nome(STATUS_ES, c.status), "mensagem_cliente", nome(STATUS, c.status), "mensagem_cliente_en", nome(STATUS_EN, c.status),
                "mensagem_cliente_es", nome(STATUS_ES, c.status));
    }

    private Map<String, Object> registroJson(Corrida c) {
        return c.registro == null ? null : m("registro", c.registro, "nome", nome(REGISTROS, c.registro));
    }

    private Map<String, String> motivo(String id) {
        return e.motivos_cancelamento.stream().filter(mo -> mo.get("id").equals(id)).findFirst().orElse(null);
    }

    private boolean aberta(Corrida c) {
        return "PG".contains(c.status) && c.taxista_id == null;
    }

    /** The fields shared by the rows of the three ride lists, and extra ones. */
    private Map<String, Object> linha(Corrida c, Object... mais) {
        String[] end = e.enderecoPartida(c);
        Map<String, Object> r = m("id", c.id, "endereco_partida", end[0], "bairro_partida", end[1], "nome_cidade_partida",
                e.bandeira.get("nome_cidade"), "observacao", c.observacao, "tipo_pagamento", c.tipo_pagamento, "perc_desconto", 0,
                "tipo_operacao", "P", "nome_categoria", e.tarifa.get("nome"), "solicitacao_via_app", c.via_app,
                "pedido_via_ticket", "T".equals(c.tipo_pagamento), "pedido_via_voucher", "V".equals(c.tipo_pagamento));
        r.putAll(m(mais));
        return r;
    }

    /**
     * Whether the driver's wait time for the offer ran out unanswered; it runs from the offer's
     * first listing to the driver, on the server's clock (Estado.relogio).
     */
    private boolean expirou(Corrida c, Taxista t) {
        Long listada = c.listada.get(t.id);
        return listada != null && e.relogio.getAsLong() - listada > TEMPO_ESPERA * 1000L;
    }

    /** Open requests offered to the driver and not run out, while it has no ride. */
    private List<Object> disponiveis(Taxista t) {
        List<Object> r = new ArrayList<>();
        for (Corrida c : e.corridas) {
            if (aberta(c) && c.ofertas.contains(t.id) && !expirou(c, t) && e.corridaAtiva(t) == null) {
                c.listada.putIfAbsent(t.id, e.relogio.getAsLong());
                double[] p = e.partida(c);
                r.add(linha(c, "lat_partida", "" + p[0], "lng_partida", "" + p[1], "eventoSolicitacaos", new Object[]{m("id",
                        c.id + "-" + t.id, "data_hora", c.data_hora, "taxistaEventoSolicitacaos", new Object[]{m("distancia_km", e.distanciaAte(t, c))})}));
            }
        }
        return r;
    }

    /** Open requests not offered to the driver (or whose offer ran out), within three offer radii of it. */
    private List<Object> pendentes(Taxista t) {
        List<Object> r = new ArrayList<>();
        for (Corrida c : e.corridas) {
            Double km = e.distanciaAte(t, c);
            if (aberta(c) && !c.programada && (!c.ofertas.contains(t.id) || expirou(c, t)) && (km == null || km <= 3 * e.raio_oferta_km)) {
                double[] p = e.partida(c);
                Fila area = e.filas.stream().filter(f -> "A".equals(f.tipo) && e.dentro(f, p[0], p[1])).findFirst().orElse(null);
                r.add(linha(c, "data_hora_solicitacao", c.data_hora, "distancia_km", km, "area_nome", area == null ? null : area.nome));
            }
        }
        return r;
    }

    private List<Object> programadas() {
        List<Object> r = new ArrayList<>();
        e.corridas.stream().filter(c -> aberta(c) && c.programada).forEach(c -> r.add(linha(c, "data", c.data_hora.substring(0, 10),
                "hora", c.data_hora.substring(11), "antecedencia", c.antecedencia)));
        return r;
    }

    /** The whole ride as DetalhesCorridaJson reads it. */
    private Map<String, Object> detalhes(Corrida c, Taxista t) {
        String[] pass = e.passageiro(c), end = e.enderecoPartida(c);
        double[] p = e.partida(c);
        Estado.Local dest = c.destino < 0 ? new Estado.Local() : e.locais.get(c.destino);
        Double km = t == null ? null : e.distanciaAte(t, c);
        Float valor = c.valor_final != null ? c.valor_final : c.valor_estimado;
        // An app ride with a destination has a precalculated (variable) price; other rides go by the taximeter.
        // A finished ride gives the value it was finished with.
        boolean pre = c.via_app && c.destino >= 0 && valor != null;
        String texto = pre || "F".equals(c.status) && valor != null ? String.format(Locale.US, "%.2f", valor) : null;
        Map<String, Object> r = m("endereco_desejado", dest.endereco, "bairro_endereco", dest.bairro, "lat_desejado",
                c.destino < 0 ? null : dest.lat, "lng_desejado", c.destino < 0 ? null : dest.lng, "cupom", c.cupom,
                "solicitacao_valor_detalhes", c.valor_detalhes);
        r.putAll(m("id", c.id, "nome_passageiro", pass[0], "telefone_passageiro", pass[1], "observacao", c.observacao,
                "data_hora_solicitacao", c.data_hora, "endereco_partida", end[0], "bairro_partida", end[1], "lat_partida", p[0],
                "lng_partida", p[1], "endereco_destino", dest.endereco, "bairro_destino", dest.bairro, "valor_corrida", texto, "valor_corrida_integral", texto, "perc_desconto", c.perc_desconto == null ? 0 : c.perc_desconto, "cancelada_pelo_cliente", c.cancelada_pelo_cliente,
                "requer_finalizacao", c.requer_finalizacao, "tipo_pagamento", e.tipos_pagamento.stream().filter(tp -> tp.get("tipo")
                        .equals(c.tipo_pagamento)).map(tp -> tp.get("nome")).findFirst().orElse(c.tipo_pagamento), "tipo_pagamento_tipo", c.tipo_pagamento,
                "solicitacao_via_app", c.via_app, "passou_arredores_local", c.passou_arredores, "quantidade_corridas_passageiro",
                e.corridas.stream().filter(o -> "F".equals(o.status) && e.passageiro(o)[0].equals(pass[0])).count(),
                "metodo_calculo_corrida", pre ? "V" : "P", "statusSolicitacao", statusJson(c), "cliente", m("id", "" + c.passageiro,
                        "tipo_cliente", "F", "nome_razao", pass[0], "telefone", pass[1]),
                "registroCorrida", registroJson(c),
                "motivoCancelamento", motivo(c.motivo_cancelamento_id), "tarifaCategoria", e.tarifa, "exibir_telefone_passageiro", true,
                "bandeira_chamada", m("tipo_taximetro", e.bandeira.get("tipo_taximetro"), "nome", e.bandeira.get("nome"),
                        "permite_cancelamento_taxista_app", true, "exibir_telefone_passageiro", true, "bandeira_app", true,
                        "raio_arredores_partida", e.bandeira.get("raio_arredores_partida"), "exibir_ficha_tecnica", true,
                        "permite_alterar_valor_pre", e.bandeira.get("permite_alterar_valor_pre"), "desconto_ignora_valor_minimo",
                        e.bandeira.get("desconto_ignora_valor_minimo"), "percentual_variacao_recalculo_corrida_maior",
                        e.bandeira.get("percentual_variacao_recalculo_corrida_maior"), "percentual_variacao_recalculo_corrida_menor",
                        e.bandeira.get("percentual_variacao_recalculo_corrida_menor")),
                "nome_cidade_partida", e.bandeira.get("nome_cidade"), "estimativa_km_passageiro", km,
                "estimativa_segundos_passageiro", km == null ? null : km * 120, "permite_mensagem_cliente", c.via_app,
                "solicitacao_paradas", new Object[0], "tipo_operacao", "P", "nome_categoria", e.tarifa.get("nome"),
                "duracao_aceite", segundosDesde(c.aceite), "duracao_em_andamento", segundosDesde(c.embarque)));
        return r;
    }

    private static Long segundosDesde(String dataHora) {
        try {
            return dataHora == null ? null : (System.currentTimeMillis() - Estado.DATA_HORA.parse(dataHora).getTime()) / 1000;
        } catch (java.text.ParseException ex) {
            return null;
        }
    }

    /** The first driver to accept an open request wins it; later ones lose. */
    private Object aceitar(Taxista t, Corrida c) {
        if (c == null) {
            return erro("Corrida não encontrada.");
        }
        if (t.id.equals(c.taxista_id) && "AE".contains(c.status)) {
            return ok(m("status_aceite", "VITORIA", "dados_solicitacao", detalhes(c, t)));
        }
        if (!aberta(c) || "G".equals(c.status) && !c.ofertas.contains(t.id)) {
            return ok(m("status_aceite", "DERROTA", "message", c.taxista_id != null
                    ? "Esta corrida já foi aceita por outro taxista." : "Esta corrida não está mais disponível."));
        }
        if (e.corridaAtiva(t) != null) {
            return erro("Você já tem uma corrida em andamento.");
        }
        if ("sem_credito".equals(avisoCredito(t))) {
            e.push(t, Estado.mapa("pid", "111", "message", "Créditos insuficientes"));
            return erro("Créditos insuficientes para aceitar corridas. Faça uma recarga.");
        }
        c.status = "A";
        c.taxista_id = t.id;
        c.aceite = Estado.agora();
        t.status = "O";
        e.atualizarFilas(t);
        return ok(m("status_aceite", "VITORIA", "dados_solicitacao", detalhes(c, t)));
    }

    /** A ride the driver opens for a passenger met on the street; it starts accepted. */
    private Object abrirCorrida(Taxista t, Map<?, ?> s) {
        if (s == null || !(s.get("lat_partida") instanceof Double) || !(s.get("lng_partida") instanceof Double)) {
            return inv("lat_partida", "Posição de partida ausente.");
        }
        if (e.corridaAtiva(t) != null) {
            return erro("Você já tem uma corrida em andamento.");
        }
        Corrida c = new Corrida();
        c.id = String.valueOf(e.proximoId++);
        c.lat = (Double) s.get("lat_partida");
        c.lng = (Double) s.get("lng_partida");
        c.nome_passageiro = vazio(s.get("nome_passageiro")) ? "Passageiro" : txt(s, "nome_passageiro");
        c.telefone_passageiro = txt(s, "telefone_passageiro");
        // Without an address the pickup is the place nearest the coordinates, as for a passenger's request.
        c.partida = e.localMaisPerto(c.lat, c.lng);
        c.endereco_partida = vazio(s.get("endereco_partida")) ? null : txt(s, "endereco_partida");
        c.bairro_partida = txt(s, "bairro_partida");
        c.observacao = txt(s, "observacao");
        c.destino = -1;
        c.data_hora = c.aceite = Estado.agora();
        c.status = "A";
        c.taxista_id = t.id;
        e.corridas.add(c);
        t.status = "O";
        e.atualizarFilas(t);
        return ok(m("id", c.id, "statusSolicitacao", statusJson(c)));
    }

    /** The ride asked for (the driver's, or one open to it), or the current one when no id is sent. */
    private Object detalhesTaxista(Taxista t, String id) {
        Corrida c = vazio(id) ? e.corridaAtiva(t) : e.corrida(id);
        if (c == null) {
            return vazio(id) ? ok(null) : erro("Corrida não encontrada.");
        }
        return t.id.equals(c.taxista_id) || aberta(c) ? ok(detalhes(c, t)) : erro("Esta corrida é de outro taxista.");
    }

    private Object statusCorrida(Taxista t, Corrida c) {
        if (c == null || !t.id.equals(c.taxista_id)) {
            return erro("Corrida não encontrada para este taxista.");
        }
        Double km = e.distanciaAte(t, c);
        return ok(m("id", c.id, "statusSolicitacao", statusJson(c), "registroCorrida", registroJson(c), "motivoCancelamento",
                motivo(c.motivo_cancelamento_id), "cancelada_pelo_cliente", c.cancelada_pelo_cliente,
                "estimativa_km_passageiro", km, "estimativa_segundos_passageiro", km == null ? null : km * 120));
    }

    /** A step of the ride: A near the pickup, C arrived, E passenger in (ride in progress), P stop, S passenger out. */
    private Object registroCorrida(Taxista t, Corrida c, String r) {
        if (c == null || !t.id.equals(c.taxista_id)) {
            return erro("Corrida não encontrada para este taxista.");
        }
        boolean aceita = "A".equals(c.status), andamento = "E".equals(c.status);
        if ("P".equals(r) && andamento) {
            return inv("solicitacao_parada_id", "Esta corrida não tem a parada informada.");
        } else if (!("A".equals(r) ? aceita || andamento : "C".equals(r) || "E".equals(r) ? aceita : "S".equals(r) && andamento)) {
            return erro("O registro " + r + " não cabe a uma corrida " + nome(STATUS, c.status).toLowerCase() + ".");
        }
        c.passou_arredores |= "A".equals(r);
        c.registro = "A".equals(r) ? c.registro : r;
        if ("E".equals(r)) {
            c.status = "E";
            c.embarque = Estado.agora();
        }
        return ok(m("status_solicitacao", statusJson(c), "solicitacao_paradas", new Object[0]));
    }

    /** The fare by the tariff for what the app measured (distance in m, minutes running and stopped). */
    private Object finalizarTrajeto(Taxista t, Corrida c, Pedido p) {
        if (c == null || !t.id.equals(c.taxista_id) || !"E".equals(c.status)) {
            return erro("Não há corrida em andamento com este número.");
        }
        c.valor_final = e.valorTarifa(p.dbl("distancia") / 1000, p.dbl("duracao"), p.dbl("tempo_parado"));
        return ok(m("valor", c.valor_final));
    }

    /** Finishes the ride: its value goes to the earnings and the central's fee out of the credits. */
    private Object finalizar(Pedido p) {
        Map<?, ?> s = gson.fromJson(p.get("solicitacao"), Map.class);
        Taxista t = s == null ? null : e.taxista(txt(s, "taxista_id"));
        Corrida c = s == null ? null : e.corrida(txt(s, "id"));
        if (t == null || c == null || !t.id.equals(c.taxista_id)) {
            return erro("Corrida não encontrada para este taxista.");
        }
        if ("F".equals(c.status)) {
            return ok(pagamento(c));
        }
        if (!"E".equals(c.status)) {
            return erro("A corrida não está em andamento.");
        }
        Float conhecido = c.valor_final != null ? c.valor_final : c.valor_estimado;
        float valor = vazio(s.get("valor_corrida")) ? (conhecido != null ? conhecido : 0) : Float.parseFloat(txt(s, "valor_corrida").replace(',', '.'));
        if (valor <= 0) {
            return inv("valor_corrida", "Informe o valor da corrida.");
        }
        c.status = "F";
        c.valor_final = valor;
        c.trajeto = txt(s, "trajeto_corrida");
        c.distancia_km = s.get("distancia_taximetro_virtual") == null ? null : ((Double) s.get("distancia_taximetro_virtual")) / 1000;
        t.status = "L";
        e.lancar(t.id, "G", "Corrida " + c.id, "Corridas", 3, valor);
        e.lancar(t.id, "C", "Taxa da central - corrida " + c.id, "Taxa da central", 1, -valor * e.taxa_central);
        if ("sem_credito".equals(avisoCredito(t))) {
            e.push(t, Estado.mapa("pid", "111", "message", "Créditos insuficientes"));
        }
        e.atualizarFilas(t);
        e.ofertarAbertas();
        return ok(pagamento(c));
    }

    /** The charge of the passenger's card in the app: refused above the card's limit. */
    private Map<String, Object> pagamento(Corrida c) {
        return m("status_pagamento", !"A".equals(c.tipo_pagamento) ? null : c.valor_final > e.limite_cartao_app ? "RECUSADO" : "PAGO");
    }

    /** Needs a reason from the list served; once the driver is with the passenger, also the confirmation. */
    private Object cancelar(Taxista t, Corrida c, Pedido p) {
        if (c == null || !t.id.equals(c.taxista_id) || !"AE".contains(c.status)) {
            return inv("id", "Esta corrida não pode ser cancelada.");
        }
        if (motivo(p.get("motivo_cancelamento_id")) == null) {
            return inv("motivo_cancelamento_id", "Escolha um dos motivos de cancelamento.");
        }
        if (("E".equals(c.status) || "C".equals(c.registro)) && !"true".equals(p.get("confirmou_mensagem_cancelamento"))) {
            return inv("confirmou_mensagem_cancelamento", "Você já está com o passageiro; o cancelamento conta como indevido. Cancelar assim mesmo?");
        }
        c.status = "C";
        c.motivo_cancelamento_id = p.get("motivo_cancelamento_id");
        t.status = "L";
        e.atualizarFilas(t);
        e.ofertarAbertas();
        return ok(null);
    }

    private Object historico(Taxista t, Pedido p) {
        String mes = (vazio(p.get("ano")) ? Estado.agora().substring(0, 4) : p.get("ano")) + "-"
                + (vazio(p.get("mes")) ? Estado.agora().substring(5, 7) : String.format("%02d", p.num("mes")));
        List<Object> r = new ArrayList<>();
        e.corridas.stream().filter(c -> t.id.equals(c.taxista_id) && "F".equals(c.status) && c.data_hora.startsWith(mes)).forEach(c -> r.add(m(
                "id", c.id, "nome_passageiro", e.passageiro(c)[0], "data_hora_solicitacao", c.data_hora,
                "endereco_partida", e.enderecoPartida(c)[0], "bairro_partida", e.enderecoPartida(c)[1])));
        return ok(r);
    }

    /** Two road estimates between the points: 1.3 times the straight line at 30 km/h, 1.5 times at 40 km/h. */
    private Object buscarRota(Pedido p) {
        double km = Estado.distanciaKm(p.dbl("lat_origem"), p.dbl("lng_origem"), p.dbl("lat_destino"), p.dbl("lng_destino"));
        return km > 1000 ? erro("Nenhuma rota encontrada.") : ok(m("rotas", new Object[]{
            m("distancia", (int) (km * 1300), "duracao", (int) (km * 1300 / 8.33)), m("distancia", (int) (km * 1500), "duracao", (int) (km * 1500 / 11.1))}));
    }

    //------------------------ Reviews -------------------------------------------------------------

    /** NPS from the third finished ride until answered; the app review from the fifth until acted on. */
    private Object avaliacoesPendentes(Taxista t) {
        long n = e.corridas.stream().filter(c -> t.id.equals(c.taxista_id) && "F".equals(c.status)).count();
        return ok(m("app_review", m("mostrar", t.acao_app_review == null && n >= 5), "nps_mostrar", !t.nps_respondido && n >= 3));
    }

    private Object nps(Taxista t, Pedido p) {
        if (!"true".equals(p.get("negado")) && (vazio(p.get("nota")) || p.num("nota") < 0 || p.num("nota") > 10)) {
            return inv("nota", "Escolha uma nota de 0 a 10.");
        }
        t.nota_nps = "true".equals(p.get("negado")) ? null : (int) p.num("nota");
        t.nps_respondido = true;
        return ok(null);
    }

    private Object acaoAppReview(Taxista t, String acao) {
        if (vazio(acao)) {
            return inv("acao", "Ação ausente.");
        }
        t.acao_app_review = acao;
        return ok(null);
    }

    //------------------------ Queues and chat ------------------------------------------------------

    private Object listarFilas() {
        Map<String, Object> r = m();
        for (String[] secao : new String[][]{{"pontos_apoio", "P"}, {"areas", "A"}, {"filas", "F"}}) {
            List<Object> lista = new ArrayList<>();
            e.filas.stream().filter(f -> f.tipo.equals(secao[1])).forEach(f -> lista.add(m("id", f.id, "nome", f.nome)));
            r.put(secao[0], lista);
        }
        return ok(r);
    }

    private Object fila(String id, String tipo) {
        Fila f = e.filas.stream().filter(x -> x.id.equals(id) && x.tipo.equals(tipo)).findFirst().orElse(null);
        if (f == null) {
            return erro("Fila não encontrada.");
        }
        List<Object> r = new ArrayList<>();
        for (String tid : f.taxistas) {
            Taxista t = e.taxista(tid);
            r.add(m("pos", r.size() + 1, "nome", t.nome + " - " + t.placa, "travado", f.travados.contains(tid)));
        }
        return ok(r);
    }

    private Object conversas(Taxista t) {
        List<Object> r = new ArrayList<>();
        e.conversas.stream().filter(c -> c.taxistas.contains(t.id)).forEach(c -> r.add(m("id", c.id, "grupo", c.grupo,
                "nome", c.nome, "solicitacao_id", c.solicitacao_id)));
        return ok(r);
    }

    private Object mensagens(Taxista t, Conversa c, long ultima) {
        if (c == null || !c.taxistas.contains(t.id)) {
            return erro("Conversa não encontrada.");
        }
        List<Object> r = new ArrayList<>();
        for (Mensagem msg : c.mensagens) {
            if (msg.sq > ultima) {
                r.add(m("au", msg.au, "eu", t.id.equals(msg.taxista_id), "dt", msg.dt, "sq", "" + msg.sq, "tu", msg.tu, "tx", msg.tx));
            }
        }
        return ok(r);
    }

    private Object enviarMensagem(Taxista t, Conversa c, String texto) {
        if (c == null || !c.taxistas.contains(t.id)) {
            return erro("Conversa não encontrada.");
        }
        if (vazio(texto)) {
            return inv("texto", "Escreva a mensagem.");
        }
        e.mensagem(c, t.nome, "T", t.id, texto.trim());
        return ok(null);
    }

    //------------------------ Pages ---------------------------------------------------------------

    private Object autorizacao(Pedido p) {
        Taxista t = e.taxista(p.get("taxista_id"));
        return pagina("Autorização", t == null ? "Taxista não encontrado." : t.nome + ", " + t.modelo + " " + t.placa + ": "
                + ("A".equals(t.situacao) ? "autorizado" : "I".equals(t.situacao) ? "aguardando aprovação" : "recusado"));
    }

    /** The ride's text fields, for the page of the ride's technical sheet. */
    private Object fichaTecnica(Pedido p) {
        Corrida c = e.corrida(p.get("solicitacao_id"));
        StringBuilder sb = new StringBuilder(c == null ? "Corrida não encontrada." : nome(STATUS, c.status));
        if (c != null) {
            detalhes(c, null).forEach((k, v) -> sb.append(v instanceof String ? "<br>" + k + ": " + v : ""));
        }
        return pagina("Ficha técnica", sb.toString());
    }

    private static String pagina(String titulo, String corpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h3>" + titulo
                + "</h3><p>" + corpo + "</p></body></html>";
    }
}
