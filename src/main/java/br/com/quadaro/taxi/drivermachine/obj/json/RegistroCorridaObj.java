/*
 * Holds an event code with its name in three language variants, and offers copy() as a shallow
 * duplicate made with Object.clone.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import java.io.Serializable;

public class RegistroCorridaObj implements Serializable, Cloneable {

    private static final long serialVersionUID = -5084546022225789524L;

    private String registro;
    private String nome;
    private String nome_en;
    private String nome_es;

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNome_en() {
        return nome_en;
    }

    public void setNome_en(String nome_en) {
        this.nome_en = nome_en;
    }

    public String getNome_es() {
        return nome_es;
    }

    public void setNome_es(String nome_es) {
        this.nome_es = nome_es;
    }

    /**
     * Because the class is Cloneable, Object.clone copies each field as it is. All four instance
     * fields are immutable Strings, so sharing them between the original and the copy changes
     * neither. On any exception the stack trace is printed and null is returned, so callers must
     * handle null.
     */
    public RegistroCorridaObj copy() {
        try {
            return (RegistroCorridaObj) this.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
