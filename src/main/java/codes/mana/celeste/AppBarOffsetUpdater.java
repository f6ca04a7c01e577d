/*
 * Feeds each frame of a ValueAnimator into an AppBarLayout behavior as its top-and-bottom offset,
 * so the app bar moves with the animation.
 */
package codes.mana.celeste;

import android.animation.ValueAnimator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarOffsetUpdater implements ValueAnimator.AnimatorUpdateListener
{

	public final AppBarLayout appBarLayout;
	public final AppBarLayout.Behavior behavior;
	public final CoordinatorLayout coordinatorLayout;

	public AppBarOffsetUpdater(AppBarLayout.Behavior behavior,
			CoordinatorLayout coordinatorLayout, AppBarLayout appBar)
	{
		this.behavior = behavior;
		this.coordinatorLayout = coordinatorLayout;
		this.appBarLayout = appBar;
	}

	@Override public void onAnimationUpdate(ValueAnimator animation)
	{
		// The animator must produce Integer values, because any other boxed type fails this cast.
		behavior.setTopAndBottomOffset((int) animation.getAnimatedValue());
	}
}
