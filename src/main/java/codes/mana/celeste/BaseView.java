package codes.mana.celeste;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain view that the app's older views build on.
 */
public class BaseView extends View
{
    public BaseView(Context context, AttributeSet attrs)
    {
        // Passing attrs on lets attributes from XML layouts reach the view.
        super(context, attrs);
    }
}
