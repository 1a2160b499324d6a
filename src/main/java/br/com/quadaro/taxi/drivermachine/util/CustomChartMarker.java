/*
 * Fills the marker layout's first TextView with the highlighted entry's value on each highlight
 * and shifts the marker so it sits above the touched point. The constructor finds that TextView
 * once; refreshContent sets its text before the base class refreshes; getOffset gives the
 * placement.
 */
package br.com.quadaro.taxi.drivermachine.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * The label over the highlighted bar of the earnings chart: the bar's value as money in the
 * configured currency, centred above the bar. The value goes into the layout's first TextView.
 */
public class CustomChartMarker extends MarkerView {

    private final TextView txtValor;

    public CustomChartMarker(Context context, int layoutResource) {
        super(context, layoutResource);
        txtValor = primeiroTextView(this);
    }

    /**
     * Depth-first in child order, so a TextView nested in an earlier child wins over a later
     * sibling; null when the layout holds no TextView.
     */
    private static TextView primeiroTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                TextView encontrado = primeiroTextView(grupo.getChildAt(i));
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The currency is read from the settings on every highlight, so a change shows on the next
        // touch.
        String sigla = ConfiguracaoTaxistaSetupObj.carregar(getContext()).getSiglaMoeda();
        txtValor.setText(Util.formatarMoeda(e.getY(), sigla));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // A marker 120 wide and 40 high gets offset (-60, -40): centred on the point, bottom edge
        // on it.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
