/*
 * Shares one Volley queue across the app and hands each caller a light wrapper that remembers the
 * caller as its default tag. getInstance makes sure the static queue exists, and add and cancelAll
 * then work on that queue. Every request URL passes through rewrite when the HTTP stack opens it.
 * The queue is rebuilt only when getQueue sees a different application context; wrappers made
 * earlier simply use whichever queue is current.
 */
package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one request queue, handed out per caller: a request added without a tag is tagged
 * with the caller (the activity or service), so cancelAll() without a tag cancels only that
 * caller's requests.
 *
 * While the system property bsread.server is set (e.g. http://127.0.0.1:PORT), every absolute
 * request URL is sent to that server with its path and query kept; unset, URLs go as written.
 */
public class RequestManager {

    /** The system property that points requests at another server. */
    public static final String SERVER_PROPERTY = "bsread.server";

    /**
     * Guarded by getQueue's lock. queueContext records which application context the queue was
     * made for.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final Object owner;

    private RequestManager(Object owner) {
        this.owner = owner;
    }

    public static RequestManager getInstance(Context context) {
        getQueue(context);
        // Makes a new wrapper on every call. Two wrappers for the same context share the owner
        // tag, so either one can cancel the other's untagged requests.
        return new RequestManager(context);
    }

    /** The shared queue, made on first use (and again for a new application object). */
    public static synchronized RequestQueue getQueue(Context context) {
        // The application context outlives activities, so the queue and its cache directory are
        // tied to it rather than to the caller.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (queue == null || queueContext != app) {
            if (queue != null) {
                // The old queue's dispatcher threads are stopped before the queue is replaced.
                queue.stop();
            }
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl);
                }
            });
            // As Volley.newRequestQueue does, without its fallback to the Apache HTTP client.
            queue = new RequestQueue(new DiskBasedCache(new File(app.getCacheDir(), "volley")), new BasicNetwork(stack));
            queue.start();
            queueContext = app;
        }
        return queue;
    }

    /** url sent to the server of bsread.server, path and query kept; unchanged while it is unset or url is not absolute. */
    static String rewrite(String url) {
        // Read on every call, so setting or clearing the property takes effect for the next
        // request without rebuilding the queue.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        // No "://", or nothing before it, means a relative URL (or an unusual one) that is left
        // alone.
        if (scheme <= 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        // a doubled slash after the host (as the app writes some URLs) is sent as one: the JDK's
        // HttpServer would read "//name" as an authority and find no path
        String rest = path < 0 ? "/" : url.substring(path).replaceFirst("^/+", "/");
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    /** Queues request, tagged with this caller unless it has a tag. */
    public <T> Request<T> add(Request<T> request) {
        // A tag the caller already set is kept, so cancelAll() of this wrapper will not touch that
        // request.
        if (request.getTag() == null) {
            request.setTag(owner);
        }
        return queue.add(request);
    }

    public <T> Request<T> add(Request<T> request, Object tag) {
        // Overwrites any tag the request already had.
        request.setTag(tag);
        return queue.add(request);
    }

    /** Cancels the requests this caller added without a tag. */
    public void cancelAll() {
        // Volley matches tags by identity, so this cancels every queued request whose tag is this
        // owner, including ones added with add(request, owner).
        queue.cancelAll(owner);
    }

    public void cancelAll(Object tag) {
        // Cancels the requests with this tag, whichever wrapper added them.
        queue.cancelAll(tag);
    }
}
