/*
 * Holds one immutable line of text, fixed at construction and read back through getText.
 */
package model;

/** One line of AutoScrollTextView's rolling text. */
public class ScrollItem {
    private final String text;

    public ScrollItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
