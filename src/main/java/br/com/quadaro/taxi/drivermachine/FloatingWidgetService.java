package br.com.quadaro.taxi.drivermachine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.AcionarPanicoService;
import br.com.quadaro.taxi.drivermachine.util.Util;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

/**
 * Shows floating icons over other apps (the app icon while the app is in the background, the
 * panic button inside it). Each start intent carries the widget id, its icon and its click and
 * long-click actions; one widget per id lives until doStop(). The service stops with its last
 * widget.
 */
public class FloatingWidgetService extends Service {

    /**
     * Int extra; a start without it uses id 0, so all such starts share one widget.
     */
    public static final String INTENT_FLOATING_WIDGET_ID = "br.com.quadaro.drivermachine.floating_widget.id";
    /** Drawable resource of the icon; the app icon when absent. */
    public static final String INTENT_FLOATING_WIDGET_FOREGROUND = "br.com.quadaro.drivermachine.floating_widget.foreground";
    /** FloatingWidgetActionEnum.getData() of the click action; no action when absent. */
    public static final String INTENT_FLOATING_WIDGET_ON_CLICK_ACTION = "br.com.quadaro.drivermachine.floating_widget.on_click";
    /** FloatingWidgetActionEnum.getData() of the long-click action; no action when absent. */
    public static final String INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION = "br.com.quadaro.drivermachine.floating_widget.on_long_click";
    /** Whether dragging shows the drop target that closes the widget; true when absent. */
    public static final String INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION = "br.com.quadaro.drivermachine.floating_widget.show_dismiss";

    /** Live widgets by id. Touched only on the main thread. */
    private static final SparseArray<FloatingWidget> widgets = new SparseArray<>();

    /**
     * The live widget with this id, or null when none is shown.
     */
    public static FloatingWidget getInstanceFromId(int id) {
        return widgets.get(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Widgets are not restored after the process is killed, so a null intent shows nothing.
        if (intent == null) {
            // Stops only when no widget is live; widgets already shown stay as they are.
            if (widgets.size() == 0) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // Absent id is 0, the same widget as any other start without an id.
        int id = intent.getIntExtra(INTENT_FLOATING_WIDGET_ID, 0);
        FloatingWidget widget = widgets.get(id);
        // A second start for a shown id only takes the new icon and actions, keeping its place.
        if (widget == null) {
            widget = new FloatingWidget(this, id);
            widgets.put(id, widget);
        }
        widget.configurar(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copied first, since doStop removes each widget from the list.
        FloatingWidget[] restantes = new FloatingWidget[widgets.size()];
        for (int i = 0; i < restantes.length; i++) {
            restantes[i] = widgets.valueAt(i);
        }
        // Removed here directly rather than through doStop, which would call stopSelf on a service
        // already being destroyed.
        for (FloatingWidget w : restantes) {
            w.removerViews();
            widgets.remove(w.id);
        }
    }

    /**
     * What a tap or a long press on a widget does; the data goes in the intent extras.
     */
    public enum FloatingWidgetActionEnum {
        /**
         * These strings are what travels in the intent extras, so each must stay distinct for
         * fromData to find it.
         */
        BRING_APP_TO_FOREGROUND("1"),
        TOAST_PANICO("2"),
        PANICO("3");

        private final String data;

        FloatingWidgetActionEnum(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

        /**
         * Null for a null or unknown value.
         */
        public static FloatingWidgetActionEnum fromData(String data) {
            for (FloatingWidgetActionEnum a : values()) {
                // A null data never matches, since equals is called on the constant, and the loop
                // ends with null.
                if (a.data.equals(data)) {
                    return a;
                }
            }
            return null;
        }
    }

    /**
     * One icon added to the WindowManager: dragged by touch, with a tap and a long-press action.
     */
    public static class FloatingWidget {

        private final FloatingWidgetService service;
        private final int id;
        private final WindowManager windowManager;
        private final ImageView view;
        private final WindowManager.LayoutParams params;
        private View dismissView;
        private FloatingWidgetActionEnum onClick;
        private FloatingWidgetActionEnum onLongClick;
        private boolean showDismiss;

        /**
         * True once this gesture has moved past the touch slop; reset on every ACTION_DOWN and at
         * the end of the gesture.
         */
        private boolean arrastando;
        /**
         * Window position and raw touch at ACTION_DOWN. Each move sets the window to start plus
         * total offset, so rounding does not add up over many moves.
         */
        private int inicioX, inicioY;
        private float toqueX, toqueY;

        FloatingWidget(FloatingWidgetService service, int id) {
            this.service = service;
            this.id = id;
            windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            view = (ImageView) LayoutInflater.from(service).inflate(R.layout.floating_widget, null);

            // Inflated without a parent, the layout's size is lost; the window keeps it instead.
            params = criarLayoutParams(service, 56);
            params.gravity = Gravity.TOP | Gravity.START;
            // Each id starts at its own height, so two widgets do not cover each other.
            params.x = 0;
            // Id 0 starts at 120 dp, id 1 at 192 dp, id 3 at 336 dp; id 5 shares the 192 dp of id
            // 1. A negative id gives a negative remainder, e.g. id -1 at 48 dp.
            params.y = (int) Util.convertDpToPx(service, 120 + 72 * (id % 4));

            final int slop = ViewConfiguration.get(service).getScaledTouchSlop();
            final GestureDetector gestos = new GestureDetector(service, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down lets the detector keep following the gesture, so
                    // later taps and long presses are reported.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    executar(onClick);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press that fires while the icon is being dragged runs no action.
                    if (!arrastando) {
                        executar(onLongClick);
                    }
                }
            });

            view.setOnTouchListener((v, event) -> {
                // Every event reaches the detector first, since this listener consumes all of them
                // by returning true.
                gestos.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        arrastando = false;
                        inicioX = params.x;
                        inicioY = params.y;
                        toqueX = event.getRawX();
                        toqueY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - toqueX);
                        int dy = (int) (event.getRawY() - toqueY);
                        // Small wobbles stay a tap: with a slop of 8 px, a 5 px shift neither
                        // moves the window nor shows the drop target.
                        if (!arrastando && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                            arrastando = true;
                            mostrarDismiss();
                        }
                        if (arrastando) {
                            params.x = inicioX + dx;
                            params.y = inicioY + dy;
                            windowManager.updateViewLayout(view, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (arrastando) {
                            // Checked before esconderDismiss, because sobreDismiss needs the drop
                            // target still attached.
                            boolean fechar = sobreDismiss(event.getRawX(), event.getRawY());
                            esconderDismiss();
                            if (fechar) {
                                doStop();
                            }
                        }
                        arrastando = false;
                        break;
                }
                return true;
            });

            // Added once per widget; later starts for the same id only call configurar.
            windowManager.addView(view, params);
        }

        /**
         * Square overlay window of the given size in dp: TYPE_APPLICATION_OVERLAY from Android O
         * on, TYPE_PHONE before; never takes the focus from the app below.
         */
        @SuppressWarnings("deprecation")
        private static WindowManager.LayoutParams criarLayoutParams(Context context, int tamanhoDp) {
            int tipo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            int tamanho = (int) Util.convertDpToPx(context, tamanhoDp);
            return new WindowManager.LayoutParams(
                    tamanho,
                    tamanho,
                    tipo,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        void configurar(Intent intent) {
            // Without the extra the app icon is shown.
            int icone = intent.getIntExtra(INTENT_FLOATING_WIDGET_FOREGROUND, service.getApplicationInfo().icon);
            view.setImageResource(icone);
            // An absent or unknown action becomes null, which executar ignores.
            onClick = FloatingWidgetActionEnum.fromData(intent.getStringExtra(INTENT_FLOATING_WIDGET_ON_CLICK_ACTION));
            onLongClick = FloatingWidgetActionEnum.fromData(intent.getStringExtra(INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION));
            // Read at each start and used at the next drag, when mostrarDismiss checks it.
            showDismiss = intent.getBooleanExtra(INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION, true);
        }

        private void mostrarDismiss() {
            // At most one drop target per widget; none at all when showDismiss is false.
            if (!showDismiss || dismissView != null) {
                return;
            }
            dismissView = LayoutInflater.from(service).inflate(R.layout.floating_widget_dismiss, null);
            WindowManager.LayoutParams p = criarLayoutParams(service, 64);
            p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // With BOTTOM gravity this is the distance up from the bottom edge: 48 dp.
            p.y = (int) Util.convertDpToPx(service, 48);
            // Added after the icon, so it is drawn above it; it takes no touches, so the drag
            // goes on.
            windowManager.addView(dismissView, p);
        }

        private void esconderDismiss() {
            if (dismissView != null) {
                windowManager.removeViewImmediate(dismissView);
                // Cleared so the next drag adds a new target, and so sobreDismiss reports false in
                // between.
                dismissView = null;
            }
        }

        /**
         * True when the finger is within the drop target, widened by half the icon's size.
         */
        private boolean sobreDismiss(float rawX, float rawY) {
            // With no target shown, as when showDismiss is false, a drag never closes the widget.
            if (dismissView == null || !dismissView.isAttachedToWindow()) {
                return false;
            }
            int[] pos = new int[2];
            dismissView.getLocationOnScreen(pos);
            // Icon 112 px wide gives a margin of 56 px; a 128 px target at x 300 then takes any
            // rawX from 244 to 484.
            int margem = view.getWidth() / 2;
            return rawX >= pos[0] - margem && rawX <= pos[0] + dismissView.getWidth() + margem
                    && rawY >= pos[1] - margem && rawY <= pos[1] + dismissView.getHeight() + margem;
        }

        private void executar(FloatingWidgetActionEnum acao) {
            if (acao == null) {
                return;
            }
            switch (acao) {
                case BRING_APP_TO_FOREGROUND:
                    // The launcher intent with NEW_TASK brings the existing task back as it was
                    // left, instead of starting the app again.
                    Intent it = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
                    // Null when the package has no launcher activity; then nothing happens.
                    if (it != null) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        service.startActivity(it);
                    }
                    break;
                case TOAST_PANICO:
                    Toast.makeText(service, R.string.floating_widget_toast_panico, Toast.LENGTH_LONG).show();
                    break;
                case PANICO:
                    acionarPanico();
                    break;
            }
        }

        /**
         * Vibrates so the driver feels the alert was taken, then sends it with the best known
         * position. The result is told with a toast, since no screen may be open.
         */
        @SuppressWarnings("deprecation")
        private void acionarPanico() {
            Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Vibrates for 500 ms on both branches.
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(500);
                }
            }

            AcionarPanicoService.AcionarPanicoObj obj = new AcionarPanicoService.AcionarPanicoObj();
            obj.setTaxista_id(TaxiSetupObj.carregar(service).getTaxistaID());
            obj.setUser_id(FcmConfigObj.carregar(service).getToken());
            obj.setSolicitacao_id(SolicitacaoSetupObj.carregar(service).getSolicitacaoID());

            LocationGooglePlayRetriever locRet = LocationGooglePlayRetriever.getInstance(service);
            // The best fix is preferred; if neither source gives a valid position, the alert goes
            // without coordinates.
            GPSDataObj gps = locRet.getBestFix();
            if (gps == null) {
                gps = locRet.getCurrentGPSData();
            }
            if (!Util.invalidPosition(gps)) {
                obj.setLatitude(gps.getLatitude());
                obj.setLongitude(gps.getLongitude());
            }

            // The application context keeps the callback's toast independent of this widget, which
            // may be removed before the reply.
            final Context ctx = service.getApplicationContext();
            AcionarPanicoService panico = new AcionarPanicoService(ctx, (erro, resposta) -> {
                // Sent only when a reply exists and reports success; otherwise the error text, or
                // the generic failure text when it is empty.
                boolean enviado = resposta != null && ((AcionarPanicoService.AcionarPanicoObj) resposta).isSuccess();
                Toast.makeText(ctx, enviado ? ctx.getString(R.string.panico_enviado)
                        : (Util.ehVazio(erro) ? ctx.getString(R.string.panico_falha) : erro), Toast.LENGTH_LONG).show();
            });
            // Errors come back to the callback, which shows them as a toast: there is no screen
            // for a dialog here.
            panico.setShowErrorMessage(false);
            // Without a network the request is not even started.
            Toast.makeText(ctx, panico.enviar(obj) ? R.string.panico_enviando : R.string.panico_falha,
                    Toast.LENGTH_SHORT).show();
        }

        void removerViews() {
            esconderDismiss();
            // Guarded because removeViewImmediate throws for a view that is not attached, as when
            // doStop ran before onDestroy.
            if (view.isAttachedToWindow()) {
                windowManager.removeViewImmediate(view);
            }
        }

        /**
         * Removes the icon; the service stops when no other widget is left.
         */
        public void doStop() {
            removerViews();
            widgets.remove(id);
            // The service stops only with its last widget.
            if (widgets.size() == 0) {
                service.stopSelf();
            }
        }
    }
}
