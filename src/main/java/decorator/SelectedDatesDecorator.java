/*
 * Gives the single day set by setDate a light grey selection drawable. While no day is set, it
 * decorates nothing.
 */
package decorator;

import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

/** The day the user tapped: its selection circle is a light grey. */
public class SelectedDatesDecorator implements DayViewDecorator {
    private CalendarDay date;

    public void setDate(Date date) {
        // Null clears the mark. Any other Date is reduced to its CalendarDay, so the time of day
        // never affects matching.
        this.date = date == null ? null : CalendarDay.from(date);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The null check keeps every day undecorated until setDate receives a date.
        return date != null && date.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(new ColorDrawable(0xFFDDDDDD));
    }
}
