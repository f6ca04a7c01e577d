/*
 * Deprecated view that adds nothing to BaseView; the short constructor passes null attributes.
 */
package codes.mana.celeste;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class LegacyView extends BaseView
{
    public LegacyView(Context context)
    {
        this(context, null);
    }

    public LegacyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
