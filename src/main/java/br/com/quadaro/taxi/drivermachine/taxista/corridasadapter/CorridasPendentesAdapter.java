/*
 * Binds pending rides into the shared row of CorridasAdapter. It fills the base fields and the
 * alert flag the same way the available-rides list does. After the base draws the row, it rewrites
 * the address line without the city. It then sets the note, observation and payment views again
 * from the same fields.
 */
package br.com.quadaro.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

public class CorridasPendentesAdapter extends CorridasAdapter {

    private CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes = null;

    public CorridasPendentesAdapter(final Context context, final CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes) {
        super(context);
        this.corridasPendentes = corridasPendentes;
    }

    @Override
    public int getCount() {
        return this.corridasPendentes.length;
    }

    @Override
    public Object getItem(final int position) {
        return this.corridasPendentes[position];
    }

    @Override
    public long getItemId(final int position) {
        // Ids must be numeric strings, otherwise Long.parseLong throws NumberFormatException.
        return Long.parseLong(this.corridasPendentes[position].getId());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CorridasPendentesObj.CorridaPendenteJson c = this.corridasPendentes[position];

        this.bairro = Util.getSafeString(c.getBairro_partida());
        this.cidade = Util.getSafeString(c.getNome_cidade_partida());
        this.endereco = Util.getSafeString(c.getEndereco_partida());
        this.apelido = Util.getSafeString(c.getApelido_endereco_partida());
        this.nota = Util.getSafeString(c.getAviso_taxista());
        this.obs = Util.getSafeString(c.getObservacao());
        this.pagamento = Util.formatTipoPagamento(c.getTipo_pagamento(), c.getNomeEmpresa(), c.getPerc_desconto(), parent.getContext());
        this.tipo_operacao = Util.getSafeString(c.getTipo_operacao());
        this.categoria = Util.getSafeString(c.getNome_categoria());

        // Reset for each row, because the flag is an adapter field that would otherwise keep the
        // previous ride's value.
        this.alerta = false;

        final boolean temDesconto = (c.getPerc_desconto() != null && c.getPerc_desconto() > 0);
        final boolean temBandeiraChamada = !Util.ehVazio(c.getNome_bandeira_chamada());

        if (temDesconto || temBandeiraChamada) {
            this.alerta = true;
        }

        // The base sets every view driven by the fields; the code below then replaces the address
        // text the base wrote.
        convertView = super.getView(position, convertView, parent);

        final TextView txtEndereco = convertView.findViewById(R.id.txtEndereco);

        // The city is never appended here, and the " - " separator appears even with an empty
        // bairro. For example, endereco "Rua A" and bairro "" give "Rua A - ", which becomes
        // "Casa, Rua A - " with apelido "Casa".
        final String enderecoTxt = this.endereco + " - " + this.bairro;

        if (!Util.ehVazio(this.apelido)) {
            txtEndereco.setText(this.apelido + ", " + enderecoTxt);
        } else {
            txtEndereco.setText(enderecoTxt);
        }

        // Uses the same fields the base just used, so the rule is unchanged: an empty note hides
        // both its text and its icon.
        final TextView txtNota = convertView.findViewById(R.id.txtNota);
        txtNota.setText(this.nota);

        if (Util.ehVazio(this.nota)) {
            txtNota.setVisibility(View.GONE);
            convertView.findViewById(R.id.imgNota).setVisibility(View.GONE);
        } else {
            txtNota.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.imgNota).setVisibility(View.VISIBLE);
        }

        // An empty observation hides both its text and its icon.
        final TextView txtObs = convertView.findViewById(R.id.txtObs);
        txtObs.setText(this.obs);

        if (Util.ehVazio(this.obs)) {
            txtObs.setVisibility(View.GONE);
            convertView.findViewById(R.id.imgObs).setVisibility(View.GONE);
        } else {
            txtObs.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.imgObs).setVisibility(View.VISIBLE);
        }

        final TextView txtPagamento = convertView.findViewById(R.id.txtPagamento);
        // An empty value keeps the old text, but the lines below hide the view in that case.
        if (!Util.ehVazio(this.pagamento)) {
            txtPagamento.setText(this.pagamento);
        }

        txtPagamento.setVisibility(Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.imgPagamento).setVisibility(Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE);

        return convertView;
    }

}
