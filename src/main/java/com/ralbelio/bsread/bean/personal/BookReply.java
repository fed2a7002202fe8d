/*
 * Carries the ids of a comment, a reply and a book between screens. It is Serializable so it can
 * travel as an Intent extra, and its fields are set only through a constructor.
 */
package com.ralbelio.bsread.bean.personal;

import java.io.Serializable;

/** A comment or reply to answer: the "book_reply" extra of the compose and comment detail screens. */
public class BookReply implements Serializable {
    private static final long serialVersionUID = 1L;

    private String commentId = "";
    private String replyId = "";
    private String bookId = "";

    /**
     * The no-argument form leaves all three ids as "", never null.
     */
    public BookReply() {
    }

    public BookReply(String commentId, String replyId, String bookId) {
        this.commentId = commentId;
        this.replyId = replyId;
        this.bookId = bookId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getBookId() {
        return bookId;
    }
}
