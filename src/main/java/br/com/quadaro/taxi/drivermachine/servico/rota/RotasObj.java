package br.com.quadaro.taxi.drivermachine.servico.rota;

import java.io.Serializable;

/**
 * Result of a route search between two points: the shortest and longest of the routes found,
 * in metres and seconds. codErro is 0 when the search worked.
 */
public class RotasObj implements Serializable {

    private static final long serialVersionUID = 2718352470417653521L;

    /**
     * BuscarRotaRunnable uses 1 when there is no route or the server refused the search.
     */
    private int codErro;
    /**
     * A minimum and a maximum may come from different routes.
     */
    private int distanciaMinima;
    private int distanciaMaxima;
    private int duracaoMinima;
    private int duracaoMaxima;

    public int getCodErro() {
        return codErro;
    }

    public void setCodErro(int codErro) {
        this.codErro = codErro;
    }

    public int getDistanciaMinima() {
        return distanciaMinima;
    }

    public void setDistanciaMinima(int distanciaMinima) {
        this.distanciaMinima = distanciaMinima;
    }

    public int getDistanciaMaxima() {
        return distanciaMaxima;
    }

    public void setDistanciaMaxima(int distanciaMaxima) {
        this.distanciaMaxima = distanciaMaxima;
    }

    public int getDuracaoMinima() {
        return duracaoMinima;
    }

    public void setDuracaoMinima(int duracaoMinima) {
        this.duracaoMinima = duracaoMinima;
    }

    public int getDuracaoMaxima() {
        return duracaoMaxima;
    }

    public void setDuracaoMaxima(int duracaoMaxima) {
        this.duracaoMaxima = duracaoMaxima;
    }
}
