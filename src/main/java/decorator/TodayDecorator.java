/*
 * Bolds the text of the day that was today when the decorator was built.
 */
package decorator;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/** Today in bold. */
public class TodayDecorator implements DayViewDecorator {
    /**
     * Read once, when the decorator is built. After midnight the earlier day stays bold until a
     * new TodayDecorator replaces this one.
     */
    private final CalendarDay today = CalendarDay.today();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return today.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }
}
