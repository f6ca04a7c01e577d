/*
 * Home-screen settings page that, while started, shows a preview area in the hosting activity
 * containing a ShortcutRecyclerView filled with up to fourteen launcher items and laid out by
 * GalaxyLayoutManager. onStart shows the area and wires the recycler; onStop hides it again. When
 * a shared preference changes while the preview is visible, LayoutMetrics is refreshed and the
 * adapter is swapped onto itself so the cells are rebuilt with the new values.
 */
package codes.mana.celeste;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PreviewFragment extends BaseSettingsFragment {

	public ShortcutRecyclerView previewRecycler;

	@Override
	public void onStart() {
		super.onStart();
		// The preview area belongs to the activity's layout, not this fragment's, so it is found
		// through requireActivity; a layout without it is tolerated.
		View previewArea = this.requireActivity().findViewById(R.id.preview_area);
		if (previewArea != null) {
			previewArea.setVisibility(View.VISIBLE);
		}
		this.previewRecycler = this
				.requireActivity().findViewById(R.id.preview_recycler_view);

		if (this.previewRecycler != null) {
			this.previewRecycler.setHasFixedSize(true);

			RecyclerView.LayoutManager layoutManager = new ShortcutRecyclerView.GalaxyLayoutManager();
			this.previewRecycler.setLayoutManager(layoutManager);
			// Right-to-left direction for the preview grid.
			this.previewRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

			ShortcutRecyclerView.ShortcutAdapter adapter =
					new ShortcutRecyclerView.ShortcutAdapter();
			// Stable IDs stay off because every item reports -1 as its id.
			adapter.setHasStableIds(false);

			this.previewRecycler.setAdapter(adapter);
			List<LauncherItem> allItems = Registry
					.launcherItems
					.getAll();
			// Caps the preview at fourteen items; subList is a view of the registry list, and a
			// shorter list is used whole.
			List<LauncherItem> shortcuts = allItems.subList(0, Math.min(14, allItems.size()));
			// The adapter must already be attached, since setShortcuts does nothing when
			// getAdapter() returns null.
			previewRecycler.setShortcuts(shortcuts);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		View previewArea = this.requireActivity().findViewById(R.id.preview_area);
		if (previewArea != null) {
			previewArea.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	                                      String key) {
		if (this.previewRecycler != null && this.previewRecycler.getVisibility() == View.VISIBLE) {
			LayoutMetrics.refresh();
			ShortcutRecyclerView recycler = this.previewRecycler;
			ShortcutRecyclerView.ShortcutAdapter adapter = recycler.getAdapter();
			// Swapping in the same adapter with removal set recycles the current views, and the
			// next layout pass re-creates the metrics and rebinds every cell.
			recycler.swapAdapter(adapter, true);
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState,
	               String rootKey) {
		// Set before inflation so these preferences use the same named file as the other settings
		// screens.
		this.getPreferenceManager().setSharedPreferencesName("codes.celeste.launcher.sheena");
		this.setPreferencesFromResource(R.xml.preferences_home_screen, rootKey);
	}

}
