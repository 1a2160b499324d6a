/*
 * Common result shape holding a success flag, plain error messages and per-field validation
 * errors, with getError looking up the message for one named field.
 */
package br.com.quadaro.taxi.drivermachine.obj;

import br.com.quadaro.taxi.drivermachine.obj.json.ValidationErrors;

import java.io.Serializable;

public class DefaultObj implements Serializable {

    private static final long serialVersionUID = 3951621082754628110L;

    private boolean success;
    /**
     * Read and written through getErros and setErros rather than accessors named after the field.
     */
    private String[] errors;
    private ValidationErrors[] validationErrors;

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String[] getErros() {
        return this.errors;
    }

    public void setErros(String[] erros) {
        this.errors = erros;
    }

    public ValidationErrors[] getValidationErrors() {
        return this.validationErrors;
    }

    public void setValidationErrors(ValidationErrors[] validationErrors) {
        this.validationErrors = validationErrors;
    }

    /**
     * Returns the message of the first validation error whose field equals campo ignoring case, so
     * "Email" matches "email"; a null campo, a null or empty array, or no match all give null.
     */
    public String getError(String campo) {
        if (this.validationErrors == null || this.validationErrors.length == 0 || campo == null) {
            return null;
        }
        for (int i = 0; i < this.validationErrors.length; i++) {
            if (campo.equalsIgnoreCase(this.validationErrors[i].getField())) {
                return this.validationErrors[i].getMessage();
            }
        }
        return null;
    }
}
