/*
 * Lists credit-management options in a RecyclerView, drawn in array order. Each option is a
 * MetodoGestaoCredito holding an icon resource id, a title, a description and a click listener.
 * The caller builds the entries and their listeners. The adapter only draws each entry and wires
 * its row click to that entry's listener.
 */
package br.com.quadaro.taxi.drivermachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadaro.taxi.drivermachine.R;

@SuppressWarnings({"HardCodedStringLiteral", "HardCodedStringLiteral", "HardCodedStringLiteral"})
public class GestaoCreditoAdapter extends RecyclerView.Adapter<GestaoCreditoAdapter.MetodoHolder> {

    Context ctx;

    LayoutInflater mInflater;

    GestaoCreditoAdapter.MetodoGestaoCredito[] dados;

    // Only swaps the array; rows change after a notify call such as notifyDataSetChanged.
    public void setDados(GestaoCreditoAdapter.MetodoGestaoCredito[] dados) {
        this.dados = dados;
    }

    public GestaoCreditoAdapter(final Context ctx, final GestaoCreditoAdapter.MetodoGestaoCredito[] dados) {
        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dados = dados;
    }

    @NonNull
    @Override
    public GestaoCreditoAdapter.MetodoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GestaoCreditoAdapter.MetodoHolder(mInflater.inflate(R.layout.list_metodo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GestaoCreditoAdapter.MetodoHolder holder, int position) {
        // Reads the nested class's private fields directly, which Java allows from the enclosing
        // class.
        holder.txtTitulo.setText(dados[position].titulo);
        holder.txtDescricao.setText(dados[position].descricao);

        // icon_resource_id must name a drawable. Its default of 0 makes Context.getDrawable throw
        // Resources.NotFoundException.
        holder.imgIcone.setImageDrawable(ctx.getDrawable(dados[position].icon_resource_id));

        // Set on every bind so a recycled row takes the current entry's listener; a null listener
        // removes the click handler.
        holder.view.setOnClickListener(dados[position].getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return dados == null ? 0 : dados.length;
    }

    public static class MetodoHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row, used as the click target.
         */
        View view;

        TextView txtTitulo;

        TextView txtDescricao;

        ImageView imgIcone;

        public MetodoHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            imgIcone = itemView.findViewById(R.id.imgIcone);
        }
    }

    // Plain value holder filled through setters; a fresh instance has icon id 0 and null texts and
    // listener.
    public static class MetodoGestaoCredito {

        private int icon_resource_id;
        private String titulo;
        private String descricao;
        private View.OnClickListener onClickListener;

        public int getIcon_resource_id() {
            return icon_resource_id;
        }

        public void setIcon_resource_id(int icon_resource_id) {
            this.icon_resource_id = icon_resource_id;
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
