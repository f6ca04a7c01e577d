package codes.mana.celeste;

import android.view.View;

/**
 * NEXT on the intro: moves to the next slide; on the last slide (GOT IT) ends the intro.
 */
public class NextClickListener implements View.OnClickListener {

	public final Maria activity;

	public NextClickListener(Maria activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int next = activity.viewPager.getCurrentItem() + 1;
		// layouts.length counts the slides, so from the last slide the click ends the intro
		// instead of paging.
		if (next < activity.layouts.length) {
			activity.viewPager.setCurrentItem(next);
		} else {
			activity.openHomeAndFinish();
		}
	}
}
