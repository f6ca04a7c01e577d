package codes.mana.celeste;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendars for the date picker, which counts days in UTC.
 */
public final class CalendarHelper
{
    /**
     * Returns a new UTC calendar with every field cleared.
     */
    public static Calendar createCalendar()
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing drops the current time that getInstance fills in, so only fields set later
        // count.
        calendar.clear();
        return calendar;
    }
}
