/*
 * Shows statement entries in a RecyclerView, one row per ExtratoItem. Each row holds the item's
 * name, its amount formatted with the currency code and its formatted date and time. The currency
 * code is read once from ConfiguracaoTaxistaSetupObj in the constructor, and rows are shown in
 * reverse array order.
 */
package br.com.quadaro.taxi.drivermachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterExtratoObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

@SuppressWarnings({"HardCodedStringLiteral", "HardCodedStringLiteral", "HardCodedStringLiteral"})
public class ExtratoAdapter extends RecyclerView.Adapter<ExtratoAdapter.ExtratoHolder> {

    Context ctx;

    LayoutInflater mInflater;

    // Read only in the constructor, so a currency change made after the adapter exists is not
    // shown.
    String moeda;

    ObterExtratoObj.ExtratoItem[] dados;

    // Only swaps the array; rows change after a notify call such as notifyDataSetChanged.
    public void setDados(ObterExtratoObj.ExtratoItem[] dados) {
        this.dados = dados;
    }

    public ExtratoAdapter(final Context ctx, final ObterExtratoObj.ExtratoItem[] dados) {
        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dados = dados;

        final ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        moeda = config.getSiglaMoeda();
    }

    @NonNull
    @Override
    public ExtratoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExtratoHolder(mInflater.inflate(R.layout.list_extrato_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExtratoHolder holder, int position) {
        // Reverses the order: with 3 items, position 0 shows dados[2] and position 2 shows
        // dados[0].
        ObterExtratoObj.ExtratoItem extratoItem = dados[(dados.length - 1) - position];

        holder.txtTitulo.setText(extratoItem.getNome());
        holder.txtValor.setText(Util.formatarMoeda(extratoItem.getValor(), moeda));
        holder.txtDataHora.setText(Util.formataDataHoraExtrato(extratoItem.getData_hora()));
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so onBindViewHolder is never called for it.
        return dados == null ? 0 : dados.length;
    }

    public static class ExtratoHolder extends RecyclerView.ViewHolder {

        private TextView txtTitulo;

        private TextView txtValor;

        private TextView txtDataHora;

        public ExtratoHolder(@NonNull View itemView) {
            super(itemView);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtValor = itemView.findViewById(R.id.txtValor);
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
        }
    }
}
