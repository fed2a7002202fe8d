/*
 * Groups two result shapes of a chapter request as nested classes, each built by a static parse
 * from the reply's data object. FullChapterContent keeps the title and the text.
 * PartialChapterContent keeps the pricing fields and the raw text, plus a separate content field
 * that parse leaves null for setContent to fill with the preview. A null data object gives an
 * instance whose strings are all null and whose payType is 0.
 */
package ce;

import org.json.JSONObject;

/**
 * A chapter's content as the chapter request answers it: a whole chapter (free or bought) or, for a
 * paid chapter not bought, its price information and the text from which the reader shows a preview.
 */
public class ChapterContent {

    /** A whole chapter: its title and its text. */
    public static class FullChapterContent {
        private String title;
        private String content;

        public FullChapterContent() {
        }

        public static FullChapterContent parse(JSONObject data) {
            FullChapterContent chapter = new FullChapterContent();
            // Null data leaves title and content null. A missing key is different: optString turns
            // it into "".
            if (data != null) {
                chapter.title = data.optString("title");
                chapter.content = data.optString("content");
            }
            return chapter;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * Lets a caller replace the text after parsing.
         */
        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * A paid chapter that is not bought: its title, word count, price, the raw text the preview is
     * cut from, and the book's pricing (payType 1 is whole-book pricing with discount and vip_price).
     */
    public static class PartialChapterContent {
        private String title;
        private String charCount;
        private String priceValue;
        private String rawContent;
        /**
         * The preview; parse never sets it, so it stays null until setContent is called.
         */
        private String content;
        /**
         * optInt gives 0 when pay_type is missing or can't be converted to an int, so 0 also
         * covers a missing pricing mode.
         */
        private int payType;
        private String discount;
        private String vipPrice;

        public PartialChapterContent() {
        }

        public static PartialChapterContent parse(JSONObject data) {
            PartialChapterContent chapter = new PartialChapterContent();
            if (data != null) {
                chapter.title = data.optString("title");
                // Word count and price keep the reply's text; a numeric JSON value becomes its
                // string, for example 300 becomes "300".
                chapter.charCount = data.optString("words");
                chapter.priceValue = data.optString("price");
                chapter.rawContent = data.optString("content");
                chapter.payType = data.optInt("pay_type");
                chapter.discount = data.optString("discount");
                chapter.vipPrice = data.optString("vip_price");
            }
            return chapter;
        }

        public String getTitle() {
            return title;
        }

        public String getCharCount() {
            return charCount;
        }

        public String getPriceValue() {
            return priceValue;
        }

        /**
         * The text the preview is cut from, kept as parse read it; the preview itself is stored
         * separately in content.
         */
        public String getRawContent() {
            return rawContent;
        }

        /** The preview shown and stored for the chapter. */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getPayType() {
            return payType;
        }

        public String getDiscount() {
            return discount;
        }

        public String getVipPrice() {
            return vipPrice;
        }
    }
}
