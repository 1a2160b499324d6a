package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Sends the vehicle data of the taxi with the given id; TratarDadosVeiculoService turns the
 * vehicle into one JSON string.
 */
public class TratarDadosVeiculoObj extends DefaultObj {

    private static final long serialVersionUID = 8830527715239084619L;

    private String user_id;
    private String id;
    /**
     * Declared as Object so it can hold the vehicle or the JSON string TratarDadosVeiculoService
     * makes from it.
     */
    private Object veiculo;

    public String getUser_id() {
        return user_id;
    }

    public String getId() {
        return id;
    }

    public Object getVeiculo() {
        return veiculo;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVeiculo(Object veiculo) {
        this.veiculo = veiculo;
    }
}
