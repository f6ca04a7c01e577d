/*
 * First-launch walkthrough activity: a ViewPager steps through four slide layouts while a row of
 * bullet TextViews marks the current page. On each page change the listener redraws the dots, and
 * on the last page it relabels the next button and hides skip. The layouts array must be filled
 * before showDots or the adapter run, because both read its length. Back calls openHomeAndFinish,
 * which clears the first-launch flag in Prefs, starts Rose and closes this activity.
 */
package codes.mana.celeste;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class Maria extends AppCompatActivity {

	/**
	 * Page whose dots are drawn in onCreate, before any page-change event has fired.
	 */
	public final static int FIRST_PAGE
			= 0;

	public Button skipButton;
	public Button nextButton;

	public ViewPager viewPager;
	public LinearLayout dotsLayout;
	public TextView[] dots;
	public int[] layouts;
	public SlidePagerAdapter pagerAdapter;

	/**
	 * Built at construction but reads layouts and the buttons, which are only assigned in
	 * onCreate; it is registered after they are set, so they are ready when it fires.
	 */
	public final ViewPager.OnPageChangeListener pageChangeListener =
			new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					showDots(position);

					// With four layouts, position 3 is the last page.
					if (position == layouts.length - 1) {
						// last page.
						nextButton.setText("GOT IT");
						skipButton.setVisibility(View.GONE);
					} else {
						// still pages are left
						nextButton.setText("NEXT");
						skipButton.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position,
				              float positionOffset,
				              int positionOffsetPixels) {

				}
			};

	@Override
	public void onBackPressed() {
		// Back does not return to the previous slide; it ends the walkthrough and clears the
		// first-launch flag.
		openHomeAndFinish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.maria);

		this.viewPager = this.findViewById(R.id.view_pager);
		this.dotsLayout = this.findViewById(R.id.layoutDots);
		this.skipButton = this.findViewById(R.id.btn_skip);
		this.nextButton = this.findViewById(R.id.btn_next);

		// layouts of all welcome sliders
		this.layouts = new int[]
				{
						R.layout.welcome_slide_1,
						R.layout.welcome_slide_2,
						R.layout.welcome_slide_3,
						R.layout.welcome_slide_4,
				};

		// adding bottom dots
		this.showDots(FIRST_PAGE);

		int androidVersion = Build.VERSION.SDK_INT;
		if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// On Lollipop and later the window draws the system bar backgrounds itself and the
			// status bar becomes transparent, so slides show behind it.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		// The adapter's count reads layouts, so it is created after the array is filled.
		this.pagerAdapter = new SlidePagerAdapter();
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.addOnPageChangeListener(this.pageChangeListener);

		this.skipButton.setOnClickListener(new SkipClickListener(this));
		this.nextButton.setOnClickListener(new NextClickListener(this));

	}

	@SuppressLint("SetTextI18n")
	public final void showDots(int position) {
		// Rebuilds every dot from scratch on each call, one per layout; removeAllViews drops the
		// previous set so dots do not accumulate across page changes.
		this.dots = new TextView[this.layouts.length];

		// Both color arrays are indexed by the current page: every dot takes the inactive color
		// for that page, then the selected dot takes the active one, so each array needs at least
		// as many entries as there are layouts.
		final int[] activeColors = this.getResources().getIntArray(R.array.array_dot_active);
		final int[] inactiveColors = this.getResources().getIntArray(R.array.array_dot_inactive);

		this.dotsLayout.removeAllViews();
		for (int i = 0; i < this.dots.length; i++) {
			this.dots[i] = new TextView(this);
			this.dots[i].setText("\u2022");
			this.dots[i].setTextSize(35);
			this.dots[i].setTextColor(inactiveColors[position]);
			this.dotsLayout.addView(this.dots[i]);
		}

		// Skips the highlight when there are no layouts.
		if (this.dots.length > 0) {
			this.dots[position].setTextColor(activeColors[position]);
		}
	}

	public final void openHomeAndFinish() {
		// mark the very first launch as done
		Prefs prefs = Prefs.instance;
		// apply() writes the flag asynchronously; it is queued before Rose starts, and finish()
		// removes this activity so back from Rose does not land here again.
		prefs
				.sharedPreferences
				.edit()
				.putBoolean(prefs.getKey(R.string.p_key_very_first_launch), false)
				.apply();

		// take user to home activity
		this.startActivity(new Intent(this, Rose.class));
		this.finish();
	}

	/**
	 * View pager adapter
	 */
	public class SlidePagerAdapter extends PagerAdapterBase {

		public LayoutInflater inflater;

		public SlidePagerAdapter() {
		}

		@Override
		public int getCount() {
			return Maria.this.layouts.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated without attaching to the container, then added explicitly; the
			// view itself is returned as the page object.
			this.inflater = LayoutInflater.from(Maria.this);
			View view = this.inflater.inflate(Maria.this.layouts[position], container, false);
			container.addView(view);
			return view;
		}

	}

}
