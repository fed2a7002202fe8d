/* Stand-in server (see StubServer): one request as the handlers see it. */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {
    public final String method;
    public final String path;
    /** Query and form parameters together. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public byte[] body;
    public Reply reply;
    private final State state;

    Call(String method, String path, State state) {
        this.method = method;
        this.path = path;
        this.state = state;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Throws Reply.Failure unless the parameter is present and not empty. */
    public String required(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw new Reply.Failure(Reply.fail(1001, "缺少参数 " + name));
        }
        return v;
    }

    /** Page p (parameter "p", from 1) of list, size a page; see page(String, List, int). */
    public <T> List<T> page(List<T> list, int size) {
        return page("p", list, size);
    }

    /** Page (parameter param, from 1) of list, size a page; past the last page (not the first) code 9999. */
    public <T> List<T> page(String param, List<T> list, int size) {
        int p = Math.max(1, intParam(param, 1));
        int from = (p - 1) * size;
        if (from >= list.size()) {
            if (p > 1) {
                throw new Reply.Failure(Reply.fail(9999, "没有更多了"));
            }
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** The logged-in user named by the call's token (or uid), or null. */
    public State.User user() {
        return state.userOf(params.get("token"), params.get("uid"));
    }

    /** The logged-in user, or a failure with code 1006 (login needed) when there is none. */
    public State.User requireUser() {
        State.User u = user();
        if (u == null) {
            throw new Reply.Failure(Reply.fail(1006, "请先登录"));
        }
        return u;
    }
}
