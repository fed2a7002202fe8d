/*
 * Holds one bookmark as plain fields with getters and setters; PageTracker writes these fields to
 * JSON and reads them back per book.
 */
package cf;

import java.io.Serializable;

/**
 * A bookmark: the chapter (1-based), the start and end character offsets of the marked page within
 * that chapter's text, the chapter's title and the page's first line.
 */
public class Mark implements Serializable {
    /**
     * PageTracker.addMark treats two marks with the same chapter and startPos as one, so endPos,
     * title and content never decide whether a mark is new.
     */
    private int chapter;
    private int startPos;
    private int endPos;
    private String title;
    private String content;

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
