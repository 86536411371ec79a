package com.velnedor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    /** What the app asked other apps to show (a browser, the camera), latest last. */
    public final List<Intent> outside = new ArrayList<>();

    private Host(StandIn ies, StandIn core) {
        this.ies = ies;
        this.core = core;
    }

    /** Starts the IES and core-service stand-ins and points the app's core-service URL at them. */
    public static Host start() throws Exception {
        int corePort;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            corePort = s.getLocalPort();
        }
        StandIn ies = StandIn.start("stubs/ies-server/server.py", "--core-url", "http://127.0.0.1:" + corePort);
        StandIn core = StandIn.start("stubs/core-service/server.py", "--port", String.valueOf(corePort), "--ies-url", ies.url);
        System.setProperty("coreservice.url", core.url);
        return new Host(ies, core);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the activity that the manifest names MAIN/LAUNCHER. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app(), found.get(0).activityInfo.name);
        bindable(org.eclipse.paho.android.service.MqttService.class);
        // a device whose shared storage is mounted, as a phone's is
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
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
    private boolean open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
        if (component == null) {
            outside.add(intent);
            return false; // an outside app's screen (a browser, the camera): nothing here answers it
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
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

    /** Runs the app until cond holds, or fails after the given time. */
    public void until(java.util.function.BooleanSupplier cond, long ms) throws Exception {
        // the app's clock runs ahead of the wall clock, which the stand-ins' replies keep to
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
        // Robolectric logs every start twice (as started, and as started for a result, request -1
        // for a plain start): each is opened once, and a result goes back only for a request >= 0.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            Activity caller = current();
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            if (open(next) && forResult != null && forResult.requestCode >= 0 && caller != null) {
                requests.put(current(), forResult);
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

    /** The window a user sees on top: a showing dialog, else the top activity's. */
    public View screen() {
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
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.add("toast: " + toast);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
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

    /** The view with this id name (or with this text) that a user sees on the screen. */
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
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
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
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        pass(100);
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
        View v = find(target);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no field " + target + " on the screen: " + texts());
        }
        ((EditText) v).setText(text);
        pass(50);
    }

    public void back() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) {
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
