package codes.mana.celeste;

import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * {@link GroupOverlay} backed by the platform overlay of the group.
 */
public class GroupOverlayImpl implements GroupOverlay
{
    public final ViewGroupOverlay overlay;

    public GroupOverlayImpl(ViewGroup group)
    {
        // ViewGroup.getOverlay exists from API 18 on.
        overlay = group.getOverlay();
    }
}
