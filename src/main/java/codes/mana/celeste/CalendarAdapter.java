package codes.mana.celeste;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of the calendar's grid, the only adapter {@link CalendarItemDecoration} draws for.
 */
public abstract class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
}
