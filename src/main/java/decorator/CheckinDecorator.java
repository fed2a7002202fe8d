/*
 * Colours the text of chosen days orange. setDates can replace the set of days later, but the
 * calendar shows the new days only after it applies its decorators again.
 */
package decorator;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/** The days of the special (week) check-in reward, in orange. */
public class CheckinDecorator implements DayViewDecorator {
    private final Context context;
    /**
     * Owned by this decorator: the constructor copies the days in, and setDates clears and refills
     * this same set.
     */
    private final HashSet<CalendarDay> dates;

    public CheckinDecorator(Context context, Collection<CalendarDay> dates) {
        this.context = context;
        this.dates = new HashSet<>(dates);
    }

    /** Replaces the days marked. */
    public void setDates(ArrayList<CalendarDay> dates) {
        // Clears before adding, so the days marked afterwards are exactly the new list, with
        // duplicates collapsed.
        this.dates.clear();
        this.dates.addAll(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Fully opaque orange as an ARGB int.
        view.addSpan(new ForegroundColorSpan(0xFFFF8800));
    }
}
