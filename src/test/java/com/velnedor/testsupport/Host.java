package com.velnedor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, as Android does it: starts the stand-ins,
 * launches the manifest's launcher activity, starts the activities and services the app asks for
 * (each once; services stop when they stop themselves, and ActivityManager lists the running
 * ones and the front task), hands results back, answers permission requests as a user who allows
 * them, plays Google Play services (PlayServices), the other makers' sign-in apps (ProviderApps)
 * and the WebView's pages (Browser), and lets time pass.
 * It also reads what the screen shows, and taps, types and presses back as a user does.
 * Each test runs in a new app process: close() renews Robolectric's sandbox, so the next test loads
 * the app's classes (and their static state) anew.
 */
public final class Host implements AutoCloseable {

    public final StandIn ies;
    public final StandIn core;
    private final PlayServices playServices;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private ShadowActivity.PermissionsRequest answered;
    private ShadowActivity.PermissionsRequest shown;
    private long shownAt;
    private final List<Service> services = new ArrayList<>();
    private final List<android.net.ConnectivityManager.NetworkCallback> told = new ArrayList<>();
    /**
     * What an outside app (the camera, the photo picker) hands back when the app starts it for a
     * result: the result data (RESULT_OK), or null (RESULT_CANCELED). Null: nothing answers.
     */
    public java.util.function.Function<Intent, Intent> outsideApp;
    private final Browser browser = new Browser();
    /** What the app sent to other apps (a browser, the camera), in order. */
    public final List<Intent> outside = new ArrayList<>();

    private Host(StandIn ies, StandIn core, PlayServices playServices) {
        this.ies = ies;
        this.core = core;
        this.playServices = playServices;
    }

    /**
     * Starts the IES and core-service stand-ins and points the app's core-service URL at them; the
     * IES stand-in sends GCM messages to the device's Play services (PlayServices).
     */
    public static Host start() throws Exception {
        broker();
        PlayServices playServices = PlayServices.start();
        int corePort;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            corePort = s.getLocalPort();
        }
        StandIn ies = StandIn.start("stubs/ies-server/server.py", "--core-url", "http://127.0.0.1:" + corePort,
                "--gcm-url", playServices.url);
        // The China station is the same IES stand-in under another host name, so a station can be switched.
        StandIn core = StandIn.start("stubs/core-service/server.py", "--port", String.valueOf(corePort), "--ies-url", ies.url,
                "--ies-url-cn", ies.url.replace("127.0.0.1", "localhost"));
        System.setProperty("coreservice.url", core.url);
        System.setProperty("wechat.api.url", core.url);
        FacebookHosts.pointAt(core.url);
        return new Host(ies, core, playServices);
    }

    /**
     * The app's process ends with the test: Robolectric keeps the classes of a test (and so the
     * app's singletons and their state) for the next one, so the next test gets new ones, as a new
     * process of the app would.
     */
    private static void endProcess() {
        try {
            Class<?> runner = Class.forName("org.robolectric.RobolectricTestRunner");
            java.lang.reflect.Field injector = runner.getDeclaredField("DEFAULT_INJECTOR");
            injector.setAccessible(true);
            Object manager = ((org.robolectric.util.inject.Injector) injector.get(null))
                .getInstance(Class.forName("org.robolectric.internal.SandboxManager"));
            java.lang.reflect.Field sandboxes = manager.getClass().getDeclaredField("sandboxesByKey");
            sandboxes.setAccessible(true);
            synchronized (manager) {
                ((Map<?, ?>) sandboxes.get(manager)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's sandboxes could not be renewed", e);
        }
    }

    /**
     * The push broker the IES stand-in names (amqp://127.0.0.1:5672): Debian's rabbitmq-server,
     * started when it is installed and not yet running. True when it takes connections.
     */
    public static boolean broker() throws Exception {
        if (!open(5672) && new File("/usr/sbin/rabbitmq-server").exists()) {
            new ProcessBuilder("service", "rabbitmq-server", "start").inheritIO().start().waitFor();
            for (int i = 0; i < 100 && !open(5672); i++) {
                Thread.sleep(100);
            }
        }
        return open(5672);
    }

    private static boolean open(int port) {
        try (java.net.Socket s = new java.net.Socket()) {
            s.connect(new java.net.InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (java.io.IOException closed) {
            return false;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static final String ANDROID_ID = "5e1d3a0c9b7f2468";

    /** Launches the activity that the manifest names MAIN/LAUNCHER. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app(), found.get(0).activityInfo.name);
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, ANDROID_ID);
        // a phone's shared storage is mounted, and an outside app shows web pages and files (a
        // browser, a document viewer)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("http");
        pages.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, pages);
        for (String type : new String[] {"application/pdf", "text/plain", "image/*", "video/*"}) {
            IntentFilter files = new IntentFilter(Intent.ACTION_VIEW, type);
            files.addCategory(Intent.CATEGORY_DEFAULT);
            files.addDataScheme("content");
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, files);
        }
        bindable(org.eclipse.paho.android.service.MqttService.class);
        videoDecoder();
        install();
        PlayServices.install();
        ProviderApps.install();
        open(main, null);
        pass(100);
        return current();
    }

    /**
     * What installing does on a device: the manifest's normal (install-time) permissions are
     * granted, and the shared storage is mounted.
     */
    private void install() throws Exception {
        List<String> normal = java.util.Arrays.asList(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.VIBRATE);
        for (String p : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (normal.contains(p)) {
                shadowOf(app()).grantPermissions(p);
            }
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Lets the app bind this service of its manifest, as Android would. */
    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent().setClassName(app(), type.getName());
        Service service = Robolectric.buildService(type, intent).create().get();
        services.add(service);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type), service.onBind(intent));
    }

    /**
     * The device's H.264 decoder, as a phone has one (the host has none): listed for the baseline
     * profile up to 1080p, as a phone lists it; here it hands each frame's data on as the decoded
     * frame (the host draws no video).
     */
    private static void videoDecoder() {
        String name = "c2.device.avc.decoder";
        android.media.MediaFormat format = new android.media.MediaFormat();
        format.setString(android.media.MediaFormat.KEY_MIME, android.media.MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(android.media.MediaFormat.KEY_WIDTH, 1920);
        format.setInteger(android.media.MediaFormat.KEY_HEIGHT, 1080);
        android.media.MediaCodecInfo.CodecProfileLevel baseline = new android.media.MediaCodecInfo.CodecProfileLevel();
        baseline.profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[] {baseline})
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        org.robolectric.shadows.ShadowMediaCodec.addDecoder(name,
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    /** From the start, as a user: the login screen's school (IES) page, then the home screen. */
    public Activity loginIes(String loginId, String password) throws Exception {
        launch();
        until(() -> current() instanceof com.velnedor.aclassonemobile.login.LoginActivity, 30000);
        tap("id:login_switch_constraint_layout");
        pass(500);
        type("id:login_ies_server_edit_text", ies.url);
        type("id:login_teammodelid_username_edit_text", loginId);
        type("id:login_teammodelid_password_edit_text", password);
        tap("id:login_teammodelid_login_button_constraint_layout");
        until(() -> current() instanceof com.velnedor.aclassonemobile.notify.NotifyActivity, 30000);
        firstSync();
        return current();
    }

    /** From the start, as a user: the login screen's TEAM Model ID (core-service account) page, then the home screen. */
    public Activity loginAccount(String loginId, String password) throws Exception {
        launch();
        until(() -> current() instanceof com.velnedor.aclassonemobile.login.LoginActivity, 30000);
        type("id:login_teammodelid_username_edit_text", loginId);
        type("id:login_teammodelid_password_edit_text", password);
        tap("id:login_teammodelid_login_button_constraint_layout");
        until(() -> current() instanceof com.velnedor.aclassonemobile.notify.NotifyActivity, 30000);
        firstSync();
        return current();
    }

    /** As a user waits for the home screen's first sync: until LoadingService has ended (at most 30 s), then a second more. */
    private void firstSync() throws Exception {
        for (int t = 0; t < 30000 && running(com.velnedor.aclassonemobile.loadingservice.LoadingService.class); t += 100) {
            pass(100);
        }
        pass(1000);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Opens the intent's screen (for a result: caller is the activity that asked); false when it
     * belongs to another app (which may answer by opening one of the app's).
     */
    @SuppressWarnings("unchecked")
    private boolean open(Intent intent, Activity caller) throws Exception {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return false; // answered in follow()
        }
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            // an outside app's screen (a browser, the camera, a provider's sign-in)
            outside.add(intent);
            Intent back = ProviderApps.answer(intent);
            if (back != null) {
                open(back, null);
            }
            Intent result = ProviderApps.result(intent);
            if (result != null && current() != null) {
                int code = result.getExtras() == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
                shadowOf(current()).receiveResult(intent, code, result);
            }
            return false;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Android finishes the screens above the one of this class, and that one too (it is
            // created anew), unless SINGLE_TOP: then it stays and is handed the intent (onNewIntent).
            boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type) {
                    if (singleTop) {
                        stack.get(i).newIntent(intent);
                    }
                    while (stack.size() > (singleTop ? i + 1 : i)) {
                        stack.get(stack.size() - 1).get().finish();
                        close(stack.size() - 1);
                    }
                    if (singleTop) {
                        return true;
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        stack.add(controller);
        controller.setup();
        return true;
    }

    /** Lets ms of the app's time pass, in steps, while its threads and the stand-ins work. */
    public void pass(long ms) throws Exception {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
            frame();
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** A frame of the display: scrolling views (a ViewPager's page change) move on as they are drawn. */
    private void frame() throws Exception {
        View root = screen();
        if (root != null) {
            scroll(root);
            ended(root);
        }
    }

    /** The start time of each view animation whose end the view has been told of. */
    private final Map<android.view.animation.Animation, Long> toldEnded = new java.util.IdentityHashMap<>();

    /**
     * Robolectric runs a view's animation, but does not call the view's onAnimationEnd, as Android
     * does after its last frame (ViewGroup.finishAnimatingView): here the view's latest animation,
     * once ended, is told.
     */
    private void ended(View v) throws Exception {
        List<android.view.animation.Animation> all = shadowOf(v).getAnimations();
        if (!all.isEmpty()) {
            android.view.animation.Animation a = all.get(all.size() - 1);
            Long start = a.getStartTime();
            if (a.hasEnded() && !start.equals(toldEnded.get(a))) {
                toldEnded.put(a, start);
                viewMethod(v, "onAnimationEnd");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ended(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void scroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                scroll(g.getChildAt(i));
            }
        }
    }

    private static void viewMethod(View v, String name) throws Exception {
        java.lang.reflect.Method m = View.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(v);
    }

    /** Runs the app until cond holds, or fails after the given time (of the app's and of the clock's). */
    public void until(java.util.function.BooleanSupplier cond, long ms) throws Exception {
        // the app's time and as much real time: its threads and the stand-ins work in real time
        long end = System.currentTimeMillis() + ms;
        for (long t = 0; (t < ms || System.currentTimeMillis() < end) && !cond.getAsBoolean(); t += 100) {
            pass(100);
        }
        if (!cond.getAsBoolean()) {
            throw new AssertionError("timed out; the screen shows: " + texts());
        }
    }

    /** Does what Android does after the app asked for it: activities, services, results, permissions. */
    private void follow() throws Exception {
        Application app = app();
        // Android tells a new network callback at once of the network that is up.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (!told.contains(cb) && cm.getActiveNetwork() != null) {
                told.add(cb);
                cb.onAvailable(cm.getActiveNetwork());
            }
        }
        Activity top = current();
        if (top != null) {
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != shown) {
                shown = request;
                shownAt = SystemClock.uptimeMillis();
            }
            // the user reads the permission dialog for a second before allowing
            if (request != null && request != answered && SystemClock.uptimeMillis() - shownAt >= 1000) {
                answered = request;
                String[] asked = request.requestedPermissions;
                int code = request.requestCode;
                shadowOf(app).grantPermissions(asked);
                int[] granted = new int[asked.length];
                top.onRequestPermissionsResult(code, asked, granted);
            }
        }
        // Every start is logged twice (as started, and for a result with request code -1 when
        // none was asked): each is opened once, in the order the app asked. An outside app's
        // screen answers through the camera stand-in or outsideApp.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult f; (f = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(0, f);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult f : started) {
            Activity caller = current();
            if (open(f.intent, f.requestCode >= 0 ? caller : null)) {
                // (a screen handed a new intent keeps the request it was opened for)
                if (f.requestCode >= 0 && caller != null && current() != caller && !requests.containsKey(current())) {
                    requests.put(current(), f);
                    callers.put(current(), caller);
                }
            } else if (f.requestCode >= 0 && caller != null && camera(caller, f.intent)) {
                continue;
            } else if (f.requestCode >= 0 && caller != null && outsideApp != null) {
                Intent data = outsideApp.apply(f.intent);
                shadowOf(caller).receiveResult(f.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        }
        playServices.deliver();
        // services after screens: a screen the app opened is up (its receivers listening) before
        // a service it started at the same time reports
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            startService(s);
        }
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
            stopService(s);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Service s : new ArrayList<>(services)) {
            if (shadowOf(s).isStoppedBySelf()) {
                s.onDestroy();
                services.remove(s);
                continue;
            }
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, s.getClass());
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                close(i);
            }
        }
        // the front task: its first and its top screen
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = current().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        if (current() != null) {
            browser.follow(current().getWindow().getDecorView());
        }
    }

    /** The camera app (a device here): writes a 480x640 photo at EXTRA_OUTPUT and answers RESULT_OK. */
    private boolean camera(Activity caller, Intent intent) throws Exception {
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || intent.resolveActivity(app().getPackageManager()) != null) {
            return false;
        }
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3a7bd5);
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent().putExtra("data", photo);
        if (output != null) {
            try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            data = null;
        }
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, data);
        return true;
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity done = controller.get();
        boolean wasTop = index == stack.size();
        if (!done.isDestroyed()) {
            if (wasTop) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        ShadowActivity.IntentForResult request = requests.remove(done);
        Activity caller = callers.remove(done);
        if (request != null && caller != null && !caller.isDestroyed()) {
            shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
            stack.get(stack.size() - 1).restart().start().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            return;
        }
        for (Service s : services) {
            if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
                s.onStartCommand(intent, 0, 1);
                return;
            }
        }
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        services.add(service);
    }

    private void stopService(Intent intent) {
        for (Service s : new ArrayList<>(services)) {
            if (intent.getComponent() != null && s.getClass().getName().equals(intent.getComponent().getClassName())) {
                s.onDestroy();
                services.remove(s);
            }
        }
    }

    public boolean running(Class<? extends Service> type) {
        for (Service s : services) {
            if (type.isInstance(s)) {
                return true;
            }
        }
        return false;
    }

    /** The latest showing dialog, unless it belongs to an activity below the top one. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.content.Context owner = dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return owner instanceof Activity && owner != current() ? null : dialog;
    }

    /** The window a user sees on top: a showing pop-up menu or dialog, else the top activity's. */
    public View screen() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity top = current();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The visible texts of the screen, then the latest toast. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity top = current();
        if (top != null) {
            collect(top.getWindow().getDecorView(), out);
            browser.texts(top.getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.add("toast: " + toast);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The view with this id name (or with this text) that a user sees on the screen, scrolled to when it lies below. */
    public View find(String target) {
        View root = screen();
        java.util.function.Predicate<View> match;
        if (target.startsWith("id:")) {
            int id = app().getResources().getIdentifier(target.substring(3), "id", app().getPackageName());
            match = v -> id != 0 && v.getId() == id;
        } else {
            String text = target.startsWith("text:") ? target.substring(5) : target;
            match = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
        }
        View found = find(root, match);
        if (found == null && root != null) {
            // below the fold: a user scrolls it into view
            List<View> shown = new ArrayList<>();
            shown(root, match, shown);
            for (int i = 0; i < shown.size() && found == null; i++) {
                View v = shown.get(i);
                v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                found = find(root, match);
            }
        }
        return found;
    }

    private static void shown(View v, java.util.function.Predicate<View> match, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                shown(g.getChildAt(i), match, out);
            }
        }
    }

    /** Depth first, skipping what is hidden or off the screen (a ViewPager's other pages). */
    private static View find(View v, java.util.function.Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        Rect seen = new Rect();
        if (v.getParent() instanceof AdapterView && v.getGlobalVisibleRect(seen) && seen.height() < v.getHeight()) {
            List<View> inRow = new ArrayList<>();
            shown(v, match, inRow);
            if (!inRow.isEmpty()) {
                // a list's row that peeks out at the list's edge: a user scrolls the list to show it whole
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), match);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A permission dialog is modal: the user answers it before touching the app. */
    private void answerFirst() throws Exception {
        for (int i = 0; i < 40 && shown != null && shown != answered; i++) {
            pass(50);
        }
    }

    public void tap(String target) throws Exception {
        answerFirst();
        View v = find(target);
        if (v == null && target.startsWith("text:") && current() != null
                && browser.tapLink(current().getWindow().getDecorView(), target.substring(5))) {
            pass(100); // a link on a web page
            return;
        }
        if (v == null) {
            throw new AssertionError("no " + target + " on the screen: " + texts());
        }
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof RecyclerView) {
                touch(v); // in a RecyclerView the list may watch the touch itself
                pass(100);
                return;
            }
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !v.isClickable()) {
            if (v.getParent() instanceof AdapterView) {
                // a row of a list: the list hears the tap
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                pass(100);
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        pass(100);
    }

    /** On the web page shown: fills the form whose button reads button (field name, value, ...) and sends it. */
    public void submit(String button, String... fields) throws Exception {
        if (current() == null || !browser.submit(current().getWindow().getDecorView(), button, fields)) {
            throw new AssertionError("no form with " + button + " on the screen: " + texts());
        }
        pass(100);
    }

    /** Scrolls the lists on the screen, as a user does, until target shows. */
    public void scrollTo(String target) throws Exception {
        List<android.widget.AbsListView> lists = new ArrayList<>();
        lists(screen(), lists);
        for (android.widget.AbsListView list : lists) {
            for (int position = 0; find(target) == null && position < list.getCount(); position++) {
                list.setSelection(position);
                pass(50);
            }
        }
        if (find(target) == null) {
            throw new AssertionError("no " + target + " in the lists on the screen: " + texts());
        }
    }

    private static void lists(View v, List<android.widget.AbsListView> out) {
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (v instanceof android.widget.AbsListView) {
            out.add((android.widget.AbsListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A finger put on target and moved down by dy pixels, then lifted (a pull to refresh). */
    public void pullDown(String target, int dy) throws Exception {
        View v = find(target);
        if (v == null) {
            throw new AssertionError("no " + target + " on the screen: " + texts());
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + 10;
        View root = v.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            pass(16);
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        pass(500);
    }

    /** A finger's tap on the screen at the view's centre (down, then up), for rows that watch touches. */
    public void touch(String target) throws Exception {
        View v = find(target);
        if (v == null) {
            throw new AssertionError("no " + target + " on the screen: " + texts());
        }
        touch(v);
    }

    public void touch(View v) throws Exception {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // a finger lands on what a user sees at rest, not on a page that still slides in (a pager catches that touch)
        int[] was = {at[0] + 1, at[1]};
        for (int i = 0; i < 20 && !java.util.Arrays.equals(at, was); i++) {
            was = at.clone();
            pass(50);
            v.getLocationInWindow(at);
        }
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View root = v.getRootView();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 50, action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        pass(400); // a finger's next tap comes later than a double tap's would
    }

    public void type(String target, String text) throws Exception {
        answerFirst();
        View v = find(target);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no field " + target + " on the screen: " + texts());
        }
        ((EditText) v).setText(text);
        pass(50);
    }

    public void back() throws Exception {
        answerFirst();
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        pass(100);
    }

    /**
     * Writes the screen as a PNG and its texts beside it. The PNG is the window's copy (PixelCopy): under
     * native graphics Robolectric renders it with the hardware renderer (its robolectric.pixelCopyRenderMode
     * is "hardware" unless set otherwise), as a phone does, each view on a canvas of its own.
     */
    public void snapshot(File dir, String name) throws Exception {
        dir.mkdirs();
        View root = screen() == null ? null : screen().getRootView();
        try (java.io.PrintWriter w = new java.io.PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            w.println(current() == null ? "(no activity)" : current().getClass().getName());
            for (String t : texts()) {
                w.println(t);
            }
        }
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0 && root.getViewRootImpl() != null) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            int[] copied = {-1};
            android.view.PixelCopy.request(root.getViewRootImpl().mSurface, bitmap, result -> copied[0] = result,
                    new android.os.Handler(Looper.getMainLooper()));
            shadowOf(Looper.getMainLooper()).idle();
            if (copied[0] != android.view.PixelCopy.SUCCESS) {
                throw new AssertionError("no copy of the screen: " + copied[0]);
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The app's process ends (the user leaves it, the system reclaims it): its screens and services go, its stored data stays. */
    public void quit() {
        closeScreens();
        for (Service s : services) {
            s.onDestroy();
        }
        services.clear();
    }

    @Override
    public void close() {
        quit(); // the MQTT service closes its connections
        core.close();
        ies.close();
        playServices.close();
        endProcess();
    }

    private void closeScreens() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                Activity a = stack.get(i).get();
                if (!a.isDestroyed()) {
                    stack.get(i).pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity already torn down by the app
            }
        }
        stack.clear();
    }
}
