/*
 * Holds the sign-up screens' registration fields in one object that every screen reaches through
 * getInstance. That object is created on the first getInstance call, so a value one screen sets is
 * what the next screen reads. reset discards it, and the next getInstance starts over with null
 * fields, alterandoCadastro false and a birth date equal to the moment of creation. The
 * alterandoCadastro flag picks between editing and new sign-up, and isCadastrando simply returns
 * its opposite. Each photo has a byte array for a picture taken locally and an ID for one known by
 * the server.
 */
package br.com.quadaro.taxi.drivermachine.obj.telas;

import java.util.Date;

/**
 * Registration data shared by the sign-up screens (personal data, address, photos and documents)
 * while the driver fills them in. One instance lives for the whole process.
 */
public class CadTaxiObj {

    /**
     * Null until the first getInstance call and again after reset; every field below belongs to
     * this one object.
     */
    private static CadTaxiObj instance;

    /**
     * True when editing an existing registration; false during a new sign-up.
     */
    private boolean alterandoCadastro;
    private String termosUsoId;
    private String policaPrivacidadeId;

    private String nomeCompleto;
    /**
     * The birth date starts as today, so the date screens always have a date to show.
     */
    private Date dataNascimento = new Date();
    /**
     * Localized description, as shown on screen (see SexoEnum).
     */
    private String sexo;
    private String email;
    private String telefone;
    private String cpf;
    private String numero_cnh;
    private String vinculo;

    private String endereco;
    private String complemento;
    private String bairro;
    private String cep;
    private String uf;
    private String cidade;
    private String cidade_id;

    private String modelo;
    private String placa;
    private String anoModelo;

    /**
     * Photos taken here are kept as JPEG bytes; photos already on the server only by id.
     */
    private byte[] foto;
    private String fotoRostoID;
    private byte[] autonomiaFrente;
    private String fotoAutonomiaFrenteID;
    private byte[] autonomiaVerso;
    private String fotoAutonomiaVersoID;

    /**
     * Private, so getInstance is the only way in and all screens share the same data.
     */
    private CadTaxiObj() {
    }

    /**
     * Creates the object lazily under the class lock, so two threads calling at once still get one
     * instance; after reset this builds a fresh, empty one.
     */
    public static synchronized CadTaxiObj getInstance() {
        if (instance == null) {
            instance = new CadTaxiObj();
        }
        return instance;
    }

    public boolean isAlterandoCadastro() {
        return alterandoCadastro;
    }

    public void setAlterandoCadastro(boolean alterandoCadastro) {
        this.alterandoCadastro = alterandoCadastro;
    }

    /**
     * True by default, since alterandoCadastro starts false; setAlterandoCadastro(true) turns this
     * to false.
     */
    public boolean isCadastrando() {
        return !alterandoCadastro;
    }

    public void setTermosUsoId(String termosUsoId) {
        this.termosUsoId = termosUsoId;
    }

    public void setPolicaPrivacidadeId(String policaPrivacidadeId) {
        this.policaPrivacidadeId = policaPrivacidadeId;
    }

    public String getNomeCompleto() {
        return nomeCompleto;
    }

    public void setNomeCompleto(String nomeCompleto) {
        this.nomeCompleto = nomeCompleto;
    }

    /**
     * Returns the stored Date itself, so setTime on it changes the shared value; it is non-null
     * unless setDataNascimento(null) was called.
     */
    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setNumero_cnh(String numero_cnh) {
        this.numero_cnh = numero_cnh;
    }

    public void setVinculo(String vinculo) {
        this.vinculo = vinculo;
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

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setCidade_id(String cidade_id) {
        this.cidade_id = cidade_id;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setAnoModelo(String anoModelo) {
        this.anoModelo = anoModelo;
    }

    /**
     * The array is handed out as is, not copied, so a screen writing into it changes what the
     * other screens read; it is null while no photo has been taken here.
     */
    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    public String getFotoRostoID() {
        return fotoRostoID;
    }

    public void setFotoRostoID(String fotoRostoID) {
        this.fotoRostoID = fotoRostoID;
    }

    /**
     * Same sharing as foto: the caller gets the stored array, and null means no local picture of
     * the front.
     */
    public byte[] getAutonomiaFrente() {
        return autonomiaFrente;
    }

    public void setAutonomiaFrente(byte[] autonomiaFrente) {
        this.autonomiaFrente = autonomiaFrente;
    }

    public String getFotoAutonomiaFrenteID() {
        return fotoAutonomiaFrenteID;
    }

    public void setFotoAutonomiaFrenteID(String fotoAutonomiaFrenteID) {
        this.fotoAutonomiaFrenteID = fotoAutonomiaFrenteID;
    }

    public byte[] getAutonomiaVerso() {
        return autonomiaVerso;
    }

    public void setAutonomiaVerso(byte[] autonomiaVerso) {
        this.autonomiaVerso = autonomiaVerso;
    }

    public String getFotoAutonomiaVersoID() {
        return fotoAutonomiaVersoID;
    }

    public void setFotoAutonomiaVersoID(String fotoAutonomiaVersoID) {
        this.fotoAutonomiaVersoID = fotoAutonomiaVersoID;
    }

    /**
     * Drops the shared data, so a new sign-up starts empty.
     */
    public static synchronized void reset() {
        // Only the static reference is dropped; a screen still holding the old object keeps its
        // values and must call getInstance again to see the empty data.
        instance = null;
    }

    public String getNumero_cnh() {
        return numero_cnh;
    }

    public String getVinculo() {
        return vinculo;
    }

    public String getModelo() {
        return modelo;
    }

    public String getPlaca() {
        return placa;
    }

    public String getAnoModelo() {
        return anoModelo;
    }

    public String getCidade_id() {
        return cidade_id;
    }

    /**
     * The terms and privacy policy ids are only stored and read back; nothing in this class checks
     * that they were set.
     */
    public String getTermosUsoId() {
        return termosUsoId;
    }

    public String getPolicaPrivacidadeId() {
        return policaPrivacidadeId;
    }
}
