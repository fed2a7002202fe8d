/*
 * Sorts FreeBook items by parsing both end times as longs on each comparison.
 */
package tools;

import java.util.Comparator;

import bean.FreeBook;

/**
 * Orders limited-time free books by the end of their free time (epoch seconds), soonest first, so
 * the first kept book is the one whose countdown runs out first.
 */
public class BookOrderComparator implements Comparator<FreeBook> {

    @Override
    public int compare(FreeBook lhs, FreeBook rhs) {
        // Long.compare avoids the overflow a subtraction could give. Example: end times "1600" and
        // "1700" give a negative result, so 1600 sorts first. A null or non-numeric end time
        // throws NumberFormatException.
        return Long.compare(Long.parseLong(lhs.getEndTime()), Long.parseLong(rhs.getEndTime()));
    }
}
