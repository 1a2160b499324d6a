/*
 * Keeps the pickup and destination of the current request in SharedPreferences under keys prefixed
 * "EnderecoSolicitacaoSetupObj_". carregar reads every field, turning stored coordinate text into
 * Double through lerDouble; the setters change the object in memory; salvar writes everything back
 * in one commit, coordinates as text. apagar zeroes the fields and removes every key with the
 * prefix. The two getFormated methods join the kept parts into display text through formatar.
 */
package br.com.quadaro.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Pickup and destination addresses of the current request. Part of SolicitacaoSetupObj, which
 * loads and saves it; its keys sit in the same "SHARED_PREFS_SOLICITACAO" file, so a reset of that
 * file clears them too.
 */
public class EnderecoSolicitacaoSetupObj {

    /**
     * Same file name as ClienteSolicitacaoSetupObj uses; the key prefix is what keeps the two
     * apart.
     */
    private static final String PREFS = "SHARED_PREFS_SOLICITACAO";

    private String endereco;
    private String complemento;
    private String bairro;
    private String cidade;
    private String observacao;
    private String apelido_partida;
    /**
     * Boxed coordinates, so a setter may store null here.
     */
    private Double lat;
    private Double lng;

    private String apelido_desejado;
    private String enderecoDesejado;
    private String bairroDesejado;
    private Double latDesejado;
    private Double lngDesejado;

    /**
     * Private, so objects come only from carregar.
     */
    private EnderecoSolicitacaoSetupObj() {
    }

    /**
     * Builds a new object from storage on every call; SolicitacaoSetupObj keeps the one it loaded.
     */
    public static EnderecoSolicitacaoSetupObj carregar(Context context) {
        EnderecoSolicitacaoSetupObj obj = new EnderecoSolicitacaoSetupObj();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        obj.endereco = prefs.getString("EnderecoSolicitacaoSetupObj_endereco", "");
        obj.complemento = prefs.getString("EnderecoSolicitacaoSetupObj_complemento", "");
        obj.bairro = prefs.getString("EnderecoSolicitacaoSetupObj_bairro", "");
        obj.cidade = prefs.getString("EnderecoSolicitacaoSetupObj_cidade", "");
        obj.observacao = prefs.getString("EnderecoSolicitacaoSetupObj_observacao", "");
        obj.apelido_partida = prefs.getString("EnderecoSolicitacaoSetupObj_apelido_partida", "");
        obj.lat = lerDouble(prefs, "EnderecoSolicitacaoSetupObj_lat");
        obj.lng = lerDouble(prefs, "EnderecoSolicitacaoSetupObj_lng");
        obj.apelido_desejado = prefs.getString("EnderecoSolicitacaoSetupObj_apelido_desejado", "");
        obj.enderecoDesejado = prefs.getString("EnderecoSolicitacaoSetupObj_enderecoDesejado", "");
        obj.bairroDesejado = prefs.getString("EnderecoSolicitacaoSetupObj_bairroDesejado", "");
        obj.latDesejado = lerDouble(prefs, "EnderecoSolicitacaoSetupObj_latDesejado");
        obj.lngDesejado = lerDouble(prefs, "EnderecoSolicitacaoSetupObj_lngDesejado");
        return obj;
    }

    /**
     * Coordinates are kept as text; a missing or unreadable one reads as 0.
     */
    private static Double lerDouble(SharedPreferences prefs, String chave) {
        try {
            // Example: a stored "12.5" becomes 12.5; an absent key gives the default "0" and so
            // 0.0; "abc" throws NumberFormatException, which is caught below.
            return Double.valueOf(prefs.getString(chave, "0"));
        } catch (NumberFormatException e) {
            // 0D is 0.0, the same value a missing key gives, so callers cannot tell an unreadable
            // coordinate from an absent one.
            return 0D;
        }
    }

    public synchronized void salvar(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("EnderecoSolicitacaoSetupObj_endereco", endereco);
        editor.putString("EnderecoSolicitacaoSetupObj_complemento", complemento);
        editor.putString("EnderecoSolicitacaoSetupObj_bairro", bairro);
        editor.putString("EnderecoSolicitacaoSetupObj_cidade", cidade);
        editor.putString("EnderecoSolicitacaoSetupObj_observacao", observacao);
        editor.putString("EnderecoSolicitacaoSetupObj_apelido_partida", apelido_partida);
        // String.valueOf on the Double from getLat gives text such as "12.5" or "0.0", which
        // lerDouble reads back to the same value.
        editor.putString("EnderecoSolicitacaoSetupObj_lat", String.valueOf(getLat()));
        editor.putString("EnderecoSolicitacaoSetupObj_lng", String.valueOf(getLng()));
        editor.putString("EnderecoSolicitacaoSetupObj_apelido_desejado", apelido_desejado);
        editor.putString("EnderecoSolicitacaoSetupObj_enderecoDesejado", enderecoDesejado);
        editor.putString("EnderecoSolicitacaoSetupObj_bairroDesejado", bairroDesejado);
        editor.putString("EnderecoSolicitacaoSetupObj_latDesejado", String.valueOf(getLatDesejado()));
        editor.putString("EnderecoSolicitacaoSetupObj_lngDesejado", String.valueOf(getLngDesejado()));
        editor.commit();
    }

    /**
     * Empties both addresses in memory and removes their keys.
     */
    public synchronized void apagar(Context context) {
        endereco = "";
        complemento = "";
        bairro = "";
        cidade = "";
        observacao = "";
        apelido_partida = "";
        // Coordinates become 0 rather than null, the same value the getters and lerDouble give
        // when there is no coordinate.
        lat = 0D;
        lng = 0D;
        apelido_desejado = "";
        enderecoDesejado = "";
        bairroDesejado = "";
        latDesejado = 0D;
        lngDesejado = 0D;

        // Removes keys by prefix instead of by name, so any key starting with
        // "EnderecoSolicitacaoSetupObj_" goes, including ones no current field uses; keys of
        // ClienteSolicitacaoSetupObj stay.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // editor.remove only records a pending removal until commit, so the key set being walked
        // does not change during the loop.
        for (String chave : prefs.getAll().keySet()) {
            if (chave.startsWith("EnderecoSolicitacaoSetupObj_")) {
                editor.remove(chave);
            }
        }
        editor.commit();
    }

    /**
     * "apelido, endereco, complemento - bairro", leaving out the empty parts.
     */
    public String getFormatedEnderecoPartida() {
        // Example: apelido "A", endereco "B", complemento "", bairro "C" gives "A, B - C", since
        // the empty complemento is skipped.
        return formatar(apelido_partida, endereco, complemento, bairro);
    }

    /**
     * "apelido, endereco - bairro", or "" when there is no destination address.
     */
    public String getFormatedEnderecoDesejado() {
        // Without a destination street nothing is shown, even when apelido_desejado or
        // bairroDesejado is set.
        if (Util.ehVazio(enderecoDesejado)) {
            return "";
        }
        // null is passed as complemento because the destination has no such field, so that part is
        // always left out.
        return formatar(apelido_desejado, enderecoDesejado, null, bairroDesejado);
    }

    /**
     * Appends the parts in order, skipping each one Util.ehVazio rejects, and puts ", " before
     * endereco and complemento and " - " before bairro only when text already precedes them. With
     * only bairro "C" kept the result is "C" with no leading dash; with all four skipped it is "".
     */
    private static String formatar(String apelido, String endereco, String complemento, String bairro) {
        String texto = "";
        if (!Util.ehVazio(apelido)) {
            texto += apelido;
        }
        if (!Util.ehVazio(endereco)) {
            texto += (texto.isEmpty() ? "" : ", ") + endereco;
        }
        if (!Util.ehVazio(complemento)) {
            texto += (texto.isEmpty() ? "" : ", ") + complemento;
        }
        if (!Util.ehVazio(bairro)) {
            texto += (texto.isEmpty() ? "" : " - ") + bairro;
        }
        return texto;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setApelido_partida(String apelido_partida) {
        this.apelido_partida = apelido_partida;
    }

    /**
     * 0 when the pickup has no coordinate.
     */
    public Double getLat() {
        // Reads null as 0, so salvar, which writes through these getters, stores "0.0" instead of
        // "null".
        return lat == null ? 0D : lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng == null ? 0D : lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setApelido_desejado(String apelido_desejado) {
        this.apelido_desejado = apelido_desejado;
    }

    public String getEnderecoDesejado() {
        return enderecoDesejado;
    }

    public void setEnderecoDesejado(String enderecoDesejado) {
        this.enderecoDesejado = enderecoDesejado;
    }

    public void setBairroDesejado(String bairroDesejado) {
        this.bairroDesejado = bairroDesejado;
    }

    /**
     * 0 when the destination has no coordinate.
     */
    public Double getLatDesejado() {
        return latDesejado == null ? 0D : latDesejado;
    }

    public void setLatDesejado(Double latDesejado) {
        this.latDesejado = latDesejado;
    }

    public Double getLngDesejado() {
        return lngDesejado == null ? 0D : lngDesejado;
    }

    public void setLngDesejado(Double lngDesejado) {
        this.lngDesejado = lngDesejado;
    }
}
