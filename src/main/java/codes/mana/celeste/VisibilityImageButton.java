package codes.mana.celeste;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class VisibilityImageButton extends ImageButton
{
    /**
     * Holds only visibility set through setVisibility or a fromUser call, so it can differ from
     * getVisibility().
     */
    public int userSetVisibility;

    public VisibilityImageButton(Context context)
    {
        this(context, null);
    }

    public VisibilityImageButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VisibilityImageButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Seeded from the inflated visibility, so it is valid before any setter runs.
        userSetVisibility = getVisibility();
    }

    /**
     * Changes the visibility and tracks it as the user set visibility only when {@code fromUser} is true.
     */
    public final void setVisibilityInternal(int visibility, boolean fromUser)
    {
        // Calls super directly, so the override below doesn't record an internal change.
        super.setVisibility(visibility);
        if(fromUser)
        {
            userSetVisibility = visibility;
        }
    }

    /**
     * Only returns what the visibility has been set to by the user.
     *
     * @return Returns what the visibility has been set to by the user.
     */
    public final int getUserSetVisibility()
    {
        return userSetVisibility;
    }

    /**
     * Saves the current visibility as the user set visibility.
     *
     * @param visibility One of {@link #VISIBLE}, {@link #INVISIBLE}, or {@link #GONE}.
     */
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        userSetVisibility = visibility;
    }
}
