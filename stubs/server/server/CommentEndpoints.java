/*
 * Stand-in server (see StubServer): book comments, their replies and likes, and the rewards that
 * the comment area counts. A few comments per seed book are made on first use (more for book 1001,
 * enough for a second page); comments and replies posted by users are kept.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CommentEndpoints implements StubServer.Endpoints {
    /** Comments and replies a page. */
    static final int PAGE_SIZE = 30;
    /** Likes a comment needs to be a hot comment. */
    static final int HOT_NICE = 10;

    public static final class Comment {
        public String cmid;
        public String bid;
        public String uid;
        public String name;
        public String avatar = "";
        public String content;
        public long time;
        public int nice;
        public final Set<String> praisedBy = new HashSet<>();
        public final List<ReplyRecord> replies = new ArrayList<>();
    }

    public static final class ReplyRecord {
        public String reid;
        public String uid;
        public String name;
        public String content;
        public String toName = "";
        public long time;
    }

    /** A reward given to a book (newest last). */
    public static final class Reward {
        public String uid;
        public String name;
        public int money;
        public long time;
    }

    static final class Data {
        final Map<String, List<Comment>> byBook = new LinkedHashMap<>();
        final Map<String, List<Reward>> rewards = new LinkedHashMap<>();
        int nextId = 1;
    }

    static Data data(State state) {
        return state.area("comment.data", Data::new);
    }

    /** The comments of a book, newest first (seeded on first use). */
    public static List<Comment> comments(State state, String bid) {
        Data d = data(state);
        List<Comment> list = d.byBook.get(bid);
        if (list == null) {
            list = new ArrayList<>();
            if (state.book(bid) != null) {
                int n = "1001".equals(bid) ? 35 : 3;
                long now = System.currentTimeMillis() / 1000;
                for (int i = 0; i < n; i++) {
                    Comment c = new Comment();
                    c.cmid = String.valueOf(d.nextId++);
                    c.bid = bid;
                    c.uid = String.valueOf(9001 + i % 7);
                    c.name = "书友" + (9001 + i % 7);
                    c.content = "第" + (i + 1) + "条书评：故事很好看，期待更新！";
                    c.time = now - 3600L * (i + 1);
                    c.nice = i % 5 == 0 ? 12 + i : i % 4;
                    list.add(c);
                }
            }
            d.byBook.put(bid, list);
        }
        return list;
    }

    public static List<Reward> rewards(State state, String bid) {
        return data(state).rewards.computeIfAbsent(bid, k -> new ArrayList<>());
    }

    static Comment find(State state, String cmid) {
        for (List<Comment> list : data(state).byBook.values()) {
            for (Comment c : list) {
                if (c.cmid.equals(cmid)) {
                    return c;
                }
            }
        }
        return null;
    }

    static List<Comment> hot(State state, String bid) {
        List<Comment> hot = new ArrayList<>();
        for (Comment c : comments(state, bid)) {
            if (c.nice >= HOT_NICE) {
                hot.add(c);
            }
        }
        hot.sort(Comparator.comparingInt((Comment c) -> c.nice).reversed());
        return hot;
    }

    /** A comment as CommentDetail reads it; praise is 1 when uid liked it. */
    static JsonObject json(Comment c, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("cmid", c.cmid);
        o.addProperty("bid", c.bid);
        o.addProperty("uid", c.uid);
        o.addProperty("avatar", c.avatar);
        o.addProperty("name", c.name);
        o.addProperty("content", c.content);
        o.addProperty("time", c.time);
        o.addProperty("state", "0");
        o.addProperty("state_code", 0);
        o.addProperty("praise", uid != null && c.praisedBy.contains(uid) ? 1 : 0);
        o.addProperty("nice", c.nice);
        o.addProperty("reply", c.replies.size());
        return o;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.handle("comment.php", call -> {
            String bid = call.required("bid");
            List<Comment> all = comments(state, bid);
            List<Comment> page = call.page(all, PAGE_SIZE);
            JsonObject data = new JsonObject();
            data.addProperty("comment_num", String.valueOf(all.size()));
            List<Reward> rewards = rewards(state, bid);
            data.addProperty("comment_reward_num", String.valueOf(rewards.size()));
            Reward max = null;
            for (Reward r : rewards) {
                if (max == null || r.money > max.money) {
                    max = r;
                }
            }
            data.addProperty("comment_reward_max_name", max == null ? "" : max.name);
            data.addProperty("comment_reward_max_money", max == null ? "" : String.valueOf(max.money));
            List<Comment> hot = hot(state, bid);
            data.addProperty("comment_hot_num", String.valueOf(hot.size()));
            data.addProperty("comment_hot_pic", hot.isEmpty() ? "" : hot.get(0).avatar);
            data.add("comment_list", list(page, call.param("uid")));
            return Reply.ok(data);
        });

        server.handle("comment_hot.php", call -> {
            List<Comment> page = call.page(hot(state, call.required("bid")), PAGE_SIZE);
            JsonObject data = new JsonObject();
            data.add("comment_list", list(page, call.param("uid")));
            return Reply.ok(data);
        });

        server.handle("comment_reply.php", call -> {
            Comment c = find(state, call.required("cmid"));
            if (c == null) {
                return Reply.fail(1002, "评论不存在");
            }
            List<ReplyRecord> page = call.page(c.replies, PAGE_SIZE);
            JsonArray arr = new JsonArray();
            for (ReplyRecord r : page) {
                JsonObject o = new JsonObject();
                o.addProperty("reid", r.reid);
                o.addProperty("uid", r.uid);
                o.addProperty("name", r.name);
                o.addProperty("content", r.content);
                o.addProperty("to_name", r.toName);
                o.addProperty("time", r.time);
                arr.add(o);
            }
            return Reply.ok(arr);
        });

        server.handle("p/member_comment_info.php", call -> {
            State.User u = call.requireUser();
            Comment c = find(state, call.required("cmid"));
            if (c == null) {
                return Reply.fail(1002, "评论不存在");
            }
            return Reply.ok(json(c, u.uid));
        });

        server.handle("p/member_comment_in.php", call -> {
            State.User u = call.requireUser();
            String bid = call.required("bid");
            String cont = call.required("cont").trim();
            state.requireBook(bid);
            Comment c = new Comment();
            c.cmid = String.valueOf(data(state).nextId++);
            c.bid = bid;
            c.uid = u.uid;
            c.name = u.name;
            c.avatar = u.avatar;
            c.content = cont;
            c.time = System.currentTimeMillis() / 1000;
            comments(state, bid).add(0, c);
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_reply_in.php", call -> {
            State.User u = call.requireUser();
            Comment c = find(state, call.required("cmid"));
            if (c == null) {
                return Reply.fail(1002, "评论不存在");
            }
            ReplyRecord r = new ReplyRecord();
            r.reid = String.valueOf(data(state).nextId++);
            r.uid = u.uid;
            r.name = u.name;
            r.content = call.required("cont").trim();
            r.time = System.currentTimeMillis() / 1000;
            String target = call.param("reid", "");
            if (!target.isEmpty()) {
                // reid names the user answered (the detail screen) or the reply answered (compose)
                for (ReplyRecord other : c.replies) {
                    if (target.equals(other.uid) || target.equals(other.reid)) {
                        r.toName = other.name;
                    }
                }
            }
            c.replies.add(r);
            return Reply.ok(Reply.result("ok"));
        });
    }

    private static JsonArray list(List<Comment> comments, String uid) {
        JsonArray arr = new JsonArray();
        for (Comment c : comments) {
            arr.add(json(c, uid));
        }
        return arr;
    }
}
