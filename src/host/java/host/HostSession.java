package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The demo app in Robolectric, started from its launcher activity and driven by commands read from standard
 * input (run by {@link AppHost}; not a test). Activities the app starts are built and shown in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> elsewhere = new ArrayList<>();
    private PermissionsRequest answered;
    private Toast toastShown;
    private Application app;
    private PrintStream out;

    @Test
    public void session() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean console = System.console() != null;
        while (true) {
            if (console) {
                out.print("> ");
                out.flush();
            }
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) break;
            line = line.trim();
            if (line.isEmpty()) continue;
            if (!console) out.println("> " + line);
            String error = null;
            try {
                command(line.split(" ", 3));
            } catch (Throwable e) {
                error = message(e);
            }
            try {
                settle();
            } catch (Throwable e) {
                if (error == null) error = message(e);
            }
            out.println(error == null ? "ok" : "error: " + error);
        }
    }

    private void command(String[] c) throws Exception {
        switch (c[0]) {
            case "show": show(); break;
            case "click": clickable(find(arg(c, 1))).performClick(); break;
            case "longclick": clickable(find(arg(c, 1))).performLongClick(); break;
            case "type": {
                View v = find(arg(c, 1));
                if (!(v instanceof EditText)) throw new IllegalArgumentException(c[1] + " is not an EditText");
                ((EditText) v).setText(c.length > 2 ? c[2] : "");
                break;
            }
            case "back": {
                Object owner = owner(topRoot());
                if (owner instanceof Activity) ((Activity) owner).onBackPressed();
                else if (owner instanceof Dialog) ((Dialog) owner).onBackPressed();
                else if (owner instanceof PopupWindow) ((PopupWindow) owner).dismiss();
                else throw new IllegalStateException("the top window does not take back");
                break;
            }
            case "permit": permit(arg(c, 1).equals("yes")); break;
            case "link": {
                WebView w = webView();
                if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, arg(c, 1))) w.loadUrl(c[1]);
                break;
            }
            case "js": js(arg(c, 1), arg(c, 2)); break;
            case "wait": {
                long steps = Math.round((c.length > 1 ? Double.parseDouble(c[1]) : 1) * 10);
                for (long i = 0; i < steps; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    activities();
                }
                break;
            }
            case "shot": {
                shadowOf(Looper.getMainLooper()).idle();
                View root = topRoot();
                if (root.getWidth() == 0 || root.getHeight() == 0) throw new IllegalStateException("the top window has no size");
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream f = new FileOutputStream(arg(c, 1))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("commands: show, click ID, longclick ID, type ID TEXT, back, "
                        + "permit yes|no, link URL, js NAME METHOD, wait [SECONDS], shot FILE.png, quit");
        }
    }

    /** Idles the main looper, gives fast network answers a moment, then follows activity starts and finishes. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        activities();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the app's own started activities, keeps the others for show, and destroys finished ones. */
    private void activities() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    start(new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
                    changed = true;
                } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    elsewhere.add(intent); // the permission request itself is shown by show
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isFinishing() || c.get().isDestroyed()) continue;
                boolean top = i == stack.size() - 1;
                if (top) c.pause().stop();
                c.destroy();
                View decor = c.get().getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) c.get().getWindowManager().removeViewImmediate(decor);
                stack.remove(i);
                if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private void show() throws Exception {
        View root = topRoot();
        Object owner = owner(root);
        String kind = owner instanceof Activity ? "activity" : owner instanceof Dialog ? "dialog"
                : owner instanceof PopupWindow ? "popup" : "window";
        out.println(kind + " " + (owner == null ? root.getClass().getName() : owner.getClass().getName()));
        print(root, 1);
        PermissionsRequest p = pending();
        if (p != null) out.println("permission request " + p.requestCode + ": " + String.join(", ", p.requestedPermissions));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != toastShown) out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toastShown = toast;
        for (Intent i : elsewhere) {
            out.println("started for another app: " + i.getAction() + " " + i.getDataString()
                    + (i.getPackage() == null ? "" : " package " + i.getPackage()));
        }
        elsewhere.clear();
    }

    private void print(View v, int depth) {
        StringBuilder s = new StringBuilder("  ".repeat(depth)).append(name(v)).append(' ');
        s.append(v.getClass().getSimpleName().isEmpty() ? v.getClass().getName() : v.getClass().getSimpleName());
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() == 0 && t.getHint() != null) s.append(" [").append(t.getHint()).append(']');
            else s.append(" \"").append(t.getText()).append('"');
        }
        if (v instanceof WebView) s.append(" url=").append(((WebView) v).getUrl());
        s.append(v.isShown() ? " shown" : " hidden").append(v.isEnabled() ? " enabled" : " disabled");
        if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
        out.println(s.toString().replace("\n", "\\n"));
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    /** The id's resource name, else a text tag (the float ball has one), else "-". */
    private static String name(View v) {
        if (v.getId() != View.NO_ID) {
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return v.getTag() instanceof String ? (String) v.getTag() : "-";
    }

    private View find(String name) throws Exception {
        View v = find(topRoot(), name);
        if (v == null) throw new IllegalArgumentException("no view " + name + " in the top window");
        return v;
    }

    private static View find(View v, String name) {
        if (name.equals(name(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        if (!v.isShown()) throw new IllegalStateException(name(v) + " is hidden");
        if (!v.isEnabled()) throw new IllegalStateException(name(v) + " is disabled");
        return v;
    }

    /** The showing root views in the order they were added to the window manager. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        List<View> roots = new ArrayList<>();
        for (View v : new ArrayList<>((List<View>) field(instance, "mViews"))) {
            if (v.getVisibility() == View.VISIBLE) roots.add(v);
        }
        return roots;
    }

    /** Topmost: the top activity's latest dialog or popup, else its own window; windows of no activity lie above. */
    private View topRoot() throws Exception {
        List<View> roots = roots();
        for (int k = stack.size(); k >= 0; k--) {
            Activity a = k < stack.size() ? stack.get(k).get() : null;
            View decor = a == null ? null : a.getWindow().peekDecorView();
            for (int i = roots.size() - 1; i >= 0; i--) {
                if (roots.get(i) != decor && activityOf(roots.get(i)) == a) return roots.get(i);
            }
            if (decor != null && roots.contains(decor)) return decor;
        }
        throw new IllegalStateException("no window is showing");
    }

    private Activity activityOf(View root) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().peekDecorView() == root) return c.get();
        }
        Context c = root.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The activity, dialog or popup window that a root view belongs to. */
    private Object owner(View root) throws Exception {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().peekDecorView() == root) return c.get();
        }
        if (root.getClass().getName().endsWith("PopupDecorView")) return field(root, "this$0");
        Object window = field(root, "mWindow");
        return window == null ? null : ((Window) window).getCallback();
    }

    private PermissionsRequest pending() {
        if (stack.isEmpty()) return null;
        PermissionsRequest r = shadowOf(stack.get(stack.size() - 1).get()).getLastRequestedPermission();
        return r == answered ? null : r;
    }

    private void permit(boolean yes) {
        PermissionsRequest r = pending();
        if (r == null) throw new IllegalStateException("no pending permission request");
        answered = r;
        Activity a = stack.get(stack.size() - 1).get();
        if (yes) shadowOf(app).grantPermissions(r.requestedPermissions);
        else shadowOf(app).denyPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = a.checkSelfPermission(r.requestedPermissions[i]);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    private WebView webView() throws Exception {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View w = firstWebView(roots.get(i));
            if (w != null) return (WebView) w;
        }
        throw new IllegalStateException("no WebView is showing");
    }

    private static View firstWebView(View v) {
        if (v instanceof WebView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View w = firstWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The page calls a bridge method: on a thread of its own, as the WebView's bridge does. */
    private void js(String name, String method) throws Exception {
        ShadowWebView w = shadowOf(webView());
        Object bridge = w.getJavascriptInterface(name);
        if (bridge == null) throw new IllegalArgumentException("no JavaScript interface " + name);
        Method m = bridge.getClass().getMethod(method);
        if (!m.isAnnotationPresent(JavascriptInterface.class)) throw new IllegalArgumentException(method + " is not exposed");
        m.setAccessible(true);
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                result[0] = m.invoke(bridge);
            } catch (Throwable e) {
                error[0] = e;
            }
        }, "JavaBridge");
        t.start();
        t.join();
        if (error[0] != null) throw new IllegalStateException(message(error[0]));
        out.println(m.getReturnType() == void.class ? "(void)" : String.valueOf(result[0]));
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static String arg(String[] c, int i) {
        if (c.length <= i) throw new IllegalArgumentException(c[0] + ": argument missing");
        return c[i];
    }

    private static String message(Throwable e) {
        while (e instanceof InvocationTargetException && e.getCause() != null) e = e.getCause();
        return e.getMessage() == null ? e.toString() : e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
