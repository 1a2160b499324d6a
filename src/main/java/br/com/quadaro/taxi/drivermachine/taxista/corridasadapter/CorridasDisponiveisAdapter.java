/*
 * Binds available rides into the shared row of CorridasAdapter. getView loads the ride at the
 * position into the base fields. It flags the row as an alert when the ride has a positive
 * discount or a calling flag name, and then lets the base draw the row.
 */
package br.com.quadaro.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class CorridasDisponiveisAdapter extends CorridasAdapter {

    private CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis = null;

    public CorridasDisponiveisAdapter(final Context context, final CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis) {
        super(context);
        this.corridasDisponiveis = corridasDisponiveis;
    }

    @Override
    public int getCount() {
        return this.corridasDisponiveis.length;
    }

    @Override
    public Object getItem(final int position) {
        return this.corridasDisponiveis[position];
    }

    @Override
    public long getItemId(final int position) {
        // Ids must be numeric strings, otherwise Long.parseLong throws NumberFormatException.
        return Long.parseLong(this.corridasDisponiveis[position].getId());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Clears state left by the previous row before the fields are reassigned from this ride
        // below.
        this.bairro = "";
        this.endereco = "";
        this.nota = "";
        this.obs = "";
        this.pagamento = "";
        this.alerta = false;
        this.tipo_operacao = "";
        this.categoria = "";

        final CorridasDisponiveisObj.CorridaJson c = this.corridasDisponiveis[position];

        this.bairro = Util.getSafeString(c.getBairro_partida());
        this.cidade = Util.getSafeString(c.getNome_cidade_partida());
        this.endereco = Util.getSafeString(c.getEndereco_partida());
        this.apelido = Util.getSafeString(c.getApelido_endereco_partida());
        this.nota = Util.getSafeString(c.getAviso_taxista());
        this.obs = Util.getSafeString(c.getObservacao());
        this.tipo_operacao = Util.getSafeString(c.getTipo_operacao());
        this.categoria = Util.getSafeString(c.getNome_categoria());

        // Built from payment type, company name and discount; the base hides the payment line when
        // the result is empty.
        this.pagamento = Util.formatTipoPagamento(c.getTipo_pagamento(), c.getNomeEmpresa(), c.getPerc_desconto(), parent.getContext());

        // A null discount counts as none; 10 marks the row as an alert, 0 does not.
        final boolean temDesconto = (c.getPerc_desconto() != null && c.getPerc_desconto() > 0);
        final boolean temBandeiraChamada = !Util.ehVazio(c.getNome_bandeira_chamada());

        if (temDesconto || temBandeiraChamada) {
            this.alerta = true;
        }

        convertView = super.getView(position, convertView, parent);

        return convertView;
    }
}
