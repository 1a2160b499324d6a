/*
 * Pairs the lookup of one driver's registration with the record it returns. The caller sets id and
 * user_id, and the reply lands in response, which has a getter but no setter here. The nested
 * record exposes only getters, so screens read it field by field. sexo and vinculo stay raw codes,
 * which can be shown through SexoEnum.getDescription and VinculoEnum.getDescription.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Fetches the registration of the driver with the given id, to edit it in the sign-up screens.
 */
public class BuscarCadastroTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 6028837245619013544L;

    private String id;
    private String user_id;
    private BuscarCadastroTaxistaJson response;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Null on a new object, since no method in this class sets it.
     */
    public BuscarCadastroTaxistaJson getResponse() {
        return response;
    }

    /**
     * The driver's record. Dates are "yyyy-MM-dd"; sexo and vinculo are the data values of
     * SexoEnum and VinculoEnum.
     */
    public static class BuscarCadastroTaxistaJson {
        private String nome;
        private String cpf;
        private String data_nascimento;
        /**
         * SexoEnum.isMasculino accepts this value as it comes, because the male code "M" starts
         * with the letter it checks.
         */
        private String sexo;
        private String email;
        private String telefone;
        private String numero_cnh;
        private String vinculo;
        private String endereco;
        private String complemento;
        private String bairro;
        private String cep;
        /**
         * Reuses the Cidade type of the ride details, so its fields follow that class and not
         * CidadeObj.CidadeJson.
         */
        private DetalhesCorridaJson.Cidade cidade;
        private String modelo;
        private String placa;
        private String ano_modelo;
        /**
         * The photo ids are boxed Integer and stay null when the reply leaves them out, so a
         * caller must check them before unboxing to int.
         */
        private Integer foto_rosto_id;
        private Integer foto_autonomia_frente_id;
        private Integer foto_autonomia_verso_id;

        public String getNome() {
            return nome;
        }

        public String getCpf() {
            return cpf;
        }

        public String getData_nascimento() {
            return data_nascimento;
        }

        public String getSexo() {
            return sexo;
        }

        public String getEmail() {
            return email;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getNumero_cnh() {
            return numero_cnh;
        }

        public String getVinculo() {
            return vinculo;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getComplemento() {
            return complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public String getCep() {
            return cep;
        }

        public DetalhesCorridaJson.Cidade getCidade() {
            return cidade;
        }

        public String getModelo() {
            return modelo;
        }

        public String getPlaca() {
            return placa;
        }

        public String getAno_modelo() {
            return ano_modelo;
        }

        public Integer getFoto_rosto_id() {
            return foto_rosto_id;
        }

        public Integer getFoto_autonomia_frente_id() {
            return foto_autonomia_frente_id;
        }

        public Integer getFoto_autonomia_verso_id() {
            return foto_autonomia_verso_id;
        }
    }
}
