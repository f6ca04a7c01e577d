package codes.mana.celeste;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter whose pages are plain views, added by instantiateItem and removed again here.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// The page object is the view itself, so the test is identity.
		return view == object;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// This pairs with instantiateItem, which must return the view it added to the container.
		container.removeView((View) object);
	}
}
