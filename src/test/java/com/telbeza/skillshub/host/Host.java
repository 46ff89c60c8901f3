package com.telbeza.skillshub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.elasticmenu.menuview.ElasticMenuView;
import com.telbeza.skillshub.runtime.module.service.ModuleManagerService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import backend.BackendServer;
import smlapp.SignedInAccountProvider;

/**
 * Plays the part of Android for the app under Robolectric, and no more: it binds
 * ModuleManagerService, runs every service the app starts as Android would (an IntentService's
 * onHandleIntent, a Service's onStartCommand on its one instance), starts the activities the app
 * asks for and hands their results back, and lets the main looper and background work run until
 * the app is idle. The backend stand-in is started first, and the "skillshub.server" property
 * points the app at it.
 */
public class Host {

    private static final String TRANSFERS = "com.amazonaws.mobileconnectors.s3.transferutility.";
    private static BackendServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Class<?> transferPool = ReflectionHelpers.loadClass(getClass().getClassLoader(), TRANSFERS + "TransferThreadPool");
    private final List<ShadowActivity.IntentForResult> external = new ArrayList<>();
    private int startId;
    private Bitmap frame;
    private int toastsShown;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public Host() {
        startServer();
        // A fresh app process: the S3 transfer library keeps its database and listeners in statics.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), TRANSFERS + "TransferDBUtil"), "transferDBBase", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), TRANSFERS + "TransferStatusUpdater"), "listeners").clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The device: the user allows every permission the app asks for, GPS has a fix, the
        // speaker plays any clip for two seconds, and the gallery serves files on this machine.
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Robolectric.setupContentProvider(Gallery.class, "media");
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Service moduleService = service(ModuleManagerService.class, new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ModuleManagerService.class), moduleService.onBind(new Intent()));
    }

    /** The backend stand-in that the app of the latest Host talks to. */
    public static synchronized BackendServer server() {
        return server;
    }

    /**
     * Each app starts against a fresh backend stand-in, serving a new copy of stubs/server/sample
     * at the same address, which the app reads once.
     */
    private static synchronized void startServer() {
        int port = 0;
        if (server != null) {
            port = java.net.URI.create(server.url()).getPort();
            server.stop();
        }
        try {
            Path copy = Files.createTempDirectory("skillshub-server");
            Path sample = new File("stubs/server/sample").toPath();
            try (Stream<Path> files = Files.walk(sample)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, copy.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            server = new BackendServer(copy.toFile(), port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("skillshub.server", server.url());
    }

    /** Posts JSON to the server stand-in, as another device would, and hands back the answer. */
    public static HttpURLConnection post(String path, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }

    public Application app() {
        return app;
    }

    /** Installs the SML app, newer than the version the app requires, with an account signed in. */
    public void installSml(String customerId, String userName) {
        PackageInfo sml = new PackageInfo();
        sml.packageName = "com.telbeza.android.ui";
        sml.versionCode = 202004;
        shadowOf(app.getPackageManager()).installPackage(sml);
        SignedInAccountProvider.signIn(customerId, userName);
        Robolectric.setupContentProvider(SignedInAccountProvider.class, "com.telbeza.android.ui.skyscapeaccountinfo");
    }

    /** Connects the device to the network or cuts it off, and tells the apps as Android does. */
    @SuppressWarnings("deprecation")
    public void online(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Turns the device between portrait and landscape. */
    public void rotate() {
        boolean portrait = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        // An activity that is recreated for the new orientation gets its window back.
        screens.peek().controller.configurationChange(app.getResources().getConfiguration()).visible();
        idle();
    }

    /** Starts an activity as the launcher would, on top of the ones already open. */
    public Activity start(Intent intent) {
        launch(intent, -1);
        idle();
        return top();
    }

    public Activity start(Class<? extends Activity> activity) {
        return start(new Intent(app, activity));
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        Screen below = screens.peek();
        if (below != null) below.controller.pause();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) below.controller.saveInstanceState(new android.os.Bundle()).stop();
    }

    /** Runs the app until nothing is left to do, moving the clock on by up to the given time. */
    public void idle(Duration budget) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long until = System.currentTimeMillis() + 60_000;
        Duration left = budget;
        int frames = 0;
        for (int quiet = 0; quiet < 6 && System.currentTimeMillis() < until; ) {
            boolean busy = false;
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            busy |= runServices();
            for (Runnable task; (task = tasks.poll()) != null; busy = true) task.run();
            busy |= runActivities();
            // The loopers that the app and its libraries run on their own threads have settled too,
            // and so have the S3 library's transfer tasks on its two thread pools.
            if (ShadowLooper.getAllLoopers().stream().anyMatch(looper -> looper.getThread().isAlive() && !shadowOf(looper).isIdle())
                    || Stream.of("executorMainTask", "executorPartTask").map(name -> ReflectionHelpers.<ThreadPoolExecutor>getStaticField(transferPool, name))
                            .anyMatch(pool -> pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()))) {
                busy = true;
                sleep(5);
            }
            // Once the app is quiet, the display draws the frames of a changed window as the clock
            // moves on (a few: some views ask for a new frame at every draw); scrolls and some
            // views move on only as they draw.
            boolean draw = !busy && frames < 8 && dirty();
            if (draw) {
                render();
                frames++;
            }
            if (busy) {
                quiet = 0;
            } else if (!left.isZero() && (draw || main.getNextScheduledTaskTime().toMillis() > 0)) {
                Duration step = Duration.ofMillis(Math.min(100, left.toMillis()));
                main.idleFor(step);
                left = left.minus(step);
            } else {
                quiet++;
                sleep(30);
            }
        }
    }

    private boolean dirty() {
        if (top() == null) return false;
        for (View window : windows()) {
            if (window.isDirty()) return true;
        }
        return false;
    }

    public void idle() {
        idle(Duration.ofSeconds(4));
    }

    /** Lets the time pass, in real time and on the app's clock alike, while the app keeps running. */
    public void pass(Duration time) {
        long start = System.currentTimeMillis(), clock = SystemClock.uptimeMillis();
        for (long passed = 0; ; passed = Math.min(time.toMillis(), System.currentTimeMillis() - start)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, passed - (SystemClock.uptimeMillis() - clock))));
            idle(Duration.ZERO);
            if (passed == time.toMillis()) return;
        }
    }

    private boolean runServices() {
        boolean ran = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ran = true) {
            // Robolectric records each bindService call among the started services too: the bind
            // intent names the bound service and carries nothing.
            if (intent.getExtras() == null && intent.getComponent().getClassName().equals(ModuleManagerService.class.getName())) continue;
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    runIntentService(type, intent);
                } else {
                    service(type.asSubclass(Service.class), intent).onStartCommand(intent, 0, ++startId);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return ran;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runIntentService(Class<?> type, Intent intent) {
        Robolectric.buildIntentService((Class) type, intent).create().handleIntent().destroy();
    }

    /** A plain service lives on once created, as a started or bound service does on Android. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type, Intent intent) {
        return (T) services.computeIfAbsent(type, t -> Robolectric.buildService((Class<T>) t, intent).create().get());
    }

    private boolean runActivities() {
        boolean ran = false;
        for (ShadowActivity.IntentForResult started; top() != null
                && (started = shadowOf(top()).getNextStartedActivityForResult()) != null; ran = true) {
            Intent intent = started.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent, started.requestCode);
            } else {
                external.add(started);
                System.out.println("-> outside the app: " + intent.toUri(0));
            }
        }
        while (!screens.isEmpty() && top().isFinishing()) {
            Screen done = screens.pop();
            Activity finished = done.controller.get();
            ShadowActivity result = shadowOf(finished);
            Object windowToken = finished.getWindow().getDecorView().getWindowToken();
            done.controller.pause().stop().destroy();
            // As on Android, the windows that a closed screen leaves open, its dialogs and
            // pop-ups, go with it.
            for (Object token : new Object[] {windowToken, ReflectionHelpers.getField(finished, "mToken")}) {
                if (token != null) {
                    ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "closeAll",
                            ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, token),
                            ReflectionHelpers.ClassParameter.from(String.class, finished.getClass().getName()),
                            ReflectionHelpers.ClassParameter.from(String.class, "Activity"));
                }
            }
            ran = true;
            if (!screens.isEmpty()) {
                screens.peek().controller.restart();
                if (done.requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.intent, result.getResultCode(), result.getResultIntent());
                }
                screens.peek().controller.resume();
            }
        }
        return ran;
    }

    /**
     * Answers the last request that went outside the app, such as a picker, as that app would: the
     * app's screen went to the background meanwhile, and it gets the result as it comes back.
     */
    public void answerOutside(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = external.remove(external.size() - 1);
        ActivityController<? extends Activity> screen = screens.peek().controller;
        screen.pause().stop().restart();
        shadowOf(top()).receiveResult(request.intent, resultCode, data);
        screen.resume();
        idle();
    }

    public List<ShadowActivity.IntentForResult> outside() {
        return external;
    }

    /** Picks a file in the gallery that the app opened, as the user would. */
    public void pick(File file) {
        answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + file.getAbsolutePath())));
    }

    /** Drags the row at one position of a list to another, one row at a time, as a finger would. */
    public void drag(ListView list, int from, int to) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, rowCenter(list, from), 0));
        for (int row = from; row != to; ) {
            row += to > from ? 1 : -1;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, rowCenter(list, row), 0));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, rowCenter(list, to), 0));
        idle();
    }

    private static float rowCenter(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2f;
    }

    /** Every window on screen, bottom first: the top activity, its dialogs and pop-ups. */
    public List<View> windows() {
        // The activities below the top one are hidden, with their dialogs and pop-ups.
        List<Object> hidden = new ArrayList<>();
        for (Screen screen : screens) {
            if (screen == screens.peek()) continue;
            View decor = screen.controller.get().getWindow().getDecorView();
            hidden.add(decor.getWindowToken());
            hidden.add(((WindowManager.LayoutParams) decor.getLayoutParams()).token);
        }
        List<View> shown = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Object token = ((WindowManager.LayoutParams) window.getLayoutParams()).token;
            if (window.isShown() && (token == null || !hidden.contains(token))) shown.add(window);
        }
        return shown;
    }

    /** The topmost shown view with this id name ("console", or "android:button1"), else a hidden one. */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String idName) {
        String[] parts = idName.split(":");
        int id = parts.length == 2
                ? app.getResources().getIdentifier(parts[1], "id", parts[0])
                : app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> windows = windows();
        List<View> found = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) withId(windows.get(i), id, found);
        for (View view : found) {
            if (view.isShown()) return (T) view;
        }
        if (found.isEmpty()) throw new IllegalArgumentException("no view " + idName + " on screen");
        return (T) found.get(0);
    }

    private static void withId(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Types into a field, as the keyboard would. */
    public void type(String idName, String text) {
        this.<TextView>find(idName).setText(text);
        idle();
    }

    /** Taps a view with a finger: down and up in its middle, through its window, so whatever lies on top gets the tap. */
    public void click(String idName) {
        touch(find(idName));
    }

    private void touch(View view) {
        // The finger lands in the middle of the part of the view that is on screen.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        Rect visible = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        visible.intersect(0, 0, window.getWidth(), window.getHeight());
        float x = visible.exactCenterX();
        float y = visible.exactCenterY();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Opens the elastic menu as a finger would: down on its launcher, up the screen, then across
     * until the menu names the item, and lifts there.
     */
    public void menu(String item) {
        List<View> menus = new ArrayList<>();
        for (View window : windows()) withClass(window, ElasticMenuView.class, menus);
        View menu = menus.get(menus.size() - 1);
        TextView label = find("tvItemName");
        int[] at = new int[2];
        menu.getLocationInWindow(at);
        View window = menu.getRootView();
        float y = window.getHeight() * 0.86f;
        send(window, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        for (int x = 0; x < window.getWidth(); x += 8) {
            send(window, MotionEvent.ACTION_MOVE, x, y);
            // The menu lays itself out as it draws, frame by frame.
            for (int frame = 0; frame < 2; frame++) {
                render();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            }
            if (label.getVisibility() == View.VISIBLE && item.contentEquals(label.getText())) {
                send(window, MotionEvent.ACTION_UP, x, y);
                idle();
                return;
            }
        }
        send(window, MotionEvent.ACTION_UP, 0, y);
        throw new IllegalArgumentException("no menu item " + item);
    }

    private static void send(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void withClass(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withClass(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Taps the topmost shown text where it stands. */
    public void tap(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = withText(windows.get(i), text);
            if (view != null) {
                touch(view);
                return;
            }
        }
        throw new IllegalArgumentException("no text " + text + " on screen");
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Back goes to a focusable pop-up or dialog on top, else to the top activity. */
    public void back() {
        // A focusable pop-up on top takes the key, and Back dismisses it.
        List<View> windows = windows();
        View top = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        if (top != null && top.getClass().getSimpleName().equals("PopupDecorView")
                && (((WindowManager.LayoutParams) top.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            return;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (windows.contains(dialogs.get(i).getWindow().getDecorView())) {
                dialogs.get(i).onBackPressed();
                idle();
                return;
            }
        }
        top().onBackPressed();
        idle();
    }

    /** The texts on screen, window by window, with the id of each view that shows one. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            text.append("[").append(((WindowManager.LayoutParams) window.getLayoutParams()).getTitle()).append("]\n");
            collect(window, text);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            text.append("[toast] ").append((Object) ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text")).append("\n");
        }
        return text.toString();
    }

    private void collect(View view, StringBuilder text) {
        // What lies outside the window, such as a pager's other pages, is not on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof WebView) text.append("  page: ").append(((WebView) view).getUrl()).append("\n");
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0 && view instanceof EditText) shown = ((EditText) view).getHint();
            if (shown != null && shown.length() > 0) {
                text.append("  ").append(idName(view))
                        .append(": ").append(shown).append("\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private String idName(View view) {
        // Ids that a screen sets in code, such as 0, 1, 2, name no resource.
        if (view.getId() == View.NO_ID || view.getId() >>> 24 == 0) return "-";
        try {
            return app.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return "-";
        }
    }

    /** Draws every window, bottom first, into one PNG the size of the top activity. */
    public void screenshot(File file) throws IOException {
        Bitmap bitmap = render();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** One frame of the screen: every window drawn, bottom first, as the display would. */
    private Bitmap render() {
        View base = top().getWindow().getDecorView();
        int width = Math.max(1, base.getWidth());
        int height = Math.max(1, base.getHeight());
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = frame;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows()) {
            canvas.save();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != base && params.type != WindowManager.LayoutParams.TYPE_APPLICATION) {
                if (params.dimAmount > 0 && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                }
                int[] at = new int[2];
                window.getLocationOnScreen(at);
                if (at[0] == 0 && at[1] == 0) {
                    at[0] = (base.getWidth() - window.getWidth()) / 2;
                    at[1] = (base.getHeight() - window.getHeight()) / 2;
                }
                canvas.translate(at[0], at[1]);
            }
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
