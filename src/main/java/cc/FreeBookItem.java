/*
 * Adapts a free-zone book to ListBook by passing null for the two price arguments, and gives
 * FreeBookAdapter the cover through getImgUrl.
 */
package cc;

import bean.ListBook;

/**
 * A book of the free zone (free_book_list.php), as MoreFreeActivity builds it from one row: a
 * ListBook with no prices.
 */
public class FreeBookItem extends ListBook {

    public FreeBookItem(String id, String title, String pic, String tag, String end, String intro, String contact) {
        super(id, title, pic, tag, end, intro, null, null, contact);
    }

    public String getImgUrl() {
        return getPic();
    }
}
