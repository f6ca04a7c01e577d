package codes.mana.celeste;

import android.view.View;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Stores whether a view is expanded and its position.
 */
public final class ViewState
{

    public boolean expanded;
    public int position;

    public final View view;

    /**
     * Starts collapsed at position 0. The argument must itself be a View.
     */
    public ViewState(ExpandableWidget view)
    {
        this.expanded = false;
        this.position = 0;
        this.view = (View) view;
    }

}
