/*
 * Turns a JSON array of reply rows into read-only records. The fields are filled only inside
 * parseList, and the strings are kept as sent.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONArray;

import java.util.List;

/** One reply under a comment, as comment_reply.php lists them. */
public class CommentReply {
    private String userId = "";
    private String userName = "";
    private String content = "";
    private String targetName = "";
    private long createTime;

    public static List<CommentReply> parseList(JSONArray array) {
        return JsonRows.parseList(array, o -> {
            CommentReply r = new CommentReply();
            r.userId = o.optString("uid");
            r.userName = o.optString("name");
            r.content = o.optString("content");
            // A missing "to_name" gives "", which reads the same as a reply to the comment itself.
            r.targetName = o.optString("to_name");
            // optLong gives 0 when "time" is missing, so such a reply carries time 0.
            r.createTime = o.optLong("time");
            return r;
        });
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    /** The name of the user this reply answers, empty for a reply to the comment itself. */
    public String getTargetName() {
        return targetName;
    }

    /** Unix seconds. */
    public long getCreateTime() {
        return createTime;
    }
}
