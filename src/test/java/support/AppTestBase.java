/*
 * Gives each test a fresh server, points the app at it through a system property, and provides
 * helpers that wait while idling the main looper. A listener on the app's Volley queue counts
 * requests that are queued but not yet finished. awaitReplies waits for that count to reach zero,
 * and awaitCall first waits for the server to record the call. offline and online swap the
 * property, and scrollToEnd imitates the end of a fling so that a LoadMoreListView loads its next
 * page.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.AbsListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralbelio.jframework.widget.LoadMoreListView;

import network.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.Call;
import server.StubServer;

/**
 * Base of the app's Robolectric tests. For each test it starts the stand-in
 * server on a free port of 127.0.0.1 and points the app at it (system property bsread.server),
 * grants the manifest's permissions and gives the phone a device id. Volley delivers replies on
 * the main looper: use awaitCall / awaitReplies / waitUntil, which idle it while they wait.
 *
 * Subclasses add @RunWith(RobolectricTestRunner.class).
 */
@Config(shadows = PhoneShadow.class)
public abstract class AppTestBase {

    /** The phone's device id (TelephonyManager.getDeviceId, sent as idfv). */
    public static final String DEVICE_ID = PhoneShadow.DEVICE_ID;
    private static final long TIMEOUT_MS = 10000;

    /** The stand-in server of this test (fresh state for each test). */
    protected StubServer server;
    protected Application app;
    /**
     * Queued minus finished requests of the app's queue; awaitReplies waits for it to drop to 0 or
     * below.
     */
    private final AtomicInteger inFlight = new AtomicInteger();

    @Before
    public void startServerAndPhone() throws Exception {
        server = StubServer.start();
        // Set before any activity or service starts, so the app's requests go to this test's
        // server.
        System.setProperty(RequestManager.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // This sets the id on the application's manager only; PhoneShadow answers DEVICE_ID on the
        // managers of other contexts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        RequestManager.getQueue(app).addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // Volley's finished event follows the delivery of the response or error on the
                // main thread, and is also sent for cancelled requests, so the count returns to
                // zero either way.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight.decrementAndGet();
                }
            }
        });
    }

    @After
    public void stopServer() {
        // Every request is cancelled so that none left by this test delivers into the next one,
        // whose server and state are new.
        RequestManager.getQueue(app).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        System.clearProperty(RequestManager.SERVER_PROPERTY);
        server.stop();
    }

    /** The phone loses its network: the app's requests fail, as no connection is taken on port 1, until online(). */
    protected void offline() {
        System.setProperty(RequestManager.SERVER_PROPERTY, "http://127.0.0.1:1");
    }

    protected void online() {
        System.setProperty(RequestManager.SERVER_PROPERTY, server.url());
    }

    /** Scrolls to the last row and lets the list come to rest, as a user's fling does: a list loads more at its end. */
    protected static void scrollToEnd(LoadMoreListView list) {
        list.setSelection(list.getCount() - 1);
        // 480 and 800 passed raw are UNSPECIFIED measure specs, since that mode's bits are zero.
        // Measuring and laying out makes the list place its rows, so its visible positions follow
        // the selection.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls to the list's end offline, so that its load-more fails, then again online. */
    protected void loadMoreOfflineThenOnline(LoadMoreListView list) {
        offline();
        scrollToEnd(list);
        // The failure is delivered before going back online, so the second scroll is not made
        // while the first load is still pending.
        awaitReplies();
        online();
        scrollToEnd(list);
    }

    /** Idles the main looper until condition holds; fails after 10 s. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // The looper is idled before each check, so a condition that a queued main-thread task
            // makes true is seen at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Short sleeps give the server and Volley's threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until every request the app has queued got its reply (or error) delivered on the main looper. */
    protected void awaitReplies() {
        waitUntil("the app's requests to finish", () -> inFlight.get() <= 0);
    }

    /** Waits for a call to path (e.g. "android_channel.php") and for its reply to reach the app; gives the latest such call. */
    protected Call awaitCall(String path) {
        // Seeing the call on the server does not mean its reply reached the app, so awaitReplies
        // follows.
        waitUntil("a call to " + path, () -> !server.callsTo(path).isEmpty());
        awaitReplies();
        List<Call> calls = server.callsTo(path);
        return calls.get(calls.size() - 1);
    }
}
