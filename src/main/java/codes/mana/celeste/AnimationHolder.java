/*
 * Wraps either a view Animation or an Animator and leaves the other field null. Only the Animation
 * constructor rejects null, with IllegalStateException.
 */
package codes.mana.celeste;

import android.animation.Animator;
import android.view.animation.Animation;

public class AnimationHolder
{
	public final Animation animation;
	public final Animator animator;

	public AnimationHolder(Animation animation)
	{
		this.animation = animation;
		animator = null;
		if (animation == null)
			throw new IllegalStateException("Animation cannot be null");
	}

	public AnimationHolder(Animator animator)
	{
		this.animator = animator;
		this.animation = null;
	}
}
