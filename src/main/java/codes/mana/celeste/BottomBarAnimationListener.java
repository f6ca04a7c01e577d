package codes.mana.celeste;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Every start increments q. A cancelled animator still reaches onAnimationEnd, so each start is
 * followed by BottomAppBar.v.
 */
public class BottomBarAnimationListener extends AnimatorListenerAdapter
{
    public final BottomAppBar bottomAppBar;

    public BottomBarAnimationListener(BottomAppBar bottomAppBar)
    {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        bottomAppBar.q++;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        BottomAppBar.v(bottomAppBar);
    }
}
