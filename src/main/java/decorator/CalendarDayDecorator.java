/*
 * Paints every cell of the calendar white. shouldDecorate accepts each day, and decorate gives the
 * cell a white background drawable.
 */
package decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/** The ground of every day of the check-in calendar: a plain white cell. */
public class CalendarDayDecorator implements DayViewDecorator {
    private final Context context;

    public CalendarDayDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // True for every day, so the white background is applied to every cell in the month shown,
        // whatever other decorators add.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
