package br.com.quadaro.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * One validation error of a response: the request field it refers to and the message for it.
 */
public class ValidationErrors implements Serializable {

    private static final long serialVersionUID = -1911142845163532781L;

    /**
     * Neither field has a setter; both come from the parsed response.
     */
    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
