/*
 * The phone of the start (see Start): runs inside Robolectric's sandbox as a one-test JUnit class,
 * so that host.Start can run it outside a test run. Its name does not match the test patterns,
 * so `mvn test` does not pick it up.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import network.RequestManager;

import server.AccountEndpoints;
import server.Call;
import server.StubServer;
import support.PhoneShadow;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneShadow.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /** One activity on the back stack, with the one that started it for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Screen caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private Application app;
    private StubServer server;
    private int toastsSeen;
    private int callsSeen;
    private int printed;
    private int servicesStarted;
    /** What the display draws the windows into. */
    private Bitmap display;
    /** The app's requests that have not had their answer delivered yet. */
    private final AtomicInteger inFlight = new AtomicInteger();

    @Test
    public void play() throws Exception {
        List<String> args = new ArrayList<>();
        String joined = System.getProperty("host.args", "");
        if (!joined.isEmpty()) {
            args.addAll(Arrays.asList(joined.split(Start.SEPARATOR, -1)));
        }
        String port = System.getProperty("host.port");
        server = port == null ? StubServer.start() : StubServer.start(Integer.parseInt(port));
        System.setProperty(RequestManager.SERVER_PROPERTY, server.url());
        try {
            app = RuntimeEnvironment.getApplication();
            grantPermissions();
            // every TelephonyManager answers the phone's device id (PhoneShadow)
            RequestManager.getQueue(app).addRequestEventListener(new RequestQueue.RequestEventListener() {
                @Override
                public void onRequestEvent(Request<?> request, int event) {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        inFlight.incrementAndGet();
                    } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        inFlight.decrementAndGet();
                    }
                }
            });

            int next = 0;
            Intent launch;
            if (!args.isEmpty() && !isStep(args.get(0))) {
                String name = args.get(0);
                if (name.startsWith(".")) {
                    name = app.getPackageName() + name;
                }
                launch = new Intent().setComponent(new ComponentName(app.getPackageName(), name));
                next = 1;
                while (next + 2 < args.size() && args.get(next).startsWith("--e")) {
                    putExtra(launch, args.get(next), args.get(next + 1), args.get(next + 2));
                    next += 3;
                }
            } else {
                launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (launch == null) {
                    throw new IllegalStateException("the manifest names no launcher activity");
                }
            }
            System.out.println("== start: " + launch.getComponent().getClassName() + extrasOf(launch));
            open(launch, null, -1);
            settle();
            print();

            while (next < args.size() && !stack.isEmpty()) {
                String step = args.get(next++);
                int count = "type".equals(step) || "account".equals(step) ? 2 : Arrays.asList("back", "offline", "online").contains(step) ? 0 : 1;
                if (!isStep(step) || next + count > args.size()) {
                    throw new IllegalArgumentException("unknown or short step: " + step
                            + " (steps: tap ID, type ID TEXT, scroll ID, sms ID, back, offline, online, wait MS, account PLATFORM KEY=VALUE,...)");
                }
                List<String> words = args.subList(next, next + count);
                next += count;
                System.out.println();
                System.out.println("== " + step + (words.isEmpty() ? "" : " " + String.join(" ", words)));
                switch (step) {
                    case "tap":
                        tap(words.get(0));
                        break;
                    case "type":
                        type(words.get(0), words.get(1));
                        break;
                    case "scroll":
                        scroll(words.get(0));
                        break;
                    case "sms":
                        sms(words.get(0));
                        break;
                    case "back":
                        back();
                        break;
                    case "wait":
                        pass(Long.parseLong(words.get(0)));
                        break;
                    case "offline":
                        // the phone loses its network: no connection is taken on port 1
                        System.setProperty(RequestManager.SERVER_PROPERTY, "http://127.0.0.1:1");
                        break;
                    case "online":
                        System.setProperty(RequestManager.SERVER_PROPERTY, server.url());
                        break;
                    default:
                        giveAccount(words.get(0), words.get(1));
                        break;
                }
                settle();
                if (!"wait".equals(step)) {
                    // a person's pace: the screen's animations (a pager's page turn) end before the next step
                    pass(1000);
                    settle();
                }
                print();
            }
            if (stack.isEmpty()) {
                System.out.println("(the app has no screen left open)");
            }
        } finally {
            server.stop();
        }
    }

    private static boolean isStep(String word) {
        return Arrays.asList("tap", "type", "scroll", "sms", "back", "offline", "online", "wait", "account").contains(word);
    }

    private static void putExtra(Intent intent, String kind, String key, String value) {
        switch (kind) {
            case "--es":
                intent.putExtra(key, value);
                break;
            case "--ei":
                intent.putExtra(key, Integer.parseInt(value));
                break;
            case "--el":
                intent.putExtra(key, Long.parseLong(value));
                break;
            case "--ez":
                intent.putExtra(key, Boolean.parseBoolean(value));
                break;
            default:
                throw new IllegalArgumentException("unknown extra kind: " + kind + " (--es, --ei, --el, --ez)");
        }
    }

    private void grantPermissions() throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            // Every permission the manifest requests is granted at once, unlike a phone, where
            // dangerous permissions stay denied until the user allows them at run time.
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    private void giveAccount(String platform, String profile) {
        Map<String, String> account = new HashMap<>();
        for (String pair : profile.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                account.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        UMShareAPI.setAccountForTest(SHARE_MEDIA.valueOf(platform), account);
    }

    // ---- the activity stack, as the system keeps it ----

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Starts the activity of the intent, as the system does: the one below pauses, then stops. */
    private void open(Intent intent, Screen caller, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // An intent for another app, or one that resolves to no activity, is only printed and
        // dropped, where a phone would open that other app in its place.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(opens outside the app: " + intent + ")");
            return;
        }
        ActivityInfo activityInfo;
        try {
            activityInfo = app.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("(the manifest has no activity " + component.getClassName() + "; not started)");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activityInfo.name);
        // NEW_TASK with CLEAR_TASK: the task's activities are finished and the new one is its root
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        List<Screen> cleared = new ArrayList<>();
        // Only NEW_TASK together with CLEAR_TASK changes the stack here; other flags such as
        // CLEAR_TOP or SINGLE_TOP and the manifest's launch modes are ignored, so every other
        // start pushes a new instance on top where Android could reuse one.
        if ((intent.getFlags() & clearTask) == clearTask) {
            cleared.addAll(stack);
            stack.clear();
            caller = null;
        }
        Screen below = top() != null ? top() : cleared.isEmpty() ? null : cleared.get(cleared.size() - 1);
        // the top one pauses first, also when it is finishing (close() then no longer sees it on top)
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent).setup(), caller, requestCode);
        stack.add(screen);
        if (below != null && !below.activity.isFinishing()) {
            below.controller.stop();
        }
        for (int i = cleared.size() - 1; i >= 0; i--) {
            Screen old = cleared.get(i);
            if (!old.activity.isDestroyed()) {
                if (old == below && old.activity.isFinishing()) {
                    old.controller.stop();
                }
                old.activity.finish();
                old.controller.destroy();
            }
        }
    }

    /** Takes away a finished activity and hands its result to the one that asked for it. */
    private void close(Screen screen) {
        boolean wasTop = screen == top();
        if (wasTop) {
            screen.controller.pause();
        }
        // The order differs from Android, where the screen below restarts and resumes before the
        // finished one stops and is destroyed; here the finished screen is stopped and destroyed
        // first, and only then does the one below come back.
        screen.controller.stop();
        screen.controller.destroy();
        stack.remove(screen);
        if (screen.caller != null && screen.requestCode >= 0 && stack.contains(screen.caller)) {
            ShadowActivity finished = shadowOf(screen.activity);
            shadowOf(screen.caller.activity).callOnActivityResult(screen.requestCode, finished.getResultCode(),
                    finished.getResultIntent());
        }
        Screen now = top();
        if (wasTop && now != null) {
            now.controller.restart().resume();
        }
    }

    /**
     * Lets the phone run until it is still: the main looper's due tasks, the answers of the server
     * (which come on other threads), activities started or finished.
     */
    private void settle() throws Exception {
        int quiet = 0;
        long end = System.currentTimeMillis() + 8000;
        while (quiet < 6 && System.currentTimeMillis() < end && !stack.isEmpty()) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, top(), started.requestCode);
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            for (Screen screen : new ArrayList<>(stack)) {
                // Robolectric's getCurrentFocus() answers a value of its own: give it the focused view
                shadowOf(screen.activity).setCurrentFocus(screen.activity.getWindow().getDecorView().findFocus());
                if (screen.activity.isFinishing() || screen.activity.isDestroyed()) {
                    close(screen);
                    changed = true;
                }
            }
            if (changed || inFlight.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(50);
            }
        }
    }

    /**
     * Lets MS milliseconds of the phone's time pass, a frame at a time. The display draws each frame,
     * as a phone's does; Robolectric's windows do not draw, and scrolls that views compute while
     * drawing (a pager's page turn) move only so.
     */
    private void pass(long ms) {
        for (long done = 0; done < ms; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - done)));
            for (View root : roots()) {
                try {
                    if (display == null || display.getWidth() != root.getWidth() || display.getHeight() != root.getHeight()) {
                        display = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                    }
                    root.draw(new Canvas(display));
                } catch (RuntimeException e) {
                    // the picture of the step tells what cannot be drawn
                }
            }
        }
    }

    /** Runs a service the app started, as the system does (onCreate, then onStartCommand). */
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(service outside the app: " + intent + ")");
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            // Each start builds a new service instance, so onCreate runs every time, unlike
            // Android, which creates a running service once and only calls onStartCommand again
            // for later starts.
            Robolectric.buildService(type, intent).create().startCommand(0, ++servicesStarted);
            System.out.println("(service started: " + component.getShortClassName() + ")");
        } catch (Exception e) {
            System.out.println("(service " + component.getClassName() + " failed: " + e + ")");
        }
    }

    // ---- the steps ----

    /** The showing dialogs of the top screen (or of no screen), the top one last; those of screens below are hidden. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && dialog.getWindow() != null
                    && (!(context instanceof Activity) || top() != null && context == top().activity)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The root views the user sees, the top one first: the top screen's showing dialogs, then the screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().activity.getWindow().getDecorView());
        }
        return roots;
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** Shown, and within the window and its parents' visible bounds (a pager's other pages are not). */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View find(String name) {
        // the top window only, as a finger can reach only that one
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return null;
        }
        View byId = find(roots.get(0), name, true);
        return byId != null ? byId : find(roots.get(0), name, false);
    }

    private View find(View view, String name, boolean byId) {
        if (!onScreen(view)) {
            return null;
        }
        if (byId ? name.equals(idName(view))
                : view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String name) {
        View view = find(name);
        if (view == null) {
            System.out.println("(no shown view is named or reads \"" + name + "\")");
            return;
        }
        if (!view.isEnabled()) {
            System.out.println("(" + name + " is not enabled)");
            return;
        }
        // as a finger's tap: the view takes it if it is clickable, else the view it sits in
        // (a row of RecyclerView or of the rank index); a list's row that is not, through its list
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            target = (View) parent;
        }
        // The click is performed directly with no touch events, so unlike a finger's tap, touch
        // listeners and the pressed state never see it.
        target.performClick();
    }

    /**
     * Drags a finger up over the shown view ID by nine tenths of its height, from near the bottom of
     * its content, then holds and lifts it: the list or scroll view under it scrolls down by about a
     * screen, and its scroll listeners see the drag and the stop, as on a phone.
     */
    private void scroll(String name) {
        View view = find(name);
        if (view == null) {
            System.out.println("(no shown view is named or reads \"" + name + "\")");
            return;
        }
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        View root = view.getRootView();
        float x = shown.exactCenterX();
        float from = shown.bottom - shown.height() / 20f - 1;
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            // the finger starts on the content, as a short list is dragged by its rows
            int bottom = shown.top;
            Rect child = new Rect();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).getGlobalVisibleRect(child)) {
                    bottom = Math.max(bottom, child.bottom);
                }
            }
            from = Math.min(from, bottom - 1);
        }
        float to = Math.max(0, from - shown.height() * 0.9f);
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, from);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            pass(16);
            touch(root, down, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / steps);
        }
        // the finger rests before it lifts, so the list stops where it was dragged (no fling)
        pass(200);
        touch(root, down, MotionEvent.ACTION_MOVE, x, to);
        touch(root, down, MotionEvent.ACTION_UP, x, to);
    }

    private static void touch(View root, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types into ID the last code that the server sent to the phone by SMS (the phone received it). */
    private void sms(String name) {
        String code = null;
        List<Call> sent = server.callsTo("p/member_sms_verify.php");
        synchronized (server.state()) {
            Map<String, String> codes = AccountEndpoints.smsCodes(server.state());
            for (int i = sent.size() - 1; i >= 0 && code == null; i--) {
                code = codes.get(sent.get(i).param("phone"));
            }
        }
        if (code == null) {
            System.out.println("(the phone has received no code that is still valid)");
            return;
        }
        System.out.println("(SMS received: " + code + ")");
        // The code is read from the server's state and typed in; no SMS broadcast reaches the app,
        // so a receiver that reads incoming messages gets nothing, unlike on a phone.
        type(name, code);
    }

    private void type(String name, String text) {
        View view = find(name);
        if (!(view instanceof EditText)) {
            System.out.println("(no shown text field is named " + name + ")");
            return;
        }
        // The whole text is set at once, so text watchers see one change, where typing on a
        // phone's keyboard inserts it character by character.
        view.requestFocus();
        ((EditText) view).setText(text);
    }

    private void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            Activity activity = top().activity;
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    // ---- what the screen shows ----

    private void print() {
        Screen screen = top();
        if (screen == null) {
            return;
        }
        System.out.println("activity: " + screen.activity.getClass().getName() + extrasOf(screen.activity.getIntent()));
        print(screen.activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : dialogs()) {
            System.out.println("dialog: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast()
                    + (toasts - toastsSeen > 1 ? "  (" + (toasts - toastsSeen) + " toasts, the last shown)" : ""));
            toastsSeen = toasts;
        }
        synchronized (server.calls) {
            for (; callsSeen < server.calls.size(); callsSeen++) {
                Call call = server.calls.get(callsSeen);
                String type = call.reply == null || call.reply.contentType == null ? "" : call.reply.contentType;
                boolean text = type.isEmpty() || type.startsWith("text/") || type.contains("json") || type.contains("xml");
                String reply = call.reply == null ? "(no reply yet)" : call.reply.status + " "
                        + (text ? call.reply.text() : "(" + call.reply.body.length + " bytes, " + type + ")");
                System.out.println("server: " + call.path + " " + call.params + " -> "
                        + (reply.length() > 160 ? reply.substring(0, 160) + "..." : reply));
            }
        }
        picture(screen);
    }

    private void print(View view, String indent) {
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        String line = null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "(hint) " + text.getHint();
            }
            if (!shown.isEmpty() || id != null) {
                line = view.getClass().getSimpleName() + " \"" + shown.replace("\n", "\\n") + "\"";
            }
            if (line != null && view instanceof Checkable) {
                line += ((Checkable) view).isChecked() ? " [checked]" : " [unchecked]";
            }
        } else if (id != null) {
            line = view.getClass().getSimpleName() + (view.hasOnClickListeners() ? " (clickable)" : "");
        }
        if (line != null) {
            System.out.println(indent + (id != null ? id + ": " : "") + line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), line != null ? indent + "  " : indent);
            }
        }
    }

    private static String extrasOf(Intent intent) {
        if (intent == null || intent.getExtras() == null || intent.getExtras().isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder(" {");
        for (String key : intent.getExtras().keySet()) {
            text.append(text.length() > 2 ? ", " : "").append(key).append('=').append(intent.getExtras().get(key));
        }
        return text.append('}').toString();
    }

    /** A PNG of the screen, where Robolectric's (native) graphics can draw it. */
    private void picture(Screen screen) {
        try {
            View root = screen.activity.getWindow().getDecorView();
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            Dialog dialog = topDialog();
            if (dialog != null && dialog.getWindow() != null) {
                View window = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                // The dialog is always centred, whatever its window's gravity, and toasts are not
                // drawn, so the picture can differ from what a phone would show.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            File dir = new File("target/host");
            dir.mkdirs();
            File file = new File(dir, String.format("screen-%02d.png", printed++));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("(no picture: " + e + ")");
        }
    }
}
