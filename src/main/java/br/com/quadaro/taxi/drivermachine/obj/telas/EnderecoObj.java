package br.com.quadaro.taxi.drivermachine.obj.telas;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An address found by a geocoder lookup: street and number, district, city, state, postal code
 * and the coordinates.
 */
public class EnderecoObj {

    private String endereco;
    private String numero;
    private String bairro;
    private String cidade;
    private String uf;
    private String cep;
    private LatLng latLng;
    /**
     * Neither parsing constructor sets this. Only setFinishing changes it, and apagar resets it to
     * false.
     */
    private boolean finishing;

    public EnderecoObj() {
    }

    /**
     * Reads an android.location.Address. The city falls back to the sub-admin area when the
     * locality is missing; the state is the admin area name.
     */
    public EnderecoObj(Address address) {
        endereco = address.getThoroughfare();
        numero = address.getSubThoroughfare();
        bairro = address.getSubLocality();
        // A locality, even an empty one, always wins. The sub-admin area is used only when the
        // locality is null.
        cidade = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        uf = address.getAdminArea();
        cep = address.getPostalCode();
        // latLng stays null unless both coordinates are present, so callers must check getLatLng
        // for null.
        if (address.hasLatitude() && address.hasLongitude()) {
            latLng = new LatLng(address.getLatitude(), address.getLongitude());
        }
    }

    /**
     * Reads one result of the Google Geocoding web service: the parts come from
     * address_components by type, the coordinates from geometry.location.
     */
    public EnderecoObj(JSONObject jAddress) {
        // Without address_components every text field stays null. Only the coordinates can still
        // be filled.
        JSONArray componentes = jAddress.optJSONArray("address_components");
        if (componentes != null) {
            for (int i = 0; i < componentes.length(); i++) {
                JSONObject componente = componentes.optJSONObject(i);
                JSONArray tipos = componente != null ? componente.optJSONArray("types") : null;
                if (tipos == null) {
                    continue;
                }
                // One component can list several types, and each is tested. A component typed both
                // sublocality and sublocality_level_1 sets bairro twice with the same name.
                for (int j = 0; j < tipos.length(); j++) {
                    String tipo = tipos.optString(j);
                    // Null, not an empty string, when long_name is absent.
                    String nome = componente.optString("long_name", null);
                    if ("route".equals(tipo)) {
                        endereco = nome;
                    } else if ("street_number".equals(tipo)) {
                        numero = nome;
                    } else if ("sublocality".equals(tipo) || "sublocality_level_1".equals(tipo)) {
                        bairro = nome;
                    } else if ("locality".equals(tipo)) {
                        cidade = nome;
                    } else if ("administrative_area_level_2".equals(tipo) && cidade == null) {
                        cidade = nome;
                    } else if ("administrative_area_level_1".equals(tipo)) {
                        // The state takes short_name and falls back to long_name.
                        uf = componente.optString("short_name", nome);
                    } else if ("postal_code".equals(tipo)) {
                        cep = nome;
                    }
                }
            }
        }
        JSONObject geometry = jAddress.optJSONObject("geometry");
        JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
        // Both keys are required; optDouble would give NaN for a missing one.
        if (location != null && location.has("lat") && location.has("lng")) {
            latLng = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
        }
    }

    /**
     * Clears every field.
     */
    public void apagar() {
        endereco = null;
        numero = null;
        bairro = null;
        cidade = null;
        uf = null;
        cep = null;
        latLng = null;
        finishing = false;
    }

    /**
     * The street followed by ", number" when there is a number.
     */
    public String getLogradouroNumero() {
        // A null street gives null, and a null or empty number gives the street alone. Street "Rua
        // A" with number "10" gives "Rua A, 10".
        if (endereco == null || numero == null || numero.isEmpty()) {
            return endereco;
        }
        return endereco + ", " + numero;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public String getUf() {
        return uf;
    }

    public String getCep() {
        return cep;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Whether the lookup is for the end of a trip; a failed lookup then carries an error text
     * in place of the street.
     */
    public boolean isFinishing() {
        return finishing;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }
}
