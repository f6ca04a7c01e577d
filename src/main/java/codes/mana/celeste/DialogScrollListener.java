package codes.mana.celeste;

import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.core.widget.NestedScrollView;

/**
 * Holds the header and content views given at construction. Both fields are final.
 */
public class DialogScrollListener implements NestedScrollView.b
{
    public final View headerView;
    public final View contentView;

    public DialogScrollListener(AlertController controller, View headerView, View contentView)
    {
        this.headerView = headerView;
        this.contentView = contentView;
    }
}
