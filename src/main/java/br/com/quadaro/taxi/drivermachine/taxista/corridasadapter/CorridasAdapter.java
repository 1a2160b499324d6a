/*
 * Base ListView adapter that draws one ride row from a set of protected fields instead of from the
 * data item. Each subclass's getView copies its ride into those fields and then calls
 * super.getView. The fields are therefore per-row scratch state shared by both levels and must be
 * set before the super call. createAdapter picks the subclass from the runtime type of the array.
 * The count, item and id methods here return empty values and are overridden by the subclasses.
 */
package br.com.quadaro.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

@SuppressWarnings("HardCodedStringLiteral")
public abstract class CorridasAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;

    /**
     * These row fields start empty and are overwritten by subclasses before each super.getView;
     * Util.ehVazio on them decides which row parts are visible.
     */
    protected String bairro = "";

    protected String cidade = "";

    protected String endereco = "";

    protected String apelido = "";

    protected String nota = "";

    protected String pagamento = "";

    protected String obs = "";

    /**
     * Read once from the configuration; getView leaves out the ride's city when it equals this
     * name, ignoring case.
     */
    protected String nome_cidade_bandeira = "";

    protected String tipo_operacao = "";

    protected String categoria = "";

    /**
     * When true, the row gets the yellow background.
     */
    protected boolean alerta = false;

    public CorridasAdapter(final Context ctx) {
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        this.nome_cidade_bandeira = config.getNomeCidadeBandeira();
    }

    /**
     * Anything that is not an available or pending ride array, null included, reaches the last
     * branch and is cast to the scheduled-ride array type. A different array type throws
     * ClassCastException there.
     */
    public static CorridasAdapter createAdapter(Context ctx, Serializable dados) {
        if (dados instanceof CorridasDisponiveisObj.CorridaJson[]) {
            return new CorridasDisponiveisAdapter(ctx, (CorridasDisponiveisObj.CorridaJson[]) dados);
        } else if (dados instanceof CorridasPendentesObj.CorridaPendenteJson[]) {
            return new CorridasPendentesAdapter(ctx, (CorridasPendentesObj.CorridaPendenteJson[]) dados);
        } else { // corridasProgramadas
            return new CorridasProgramadasAdapter(ctx, (CorridasProgramadasObj.CorridaProgramadaJson[]) dados);
        }
    }

    protected View getRowView(final ViewGroup parent) {
        return mInflater.inflate(R.layout.corrida_taxista_row, parent, false);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Only a freshly inflated row stores its layout background in a tag keyed by the row id,
        // so later binds can restore it after a yellow alert background.
        if (convertView == null) {
            convertView = this.getRowView(parent);
            final View layRow = convertView.findViewById(R.id.layCorridaTaxistaRow);
            layRow.setTag(R.id.layCorridaTaxistaRow, layRow.getBackground());
        }

        final TextView txtTipoOperacao = convertView.findViewById(R.id.txtTipoOperacao);
        if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipo_operacao)) {
            txtTipoOperacao.setText(R.string.corridaEntrega);
            txtTipoOperacao.setVisibility(View.VISIBLE);
        } else {
            txtTipoOperacao.setVisibility(View.GONE);
        }

        final TextView txtEndereco = convertView.findViewById(R.id.txtEndereco);
        // Example: endereco "Rua A, 10", bairro "Centro", a cidade "Cidade B" that differs from
        // nome_cidade_bandeira, and apelido "Casa" give "Casa, Rua A, 10 - Centro, Cidade B".
        String enderecoTxt = this.endereco;
        if (!Util.ehVazio(this.bairro)) {
            enderecoTxt += " - " + this.bairro;
        }

        if (!Util.ehVazio(this.cidade) && !this.cidade.equalsIgnoreCase(this.nome_cidade_bandeira)) {
            enderecoTxt += ", " + this.cidade;
        }

        if (!Util.ehVazio(this.apelido)) {
            enderecoTxt = this.apelido + ", " + enderecoTxt;
        }

        txtEndereco.setText(enderecoTxt);

        final TextView txtNota = convertView.findViewById(R.id.txtNota);
        txtNota.setText(this.nota);

        // Each optional part is shown or hidden on every bind, because a recycled row may still
        // carry the previous ride's visibility.
        if (Util.ehVazio(this.nota)) {
            txtNota.setVisibility(View.GONE);
            convertView.findViewById(R.id.imgNota).setVisibility(View.GONE);
        } else {
            txtNota.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.imgNota).setVisibility(View.VISIBLE);
        }

        final TextView txtPagamento = convertView.findViewById(R.id.txtPagamento);
        // An empty value leaves the old text in place, but the next lines hide the view in that
        // case.
        if (!Util.ehVazio(this.pagamento)) {
            txtPagamento.setText(this.pagamento);
        }

        txtPagamento.setVisibility(Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.imgPagamento).setVisibility(Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE);

        final TextView txtObs = convertView.findViewById(R.id.txtObs);
        txtObs.setText(this.obs);

        if (Util.ehVazio(this.obs)) {
            txtObs.setVisibility(View.GONE);
            convertView.findViewById(R.id.imgObs).setVisibility(View.GONE);
        } else {
            txtObs.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.imgObs).setVisibility(View.VISIBLE);
        }

        TextView txtCategoria = convertView.findViewById(R.id.txtCategoria);
        ImageView imgCategoria = convertView.findViewById(R.id.imgCategoria);

        txtCategoria.setVisibility(Util.ehVazio(categoria) ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.imgCategoria).setVisibility(Util.ehVazio(categoria) ? View.GONE : View.VISIBLE);
        // The prefix is set even when categoria is empty; the view is hidden then.
        txtCategoria.setText("Categoria: " + categoria);

        // The category icon is set for deliveries and cleared for other rides, so a recycled row
        // does not keep the delivery icon.
        if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipo_operacao)) {
            imgCategoria.setImageDrawable(ResourcesCompat.getDrawable(convertView.getResources(), R.drawable.ic_categoria_entrega, null));
        } else {
            imgCategoria.setImageDrawable(null);
        }

        // The yellow background is set for alert rides; other rows get back the background the
        // layout had when it was inflated.
        final View layRow = convertView.findViewById(R.id.layCorridaTaxistaRow);
        if (this.alerta) {
            layRow.setBackgroundResource(R.drawable.racelistboxyellowxml);
        } else {
            layRow.setBackground((Drawable) layRow.getTag(R.id.layCorridaTaxistaRow));
        }

        return convertView;
    }

    /**
     * Empty values for the abstract base; each subclass overrides these three methods.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0L;
    }
}
