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

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

    private Host(StandIn ies, StandIn core) {
        this.ies = ies;
        this.core = core;
    }

    /** Starts the IES and core-service stand-ins and points the app's core-service URL at them. */
    public static Host start() throws Exception {
        newProcess();
        broker();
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

    /**
     * A new process of the app, as each start on a phone has: Robolectric keeps the static fields
     * of the app's classes (its own and its stand-ins') from one test to the next. Those their
     * class initializers leave unset (the singletons, their preferences and flags) go back to
     * null, 0 or false; the collections they make are emptied; the Application is created again;
     * and fields that keep another class's singleton (of a type with a static getInstance()) take
     * that one again.
     */
    private static void newProcess() throws Exception {
        if (kept == null) {
            findStatics();
        }
        for (Field f : cleared) {
            f.set(null, f.getType().isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(f.getType(), 1), 0) : null);
        }
        app().onCreate(); // the new process's Application
        // the phone's mounted storage and ANDROID_ID, which Robolectric leaves out
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, ANDROID_ID);
        for (Field f : emptied) {
            Object container = f.get(null);
            if (container instanceof java.util.Map) {
                ((java.util.Map<?, ?>) container).clear();
            } else if (container instanceof java.util.Collection) {
                ((java.util.Collection<?>) container).clear();
            }
        }
        for (Field f : kept) {
            f.set(null, f.getType().getMethod("getInstance").invoke(null));
        }
    }

    public static final String ANDROID_ID = "3f9c2a61d04b7e85";

    private static List<Field> cleared;
    private static List<Field> emptied;
    private static List<Field> kept;

    /** The app's static fields: those to clear, and those that keep another class's singleton. */
    private static void findStatics() throws Exception {
        java.nio.file.Path root = java.nio.file.Paths.get("target/classes");
        cleared = new ArrayList<>();
        emptied = new ArrayList<>();
        kept = new ArrayList<>();
        List<java.nio.file.Path> files;
        try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(root)) {
            files = walk.filter(f -> f.toString().endsWith(".class") && isApps(root.relativize(f).toString()))
                    .collect(java.util.stream.Collectors.toList());
        }
        for (java.nio.file.Path file : files) {
            java.util.Set<String> setByInitializer = new java.util.HashSet<>();
            new ClassReader(java.nio.file.Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                    return !"<clinit>".equals(name) ? null : new MethodVisitor(Opcodes.ASM9) {
                        private int last; // "= null", "= 0", "= false" set nothing

                        @Override
                        public void visitInsn(int op) {
                            last = op;
                        }

                        @Override
                        public void visitFieldInsn(int op, String owner, String field, String type) {
                            if (op == Opcodes.PUTSTATIC && last != Opcodes.ACONST_NULL && last != Opcodes.ICONST_0
                                    && last != Opcodes.LCONST_0 && last != Opcodes.FCONST_0 && last != Opcodes.DCONST_0) {
                                setByInitializer.add(field);
                            }
                            last = op;
                        }

                        @Override
                        public void visitMethodInsn(int op, String owner, String method, String desc, boolean itf) {
                            last = op;
                        }

                        @Override
                        public void visitTypeInsn(int op, String type) {
                            last = op;
                        }

                        @Override
                        public void visitLdcInsn(Object value) {
                            last = Opcodes.LDC;
                        }

                        @Override
                        public void visitIntInsn(int op, int operand) {
                            last = op;
                        }

                        @Override
                        public void visitVarInsn(int op, int var) {
                            last = op;
                        }
                    };
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            Field[] fields;
            try {
                fields = Class.forName(name, false, Host.class.getClassLoader()).getDeclaredFields();
            } catch (LinkageError unused) {
                continue; // a class of a library part that is not on the class path
            }
            for (Field f : fields) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                if (!setByInitializer.contains(f.getName())) {
                    cleared.add(f);
                } else if (java.util.Map.class.isAssignableFrom(f.getType()) || java.util.Collection.class.isAssignableFrom(f.getType())) {
                    emptied.add(f);
                } else if (isApps(f.getType().getName().replace('.', '/') + ".class") && hasGetInstance(f.getType())) {
                    kept.add(f);
                } // else a value of its own (a date format, a tag), as a new process has it
            }
        }
    }

    /** A class of the app's own code or of its stand-ins for outside code (stubs/java). */
    private static boolean isApps(String classFile) {
        String source = classFile.replaceAll("(\\$.*)?\\.class$", ".java");
        return classFile.startsWith("com/velnedor/") || new File("stubs/java", source).isFile();
    }

    private static boolean hasGetInstance(Class<?> type) {
        try {
            return Modifier.isStatic(type.getMethod("getInstance").getModifiers());
        } catch (NoSuchMethodException e) {
            return false;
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
        if (component == null) {
            return; // an outside app's screen (a browser, the camera): nothing here answers it
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP: the screens above one of this kind finish, and it too (a standard one is
            // made anew)
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type) {
                    for (int j = stack.size() - 1; j >= i; j--) {
                        stack.get(j).get().finish();
                    }
                    for (int j = stack.size() - 1; j >= i; j--) {
                        close(j);
                    }
                    break;
                }
            }
        }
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
    private void frame() throws Exception {
        View root = screen();
        if (root != null) {
            scroll(root);
            ended(root);
        }
    }

    /** The start time of each view animation whose end the view has been told of. */
    private final Map<android.view.animation.Animation, Long> told = new java.util.IdentityHashMap<>();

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
            if (a.hasEnded() && !start.equals(told.get(a))) {
                told.put(a, start);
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
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            startService(s);
        }
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
            stopService(s);
        }
        for (Service s : new ArrayList<>(services)) {
            if (shadowOf(s).isStoppedBySelf()) { // stopSelf(): Android destroys it
                services.remove(s);
                s.onDestroy();
            }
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
            // Robolectric lists each started activity twice: here with its request code (-1 for a
            // plain start), and in the application's list, which is only emptied
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                while (shadowOf(app).getNextStartedActivity() != null) {
                    // the same starts
                }
                Activity caller = current();
                open(next.intent);
                if (next.requestCode >= 0) {
                    requests.put(current(), next);
                    callers.put(current(), caller);
                }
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

    /** The window a user sees on top: a showing dialog, else the top activity's. */
    public View screen() {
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
        if (target.startsWith("id:")) {
            int id = app().getResources().getIdentifier(target.substring(3), "id", app().getPackageName());
            return id == 0 ? null : find(root, v -> v.getId() == id);
        }
        String text = target.startsWith("text:") ? target.substring(5) : target;
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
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
            if (v.getParent() instanceof android.widget.AdapterView) {
                // a row of a list: the list hands the tap to its item click listener
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                pass(100);
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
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
        // The app's process ends: the services it started stop (an open push connection closes).
        for (int i = services.size() - 1; i >= 0; i--) {
            try {
                services.get(i).onDestroy();
            } catch (RuntimeException ignored) {
                // a service already stopped by the app
            }
        }
        services.clear();
        core.close();
        ies.close();
    }
}
