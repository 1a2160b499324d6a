/*
 * Keeps the client of the current ride request in SharedPreferences: carregar builds an object
 * from the stored keys, the setters change it in memory, and salvar writes all nine fields back in
 * one commit. apagar blanks the fields and removes the same nine keys. Every key is the class name
 * plus "_" plus the field name, which keeps them apart from the address keys stored in the same
 * file. Changes made through the setters reach storage only when salvar runs afterwards.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client of the current request, as the ride details give it. Part of SolicitacaoSetupObj,
 * which loads, saves and clears it; its keys sit in the same "SHARED_PREFS_SOLICITACAO" file.
 */
public class ClienteSolicitacaoSetupObj {

    /**
     * Must match the file name in EnderecoSolicitacaoSetupObj; changing it here alone moves the
     * client keys to another file while the addresses stay behind.
     */
    private static final String PREFS = "SHARED_PREFS_SOLICITACAO";

    private String id;
    private String tipo_cliente;
    private String nome_razao;
    private String sobrenome;
    private String telefone;
    private String nome_contato;
    private String email;
    private String endereco;
    private String bairro;

    /**
     * Private, so objects come only from carregar.
     */
    private ClienteSolicitacaoSetupObj() {
    }

    /**
     * Builds a new object from storage on every call; SolicitacaoSetupObj keeps the one it loaded.
     */
    public static ClienteSolicitacaoSetupObj carregar(Context context) {
        ClienteSolicitacaoSetupObj obj = new ClienteSolicitacaoSetupObj();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as the default "", so a client never stored yields empty strings in
        // every field.
        obj.id = prefs.getString("ClienteSolicitacaoSetupObj_id", "");
        obj.tipo_cliente = prefs.getString("ClienteSolicitacaoSetupObj_tipo_cliente", "");
        obj.nome_razao = prefs.getString("ClienteSolicitacaoSetupObj_nome_razao", "");
        obj.sobrenome = prefs.getString("ClienteSolicitacaoSetupObj_sobrenome", "");
        obj.telefone = prefs.getString("ClienteSolicitacaoSetupObj_telefone", "");
        obj.nome_contato = prefs.getString("ClienteSolicitacaoSetupObj_nome_contato", "");
        obj.email = prefs.getString("ClienteSolicitacaoSetupObj_email", "");
        obj.endereco = prefs.getString("ClienteSolicitacaoSetupObj_endereco", "");
        obj.bairro = prefs.getString("ClienteSolicitacaoSetupObj_bairro", "");
        return obj;
    }

    /**
     * synchronized on this object, so salvar and apagar on the same instance do not run at the
     * same time.
     */
    public synchronized void salvar(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("ClienteSolicitacaoSetupObj_id", id);
        editor.putString("ClienteSolicitacaoSetupObj_tipo_cliente", tipo_cliente);
        editor.putString("ClienteSolicitacaoSetupObj_nome_razao", nome_razao);
        editor.putString("ClienteSolicitacaoSetupObj_sobrenome", sobrenome);
        editor.putString("ClienteSolicitacaoSetupObj_telefone", telefone);
        editor.putString("ClienteSolicitacaoSetupObj_nome_contato", nome_contato);
        editor.putString("ClienteSolicitacaoSetupObj_email", email);
        editor.putString("ClienteSolicitacaoSetupObj_endereco", endereco);
        editor.putString("ClienteSolicitacaoSetupObj_bairro", bairro);
        // commit writes to storage before returning, so a carregar right after salvar sees the new
        // values.
        editor.commit();
    }

    /**
     * Empties every field in memory and removes the stored keys.
     */
    public synchronized void apagar(Context context) {
        // Fields become "" rather than null, matching what carregar yields for absent keys, so
        // this object and a new carregar agree after apagar.
        id = "";
        tipo_cliente = "";
        nome_razao = "";
        sobrenome = "";
        telefone = "";
        nome_contato = "";
        email = "";
        endereco = "";
        bairro = "";
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Only these nine keys go; other keys in the same file, such as the address ones, remain.
        editor.remove("ClienteSolicitacaoSetupObj_id");
        editor.remove("ClienteSolicitacaoSetupObj_tipo_cliente");
        editor.remove("ClienteSolicitacaoSetupObj_nome_razao");
        editor.remove("ClienteSolicitacaoSetupObj_sobrenome");
        editor.remove("ClienteSolicitacaoSetupObj_telefone");
        editor.remove("ClienteSolicitacaoSetupObj_nome_contato");
        editor.remove("ClienteSolicitacaoSetupObj_email");
        editor.remove("ClienteSolicitacaoSetupObj_endereco");
        editor.remove("ClienteSolicitacaoSetupObj_bairro");
        editor.commit();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTipo_cliente(String tipo_cliente) {
        this.tipo_cliente = tipo_cliente;
    }

    public void setNome_razao(String nome_razao) {
        this.nome_razao = nome_razao;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setNome_contato(String nome_contato) {
        this.nome_contato = nome_contato;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }
}
