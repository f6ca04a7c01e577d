/*
 * Finishes the activity given at construction whenever the view it is set on is clicked, closing
 * that screen.
 */
package codes.mana.celeste;

import android.app.Activity;
import android.view.View;

/**
 * Toolbar navigation (back arrow): closes the settings screen.
 */
public class NavigationClickListener implements View.OnClickListener {

    public final Activity activity;

    public NavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
