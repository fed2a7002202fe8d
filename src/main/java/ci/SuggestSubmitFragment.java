/*
 * Sends the typed suggestion as a signed POST through Volley and handles the answer on the main
 * thread. submit builds the form (verify value, its signature, uid, token, text), and the
 * listeners then clear the box and refresh the list on success, start the login on code 1006, or
 * show the server's or a network error message.
 */
package ci;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.SuggestActivity;

import network.PostRequest;
import network.RequestManager;

import security.SignUtil;

import toast.ToastUtil;

import util.LoginManager;
import util.NonceGenerator;

import java.util.HashMap;
import java.util.Map;

/** 提意见: a text box and a button that sends it; after a success the list of suggestions is refreshed. */
public class SuggestSubmitFragment extends Fragment {
    private EditText contentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest_submit, container, false);
        contentEdit = (EditText) view.findViewById(R.id.et_suggest);
        view.findViewById(R.id.bt_suggest_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as it stands in the box when the button is tapped.
                submit(contentEdit.getText().toString());
            }
        });
        return view;
    }

    private void submit(String content) {
        // A fresh verify value is made for each submit, and its signature from SignUtil goes with
        // it as "key".
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        // A missing uid or token is sent as an empty string, so the form map never holds a null
        // value.
        params.put("uid", uid == null ? "" : uid);
        params.put("token", token == null ? "" : token);
        params.put("cont", content);
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/p/member_suggest_in.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The answer can arrive after the fragment has left its activity; without this
                // return, the toast and refresh calls below would have no activity to use.
                if (getActivity() == null) {
                    return;
                }
                ApiResponse apiResponse = new ApiResponse(response);
                // The box is cleared only on success, so after a failure the user can send the
                // same text again.
                if (apiResponse.isSuccess()) {
                    contentEdit.setText("");
                    ToastUtil.show(getActivity(), "提交成功，感谢您的意见");
                    // The list is refreshed only when the host is a SuggestActivity; any other
                    // host just gets the toast.
                    if (getActivity() instanceof SuggestActivity) {
                        ((SuggestActivity) getActivity()).refreshSuggestList();
                    }
                } else if (apiResponse.getCode() == 1006) {
                    // The answer code 1006 leads to the login flow and not to a toast; the text
                    // stays in the box.
                    LoginManager.getInstance().login(getActivity());
                } else {
                    ToastUtil.show(getActivity(), apiResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same detach guard as in onResponse applies before the network error toast.
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), R.string.network_error);
                }
            }
        });
        // The request runs only once it is added to the shared queue; the listeners above run when
        // it finishes.
        RequestManager.getInstance(getActivity()).add(request);
    }
}
