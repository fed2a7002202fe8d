/*
 * Immutable pair of a heading and its text. The constructor sets both fields once, and afterwards
 * they are only read.
 */
package entity;

/** One rule of the monthly plan (包月规则): a heading and its text. */
public class PaymentRule {
    private final String title;
    private final String content;

    public PaymentRule(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
