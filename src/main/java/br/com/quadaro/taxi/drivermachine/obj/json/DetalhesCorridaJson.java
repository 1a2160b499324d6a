/*
 * Holds the details of one ride request as a bean of nullable fields, with nested types for
 * status, client, city, company, coupon, fare category, fare table steps, flag settings, stops and
 * value lines. Most members only read or write a field, but several getters turn a null into a
 * default such as 0, false or true, so callers of those getters never see null. The one real
 * computation is TarifaCategoria.calcularValorCorrida. It prices a ride from distance, duration,
 * stopped time and extra stops, either from rates or from getValorPorKm's distance table, then
 * rounds to cents and raises the result to the minimum. Two codes, the ride calculation method and
 * the taximeter type, are kept as strings and turned into enums only when read.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.enumerator.MetodoCalculoCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoTaximetroEnum;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Every field is a boxed value, string, array or object, so each starts as null. Getters that
 * default, such as getQtd_paradas_adicionais or getSolicitacao_via_app, hide that. The rest hand
 * null straight to callers, and getAviso_taxista rewrites its text on every read instead of at set
 * time.
 */
public class DetalhesCorridaJson {

    private static final long serialVersionUID = -5084546022225788721L;

    private String id;
    private String nome_passageiro;
    private String telefone_passageiro;
    private String observacao;
    private String passageiros;
    private String data_hora_solicitacao;
    private String endereco_partida;
    private String complemento_partida;
    private String bairro_partida;
    private String cep_partida;
    /**
     * Boxed so an absent coordinate stays null. No getter replaces it with a default, so callers
     * must check before unboxing to double.
     */
    private Double lat_partida;
    private Double lng_partida;
    private String referencia_partida;
    private String bairro_destino;
    private String endereco_destino;
    /**
     * valor_corrida, valor_corrida_integral, valor_desconto and valor_cupom are kept as text and
     * returned unparsed. The numeric pricing in TarifaCategoria never reads them.
     */
    private String valor_corrida;
    /**
     * Unlike Cupom.getPerc_desconto, the outer getter returns this value as stored, so it may be
     * null.
     */
    private Float perc_desconto;
    private String aviso_taxista;
    private Boolean cancelada_pelo_cliente;
    private String cancelamento;
    /**
     * Read and written through getBairroDesejado and setBairroDesejado, not through accessors
     * named after the field.
     */
    private String bairro_endereco;
    private String endereco_desejado;
    private Double lat_desejado;
    private Double lng_desejado;
    private String numero_autorizacao;
    private Boolean requer_finalizacao;
    private String tipo_pagamento;
    private String tipo_pagamento_tipo;
    private Boolean solicitacao_via_app;
    private Boolean passou_arredores_local;
    private Integer quantidade_corridas_passageiro;
    /**
     * Holds the code string of a MetodoCalculoCorridaEnum. The setter stores the enum's getData
     * value, or an empty string for null. The getter converts back with fromString on each read.
     */
    private String metodo_calculo_corrida;

    private StatusSolicitacao statusSolicitacao;
    private Cliente cliente;
    private Empresa empresa;
    private Cidade cidadePartida;
    private RegistroCorridaObj registroCorrida;
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
    /**
     * Pricing rules used by calcularValorCorrida; stays null until a TarifaCategoria is set.
     */
    private TarifaCategoria tarifaCategoria;
    private Boolean cliente_especificou_taxista;
    private Boolean exibir_telefone_passageiro;
    /**
     * Flag settings. DadosBandeira.copy gives a caller a separate instance to change without
     * touching this one.
     */
    private DadosBandeira bandeira_chamada;
    private String nome_cidade_partida;
    private Double estimativa_km_passageiro;
    private Double estimativa_segundos_passageiro;
    private Boolean permite_mensagem_cliente;
    private String valor_corrida_integral;
    private String valor_desconto;
    private String valor_cupom;
    private Cupom cupom;

    private String apelido_endereco_desejado;
    private String apelido_endereco_partida;
    /**
     * May be null. The getter returns this same array, so changes a caller makes to its elements
     * are seen by this object.
     */
    private SolicitacaoValorDetalhe[] solicitacao_valor_detalhes;

    private Boolean exibir_tipo_pagamento_antes_embarque;
    private SolicitacaoParada[] solicitacao_paradas;
    private String tipo_operacao;
    private String nome_categoria;
    /**
     * These three counters are boxed, but their getters return 0 for null, so callers always get a
     * number.
     */
    private Integer qtd_paradas_adicionais;
    private Integer duracao_em_andamento;
    private Integer duracao_aceite;

    public static String TIPO_OPERACAO_ENTREGA = "E";
    public static String TIPO_OPERACAO_PASSAGEIRO = "P";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome_passageiro() {
        return nome_passageiro;
    }

    public void setNome_passageiro(String nome_passageiro) {
        this.nome_passageiro = nome_passageiro;
    }

    public String getTelefone_passageiro() {
        return telefone_passageiro;
    }

    public void setTelefone_passageiro(String telefone_passageiro) {
        this.telefone_passageiro = telefone_passageiro;
    }

    public String getPassageiros() {
        return passageiros;
    }

    public void setPassageiros(String passageiros) {
        this.passageiros = passageiros;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getData_hora_solicitacao() {
        return data_hora_solicitacao;
    }

    public void setData_hora_solicitacao(String data_hora_solicitacao) {
        this.data_hora_solicitacao = data_hora_solicitacao;
    }

    public String getEndereco_partida() {
        return endereco_partida;
    }

    public void setEndereco_partida(String endereco_partida) {
        this.endereco_partida = endereco_partida;
    }

    public String getComplemento_partida() {
        return complemento_partida;
    }

    public void setComplemento_partida(String complemento_partida) {
        this.complemento_partida = complemento_partida;
    }

    public String getBairro_partida() {
        return bairro_partida;
    }

    public void setBairro_partida(String bairro_partida) {
        this.bairro_partida = bairro_partida;
    }

    public String getCep_partida() {
        return cep_partida;
    }

    public void setCep_partida(String cep_partida) {
        this.cep_partida = cep_partida;
    }

    public Double getLat_partida() {
        return lat_partida;
    }

    public void setLat_partida(Double lat_partida) {
        this.lat_partida = lat_partida;
    }

    public Double getLng_partida() {
        return lng_partida;
    }

    public void setLng_partida(Double lng_partida) {
        this.lng_partida = lng_partida;
    }

    public String getCancelamento() {
        return cancelamento;
    }

    public void setCancelamento(String cancelamento) {
        this.cancelamento = cancelamento;
    }

    public Boolean getCliente_especificou_taxista() {
        return cliente_especificou_taxista;
    }

    public void setCliente_especificou_taxista(Boolean cliente_especificou_taxista) {
        this.cliente_especificou_taxista = cliente_especificou_taxista;
    }

    public StatusSolicitacao getStatusSolicitacao() {
        return statusSolicitacao;
    }

    public void setStatusSolicitacao(StatusSolicitacao statusSolicitacao) {
        this.statusSolicitacao = statusSolicitacao;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() { return motivoCancelamento; }

    public void setMotivoCancelamento(MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento) { this.motivoCancelamento = motivoCancelamento; }

    public RegistroCorridaObj getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public Cidade getCidadePartida() {
        return cidadePartida;
    }

    public void setCidadePartida(Cidade cidadePartida) {
        this.cidadePartida = cidadePartida;
    }

    public Boolean getCancelada_pelo_cliente() {
        return cancelada_pelo_cliente;
    }

    public void setCancelada_pelo_cliente(Boolean cancelada_pelo_cliente) {
        this.cancelada_pelo_cliente = cancelada_pelo_cliente;
    }

    /**
     * Filtering happens on each call and only when an Empresa is set. The alert, the payment type
     * and the company name go to Util.removerPagamentoDeAlerta, and its result is returned.
     * Without an Empresa the stored text comes back unchanged.
     */
    public String getAviso_taxista() {
        if (empresa != null) {
            // getTipo_pagamento is read at call time, so the filtered text follows the latest
            // tipo_pagamento. The stored aviso_taxista itself is never modified.
            return Util.removerPagamentoDeAlerta(aviso_taxista, getTipo_pagamento(), empresa.getNome());
        }

        return aviso_taxista;
    }

    public void setAviso_taxista(String aviso_taxista) {
        this.aviso_taxista = aviso_taxista;
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public void setReferencia_partida(String referencia_partida) {
        this.referencia_partida = referencia_partida;
    }

    public String getTipo_pagamento() {
        return tipo_pagamento;
    }

    public void setTipo_pagamento(String tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    public String getBairro_destino() {
        return bairro_destino;
    }

    public void setBairro_destino(String bairro_destino) {
        this.bairro_destino = bairro_destino;
    }

    public String getEndereco_destino() {
        return endereco_destino;
    }

    public void setEndereco_destino(String endereco_destino) {
        this.endereco_destino = endereco_destino;
    }

    public String getValor_corrida() {
        return valor_corrida;
    }

    public void setValor_corrida(String valor_corrida) {
        this.valor_corrida = valor_corrida;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public String getNumero_autorizacao() {
        return numero_autorizacao;
    }

    public void setNumero_autorizacao(String numero_autorizacao) {
        this.numero_autorizacao = numero_autorizacao;
    }

    public Boolean getRequer_finalizacao() {
        return requer_finalizacao;
    }

    public void setRequer_finalizacao(Boolean requer_finalizacao) {
        this.requer_finalizacao = requer_finalizacao;
    }

    public String getEnderecoDesejado() {
        return endereco_desejado;
    }

    public void setEnderecoDesejado(String endereco_desejado) {
        this.endereco_desejado = endereco_desejado;
    }

    public String getBairroDesejado() {
        return bairro_endereco;
    }

    public void setBairroDesejado(String bairro_endereco) {
        this.bairro_endereco = bairro_endereco;
    }

    public Double getLatDesejado() {
        return lat_desejado;
    }

    public void setLatDesejado(Double lat_desejado) {
        this.lat_desejado = lat_desejado;
    }

    public Double getLngDesejado() {
        return lng_desejado;
    }

    public void setLngDesejado(Double lng_desejado) {
        this.lng_desejado = lng_desejado;
    }

    /**
     * Null counts as false, so this Boolean getter never returns null even though the field can
     * hold it.
     */
    public Boolean getSolicitacao_via_app() {
        return solicitacao_via_app != null && solicitacao_via_app;
    }

    public void setSolicitacao_via_app(Boolean solicitacao_via_app) {
        this.solicitacao_via_app = solicitacao_via_app;
    }

    public Float getPerc_desconto() {
        return perc_desconto;
    }

    public void setPerc_desconto(Float perc_desconto) {
        this.perc_desconto = perc_desconto;
    }

    public String getTipo_pagamento_tipo() {
        return tipo_pagamento_tipo;
    }

    public void setTipo_pagamento_tipo(String tipo_pagamento_tipo) {
        this.tipo_pagamento_tipo = tipo_pagamento_tipo;
    }

    public TarifaCategoria getTarifaCategoria() {
        return tarifaCategoria;
    }

    public void setTarifaCategoria(TarifaCategoria tarifaCategoria) {
        this.tarifaCategoria = tarifaCategoria;
    }

    public Boolean getExibir_telefone_passageiro() {
        return exibir_telefone_passageiro;
    }

    public void setExibir_telefone_passageiro(Boolean exibir_telefone_passageiro) {
        this.exibir_telefone_passageiro = exibir_telefone_passageiro;
    }

    public DadosBandeira getBandeira_chamada() {
        return bandeira_chamada;
    }

    public void setBandeira_chamada(DadosBandeira bandeira_chamada) {
        this.bandeira_chamada = bandeira_chamada;
    }

    public String getNome_cidade_partida() {
        return nome_cidade_partida;
    }

    public void setNome_cidade_partida(String nome_cidade_partida) {
        this.nome_cidade_partida = nome_cidade_partida;
    }

    public Double getEstimativa_km_passageiro() {
        return estimativa_km_passageiro;
    }

    public void setEstimativa_km_passageiro(Double estimativa_km_passageiro) {
        this.estimativa_km_passageiro = estimativa_km_passageiro;
    }

    public Double getEstimativa_segundos_passageiro() {
        return estimativa_segundos_passageiro;
    }

    public void setEstimativa_segundos_passageiro(Double estimativa_segundos_passageiro) {
        this.estimativa_segundos_passageiro = estimativa_segundos_passageiro;
    }

    public Boolean getPermite_mensagem_cliente() {
        return permite_mensagem_cliente;
    }

    public void setPermite_mensagem_cliente(Boolean permite_mensagem_cliente) {
        this.permite_mensagem_cliente = permite_mensagem_cliente;
    }

    public Cupom getCupom() {
        return cupom;
    }

    public void setCupom(Cupom cupom) {
        this.cupom = cupom;
    }

    public String getValor_corrida_integral() {
        return valor_corrida_integral;
    }

    public void setValor_corrida_integral(String valor_corrida_integral) {
        this.valor_corrida_integral = valor_corrida_integral;
    }

    public String getValor_desconto() {
        return valor_desconto;
    }

    public void setValor_desconto(String valor_desconto) {
        this.valor_desconto = valor_desconto;
    }

    public String getValor_cupom() {
        return valor_cupom;
    }

    public void setValor_cupom(String valor_cupom) {
        this.valor_cupom = valor_cupom;
    }

    public Boolean getPassou_arredores_local() {
        return passou_arredores_local;
    }

    public void setPassou_arredores_local(Boolean passou_arredores_local) {
        this.passou_arredores_local = passou_arredores_local;
    }

    /**
     * Converts on every call. When no method was set, or the setter stored an empty string,
     * callers get whatever fromString yields for null or empty input.
     */
    public MetodoCalculoCorridaEnum getMetodo_calculo_corrida() {
        return MetodoCalculoCorridaEnum.fromString(this.metodo_calculo_corrida);
    }

    /**
     * A null argument stores an empty string rather than null, so after any call to this setter
     * the field is non-null.
     */
    public void setMetodo_calculo_corrida(MetodoCalculoCorridaEnum metodo) {
        if (metodo != null) {
            this.metodo_calculo_corrida = metodo.getData();
        } else {
            this.metodo_calculo_corrida = "";
        }
    }

    public Integer getQuantidade_corridas_passageiro() {
        return quantidade_corridas_passageiro;
    }

    public void setQuantidade_corridas_passageiro(Integer quantidade_corridas_passageiro) {
        this.quantidade_corridas_passageiro = quantidade_corridas_passageiro;
    }

    /**
     * Coupon data. Both numeric getters return zero when the value is absent. A coupon with only
     * valor_desconto set reports perc_desconto 0, and the reverse also holds.
     */
    public static class Cupom {
        private String id;
        private String codigo;
        private Double valor_desconto;
        private Float perc_desconto;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public Double getValorDesconto() {
            return valor_desconto == null ? 0.0 : valor_desconto;
        }

        public void setValorDesconto(Double valor_desconto) {
            this.valor_desconto = valor_desconto;
        }

        public Float getPerc_desconto() {
            return perc_desconto == null  ? 0.0f : perc_desconto ;
        }

        public void setPerc_desconto(Float perc_desconto) {
            this.perc_desconto = perc_desconto;
        }
    }

    /**
     * Fare category pricing. Rates are boxed so absent values stay null, but each numeric getter
     * returns 0 for null. The setters that take a primitive float always store a non-null value.
     * calcularValorCorrida compares metodo_calculo_tarifa only against
     * METODO_CALCULO_TARIFA_TABELADO, so any other code, including null, uses the rate formula.
     */
    public static class TarifaCategoria {

        public static String METODO_CALCULO_TARIFA_TABELADO = "T";
        public static String METODO_CALCULO_TARIFA_DURACAO = "D";
        public static String METODO_CALCULO_TARIFA_HORA_PARADA = "P";

        private int id;
        private String nome;
        private Float valor_bandeirada;
        private Float valor_parada_adicional;
        private Float valor_km;
        private Float valor_minuto;
        private Float valor_minimo;
        private TarifaValorTabelado[] valor_tabelado;
        private Float valor_hora_parada;
        private String metodo_calculo_tarifa;

        /**
         * True only when id is non-zero and at least one of the six rates is positive.
         * valor_tabelado and metodo_calculo_tarifa are not consulted, so a table-only category
         * with no positive rate reports false. For example, id 7 with every rate null except
         * valor_minimo 8.0 gives true, while the same rates with id 0 give false. It reads the raw
         * fields and checks each for null before comparing.
         */
        public boolean hasTarifaCategoria() {
            return id != 0 && ((valor_km != null && valor_km > 0) || (valor_minuto != null && valor_minuto > 0) ||
                    (valor_minimo != null && valor_minimo > 0) || (valor_bandeirada != null && valor_bandeirada > 0) ||
                    (valor_hora_parada != null && valor_hora_parada > 0) || (valor_parada_adicional != null && valor_parada_adicional > 0));
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public float getValor_bandeirada() {
            return valor_bandeirada == null ? 0 : valor_bandeirada;
        }

        /**
         * Takes a primitive, so this setter cannot clear the rate. Only setValor_minimo and
         * setValor_parada_adicional accept null.
         */
        public void setValor_bandeirada(float valor_bandeirada) {
            this.valor_bandeirada = valor_bandeirada;
        }

        public float getValor_km() {
            return valor_km == null ? 0 : valor_km;
        }

        public void setValor_km(float valor_km) {
            this.valor_km = valor_km;
        }

        public float getValor_minuto() {
            return valor_minuto == null ? 0 : valor_minuto;
        }

        public void setValor_minuto(float valor_minuto) {
            this.valor_minuto = valor_minuto;
        }

        public float getValor_minimo() {
            return valor_minimo == null ? 0 : valor_minimo;
        }

        public void setValor_minimo(Float valor_minimo) {
            this.valor_minimo = valor_minimo;
        }

        public float getValor_hora_parada() {
            return valor_hora_parada == null ? 0 : valor_hora_parada;
        }

        public void setValor_hora_parada(float valor_hora_parada) {
            this.valor_hora_parada = valor_hora_parada;
        }

        /**
         * Per-minute stopped rate derived from the hourly one. For example, valor_hora_parada 30.0
         * gives 0.5. It is 0 when the hourly rate is absent, because getValor_hora_parada already
         * defaults.
         */
        public float getValor_minuto_parado() {
            return getValor_hora_parada() / 60f;
        }

        /**
         * Prices a ride in four steps. The table branch or the rate formula gives a base, extra
         * stops are added, the sum is rounded to cents, and the result is raised to valor_minimo
         * if lower. Worked case with the rate formula: valor_bandeirada 5.0, valor_km 2.0,
         * valor_minuto 0.5, no hourly stop rate, valor_parada_adicional 3.0 and valor_minimo 10.0.
         * With distanciaCorrida 4500, duracao 12, tempoParado 3 and one stop, the result is 14.0 +
         * 6.0 + 3.0 = 23.0.
         */
        public double calcularValorCorrida(double distanciaCorrida, long duracao, long tempoParado, int qtdParadasAdicionais) {
            // Records the inputs and every rate through CrashUtil before computing, so a reported
            // price can be matched to the values that produced it.
            CrashUtil.log("calcVal(dist:"+ distanciaCorrida +", dur:" + duracao + ", parado:" + tempoParado+ ", qtdPrdas:" + qtdParadasAdicionais +", tarCat:" + getId() + ")");
            CrashUtil.log("TarCat: {Id:"+ getId() + ", Nm:"+ getNome() + ", valBand:"+ getValor_bandeirada() + ", valHrPrd:"+ getValor_hora_parada() + ", valKm:"+ getValor_km() + ", valMin:" + getValor_minuto() + ", valMinPrd:"+ getValor_minuto_parado() + ", valMini:"+ getValor_minimo() + ", valPrda:"+ getValor_parada_adicional() + ", metCalTar:"+ getMetodo_calculo_tarifa() + "}");

            double valorCalculadoDistanceDuracao;
            // The constant is the receiver, so a null metodo_calculo_tarifa falls through to the
            // rate formula instead of throwing. Case is ignored, so a lower-case code also selects
            // the table.
            if (METODO_CALCULO_TARIFA_TABELADO.equalsIgnoreCase(getMetodo_calculo_tarifa())) {
                // Distance is divided by 1000 to match the table's distancia_km. This branch adds
                // neither valor_bandeirada nor any time charge.
                valorCalculadoDistanceDuracao = getValorPorKm(distanciaCorrida / 1000.0);
            } else {
                // valor_bandeirada plus the per-km charge on distance divided by 1000. For
                // example, 5.0 + 4500 / 1000 * 2.0 = 14.0. The division is floating point because
                // distanciaCorrida is a double.
                double valorCalculadoMetros = getValor_bandeirada() + distanciaCorrida / 1000 * getValor_km();
                // com valor de hora parada cobra o tempo parado, senao a duracao total
                double valorCalculadoSegundos = getValor_hora_parada() > 0 ? tempoParado * getValor_minuto_parado() : duracao * getValor_minuto();
                // duracao and tempoParado are multiplied by per-minute rates with no unit
                // conversion, unlike distance. With valor_hora_parada 30.0 the time part would be
                // 3 * 0.5 = 1.5 whatever duracao is, so the worked total would become 14.0 + 1.5 +
                // 3.0 = 18.5.
                valorCalculadoDistanceDuracao = valorCalculadoMetros + valorCalculadoSegundos;
            }

            // Extra stops are charged in both branches. With valor_parada_adicional 3.0 and one
            // stop, 20.0 becomes 23.0, and zero stops add nothing.
            double valorCalculadoComParada = valorCalculadoDistanceDuracao + getValor_parada_adicional() * qtdParadasAdicionais;

            // Rounds to cents. Math.round of the value times 100 gives a long, and dividing by 100
            // restores the scale. For example, 18.456 becomes 1846 and then 18.46.
            valorCalculadoComParada = Math.round(valorCalculadoComParada * 100);
            valorCalculadoComParada = valorCalculadoComParada / 100;

            CrashUtil.log("calcVal(): return "+ Math.max(valorCalculadoComParada, getValor_minimo()));
            // The minimum applies after stops and rounding, so a 7.5 result with valor_minimo 10.0
            // returns 10.0. The minimum itself is not rounded, and a missing minimum reads as 0.
            return Math.max(valorCalculadoComParada, getValor_minimo());
        }

        /**
         * The ternary promotes the int 0 to float, so this getter returns a boxed value that is
         * never null.
         */
        public Float getValor_parada_adicional() {
            return valor_parada_adicional == null ? 0: valor_parada_adicional;
        }

        public void setValor_parada_adicional(Float valor_parada_adicional) {
            this.valor_parada_adicional = valor_parada_adicional;
        }

        public TarifaValorTabelado[] getValor_tabelado() {
            return valor_tabelado;
        }

        public void setValor_tabelado(TarifaValorTabelado[] valor_tabelado) {
            this.valor_tabelado = valor_tabelado;
        }

        /**
         * Table lookup by distance in km, used only by the table branch of calcularValorCorrida.
         */
        public double getValorPorKm(double distaciaCorridaKm) {

            // A null table is logged through CrashUtil.logException and priced at 0.0. That leaves
            // calcularValorCorrida with only the stop charge and the minimum.
            if (valor_tabelado == null) {
                CrashUtil.logException(new Exception("Corrida em Tabela por Km com Tarifa_valor_tabelado vazio"));
                return 0.0;
            }

            // Scans in array order and returns the flat value of the first step whose distancia_km
            // is strictly above the distance. For table [(5, 20), (10, 35)], 3 km gives 20 and
            // exactly 5 km gives 35. Array order decides the match. A null distancia_km, or a null
            // valor on the matched step, throws NullPointerException on unboxing.
            for (TarifaValorTabelado valorTabelado : valor_tabelado) {
                if (distaciaCorridaKm < valorTabelado.getDistancia_km())
                    return valorTabelado.getValor();
            }

            // Past every step, or with an empty table, the price is linear. With valor_km 4.0, 12
            // km gives 48.0, and no valor_bandeirada is added.
            return getValor_km() * distaciaCorridaKm;
        }

        public String getMetodo_calculo_tarifa() {
            return metodo_calculo_tarifa;
        }

        public void setMetodo_calculo_tarifa(String metodo_calculo_tarifa) {
            this.metodo_calculo_tarifa = metodo_calculo_tarifa;
        }
    }

    /**
     * One step of the distance table: a bound in km and the flat value that getValorPorKm returns
     * for a distance below it.
     */
    public static class TarifaValorTabelado {
        private Float distancia_km;
        private Float valor;

        public TarifaValorTabelado(Float distancia, Float valor) {
            this.distancia_km = distancia;
            this.valor = valor;
        }

        public Float getValor() {
            return valor;
        }

        public void setValor(Float valor) {
            this.valor = valor;
        }

        public Float getDistancia_km() {
            return distancia_km;
        }

        public void setDistancia_km(Float distancia_km) {
            this.distancia_km = distancia_km;
        }
    }

    /**
     * Flag settings for the ride. tipo_taximetro is kept as a string and read as
     * TipoTaximetroEnum. The radius, the two percentages and the ficha flag default for null,
     * while the other Boolean getters can return null.
     */
    public static class DadosBandeira {
        private String tipo_taximetro;
        private String nome;
        private Boolean permite_cancelamento_taxista_app;
        private Boolean permite_alterar_valor_pre;
        private Boolean exibir_telefone_passageiro;
        private Boolean bandeira_app;
        private Integer raio_arredores_partida;
        private Float percentual_variacao_recalculo_corrida_maior;
        private Float percentual_variacao_recalculo_corrida_menor;
        private Boolean exibir_ficha_tecnica;
        private Boolean desconto_ignora_valor_minimo;

        /**
         * Builds a new DadosBandeira field by field. The boxed Boolean, Integer and Float values
         * are shared, but those types are immutable, so setters called later on either object
         * leave the other unchanged.
         */
        public DadosBandeira copy() {
            DadosBandeira bandeira = new DadosBandeira();
            // getTipo_taximetro returns the enum, so the enum overload of setTipo_taximetro is
            // chosen. The copy therefore holds the enum's getData string, which need not equal the
            // raw stored string. If fromString returned null, that setter would throw.
            bandeira.setTipo_taximetro(getTipo_taximetro());
            bandeira.setNome(nome);
            bandeira.setPermite_cancelamento_taxista_app(permite_cancelamento_taxista_app);
            bandeira.setPermite_alterar_valor_pre(permite_alterar_valor_pre);
            bandeira.setExibir_telefone_passageiro(exibir_telefone_passageiro);
            bandeira.setBandeira_app(bandeira_app);
            bandeira.setRaio_arredores_partida(raio_arredores_partida);
            bandeira.setPercentual_variacao_recalculo_corrida_maior(percentual_variacao_recalculo_corrida_maior);
            bandeira.setPercentual_variacao_recalculo_corrida_menor(percentual_variacao_recalculo_corrida_menor);
            // Passes the raw field, not getExibirFichaTecnica, so a null stays null in the copy
            // instead of becoming false. The radius and the percentages are copied raw the same
            // way.
            bandeira.setExibirFichaTecnica(exibir_ficha_tecnica);
            bandeira.setDesconto_ignora_valor_minimo(desconto_ignora_valor_minimo);

            return bandeira;
        }

        public TipoTaximetroEnum getTipo_taximetro() {
            return TipoTaximetroEnum.fromString(tipo_taximetro);
        }

        /**
         * Stores tipo.getData(), so a null tipo throws NullPointerException. Use the String
         * overload to clear the value.
         */
        public void setTipo_taximetro(TipoTaximetroEnum tipo) {
            this.tipo_taximetro = tipo.getData();
        }

        /**
         * Stores the string as given, without checking that it maps to a TipoTaximetroEnum.
         */
        public void setTipo_taximetro(String tipo_taximetro) {
            this.tipo_taximetro = tipo_taximetro;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public Boolean getPermite_cancelamento_taxista_app() {
            return permite_cancelamento_taxista_app;
        }

        public void setPermite_cancelamento_taxista_app(Boolean permite_cancelamento_taxista_app) {
            this.permite_cancelamento_taxista_app = permite_cancelamento_taxista_app;
        }

        public Boolean getPermite_alterar_valor_pre() {
            return permite_alterar_valor_pre;
        }

        public void setPermite_alterar_valor_pre(Boolean permite_alterar_valor_pre) {
            this.permite_alterar_valor_pre = permite_alterar_valor_pre;
        }

        public Boolean getExibir_telefone_passageiro() {
            return exibir_telefone_passageiro;
        }

        public void setExibir_telefone_passageiro(Boolean exibir_telefone_passageiro) {
            this.exibir_telefone_passageiro = exibir_telefone_passageiro;
        }


        public Boolean getBandeira_app() {
            return bandeira_app;
        }

        public void setBandeira_app(Boolean bandeira_app) {
            this.bandeira_app = bandeira_app;
        }

        /**
         * The enum constant is the receiver, so an unknown or null type yields false from both
         * this method and isTaximetroFisico. Both can be false at once.
         */
        public boolean isTaximetroVirtual() {
            return TipoTaximetroEnum.VIRTUAL.equals(getTipo_taximetro());
        }

        public boolean isTaximetroFisico() {
            return TipoTaximetroEnum.FISICO.equals(getTipo_taximetro());
        }

        /**
         * Returns a primitive int, with 0 for an absent radius.
         */
        public int getRaio_arredores_partida() {
            return raio_arredores_partida == null ? 0 : raio_arredores_partida;
        }

        public void setRaio_arredores_partida(Integer raio_arredores_partida) {
            this.raio_arredores_partida = raio_arredores_partida;
        }

        public Float getPercentual_variacao_recalculo_corrida_maior() {
            return percentual_variacao_recalculo_corrida_maior == null ? 0f : percentual_variacao_recalculo_corrida_maior;
        }

        public void setPercentual_variacao_recalculo_corrida_maior(Float percentual_variacao_recalculo_corrida_maior) {
            this.percentual_variacao_recalculo_corrida_maior = percentual_variacao_recalculo_corrida_maior;
        }

        public Float getPercentual_variacao_recalculo_corrida_menor() {
            return percentual_variacao_recalculo_corrida_menor == null ? 0f : percentual_variacao_recalculo_corrida_menor;
        }

        public void setPercentual_variacao_recalculo_corrida_menor(Float percentual_variacao_recalculo_corrida_menor) {
            this.percentual_variacao_recalculo_corrida_menor = percentual_variacao_recalculo_corrida_menor;
        }

        public Boolean getExibirFichaTecnica() {
            // A null flag reads as false, so this getter never returns null.
            return exibir_ficha_tecnica == null ? false : exibir_ficha_tecnica;
        }

        public void setExibirFichaTecnica(Boolean exibir_ficha_tecnica) {
            this.exibir_ficha_tecnica = exibir_ficha_tecnica;
        }

        /**
         * Unlike the defaulted getters above, this one can return null.
         */
        public Boolean getDesconto_ignora_valor_minimo() {
            return desconto_ignora_valor_minimo;
        }

        public void setDesconto_ignora_valor_minimo(Boolean desconto_ignora_valor_minimo) {
            this.desconto_ignora_valor_minimo = desconto_ignora_valor_minimo;
        }
    }

    /**
     * Request status with a name and a client message, each in three variants. It is a non-static
     * inner class, so an instance can only be created from an enclosing DetalhesCorridaJson.
     * requer_valor and requer_obs are primitives with package access and read false until set.
     */
    public class StatusSolicitacao {
        private String status;
        private String nome;
        private String mensagem_cliente;
        boolean requer_valor;
        boolean requer_obs;
        private String nome_es;
        private String nome_en;
        private String mensagem_cliente_es;
        private String mensagem_cliente_en;


        public boolean getRequer_valor() {
            return requer_valor;
        }

        public void setRequer_valor(boolean requer_valor) {
            this.requer_valor = requer_valor;
        }

        public boolean getRequer_obs() {
            return requer_obs;
        }

        public void setRequer_obs(boolean requer_obs) {
            this.requer_obs = requer_obs;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }


        public String getNome_es() {
            return nome_es;
        }

        public void setNome_es(String nome_es) {
            this.nome_es = nome_es;
        }

        public String getNome_en() {
            return nome_en;
        }

        public void setNome_en(String nome_en) {
            this.nome_en = nome_en;
        }

        public String getMensagem_cliente_es() {
            return mensagem_cliente_es;
        }

        public void setMensagem_cliente_es(String mensagem_cliente_es) {
            this.mensagem_cliente_es = mensagem_cliente_es;
        }

        public String getMensagem_cliente_en() {
            return mensagem_cliente_en;
        }

        public void setMensagem_cliente_en(String mensagem_cliente_en) {
            this.mensagem_cliente_en = mensagem_cliente_en;
        }

        /**
         * Hands the name variants to Util.getMessageFromIdioma in the order nome, nome_en,
         * nome_es. The parameters are positional, so that order must be kept.
         */
        public String getNomeCorreto() {
            return Util.getMessageFromIdioma(nome, nome_en, nome_es);
        }

        /**
         * Same selection as getNomeCorreto, over the three mensagem_cliente variants in the same
         * order.
         */
        public String getMensagem_clienteCorreta() {
            return Util.getMessageFromIdioma(mensagem_cliente, mensagem_cliente_en, mensagem_cliente_es);
        }
    }

    /**
     * Client contact data. Like Cidade and Empresa, it is a non-static inner class and needs an
     * enclosing instance to be created.
     */
    public class Cliente {
        private String id;
        private String tipo_cliente;
        private String nome_razao;
        private String sobrenome_fantasia;
        private String telefone;
        private String nome_contato;
        private String email;
        private String endereco;
        private String bairro;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTipo_cliente() {
            return tipo_cliente;
        }

        public void setTipo_cliente(String tipo_cliente) {
            this.tipo_cliente = tipo_cliente;
        }

        public String getNome_razao() {
            return nome_razao;
        }

        public void setNome_razao(String nome_razao) {
            this.nome_razao = nome_razao;
        }

        public String getSobrenome_fantasia() {
            return sobrenome_fantasia;
        }

        public void setSobrenome_fantasia(String sobrenome_fantasia) {
            this.sobrenome_fantasia = sobrenome_fantasia;
        }

        public String getTelefone() {
            return telefone;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }

        public String getNome_contato() {
            return nome_contato;
        }

        public void setNome_contato(String nome_contato) {
            this.nome_contato = nome_contato;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEndereco() {
            return endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public String getBairro() {
            return bairro;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }
    }

    public class Cidade {
        private String id;
        private String nome_cidade;
        private DetalhesCorridaClienteObj.UF uf;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public DetalhesCorridaClienteObj.UF getUf() {
            return uf;
        }

        public void setUf(DetalhesCorridaClienteObj.UF uf) {
            this.uf = uf;
        }
    }

    /**
     * Its presence alone enables the filtering in getAviso_taxista. Once an Empresa is set, even
     * with a null nome, the alert is passed through Util.removerPagamentoDeAlerta with this nome.
     */
    public class Empresa {
        private String nome;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }
    }

    public String getApelido_endereco_desejado() {
        return apelido_endereco_desejado;
    }

    public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
        this.apelido_endereco_desejado = apelido_endereco_desejado;
    }

    public String getApelido_endereco_partida() {
        return apelido_endereco_partida;
    }

    public void setApelido_endereco_partida(String apelido_endereco_partida) {
        this.apelido_endereco_partida = apelido_endereco_partida;
    }


    public SolicitacaoValorDetalhe[] getSolicitacao_valor_detalhes() {
        return solicitacao_valor_detalhes;
    }

    public void setSolicitacao_valor_detalhes(SolicitacaoValorDetalhe[] solicitacao_valor_detalhes) {
        this.solicitacao_valor_detalhes = solicitacao_valor_detalhes;
    }

    /**
     * A null flag reads as true, so only an explicit false yields false.
     */
    public Boolean getExibir_tipo_pagamento_antes_embarque() {
        return exibir_tipo_pagamento_antes_embarque == null ? true : exibir_tipo_pagamento_antes_embarque;
    }

    public SolicitacaoParada[] getSolicitacao_paradas() {
        return solicitacao_paradas;
    }

    public void setSolicitacao_paradas(SolicitacaoParada[] solicitacao_paradas) {
        this.solicitacao_paradas = solicitacao_paradas;
    }

    public String getTipo_operacao() {
        return tipo_operacao;
    }

    public void setTipo_operacao(String tipo_operacao) {
        this.tipo_operacao = tipo_operacao;
    }

    public String getNome_categoria() {
        return nome_categoria;
    }

    public void setNome_categoria(String nome_categoria) {
        this.nome_categoria = nome_categoria;
    }

    public Integer getQtd_paradas_adicionais() {
        return qtd_paradas_adicionais == null ? 0 : qtd_paradas_adicionais;
    }

    public void setQtd_paradas_adicionais(Integer qtd_paradas_adicionais) {
        this.qtd_paradas_adicionais = qtd_paradas_adicionais;
    }

    public Integer getDuracao_em_andamento() {
        return duracao_em_andamento != null ? duracao_em_andamento : 0;
    }

    public void setDuracao_em_andamento(Integer duracao_em_andamento) {
        this.duracao_em_andamento = duracao_em_andamento;
    }

    public Integer getDuracao_aceite() {
        return duracao_aceite != null ? duracao_aceite : 0;
    }

    public void setDuracao_aceite(Integer duracao_aceite) {
        this.duracao_aceite = duracao_aceite;
    }

    /**
     * Coupon type, each constant carrying the one-letter code returned by getData.
     */
    public enum TipoCupomEnum {
        VALOR("V"), PERCENTUAL("P");

        private String tc;

        TipoCupomEnum(String tc) {
            this.tc = tc;
        }

        public String getData() {
            return tc;
        }
    }

    /**
     * One stop of the request. The STATUS_ constants give four codes for status, but setStatus
     * stores any string.
     */
    public static class SolicitacaoParada {
        private String id;
        private String status;
        private String complemento;
        private String bairro;
        private String observacao;
        private String referencia;
        private String nome_cidade;
        private Double lat;
        private Double lng;
        private String endereco;
        private String apelido_endereco;
        private String nome_cliente;
        private String id_externo;

        public static final String STATUS_ATIVO = "A";
        public static final String STATUS_CONFIRMADO = "S";
        public static final String STATUS_CANCELADO = "C";
        public static final String STATUS_REJEITADO = "N";

        public String getNome_cliente() {
            return nome_cliente;
        }

        public void setNome_cliente(String nome_cliente) {
            this.nome_cliente = nome_cliente;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLng() {
            return lng;
        }

        public void setLng(Double lng) {
            this.lng = lng;
        }

        public String getEndereco() {
            return endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public String getComplemento() {
            return complemento;
        }

        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public String getReferencia() {
            return referencia;
        }

        public void setReferencia(String referencia) {
            this.referencia = referencia;
        }

        public String getApelido_endereco() {
            return apelido_endereco;
        }

        public void setApelido_endereco(String apelido_endereco) {
            this.apelido_endereco = apelido_endereco;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Joins the stop's address parts into one line, skipping empty parts as judged by
         * Util.ehVazio. For example, apelido "Casa", endereco "Rua A, 10", complemento "Apto 2"
         * and bairro "Centro" give "Casa, Rua A, 10, Apto 2 - Centro".
         */
        public String getFormatedEndereco() {
            String  formatedEnd = "";
            if (!Util.ehVazio(apelido_endereco)) {
                formatedEnd += apelido_endereco + ", ";
            }

            // endereco is appended with no check, so a null becomes the text null in the result.
            formatedEnd += endereco;

            if (!Util.ehVazio(complemento)) {
                // The separator is left out when nothing has been built so far, so a lone
                // complemento or bairro does not start with a comma or dash.
                formatedEnd += (Util.ehVazio(formatedEnd) ? "" : ", ") + complemento;
            }

            if (!Util.ehVazio(bairro)) {
                formatedEnd += (Util.ehVazio(formatedEnd) ? "" : " - ") + bairro;
            }

            return formatedEnd;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        public String getIdExterno() {
            return id_externo;
        }

        public void setIdExterno(String id_externo) {
            this.id_externo = id_externo;
        }
    }

    /**
     * One named value line of the request. valor is boxed and returned as stored, so it may be
     * null.
     */
    public static class SolicitacaoValorDetalhe {
        private String id;
        private String nome;
        private Float valor;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public Float getValor() {
            return valor;
        }

        public void setValor(Float valor) {
            this.valor = valor;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
