package codes.mana.celeste;

import android.view.ViewGroup;

public final class OverlayHelper
{
    /**
     * Returns the overlay of the group.
     */
    public static GroupOverlay getOverlay(ViewGroup group)
    {
        // Makes a new wrapper on every call; compare overlays, not wrappers.
        return new GroupOverlayImpl(group);
    }
}
