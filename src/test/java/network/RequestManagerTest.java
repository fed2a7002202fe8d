/*
 * Checks that cancelling the requests of a screen's RequestManager leaves a request queued through
 * the application's instance running. It sends the same signed statistics upload through each and
 * records what each listener got.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import security.SignUtil;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends AppTestBase {

    /**
     * Reply per upload name: the response text, "error", or no entry when neither listener ran.
     */
    private final Map<String, String> replies = new HashMap<>();

    private PostRequest upload(final String who) {
        Map<String, String> params = new HashMap<>();
        params.put("verify", "1");
        params.put("key", SignUtil.sign("1"));
        params.put("idfv", who);
        return new PostRequest(Request.Method.POST, "https://stats.example/android_channel.php", params,
                response -> replies.put(who, response), error -> replies.put(who, "error"));
    }

    /** BaseActivity.onDestroy cancels without a tag: only that screen's requests stop, not the service's. */
    @Test
    public void screenClosingCancelsOnlyItsOwnRequests() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RequestManager.getInstance(app).add(upload("service"));
        RequestManager.getInstance(screen).add(upload("screen"));

        RequestManager.getInstance(screen).cancelAll();
        awaitReplies();

        // No entry at all, not "error": the cancelled request delivered neither its response nor
        // its error.
        assertNull(replies.get("screen"));
        assertEquals("{\"code\":1000,\"message\":\"ok\",\"data\":{\"message\":\"ok\"}}", replies.get("service"));
    }
}
