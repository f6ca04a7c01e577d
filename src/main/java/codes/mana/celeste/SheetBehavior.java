package codes.mana.celeste;

import com.google.android.material.datepicker.DateSelector;

/**
 * Host of the calendar views: holds the date selector and which of its two views (state 1 or 2)
 * is shown.
 */
public class SheetBehavior
{
    public DateSelector<?> selector;
    public int state;

    public void setState(int state)
    {
        // Stored as given; nothing checks that the value is 1 or 2.
        this.state = state;
    }
}
