package codes.mana.celeste;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Holds the header and content views given at construction. Both fields are final.
 * The header shows while the scroll view can scroll up, the content while it can scroll down.
 */
public class DialogScrollListener implements NestedScrollView.OnScrollChangeListener
{
    public final View headerView;
    public final View contentView;

    public DialogScrollListener(View headerView, View contentView)
    {
        this.headerView = headerView;
        this.contentView = contentView;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        headerView.setVisibility(v.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        contentView.setVisibility(v.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
