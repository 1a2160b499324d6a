/*
 * Carries a password change as five strings with plain getters and setters. The class does no
 * check of its own; nothing here compares nova_senha with confirmacao or tests senha.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Password change of the logged-in driver: the current password, the new one and its repetition.
 */
public class TrocarSenhaObj extends DefaultObj {

    private static final long serialVersionUID = 1435503618528848140L;

    private String user_id;
    private String login;
    private String senha;
    /**
     * nova_senha and confirmacao are separate fields, and each stays null until its own setter
     * runs.
     */
    private String nova_senha;
    private String confirmacao;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getNova_senha() {
        return nova_senha;
    }

    public void setNova_senha(String nova_senha) {
        this.nova_senha = nova_senha;
    }

    public String getConfirmacao() {
        return confirmacao;
    }

    public void setConfirmacao(String confirmacao) {
        this.confirmacao = confirmacao;
    }
}
