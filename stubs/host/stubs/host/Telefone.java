// Stand-in for the phone and its user under Robolectric: it keeps the activity stack that
// Android's activity manager would keep (starting, finishing, results, launch flags), starts the
// services the app asks for and stops those it stops, grants a permission when the app asks for
// it (the user's tap on "allow"), gives the location manager GPS fixes, and taps, types and goes
// back on the screen that is showing. The start (Iniciar) and the tests drive the app through it.
package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Telefone {

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> pilha = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> servicos = new HashMap<>();
    private final List<String> fora = new ArrayList<>();
    private Intent ultimoFora;
    private ShadowActivity.PermissionsRequest ultimoPedido;
    private int servicoId = 1;
    /** The phone's wall clock when its own clock (SystemClock) read 0: it starts at the real time. */
    private final long ligado = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    /** Told of each screen as it opens. */
    public java.util.function.Consumer<Activity> aoAbrir;

    public Telefone() {
        ShadowSettings.setCanDrawOverlays(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Opens the launcher activity, as a tap on the app's icon. */
    public void abrirApp(Class<? extends Activity> launcher) {
        abrir(new Intent(app, launcher).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        processar(Duration.ofMillis(500));
    }

    public Activity tela() {
        return pilha.isEmpty() ? null : pilha.get(pilha.size() - 1).get();
    }

    /** Intents the app sent outside itself (a dialer, a map, the settings), oldest first. */
    public List<String> intentsExternos() {
        return fora;
    }

    /** The latest intent the app sent outside itself, with its extras (say, an SMS's text), or null. */
    public Intent ultimoIntentExterno() {
        return ultimoFora;
    }

    /**
     * Lets the given time pass on the phone's clock, about a fifth of it for real, while answers
     * arrive and the app acts.
     */
    public void processar(Duration tempo) {
        long passos = Math.max(1, tempo.toMillis() / 100);
        for (long i = 0; i < passos; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assentar();
        }
    }

    /** Carries out what the app asked of the system until nothing more is asked. */
    private void assentar() {
        for (int volta = 0; volta < 50; volta++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean mudou = false;
            ShadowActivity.IntentForResult pedida = shadowOf(app).getNextStartedActivityForResult();
            if (pedida != null) {
                abrirParaResultado(pedida.intent, pedida.requestCode);
                mudou = true;
            }
            Intent servico = shadowOf(app).getNextStartedService();
            if (servico != null) {
                iniciarServico(servico);
                mudou = true;
            }
            Intent parado = shadowOf(app).getNextStoppedService();
            if (parado != null) {
                pararServico(parado);
                mudou = true;
            }
            Activity topo = tela();
            if (topo != null) {
                ShadowActivity.PermissionsRequest pedido = shadowOf(topo).getLastRequestedPermission();
                if (pedido != null && pedido != ultimoPedido) {
                    ultimoPedido = pedido;
                    // Every permission the app asks for is granted at once, while on a device the
                    // user may deny it.
                    shadowOf(app).grantPermissions(pedido.requestedPermissions);
                    int[] dados = new int[pedido.requestedPermissions.length];
                    java.util.Arrays.fill(dados, PackageManager.PERMISSION_GRANTED);
                    topo.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, dados);
                    mudou = true;
                }
            }
            mudou |= fecharTerminadas();
            if (!mudou) {
                return;
            }
        }
    }

    private final Map<Activity, Integer> pedidoDe = new HashMap<>();

    private void abrirParaResultado(Intent intent, int requestCode) {
        Activity origem = tela();
        if (abrir(intent)) {
            if (origem != null && requestCode >= 0) {
                pedidoDe.put(tela(), requestCode);
            }
        } else if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && origem != null) {
            // The camera app: the user takes a photo and it hands back its small "data" bitmap.
            shadowOf(origem).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", fotoDaCamera));
        }
    }

    /** The photo the camera app gives back; a small plain picture unless a test sets another. */
    public Bitmap fotoDaCamera = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);

    @SuppressWarnings("unchecked")
    private boolean abrir(Intent intent) {
        ComponentName alvo = intent.getComponent();
        if (alvo == null) {
            alvo = intent.resolveActivity(app.getPackageManager());
        }
        // An intent that resolves to no activity, or to one in another package, is only recorded,
        // while Android would start the other app or throw ActivityNotFoundException when nothing
        // matches.
        if (alvo == null || !alvo.getPackageName().equals(app.getPackageName())) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                fora.add(intent.toString());
                ultimoFora = intent;
            }
            return false;
        }
        Class<? extends Activity> classe;
        try {
            classe = (Class<? extends Activity>) Class.forName(alvo.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        boolean limparTarefa = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        int existente = -1;
        for (int i = 0; i < pilha.size(); i++) {
            if (pilha.get(i).get().getClass() == classe) {
                existente = i;
            }
        }
        // Any one of CLEAR_TOP, SINGLE_TOP or REORDER_TO_FRONT reuses the newest instance of the
        // class and destroys all above it. Android does this only for CLEAR_TOP with SINGLE_TOP,
        // or for singleTask and singleInstance activities. With SINGLE_TOP alone it reuses only an
        // activity already on top, REORDER_TO_FRONT moves the activity up without finishing the
        // others, and CLEAR_TOP alone recreates it.
        boolean reusar = existente >= 0 && !limparTarefa && ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0
                || modoUnico(alvo));
        if (reusar) {
            while (pilha.size() > existente + 1) {
                destruirTopo();
            }
            ActivityController<? extends Activity> c = pilha.get(existente);
            c.newIntent(intent).resume();
            return true;
        }
        if (limparTarefa) {
            while (!pilha.isEmpty()) {
                destruirTopo();
            }
        } else if (!pilha.isEmpty()) {
            pilha.get(pilha.size() - 1).pause();
        }
        ActivityController<? extends Activity> nova = Robolectric.buildActivity(classe, intent);
        pilha.add(nova);
        nova.setup();
        if (aoAbrir != null) {
            shadowOf(Looper.getMainLooper()).idle();
            aoAbrir.accept(nova.get());
        }
        if (!pilha.isEmpty() && pilha.size() > 1 && !nova.get().isFinishing()) {
            pilha.get(pilha.size() - 2).stop();
        }
        return true;
    }

    private boolean modoUnico(ComponentName alvo) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(alvo, 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean fecharTerminadas() {
        boolean mudou = false;
        for (int i = pilha.size() - 1; i >= 0; i--) {
            Activity a = pilha.get(i).get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean eraTopo = i == pilha.size() - 1;
            ActivityController<? extends Activity> c = pilha.remove(i);
            Integer requestCode = pedidoDe.remove(a);
            encerrar(c);
            // A result goes back only when the finished activity was on top. One that finishes
            // lower in the stack gives its caller nothing, while Android still delivers it.
            if (eraTopo && !pilha.isEmpty()) {
                Activity abaixo = tela();
                if (requestCode != null) {
                    shadowOf(abaixo).receiveResult(new Intent(app, a.getClass()),
                            shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                pilha.get(pilha.size() - 1).restart().resume();
            }
            mudou = true;
        }
        return mudou;
    }

    private void destruirTopo() {
        ActivityController<? extends Activity> c = pilha.remove(pilha.size() - 1);
        pedidoDe.remove(c.get());
        encerrar(c);
    }

    /** Destroys the activity, pausing and stopping it first only if it is not already (as Android does). */
    private static void encerrar(ActivityController<? extends Activity> c) {
        Stage fase = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get());
        try {
            if (fase == Stage.RESUMED) {
                c.pause();
            }
            if (fase == Stage.RESUMED || fase == Stage.PAUSED) {
                c.stop();
            }
            c.destroy();
        } catch (RuntimeException e) {
            // already past that state
        }
    }

    @SuppressWarnings("unchecked")
    private void iniciarServico(Intent intent) {
        ComponentName alvo = intent.getComponent();
        if (alvo == null || !alvo.getPackageName().equals(app.getPackageName())) {
            return;
        }
        ServiceController<? extends Service> c = servicos.get(alvo.getClassName());
        try {
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(alvo.getClassName()), intent).create();
                servicos.put(alvo.getClassName(), c);
                // Binding: later binds get the service's binder, and those made before it was up
                // are connected now, as Android does once a bound service is created.
                android.os.IBinder binder = c.get().onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, alvo, binder);
                    // Every connection the app has bound is told of this service, while Android
                    // connects only those bound to it.
                    for (android.content.ServiceConnection sc : shadowOf(app).getBoundServiceConnections()) {
                        sc.onServiceConnected(alvo, binder);
                    }
                }
            }
            // Start ids rise across all services here, while Android numbers them per service.
            c.withIntent(intent).startCommand(0, servicoId++);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A service that the app stops is destroyed, as the system does once it is stopped. */
    private void pararServico(Intent intent) {
        ComponentName alvo = intent.getComponent();
        ServiceController<? extends Service> c = alvo == null ? null : servicos.remove(alvo.getClassName());
        if (c != null) {
            c.destroy();
        }
    }

    /** The home key, then back to the app from the recent apps: the screen in front stops and starts again. */
    public void sairEVoltar() {
        ActivityController<? extends Activity> c = pilha.get(pilha.size() - 1);
        c.pause().stop();
        processar(Duration.ofMillis(1000));
        c.restart().resume();
        processar(Duration.ofMillis(500));
    }

    /** Ends the app's process: its services are destroyed, and the threads they run stop. */
    public void desligar() {
        for (ServiceController<? extends Service> c : servicos.values()) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        servicos.clear();
    }

    /** The running service of the given class, or null. */
    public Service servico(Class<? extends Service> classe) {
        ServiceController<? extends Service> c = servicos.get(classe.getName());
        return c == null ? null : c.get();
    }

    /**
     * Hands the pushes addressed to this device's token (key "to") to the app's messaging service,
     * as the push service would.
     */
    public void entregarPushes(List<Map<String, String>> pushes) {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        for (Map<String, String> dados : pushes) {
            if (!token.equals(dados.remove("to"))) {
                continue;
            }
            Intent i = new Intent("com.google.firebase.MESSAGING_EVENT");
            i.setClassName(app, app.getPackageName() + ".TxmFirebaseMessagingService");
            dados.forEach(i::putExtra);
            entregar(i);
        }
    }

    /** Starts a service of the app with the intent, as the system would for it. */
    public void entregar(Intent intent) {
        iniciarServico(intent);
        processar(Duration.ofMillis(300));
    }

    //------------------------ The user's steps ----------------------------------------------------

    /**
     * The latest dialog still showing (one shown later may be gone already), unless it belongs to
     * a screen that another now covers.
     */
    private Dialog dialogo() {
        List<Dialog> abertos = ShadowDialog.getShownDialogs();
        for (int i = abertos.size() - 1; i >= 0; i--) {
            Dialog d = abertos.get(i);
            if (!d.isShowing() || d.getWindow() == null) {
                continue;
            }
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            return c instanceof Activity && c != tela() ? null : d;
        }
        return null;
    }

    /** The view tree in front: the dialog in front, else the activity's window. */
    private View frente() {
        Dialog d = dialogo();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        Activity a = tela();
        return a == null ? null : a.getWindow().getDecorView();
    }

    public View achar(String idOuTexto) {
        View raiz = frente();
        int id = app.getResources().getIdentifier(idOuTexto, "id", app.getPackageName());
        if (id != 0 && raiz != null) {
            View v = raiz.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return porTexto(raiz, idOuTexto);
    }

    private static View porTexto(View v, String texto) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && texto.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View achado = porTexto(g.getChildAt(i), texto);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    public void tocar(String idOuTexto) {
        View v = achar(idOuTexto);
        if (v == null) {
            throw new IllegalArgumentException("nada a tocar: " + idOuTexto);
        }
        View alvo = v;
        while (!alvo.isClickable() && alvo.getParent() instanceof View && !(alvo.getParent() instanceof AdapterView)) {
            alvo = (View) alvo.getParent();
        }
        if (!v.isEnabled() || !alvo.isEnabled()) {
            throw new IllegalArgumentException("desativado, não atende ao toque: " + idOuTexto);
        }
        if (v instanceof SeekBar) {
            deslizar((SeekBar) v);
            return;
        }
        if (alvo.getParent() instanceof AdapterView) {
            AdapterView<?> lista = (AdapterView<?>) alvo.getParent();
            int pos = lista.getPositionForView(alvo);
            lista.performItemClick(alvo, pos, lista.getItemIdAtPosition(pos));
        } else {
            (alvo.isClickable() ? alvo : v).performClick();
        }
        processar(Duration.ofMillis(1500));
    }

    /** Slides the bar's thumb all the way, as a finger would. */
    private void deslizar(SeekBar barra) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(barra).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(barra);
        barra.setProgress(barra.getMax());
        l.onStopTrackingTouch(barra);
        processar(Duration.ofMillis(1500));
    }

    public void digitar(String id, String texto) {
        View v = achar(id);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("campo não encontrado: " + id);
        }
        ((EditText) v).setText(texto);
        processar(Duration.ofMillis(200));
    }

    /** Picks the item with the given text in the list, spinner or dialog list in front. */
    public void escolher(String texto) {
        AdapterView<?> lista = lista(frente(), texto);
        if (lista == null) {
            throw new IllegalArgumentException("item não encontrado: " + texto);
        }
        for (int i = 0; i < lista.getCount(); i++) {
            if (String.valueOf(lista.getItemAtPosition(i)).contains(texto)) {
                if (lista instanceof android.widget.Spinner) {
                    lista.setSelection(i);
                } else {
                    lista.performItemClick(null, i, lista.getItemIdAtPosition(i));
                }
                break;
            }
        }
        processar(Duration.ofMillis(1500));
    }

    private static AdapterView<?> lista(View v, String texto) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> l = (AdapterView<?>) v;
            for (int i = 0; i < l.getCount(); i++) {
                if (String.valueOf(l.getItemAtPosition(i)).contains(texto)) {
                    return l;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> l = lista(g.getChildAt(i), texto);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Presses the back key: its down and up events go to the dialog in front, else to the screen,
     * so the app's own key handlers see them.
     */
    public void voltar() {
        Dialog d = dialogo();
        android.view.Window.Callback alvo = d != null ? d : tela();
        if (alvo != null) {
            alvo.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            alvo.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        processar(Duration.ofMillis(1000));
    }

    /** A GPS fix at the given place, as the receiver would give it, stamped on the phone's clock. */
    public void posicao(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(ligado + SystemClock.elapsedRealtime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    //------------------------ What shows ----------------------------------------------------------

    /** The texts of the visible views in front, the dialog's and the latest toast's. */
    public String descrever() {
        StringBuilder sb = new StringBuilder();
        Activity a = tela();
        sb.append(a == null ? "(nenhuma tela)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            textos(a.getWindow().getDecorView(), sb);
        }
        Dialog d = dialogo();
        if (d != null) {
            sb.append("  [diálogo]\n");
            textos(d.getWindow().getDecorView(), sb);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("  [toast] ").append(toast).append('\n');
        }
        return sb.toString();
    }

    public static void textos(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                sb.append("  ").append(v instanceof EditText ? "[campo] " : "").append(t.replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                textos(g.getChildAt(i), sb);
            }
        }
    }

    /** Saves a picture of the screen in front. */
    public void fotografar(File arquivo) throws Exception {
        View v = frente();
        if (v == null || v.getWidth() == 0) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String ultimoToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void limparToasts() {
        ShadowToast.reset();
    }
}
