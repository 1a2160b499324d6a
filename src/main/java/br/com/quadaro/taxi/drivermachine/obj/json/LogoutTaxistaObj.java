/*
 * Holds the three strings sent when the driver signs out. Unlike LoginTaxistaObj, none of its
 * fields is transient, and it has no response field, so it keeps no reply; each field starts null
 * until its setter runs.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Tells the server that the driver signed out; id is the driver id.
 */
public class LogoutTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -3611024019341865559L;

    private String user_id;
    private String login;
    private String id;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
