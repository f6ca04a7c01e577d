/*
 * Runs during the RecyclerView draw pass and acts only when the adapter is a CalendarAdapter laid
 * out by a GridLayoutManager. It then walks the host selector's selected ranges and checks that
 * each one is a non-null Pair.
 */
package codes.mana.celeste;

import android.graphics.Canvas;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Objects;

public class CalendarItemDecoration extends RecyclerView.ItemDecoration
{
    public final Calendar startCalendar = CalendarHelper.createCalendar();
    public final Calendar todayCalendar = CalendarHelper.createCalendar();
    /**
     * Supplies the selector whose selected ranges onDraw walks.
     */
    public final SheetBehavior host;

    public CalendarItemDecoration(SheetBehavior host)
    {
        this.host = host;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state)
    {
        // Returning before the casts means the two casts below cannot throw ClassCastException
        // when either type does not match.
        if(!(recyclerView.getAdapter() instanceof CalendarAdapter) || !(recyclerView.getLayoutManager() instanceof GridLayoutManager))
            return;

        CalendarAdapter adapter = (CalendarAdapter) recyclerView.getAdapter();
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Each range must be a Pair and non-null. Otherwise this throws ClassCastException or
        // NullPointerException.
        for(Object item : host.selector.getSelectedRanges())
        {
            Pair range = (Pair) item;
            Objects.requireNonNull(range);
        }
    }
}
