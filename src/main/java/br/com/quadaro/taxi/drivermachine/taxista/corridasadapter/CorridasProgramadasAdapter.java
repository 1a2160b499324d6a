/*
 * Lists scheduled rides, reusing the row of CorridasAdapter. getView copies the ride's fields into
 * the base class's protected fields, lets super.getView fill the shared row, and then writes the
 * scheduled date and time into the extra line. getRowView nests the base row inside the
 * scheduled-ride layout, which is what provides that extra line.
 */
package br.com.quadaro.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Lists scheduled rides: the base row under a line with the scheduled date and time.
 */
public class CorridasProgramadasAdapter extends CorridasAdapter {

    /**
     * Held as given. getCount reads its length, so the array must not be null.
     */
    private CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas = null;

    public CorridasProgramadasAdapter(final Context context, final CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas) {
        super(context);
        this.corridasProgramadas = corridasProgramadas;
    }

    @Override
    public int getCount() {
        return this.corridasProgramadas.length;
    }

    @Override
    public Object getItem(final int position) {
        return this.corridasProgramadas[position];
    }

    @Override
    public long getItemId(final int position) {
        // The id string is parsed as a number; a non-numeric id throws NumberFormatException.
        return Long.parseLong(this.corridasProgramadas[position].getId());
    }

    /**
     * The shared row is placed below the date line of the scheduled row.
     */
    @Override
    protected View getRowView(final ViewGroup parent) {
        final LinearLayout row = (LinearLayout) mInflater.inflate(R.layout.corrida_programada_taxista_row, parent, false);
        // The base row is inflated against the outer row, then appended after the date line that
        // the outer layout already holds.
        row.addView(super.getRowView(row));
        return row;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CorridasProgramadasObj.CorridaProgramadaJson c = this.corridasProgramadas[position];

        // These base-class fields are filled for this ride before super.getView runs below;
        // Util.getSafeString turns each value into a string for the row.
        this.bairro = Util.getSafeString(c.getBairro_partida());
        this.cidade = Util.getSafeString(c.getNome_cidade_partida());
        this.endereco = Util.getSafeString(c.getEndereco_partida());
        this.apelido = Util.getSafeString(c.getApelido_endereco_partida());
        this.nota = Util.getSafeString(c.getAviso_taxista());
        this.obs = Util.getSafeString(c.getObservacao());
        this.pagamento = Util.formatTipoPagamento(c.getTipo_pagamento(), c.getNomeEmpresa(), c.getPerc_desconto(), parent.getContext());
        this.tipo_operacao = Util.getSafeString(c.getTipo_operacao());
        this.categoria = Util.getSafeString(c.getNome_categoria());

        // Scheduled rides have no called bandeira, so only a discount highlights the row.
        this.alerta = (c.getPerc_desconto() != null && c.getPerc_desconto() > 0);

        // The date line is looked up on the view that super.getView returns.
        convertView = super.getView(position, convertView, parent);

        // Same format as the ride details: "25/12/2024 - 14h30". A time shorter than "hh:mm"
        // shows the date alone.
        final String hora = Util.getSafeString(c.getHora());
        String dataHora = Util.getDataFormatada(c.getData());
        // The substrings assume an "hh:mm" start, so "14:30:00" gives "14h30". A time such as
        // "9:30" has only 4 characters and is left out.
        if (hora.length() >= 5) {
            dataHora += " - " + hora.substring(0, 2) + "h" + hora.substring(3, 5);
        }

        final TextView txtDataHora = convertView.findViewById(R.id.txtDataHoraProgramada);
        txtDataHora.setText(parent.getContext().getString(R.string.corrida_programada_para, dataHora));

        return convertView;
    }
}
