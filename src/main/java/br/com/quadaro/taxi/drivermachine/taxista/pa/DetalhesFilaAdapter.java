/*
 * Feeds the queue detail list from one of three position arrays, chosen by the constructor used.
 * Each row shows the position followed by "º" and the name; rows from the queue array also switch
 * their background according to the entry's travado flag.
 */
package br.com.quadaro.taxi.drivermachine.taxista.pa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaAreaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaFilaAreaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaPAObj;

/**
 * Adapter para a lista da classe DetalheFilaActivity
 * @see DetalheFilaActivity
 *
 */
public class DetalhesFilaAdapter extends BaseAdapter {
	
	protected LayoutInflater mInflater;
	
	/**
	 * One instance sets at most one of these arrays, and every method tests them in the order PA,
	 * area, queue.
	 */
	private ListaFilaAreaObj.FilaArea[] listaArea = null;
	private ListaFilaPAObj.FilaPA[] listaPA = null;
	private ListaFilaFilaAreaObj.FilaFilaArea[] listaFila = null;
	
	/**
	 * Only gets the inflater; each public constructor calls it and then stores its own array.
	 */
	protected DetalhesFilaAdapter(Context context){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public DetalhesFilaAdapter(Context context, ListaFilaAreaObj.FilaArea[] lista){
		this(context);
		listaArea = lista;
	}
	
	public DetalhesFilaAdapter(Context context, ListaFilaPAObj.FilaPA[] lista){
		this(context);
		listaPA = lista;
	}

	public DetalhesFilaAdapter(Context context, ListaFilaFilaAreaObj.FilaFilaArea[] lista){
		this(context);
		listaFila = lista;
	}

	@Override
	public int getCount() {
		// For example, a PA array of 4 entries gives 4 rows, and with no array set the count is 0.
		return listaPA != null ? listaPA.length : (listaArea != null ? listaArea.length : (listaFila != null ? listaFila.length : 0));
	}

	@Override
	public Object getItem(int i) {
		// Falls back to Integer 0 when no array is set.
		return listaPA != null ? listaPA[i] : (listaArea != null ? listaArea[i] : (listaFila != null ? listaFila[i] : (Object) Integer.valueOf(0)));
	}

	@Override
	public long getItemId(int i) {
		// The id is simply the position in the array.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		// A recycled row is reused rather than inflated again; the background handling below
		// depends on telling these two cases apart.
		if(convertView == null)
			v = mInflater.inflate(R.layout.lista_detalhe_pa_row, parent, false);
		else
			v = convertView;
		
		TextView txtPosicao = (TextView) v.findViewById(R.id.txtPosicaoFila);
		TextView txtNome = (TextView) v.findViewById(R.id.txtNome);
		View background = v.findViewById(R.id.layBackground);
		if(listaPA != null){
			ListaFilaPAObj.FilaPA f = listaPA[position];
			
			// For example, pos 2 is shown as "2º".
			txtPosicao.setText(f.pos + "º");
			txtNome.setText(f.nome);
		}else if(listaArea != null){
			ListaFilaAreaObj.FilaArea f = listaArea[position];
			
			txtPosicao.setText(f.pos + "º");
			txtNome.setText(f.nome);
		}else if(listaFila != null){
			ListaFilaFilaAreaObj.FilaFilaArea f = listaFila[position];
			
			txtPosicao.setText(f.pos + "º");
			txtNome.setText(f.nome);
			
			// Unlocked entries get a white background; locked ones get the layout's background,
			// kept in the tag when the row is first inflated.
			if(convertView == null)
				background.setTag(background.getBackground());
			if(!f.getTravado()){
				background.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			}else{
				background.setBackgroundDrawable((Drawable) background.getTag());
			}
		}
		
		return v;
	}
}
