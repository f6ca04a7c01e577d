package codes.mana.celeste;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * On start, forwards to a_26 first, then sets the FAB, if any, to BottomAppBar.w's offset.
 */
public class FabAnimatorListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public FabAnimatorListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bottomAppBar.a_26.onAnimationStart(animation);

        FloatingActionButton fab = bottomAppBar.B();
        if (fab != null) {
            fab.setTranslationX(BottomAppBar.w(bottomAppBar));
        }
    }
}
