/*
 * When run, copies transition names onto paired shared-element views, giving source and target
 * views the name at the same index; the transition argument is accepted but not stored.
 */
package codes.mana.celeste;

import android.view.View;

import androidx.fragment.app.FragmentTransitionImpl;

import java.util.ArrayList;

public class SharedElementNameSetter implements Runnable
{

	public final int count;
	public final ArrayList sourceNames;
	public final ArrayList sourceViews;
	public final ArrayList targetNames;
	public final ArrayList targetViews;

	public SharedElementNameSetter(FragmentTransitionImpl transition,
					int count, ArrayList sourceViews, ArrayList sourceNames, ArrayList targetViews, ArrayList targetNames)
	{

		this.count = count;
		this.sourceViews = sourceViews;
		this.sourceNames = sourceNames;
		this.targetViews = targetViews;
		this.targetNames = targetNames;
	}

	@Override public void run()
	{
		// All four lists need at least count entries, or get throws IndexOutOfBoundsException, and
		// a null view throws NullPointerException.
		for (int i = 0; i < count; i++)
		{
			View view = (View) sourceViews.get(i);
			String name = (String) sourceNames.get(i);

			view.setTransitionName(name);
			View transitionView = (View) targetViews.get(i);
			transitionView.setTransitionName((String) targetNames.get(i));
		}
	}
}
