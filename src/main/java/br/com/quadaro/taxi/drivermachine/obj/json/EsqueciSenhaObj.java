/*
 * Password-reset request: the caller sets user_id and login, and after the call the message text
 * is read from response.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Request of a new password for a login, and the server's reply with the message to show.
 */
public class EsqueciSenhaObj extends DefaultObj {

    private static final long serialVersionUID = 3005189104880080980L;

    private String user_id;
    private String login;
    /**
     * No setter exists, so this is null until the reply is read into it; check it before calling
     * getMensagem.
     */
    private EsqueciSenhaJson response;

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

    public EsqueciSenhaJson getResponse() {
        return response;
    }

    public static class EsqueciSenhaJson {
        private String mensagem;

        /**
         * Text from the server, passed on as is; null when the reply has none.
         */
        public String getMensagem() {
            return mensagem;
        }
    }
}
