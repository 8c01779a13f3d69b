package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.lang.reflect.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

/**
 * The demo app in Robolectric, started from its launcher activity and driven by commands read from standard
 * input (run by {@link AppHost}; not a test). Activities the app starts are built and shown in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {
    private static final String HELP = "commands: show, click ID [LINK TEXT], longclick ID, type ID TEXT, back, "
            + "permit yes|no, link URL, js NAME METHOD, wait [SECONDS], shot FILE.png, quit";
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
        out.println(HELP);
        while (!stack.isEmpty()) {
            out.print(console ? "> " : "");
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) return;
            if (line.trim().isEmpty()) continue;
            if (!console) out.println("> " + line.trim());
            String error = null;
            try {
                command(line.trim().split(" ", 3));
            } catch (Throwable e) {
                error = message(e);
            }
            try {
                settle();
            } catch (Throwable e) {
                error = error == null ? message(e) : error;
            }
            out.println(error == null ? "ok" : "error: " + error);
        }
        out.println("the app has closed");
    }

    private void command(String[] c) throws Exception {
        String a = c.length > 1 ? c[1] : null;
        if (a == null && !c[0].matches("show|back|wait")) throw new IllegalArgumentException(HELP);
        switch (c[0]) {
            case "show": show(); break;
            case "click": View v = clickable(find(a));
                if (c.length > 2) tapLink(v, c[2]); else tapped(v).performClick();
                break;
            case "longclick": clickable(find(a)).performLongClick(); break;
            case "type": ((EditText) find(a)).setText(c.length > 2 ? c[2] : ""); break;
            case "back": Object owner = owner(topRoot());
                if (owner instanceof Activity) ((Activity) owner).onBackPressed();
                else if (owner instanceof Dialog) ((Dialog) owner).onBackPressed();
                else ((PopupWindow) owner).dismiss();
                break;
            case "permit": permit(a.equals("yes")); break;
            case "link": WebView w = webView();
                if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, a)) w.loadUrl(a);
                break;
            case "js": js(a, c.length > 2 ? c[2] : ""); break;
            case "wait":
                for (long i = Math.round((a == null ? 1 : Double.parseDouble(a)) * 10); i > 0; i--) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    activities();
                }
                break;
            case "shot": shadowOf(Looper.getMainLooper()).idle();
                View root = topRoot();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream f = new FileOutputStream(a)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                }
                break;
            default: throw new IllegalArgumentException(HELP);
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
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                ResolveInfo info = app.getPackageManager().resolveActivity(i, 0);
                if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    start(new Intent(i).setClassName(info.activityInfo.packageName, info.activityInfo.name));
                    changed = true;
                } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                    elsewhere.add(i); // a permission request is shown by show itself
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isFinishing() || c.get().isDestroyed()) continue;
                boolean top = i == stack.size() - 1;
                if (top) c.pause().stop();
                View decor = c.destroy().get().getWindow().peekDecorView();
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
        out.println((owner instanceof Activity ? "activity " : owner instanceof Dialog ? "dialog " : "popup ")
                + owner.getClass().getName());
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
            CharSequence t = ((TextView) v).getText(), hint = ((TextView) v).getHint();
            s.append(t.length() == 0 && hint != null ? " [" + hint + "]" : " \"" + t + "\"");
            for (ClickableSpan l : t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), ClickableSpan.class)
                    : new ClickableSpan[0]) {
                s.append(" link[").append(t.subSequence(((Spanned) t).getSpanStart(l), ((Spanned) t).getSpanEnd(l))).append(']');
            }
        }
        if (v instanceof WebView) s.append(" url=").append(((WebView) v).getUrl());
        s.append(v.isShown() ? " shown" : " hidden").append(v.isEnabled() ? " enabled" : " disabled");
        if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
        out.println(s.toString().replace("\n", "\\n"));
        for (int i = 0; v instanceof ViewGroup && !(v instanceof WebView) && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    /** The id's resource name, else a text tag (the float ball has one), else "-". */
    private static String name(View v) {
        try {
            if (v.getId() != View.NO_ID) return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) { // an id made at run time has no name
        }
        return v.getTag() instanceof String ? (String) v.getTag() : "-";
    }

    private View find(String name) throws Exception {
        View v = find(topRoot(), x -> name.equals(name(x)));
        if (v == null) throw new IllegalArgumentException("no view " + name + " in the top window");
        return v;
    }

    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    private static View clickable(View v) {
        if (!v.isShown() || !v.isEnabled()) throw new IllegalStateException(name(v) + " is hidden or disabled");
        return v;
    }

    /** As a finger's tap: a view that takes no clicks passes it to its nearest clickable parent. */
    private static View tapped(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) return p;
        }
        return v;
    }

    /** Taps the link (a ClickableSpan) over the given text of a TextView. */
    private static void tapLink(View v, String text) {
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
        int at = t.toString().indexOf(text);
        ClickableSpan[] spans = at < 0 || !(t instanceof Spanned) ? new ClickableSpan[0]
                : ((Spanned) t).getSpans(at, at + text.length(), ClickableSpan.class);
        if (spans.length == 0) throw new IllegalArgumentException("no link " + text + " in " + name(v));
        spans[0].onClick(v);
    }

    /** The showing root views in the order they were added to the window manager. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> roots = new ArrayList<>((List<View>) field(global, "mViews"));
        roots.removeIf(v -> v.getVisibility() != View.VISIBLE);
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

    /** The activity whose own window the root is, else the activity the window's context belongs to. */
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
        Activity a = activityOf(root);
        if (a != null && a.getWindow().peekDecorView() == root) return a;
        if (root.getClass().getName().endsWith("PopupDecorView")) return field(root, "this$0");
        return ((Window) field(root, "mWindow")).getCallback();
    }

    private PermissionsRequest pending() {
        PermissionsRequest r = stack.isEmpty() ? null : shadowOf(stack.get(stack.size() - 1).get()).getLastRequestedPermission();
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
            View w = find(roots.get(i), x -> x instanceof WebView);
            if (w != null) return (WebView) w;
        }
        throw new IllegalStateException("no WebView is showing");
    }

    /** The page calls a bridge method: on a thread of its own, as the WebView's bridge does. */
    private void js(String name, String method) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface(name);
        if (bridge == null) throw new IllegalArgumentException("no JavaScript interface " + name);
        Method m = bridge.getClass().getMethod(method);
        if (!m.isAnnotationPresent(JavascriptInterface.class)) throw new IllegalArgumentException(method + " is not exposed");
        m.setAccessible(true);
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge));
        new Thread(call, "JavaBridge").start();
        Object result = call.get();
        out.println(m.getReturnType() == void.class ? "(void)" : String.valueOf(result));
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
        throw new NoSuchFieldException(name);
    }

    private static String message(Throwable e) {
        while (e.getCause() != null && (e.getMessage() == null || e.getMessage().equals(e.getCause().toString()))) e = e.getCause();
        return e.getMessage() == null ? e.toString() : e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
