package br.com.quadaro.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * What the footer's main button opens: the map (main) screen or the ride list. Local only.
 */
public enum StatusMainButtonEnum {

    MAPA,
    CORRIDA;

    /**
     * The ride list button shows the vehicle of the driver's flag type.
     */
    public int getDrawable(Context context) {
        // The map button shows the same platform icon whatever the flag type.
        if (this == MAPA) {
            return android.R.drawable.ic_menu_mapmode;
        }
        // Executive is tested before motorcycle taxi, so if both held the car icon would win. The
        // taxi icon is the fallback.
        if (Util.isTaxiExecutivo(context)) {
            return R.drawable.ic_carro_white_24;
        }
        if (Util.isMotoTaxi(context)) {
            return R.drawable.ic_moto_machine_white_24;
        }
        return R.drawable.ic_taxi_white_24;
    }

    public String getText(Context context) {
        return Util.getDynamicString(context, this == MAPA ? R.string.botao_mapa : R.string.corridas);
    }
}
