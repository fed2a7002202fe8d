/*
 * Marks a fixed set of days with a coloured dot. The constructor copies the given days into a set,
 * shouldDecorate tests whether a day is in it, and decorate adds a DotSpan.
 */
package decorator;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/** The days already checked in: a dot of the given colour under the day. */
public class CheckinDatesDecorator implements DayViewDecorator {
    private final int color;
    private final HashSet<CalendarDay> dates;

    public CheckinDatesDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        // Copying into a HashSet means later changes to the caller's collection do not move the
        // dots, and each lookup matches on CalendarDay equality.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // 8 is the dot's radius in pixels.
        view.addSpan(new DotSpan(8, color));
    }
}
