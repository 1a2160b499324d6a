package br.com.quadaro.taxi.drivermachine.obj.telas;

import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;

/**
 * Holds the available rides that the main screen hands to the ride list, and the flags that
 * tell the ride list to switch to the tab of a new ride. One instance lives for the whole process.
 */
public class CorridasDisponiveisTaxiObj {

    /**
     * Created on first call to getInstance; the private constructor leaves that as the only way to
     * get an instance.
     */
    private static CorridasDisponiveisTaxiObj instance;

    /**
     * Null until the first setCorridasJson call. The setter stores the caller's array itself, so
     * later changes to that array show through here.
     */
    private CorridasDisponiveisObj.CorridaJson[] corridasJson;
    private boolean novaCorridaDisponivel;
    private boolean novaCorridaPendente;
    private boolean novaCorridaProgramada;

    private CorridasDisponiveisTaxiObj() {
    }

    /**
     * Synchronized so two threads making the first call cannot each build their own instance.
     */
    public static synchronized CorridasDisponiveisTaxiObj getInstance() {
        if (instance == null) {
            instance = new CorridasDisponiveisTaxiObj();
        }
        return instance;
    }

    public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
        return corridasJson;
    }

    public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
        this.corridasJson = corridasJson;
    }

    public boolean getNovaCorridaDisponivel() {
        return novaCorridaDisponivel;
    }

    public void setNovaCorridaDisponivel(boolean novaCorridaDisponivel) {
        this.novaCorridaDisponivel = novaCorridaDisponivel;
    }

    public boolean getNovaCorridaPendente() {
        return novaCorridaPendente;
    }

    public void setNovaCorridaPendente(boolean novaCorridaPendente) {
        this.novaCorridaPendente = novaCorridaPendente;
    }

    public boolean getNovaCorridaProgramada() {
        return novaCorridaProgramada;
    }

    public void setNovaCorridaProgramada(boolean novaCorridaProgramada) {
        this.novaCorridaProgramada = novaCorridaProgramada;
    }
}
