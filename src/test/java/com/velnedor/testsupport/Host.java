package com.velnedor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The host's part of running the app under Robolectric, as Android does it: starts the stand-ins,
 * launches the manifest's launcher activity, starts the activities and services the app asks for,
 * hands results back, answers permission requests as a user who allows them, and lets time pass.
 * It also reads what the screen shows, and taps, types and presses back as a user does.
 */
public final class Host implements AutoCloseable {

    public final StandIn ies;
    public final StandIn core;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private ShadowActivity.PermissionsRequest answered;
    private final List<Service> services = new ArrayList<>();
    /** What the app asked other apps to show (a browser's page, the camera), newest last. */
    public final List<Intent> outside = new ArrayList<>();

    private Host(StandIn ies, StandIn core) {
        this.ies = ies;
        this.core = core;
    }

    /** Starts the IES and core-service stand-ins and points the app's core-service URL at them. */
    public static Host start() throws Exception {
        newProcess();
        int corePort;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            corePort = s.getLocalPort();
        }
        StandIn ies = StandIn.start("stubs/ies-server/server.py", "--core-url", "http://127.0.0.1:" + corePort);
        StandIn core = StandIn.start("stubs/core-service/server.py", "--port", String.valueOf(corePort), "--ies-url", ies.url);
        System.setProperty("coreservice.url", core.url);
        return new Host(ies, core);
    }

    /**
     * Each run is a new app process, as after a fresh install. Robolectric renews Android's state
     * for each test but not the app's own static fields, so what an earlier run in this JVM left
     * there is dropped: its singletons (made anew on first use), statics holding another
     * singleton (given the new one), collections (emptied), flags (cleared) and statics holding
     * the earlier app's Android objects (a Context, a database, preferences).
     */
    private static void newProcess() throws Exception {
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Path classes = Paths.get("target", "classes");
        List<Field> left = new ArrayList<>();
        try (Stream<Path> all = Files.walk(classes.resolve("com/velnedor"))) {
            for (Path f : (Iterable<Path>) all.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type;
                try {
                    type = Class.forName(name, false, Host.class.getClassLoader());
                } catch (Throwable e) {
                    continue;
                }
                if (unsafe.shouldBeInitialized(type)) {
                    continue; // not used by an earlier run
                }
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        left.add(field);
                    }
                }
            }
        }
        for (Field field : left) {
            Class<?> t = field.getType();
            Object value = field.get(null);
            if (t == field.getDeclaringClass() || value instanceof Context && value != app()
                    || value instanceof SQLiteDatabase || value instanceof SharedPreferences) {
                field.set(null, null);
            } else if (t == boolean.class) {
                field.setBoolean(null, false);
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            }
        }
        for (Field field : left) {
            Object value = field.get(null);
            if (value != null && field.getType() != field.getDeclaringClass() && value.getClass().getName().startsWith("com.velnedor.")) {
                try {
                    Method getInstance = field.getType().getMethod("getInstance");
                    if (Modifier.isStatic(getInstance.getModifiers()) && field.getType().isAssignableFrom(getInstance.getReturnType())) {
                        field.set(null, getInstance.invoke(null));
                    }
                } catch (NoSuchMethodException e) {
                    // a plain object of the earlier run, left as it is
                }
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the activity that the manifest names MAIN/LAUNCHER. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app(), found.get(0).activityInfo.name);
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
        open(main);
        pass(100);
        return current();
    }

    /** Lets the app bind this service of its manifest, as Android would. */
    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent().setClassName(app(), type.getName());
        Service service = Robolectric.buildService(type, intent).create().get();
        services.add(service);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type), service.onBind(intent));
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
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // answered in follow()
        }
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            outside.add(intent); // an outside app's screen (a browser, a viewer, the camera)
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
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
    private void frame() {
        View root = screen();
        if (root != null) {
            scroll(root);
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

    /** Runs the app until cond holds, or fails after the given time (the app's, and at least as much on the clock). */
    public void until(java.util.function.BooleanSupplier cond, long ms) throws Exception {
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
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            startService(s);
        }
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
            stopService(s);
        }
        Activity top = current();
        if (top != null) {
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                String[] asked = request.requestedPermissions;
                int code = request.requestCode;
                shadowOf(app).grantPermissions(asked);
                int[] granted = new int[asked.length];
                top.onRequestPermissionsResult(code, asked, granted);
            }
        }
        // Every start is logged twice (with and without its request code), newest first: each is
        // opened once, in the order the app made them.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            Activity caller = current();
            open(s.intent);
            if (s.requestCode >= 0 && caller != null && current() != caller) {
                requests.put(current(), s);
                callers.put(current(), caller);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                close(i);
            }
        }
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
        if (wasTop && !stack.isEmpty()) {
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

    /** The window a user sees on top: a showing pop-up menu or dialog, else the top activity's. */
    public View screen() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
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
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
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
            if (id == 0) {
                return null;
            }
            match = v -> v.getId() == id;
        } else {
            String text = target.startsWith("text:") ? target.substring(5) : target;
            match = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
        }
        View found = find(root, match);
        if (found == null && root != null) {
            // as a user scrolls a page (a ScrollView) down to what is on it
            View below = findShown(root, match);
            if (below != null && below.requestRectangleOnScreen(new Rect(0, 0, below.getWidth(), below.getHeight()), true)) {
                shadowOf(Looper.getMainLooper()).idle();
                found = find(root, match);
            }
        }
        return found;
    }

    private static View findShown(View v, java.util.function.Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), match);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Depth first, skipping what is hidden or off the screen (a ViewPager's other pages). */
    private static View find(View v, java.util.function.Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) {
            return null;
        }
        if (match.test(v)) {
            return v;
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

    public void tap(String target) throws Exception {
        View v = find(target);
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

    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    public void type(String target, String text) throws Exception {
        View v = find(target);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no field " + target + " on the screen: " + texts());
        }
        ((EditText) v).setText(text);
        pass(50);
    }

    public void back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        pass(100);
    }

    /** Writes the screen as a PNG (where native graphics can draw it) and its texts beside it. */
    public void snapshot(File dir, String name) throws Exception {
        dir.mkdirs();
        View root = screen();
        try (java.io.PrintWriter w = new java.io.PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            w.println(current() == null ? "(no activity)" : current().getClass().getName());
            for (String t : texts()) {
                w.println(t);
            }
        }
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Override
    public void close() {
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
        core.close();
        ies.close();
    }
}
