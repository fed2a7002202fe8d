/*
 * Turns one comment object of the server's JSON into a Serializable bean with parse, or a whole
 * array with parseList, which leaves the row loop and the skipping of non-object rows to JsonRows.
 * Parsed fields are only read afterwards. highlighted and label are never filled by parse; the
 * showing code changes them later through their setters.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One book comment as comment.php, comment_hot.php, book.php ("book_cmt") and
 * member_comment_info.php give it. Passed between screens as the "comment_data" extra.
 */
public class CommentDetail implements Serializable {
    /**
     * Fixed, so the Java serialization of this bean in an extra does not depend on a hash computed
     * from the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * String fields start as "" and numbers as 0, which is exactly what a null json leaves in the
     * bean.
     */
    private String commentId = "";
    private String bookId = "";
    private String authorId = "";
    private String coverUrl = "";
    private String userName = "";
    private String content = "";
    private long createTime;
    /**
     * Starts as "0", the same default parse gives when the object has no state key.
     */
    private String stateFlag = "0";
    private int stateCode;
    private int praiseState;
    private int niceCount;
    private int replyCount;
    private String money = "";
    private boolean highlighted;
    private String label = "";

    public static CommentDetail parse(JSONObject json) {
        CommentDetail c = new CommentDetail();
        // A null object gives a bean holding only the field defaults, never null.
        if (json == null) {
            return c;
        }
        // Missing keys read as "" through optString and as 0 through optLong and optInt, so no
        // String field of a parsed bean is null.
        c.commentId = json.optString("cmid");
        c.bookId = json.optString("bid");
        c.authorId = json.optString("uid");
        c.coverUrl = json.optString("avatar");
        c.userName = json.optString("name");
        c.content = json.optString("content");
        c.createTime = json.optLong("time");
        c.stateFlag = json.optString("state", "0");
        c.stateCode = json.optInt("state_code");
        c.praiseState = json.optInt("praise");
        c.niceCount = json.optInt("nice");
        c.replyCount = json.optInt("reply");
        c.money = json.optString("money");
        return c;
    }

    /** A mutable list; empty for a null array. */
    public static List<CommentDetail> parseList(JSONArray array) {
        return JsonRows.parseList(array, CommentDetail::parse);
    }

    public String getCommentId() {
        return commentId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getAuthorId() {
        return authorId;
    }

    /** The commenter's avatar. */
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    /** Unix seconds. */
    public long getCreateTime() {
        return createTime;
    }

    public String getStateFlag() {
        return stateFlag;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getPraiseState() {
        return praiseState;
    }

    public int getNiceCount() {
        return niceCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /** The amount of a reward comment, empty for a plain comment. */
    public String getMoney() {
        return money;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
