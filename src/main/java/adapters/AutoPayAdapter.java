/*
 * Lists the user's Subscription items, each with title, author and a cancel button. A tap on
 * cancel signals onCancelStart, builds a POST signed with a fresh nonce and carrying the user's
 * uid and token, and queues it on the shared RequestManager. On a success reply the subscription
 * leaves the list, the view refreshes and onCancelFinished gets 1. Any other reply or a network
 * error gives onCancelFinished 0 and leaves the list untouched.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiResponse;

import callbacks.CancelCallback;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.Subscription;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import security.SignUtil;

import util.NonceGenerator;

import adapter.ItemsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The auto-buy subscriptions, one row each with its cancel button. Cancelling sends the cancel
 * request itself, takes the row out when the server agrees, and reports start and end through the
 * CancelCallback.
 */
public class AutoPayAdapter extends ItemsAdapter<Subscription> {
    private static final String TAG = "AutoPayAdapter";
    private static final String CANCEL_URL = "https://api.reader.example/p/member_subscribe_cancel.php";

    /**
     * Receives the start and the end of every cancel. It must be non-null, because cancel calls it
     * without a check.
     */
    private final CancelCallback callback;

    public AutoPayAdapter(Context context, List<Subscription> items, CancelCallback callback) {
        super(context, items);
        this.callback = callback;
    }

    public void setData(List<Subscription> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_pay, parent, false);
        }
        final Subscription subscription = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_autoPayTitle)).setText(subscription.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_autoPayAuthor)).setText(subscription.getAuthor());
        // The listener is replaced on each bind, so a recycled row cancels the subscription it now
        // shows, not an earlier one.
        convertView.findViewById(R.id.tv_autoPayCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(subscription);
            }
        });
        return convertView;
    }

    private void cancel(final Subscription subscription) {
        // Signalled before the request is queued. Exactly one onCancelFinished follows, from
        // either the response listener or the error listener.
        callback.onCancelStart();
        // The key parameter is SignUtil.sign of this same verify value, so both must come from one
        // generated nonce per request.
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("bid", subscription.getBid());
        PostRequest request = new PostRequest(Request.Method.POST, CANCEL_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (new ApiResponse(response).isSuccess()) {
                    // List.remove uses Subscription.equals with the object captured at tap time.
                    // If the list was replaced meanwhile and nothing matches, only the refresh and
                    // the success report happen.
                    items.remove(subscription);
                    notifyDataSetChanged();
                    callback.onCancelFinished(1);
                } else {
                    callback.onCancelFinished(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.error(TAG, ErrorUtils.getMessage(volleyError));
                callback.onCancelFinished(0);
            }
        });
        RequestManager.getInstance(context).add(request);
    }
}
