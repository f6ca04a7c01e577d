/*
 * A LinearLayoutManager whose smooth scrolls use a LinearSmoothScroller with a custom per-pixel
 * speed, aimed at the requested adapter position.
 */
package codes.mana.celeste;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager
{

	public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
	{
		super(context, orientation, reverseLayout);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
			int position)
	{

		RecyclerView.SmoothScroller smoothScroller =
				new LinearSmoothScroller(recyclerView.getContext()) {
					// Scroll speed per pixel, scaled by screen density
					@Override public float calculateSpeedPerPixel(
							DisplayMetrics displayMetrics)
					{
						// The result is milliseconds per pixel, about 100 ms per inch: at 420 dpi
						// one pixel takes about 0.238 ms, so a 1000 px scroll lasts about 238 ms.
						return 100f / (float) displayMetrics.densityDpi;
					}
				};
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
}
