package br.com.quadaro.taxi.drivermachine.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The route of a ride in progress as TrajetoCorrida keeps it from the GPS fixes: the filtered
 * distance, the fixes it refuses, the encoded polyline, the stop of the meter and its storage.
 */
@RunWith(RobolectricTestRunner.class)
public class TrajetoCorridaTest {

    private static final double LAT = -25.3848, LNG = -49.2763;
    /** About 20 m of latitude: 72 km/h at a fix a second. */
    private static final double PASSO = 0.00018;

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each fix adds 1000 ms, so the fixes are exactly one second apart.
     */
    private long quando = 1_800_000_000_000L;

    @Before
    public void corridaEmAndamento() {
        // Ride 77 is put in progress before each test, and the trajectories below use the same id
        // and status.
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(ctx);
        SolicitarTaxiObj.SolicitarTaxiJson s = new SolicitarTaxiObj().new SolicitarTaxiJson();
        s.setId("77");
        SolicitarTaxiObj.StatusSolicitacaoObj status = new SolicitarTaxiObj().new StatusSolicitacaoObj();
        status.setStatus(StatusSolicitacaoEnum.EM_ANDAMENTO.getData());
        s.setStatus_solicitacao(status);
        sol.setSolicitacao(s);
    }

    /** A fix one second after the previous one, 5 m accurate, without speed. */
    private GPSDataObj fix(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(LNG);
        l.setAccuracy(5);
        l.setTime(quando += 1000);
        // The phone's clock moves with the fix time, so both show one second per fix.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return new GPSDataObj(l);
    }

    /** The same fix with the speed that the receiver measured, in m/s. */
    private GPSDataObj fix(double lat, float velocidade) {
        GPSDataObj g = fix(lat);
        g.setVelocidade(velocidade);
        return g;
    }

    @Test
    public void depoisDeReiniciarOAppContaOTrechoDesdeAUltimaPosicao() {
        TrajetoCorrida t = new TrajetoCorrida("77", StatusSolicitacaoEnum.EM_ANDAMENTO, ctx);
        for (int i = 0; i <= 6; i++) {
            // A speed of 20 m/s matches the 20 m step each second.
            t.addPosition(fix(LAT - i * PASSO, 20));
        }
        double antes = t.getDistanciaPercorrida();

        // The app is killed and starts again: the meter goes on from the position it saved.
        TrajetoCorrida lido = new TrajetoCorrida("77", StatusSolicitacaoEnum.EM_ANDAMENTO, ctx);
        lido.addPosition(fix(LAT - 7 * PASSO, 20));
        // The step must add over 10 m, which it can only do if the reloaded trajectory starts from
        // the saved position.
        assertTrue(antes + " -> " + lido.getDistanciaPercorrida(), lido.getDistanciaPercorrida() > antes + 10);
    }

    @Test
    public void guardaADistanciaFiltradaERecusaOsSaltos() {
        TrajetoCorrida t = new TrajetoCorrida("77", StatusSolicitacaoEnum.EM_ANDAMENTO, ctx);
        for (int i = 0; i <= 6; i++) {
            t.addPosition(fix(LAT - i * PASSO));
        }
        double metros = t.getDistanciaPercorrida();
        // Six steps of 20 m; the filter starts slow (the first fix only seeds it).
        assertTrue("" + metros, metros > 80 && metros <= 120);

        // 600 m in one second (over 43 m/s) and a move within the fix's accuracy add nothing.
        t.addPosition(fix(LAT - 6 * PASSO - 0.0054));
        assertEquals(metros, t.getDistanciaPercorrida(), 0.5);
        // 0.00002 degrees is about 2 m, inside the fix's 5 m accuracy.
        t.addPosition(fix(LAT - 6 * PASSO - 0.00002));
        assertEquals(metros, t.getDistanciaPercorrida(), 0.5);

        // The polyline has the kept points, all on the way driven.
        List<LatLng> pontos = PolyUtil.decode(t.getEncodedPolyline());
        // At least 4 of the 7 fixes must be kept as points.
        assertTrue(pontos.toString(), pontos.size() >= 4);
        for (LatLng p : pontos) {
            assertEquals(LNG, p.longitude, 0.00001);
            // The 0.00001 tolerance covers the polyline's rounding to five decimals.
            assertTrue(p.latitude + "," + p.longitude, p.latitude <= LAT + 0.00001 && p.latitude >= LAT - 6 * PASSO - 0.00001);
        }

        // Stopped, the meter keeps its duration and takes no more fixes.
        t.parar();
        float duracao = t.getDuracao();
        // This fix would fall outside the bounds checked above, so taking it would show.
        t.addPosition(fix(LAT - 8 * PASSO));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertEquals(duracao, t.getDuracao(), 0.5);
        assertEquals(metros, t.getDistanciaPercorrida(), 0.5);

        // What it kept survives the app's restart.
        TrajetoCorrida lido = new TrajetoCorrida("77", StatusSolicitacaoEnum.EM_ANDAMENTO, ctx);
        assertEquals(metros, lido.getDistanciaPercorrida(), 0.5);
        assertEquals(t.getEncodedPolyline(), lido.getEncodedPolyline());
        // The stop is stored too, not only the distance and the points.
        assertTrue(lido.isFinalizado());
        assertEquals(duracao, lido.getDuracao(), 0.5);
    }
}
