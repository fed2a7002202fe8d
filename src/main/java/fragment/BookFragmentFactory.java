/*
 * Static helpers that build ClassifyFragment tabs, always passing "" as the third argument. The
 * overload with feat passes feat through as a fourth argument.
 */
package fragment;

import android.support.v4.app.Fragment;

/** The tabs of category discovery: the books of one type in one order (see ClassifyFragment), over all categories. */
public final class BookFragmentFactory {
    /**
     * Private, so the class is used only through its static methods.
     */
    private BookFragmentFactory() {
    }

    public static Fragment create(String sort, String type) {
        return ClassifyFragment.newInstance(sort, type, "");
    }

    /** As create(sort, type); a book opens its detail with feat. */
    public static Fragment create(String sort, String type, String feat) {
        return ClassifyFragment.newInstance(sort, type, "", feat);
    }
}
