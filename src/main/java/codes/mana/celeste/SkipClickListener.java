package codes.mana.celeste;

import android.view.View;

/**
 * SKIP on the intro: ends it and opens the home screen.
 */
public class SkipClickListener implements View.OnClickListener {

	public final Maria activity;

	public SkipClickListener(Maria activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The clicked view is ignored; only the activity matters.
		activity.openHomeAndFinish();
	}
}
