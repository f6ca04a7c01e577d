/*
 * RecyclerView subclass for launcher shortcut icons, bundling its adapter, view holder, long-press
 * dialog and a custom layout manager. setShortcuts hands a new item list to the adapter's
 * ListDiffer, applying the empty and first-list cases directly and diffing the rest on a
 * background executor. GalaxyLayoutManager precomputes a top edge and row index per item, stacking
 * staggered rows upward from the bottom, and recycleAndFill lays out only items within the height
 * at the current scrollOffset. A tap launches the item; a long press opens ShortcutDialog.
 */
package codes.mana.celeste;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutRecyclerView extends RecyclerView {

	public ShortcutRecyclerView(Context context) {
		super(context);
	}

	public ShortcutRecyclerView(Context context,
	                            AttributeSet attrs) {
		super(context, attrs);
	}

	public ShortcutRecyclerView(Context context,
	                            AttributeSet attrs,
	                            int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onLayout(boolean changed,
	                     int l,
	                     int t,
	                     int r,
	                     int b) {
		super.onLayout(changed, l, t, r, b);

	}

	@Override
	public void onSizeChanged(int w,
	                          int h,
	                          int oldw,
	                          int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setShortcuts(List<LauncherItem> shortcuts) {
		ShortcutAdapter adapter = getAdapter();
		if (adapter != null) {
			ListDiffer<LauncherItem> differ = adapter.shortcuts;
			// Every call with an adapter bumps the generation, even when the list is unchanged,
			// and the new value goes to DiffRunnable with both lists.
			int generation = ++differ.maxScheduledGeneration;
			List<LauncherItem> previous = differ.list;
			// Compared by identity: passing the same list instance again triggers no update, even
			// if its contents changed.
			if (shortcuts != previous) {
				List<LauncherItem> previousReadOnly = differ.readOnlyList;
				// A null list empties the adapter: every old item is reported as removed and the
				// read-only view becomes an empty list, so getItemCount() returns 0 rather than failing.
				if (shortcuts == null) {
					int size = previous.size();
					differ.list = null;
					differ.readOnlyList = Collections.emptyList();
					differ.updateCallback.onRemoved(0, size);
					differ.onCurrentListChanged(previousReadOnly, null);
				} else if (previous == null) {
					// First list after none: all items are reported as inserted at once and
					// exposed through an unmodifiable wrapper.
					differ.list = shortcuts;
					differ.readOnlyList = Collections.unmodifiableList(shortcuts);
					differ.updateCallback.onInserted(0, shortcuts.size());
					differ.onCurrentListChanged(previousReadOnly, null);
				} else {
					// both lists present: diff them in the background
					differ.config.getBackgroundThreadExecutor().execute(new DiffRunnable(differ, previous, shortcuts, generation, null));
				}
			}
		}
	}

	@Override
	public ShortcutAdapter getAdapter() {
		return (ShortcutAdapter) super.getAdapter();
	}

	public static class ShortcutAdapter extends RecyclerView.Adapter {

		public final ListDiffer<LauncherItem> shortcuts;

		public RecyclerView recyclerView;

		public int createdCount;
		public int boundCount;
		public int recycledCount;

		public ShortcutAdapter() {
			this.shortcuts = new ListDiffer<>(this, LauncherItem.typeToken);
		}

		@Override
		public int getItemCount() {
			// Counts the differ's read-only list, so the count follows whatever setShortcuts last
			// applied.
			return shortcuts.readOnlyList.size();
		}

		@Override
		public long getItemId(int position) {
			// Every item reports -1, which is why PreviewFragment keeps stable IDs off.
			return -1L;
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			// Kept so GalaxyLayoutManager can reach the recycler's view pool during layout.
			this.recyclerView = recyclerView;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
		                         int viewType) {
			Context ctx = parent.getContext();

			// One new ShortcutIconView per holder under the default view type 0, the type whose
			// pool size GalaxyLayoutManager limits.
			ShortcutIconView view = new ShortcutIconView(ctx);
			this.createdCount++;

			return new ShortcutViewHolder(view);
		}

		public void bindViewHolder(ShortcutViewHolder holder,
		                           int position) {
			LauncherItem shortcut = this.shortcuts.readOnlyList.get(position);

			holder.view.bindShortcut(shortcut);
			this.boundCount++;
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
		              int position) {
			this.bindViewHolder((ShortcutViewHolder) holder, position);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
		              int position,
		              List payloads) {
			ShortcutViewHolder shortcutHolder = (ShortcutViewHolder) holder;
			// Both branches do a full rebind, so payloads never narrow the update.
			if (payloads.isEmpty()) {
				this.bindViewHolder(shortcutHolder, position);
			} else {
				this.bindViewHolder(shortcutHolder, position);
			}
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			((ShortcutViewHolder) holder).view.unbindShortcut();
			// The recycled view drops its shortcut through unbindShortcut before the counter
			// moves.
			this.recycledCount++;
		}

	}

	public static class ShortcutViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {

		public final ShortcutIconView view;

		public ShortcutViewHolder(ShortcutIconView view) {
			super(view);

			this.view = view;
			// The holder itself handles clicks and long clicks on its view.
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// View.OnClickListener
			if (view.getWindowToken() == null) {
				// A view with no window token is detached, so the tap is ignored.
				return;
			}
			if (!(view instanceof ShortcutIconView)) {
				return;
			}
			LauncherItem shortcut = ((ShortcutIconView) view).getShortcut();
			Application app = Andromeda.instance;
			if (shortcut == null) return;

			try {
				// Type 2 items start by an explicit ACTION_MAIN intent through the application
				// context, which needs FLAG_ACTIVITY_NEW_TASK because it is not an activity;
				// hidden items do nothing; others go through LauncherApps for their profile's
				// user.
				if (shortcut.type == 2L) {
					ComponentName component = shortcut.componentName;
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setComponent(component);
					intent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					app.startActivity(intent);
					// The usage count rises only when the start call returned without throwing.
					shortcut.usageFrequency.count++;
				} else if (shortcut.isHidden()) {
				} else {
					((LollipopLauncherApi) Registry.launcherApi)
							.launcherApps
							.startMainActivity(
									shortcut.componentName,
									shortcut.profile.user,
									null,
									null);
					shortcut.usageFrequency.count++;
				}

			} catch (ActivityNotFoundException exception) {
				// ActivityNotFoundException is caught first so a missing app gets its own message;
				// any other exception gets the generic one.
				Logger.log(exception);
				Andromeda.showToast(
						"Cannot find application: " + shortcut.packageName);

			} catch (Exception exception) {
				Logger.log(exception);
				Andromeda.showToast(
						"Cannot launch application: " + shortcut.packageName);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			// View.OnLongClickListener
			ShortcutIconView ic = this.view;
			// Returning false leaves a long press on a hidden item unconsumed, and no dialog
			// opens.
			if (ic.getShortcut().isHidden()) {
				return false;
			}
			// The dialog keeps the icon view and reads its shortcut both when shown and when an
			// entry is tapped.
			ShortcutDialog dialog = new ShortcutDialog(ic);
			dialog.show();

			return true;
		}

	}

	public static class ShortcutDialog extends ThemedDialog {

		public final ShortcutIconView view;

		public ShortcutDialog(ShortcutIconView view) {
			super(view.getContext(), R.style.Theme_Andromeda_Dialog);
			this.view = view;
		}

		@Override
		public void show() {
			Context ctx = this.view.getContext();

			// Must come before setContentView, as the window feature cannot be requested once
			// content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.popup_shortcuts);
			setCanceledOnTouchOutside(true);

			TextView titleView = findViewById(R.id.popup_title);
			if (titleView != null) {
				titleView.setText(this.view.getShortcut().label);
			}

			ArrayList<DialogItem> dialogItems = new ArrayList<>();
			// Order matters: position 0 is App Info, the only entry ItemClickListener acts on; the
			// title and usage-count rows added when Prefs.instance.isEnabled() is true only
			// dismiss the dialog.
			dialogItems.add(new DialogItem("App Info"));

			if (Prefs.instance.isEnabled()) {
				LauncherItem shortcut = this.view.getShortcut();
				dialogItems.add(new DialogItem(shortcut.identity.title));
				dialogItems.add(new DialogItem(String.valueOf(shortcut.usageFrequency.count)));
			}

			ListView listView = findViewById(R.id.popup_list);
			if (listView != null) {
				DialogItemAdapter adapter = new DialogItemAdapter(ctx, dialogItems);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ItemClickListener());
			}

			super.show();
		}

		public class ItemClickListener implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> adapter,
			                        View view,
			                        int position,
			                        long id) {
				ShortcutIconView ic = ShortcutDialog.this.view;
				LauncherItem shortcut = ic.getShortcut();

				// Only position 0 opens the system app-details screen; every tap, handled or not,
				// dismisses the dialog.
				switch (position) {
					case 0:
						((LollipopLauncherApi) Registry.launcherApi)
								.launcherApps
								.startAppDetailsActivity(shortcut.componentName, shortcut.profile.user, null, null);
						break;
				}

				ShortcutDialog.this.dismiss();
			}

		}

		public static class DialogItemAdapter extends ArrayAdapter<DialogItem> {

			public DialogItemAdapter(Context context,
			                         List<DialogItem> objects) {
				// Resource 0 because getView inflates the row layout itself.
				super(context, 0, objects);
			}

			@Override
			public View getView(int position,
			                    View contentView,
			                    ViewGroup parent) {
				View view = contentView;
				// Reuses the recycled row view when ListView supplies one and inflates only
				// otherwise.
				if (view == null) {
					view = LayoutInflater
							.from(getContext())
							.inflate(R.layout.popup_shortcuts_list_row, parent, false);
				}

				DialogItem item = getItem(position);
				TextView textView = view.findViewById(R.id.dialog_message_text);

				if (item != null && textView != null) {
					textView.setText(item.label);
				}

				return view;
			}

		}

		public static class DialogItem {

			public final String label;

			public DialogItem(String label) {
				this.label = label;
			}

		}

	}

	/**
	 * Horizontal, non-reversed LinearLayoutManager built with a null context; its overrides only
	 * delegate to the superclass.
	 */
	public static class GalaxyLinearLayoutManager extends LinearLayoutManager {

		protected GalaxyLinearLayoutManager() {
			super(null, HORIZONTAL, false);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler,
		               RecyclerView.State state) {
			super.onLayoutChildren(recycler, state);
		}

		@Override
		public void requestSimpleAnimationsInNextLayout() {

			super.requestSimpleAnimationsInNextLayout();
		}

	}

	/**
	 * positions[i] holds item i's unscrolled top edge and rows[i] its row; both arrays grow to the
	 * item count and are never shrunk. scrollOffset stays between minOffset and 0, and an item is
	 * drawn at positions[i] minus scrollOffset.
	 */
	public static class GalaxyLayoutManager extends RecyclerView.LayoutManager {

		public ShortcutAdapter adapter;
		public int scrollOffset;
		public int minOffset;
		public int[] positions = new int[0];
		public int[] rows = new int[0];
		public LayoutMetrics metrics;

		public GalaxyLayoutManager() {
			this.metrics = LayoutMetrics.create();
		}

		@Override
		public boolean isAutoMeasureEnabled() {
			return false;
		}

		/**
		 * Without this, touch scrolling never reaches scrollVerticallyBy.
		 */
		@Override
		public boolean canScrollVertically() {
			return true;
		}

		@Override
		public void scrollToPosition(int scrollState) {
			// Every case breaks, so this call leaves the layout unchanged; smoothScrollToPosition
			// is the positional scroll this class implements.
			switch (scrollState) {
				case RecyclerView.SCROLL_STATE_IDLE:
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
				default:
					break;
			}
		}

		@Override
		public int scrollVerticallyBy(int dy,
		              RecyclerView.Recycler recycler,
		              RecyclerView.State state) {
			int childCount = this.getChildCount();

			// With no children nothing is consumed, which ends the scroll gesture.
			if (childCount == 0) {
				return 0;
			}

			int scrollBy = 0;

			// Clamps so scrollOffset stays in [minOffset, 0]. Example: offset 0, minOffset -300,
			// dy -500 gives scrollBy -300 and offset -300; then dy 100 gives min(100, 300) = 100
			// and offset -200.
			if (dy < 0) {
				scrollBy = Math.max(this.minOffset - this.scrollOffset, dy);
			} else if (dy > 0) {
				scrollBy = Math.min(dy, 0 - this.scrollOffset);
			}

			if (scrollBy != 0) {
				this.scrollOffset += scrollBy;
				// Children shift opposite to scrollBy, then recycleAndFill adds items that came on
				// screen and recycles those that left.
				this.offsetChildrenVertical(-scrollBy);
				recycleAndFill(recycler, false);
			}

			// The consumed distance tells RecyclerView when an edge has been reached.
			return scrollBy;
		}

		@Override
		public RecyclerView.LayoutParams generateDefaultLayoutParams() {

			// Default cell size comes from the current metrics.
			return new RecyclerView.LayoutParams(this.metrics.itemWidth, this.metrics.itemHeight);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler,
		               RecyclerView.State state) {
			int itemCount = getItemCount();

			// An empty adapter scraps every view and resets both offsets to the bottom.
			if (itemCount == 0) {
				detachAndScrapAttachedViews(recycler);
				this.scrollOffset = 0;
				this.minOffset = 0;
				return;
			}

			// Metrics are re-created on every layout, so values changed by LayoutMetrics.refresh()
			// take effect here.
			this.metrics = LayoutMetrics.create();

			int childCount = getChildCount();
			// With no attached children the fill starts from the first item instead of searching.
			boolean initialLayout = childCount <= 0;

			if (itemCount == 0) {
				this.scrollOffset = 0;
				this.minOffset = 0;

			} else {
				if (this.getChildCount() <= 0) {
					this.scrollOffset = 0;
				}
				if (this.adapter != null) {
					// limit the pool to roughly the number of views that fit on screen
					int rowHeight = this.metrics.itemHeight + this.metrics.rowGap;
					// Caps the recycled pool at about the views that fit. Example: height 1000,
					// itemHeight 100, rowGap 20 gives rowHeight 120 and rowAmount 1250 / 120 = 10;
					// currentSize 21, discardSize 10, and with 4 columns targetSize 21 * 4 - 10 =
					// 74.
					int rowAmount = (this.getHeight() + (this.getHeight() >> 2)) / rowHeight;
					int columns = this.metrics.columns;
					int currentSize = rowAmount * 2 + 1;
					int discardSize = currentSize >> 1;
					int targetSize = currentSize * columns - discardSize;

					// This relies on recyclerView having been set in onAttachedToRecyclerView() before
					// layout runs.
					RecyclerView.RecycledViewPool pool = this.adapter.recyclerView.getRecycledViewPool();
					pool.setMaxRecycledViews(0, targetSize);
				}

				if (itemCount > this.positions.length) {
					this.positions = new int[itemCount];
					this.rows = new int[itemCount];
				}

				// Puts the first item's bottom edge topPadding above the view's bottom edge.
				int scrollPeak = this.getHeight() - this.metrics.topPadding - this.metrics.itemHeight;

				// rows alternate between full and one-short, each half a row above the previous
				for (int i = 0, y = scrollPeak, row = 0; i < itemCount; row++) {

					int columns = this.metrics.columns;
					// Odd rows hold one fewer item. Example with 4 columns and a half-row step of
					// (100 + 20) / 2 = 60: items 0-3 sit at scrollPeak, 4-6 at scrollPeak - 60,
					// 7-10 at scrollPeak - 120.
					int cols = columns - (row % 2);

					for (int col = 0; col < cols && i < itemCount; col++, i++) {
						this.positions[i] = y;
						this.rows[i] = row;
					}

					y -= (this.metrics.itemHeight + this.metrics.rowGap) / 2;
				}

				// The last item's top minus bottomPadding, capped at 0. Example: last top -500 and
				// bottomPadding 40 give -540, and scrolling fully draws that item at -500 + 540 =
				// 40; a list whose last top is still at least bottomPadding gets 0, so it cannot
				// scroll.
				this.minOffset = Math.min(this.positions[itemCount - 1] - this.metrics.bottomPadding, 0);

				if (this.scrollOffset < this.minOffset) {
					// Pulls the offset back in range when the list has shrunk.
					this.scrollOffset = this.minOffset;
				}
			}

			// Every view is scrapped first, so recycleAndFill starts with no children and takes
			// views back through the recycler.
			detachAndScrapAttachedViews(recycler);

			recycleAndFill(recycler, initialLayout);

		}

		@Override
		public void onLayoutCompleted(RecyclerView.State state) {

		}

		public final void recycleAndFill(RecyclerView.Recycler recycler,
		                                 boolean initialLayout) {

			int itemCount = getItemCount();

			if (itemCount == 0) {
				return;
			}

			int childCount = getChildCount();
			SparseArray<View> cacheView = childCount >= 0 ?
					new SparseArray<>(childCount) : new SparseArray<>(itemCount);

			int layoutPosition = 0;

			// Because positions fall as the index rises, the first match is the lowest item whose
			// scrolled top is on screen.
			if (!initialLayout) {

				// - start at the first item whose top lies above the bottom edge
				// - if there is none, reset the scroll and lay out from scratch

				int searchCount = getItemCount();
				int parentHeight = this.getHeight();
				int candidate = -1;
				int scrollDelta = 0 - this.scrollOffset;
				for (int i = 0; i < searchCount; i++) {
					if (this.positions[i] + scrollDelta <= (parentHeight - 1)) {
						candidate = i;
						break;
					}
				}

				// No item reaches the screen, so scrolling resets to the bottom and a fresh
				// initial fill runs.
				if (candidate == -1) {
					this.scrollOffset = 0;
					detachAndScrapAttachedViews(recycler);
					recycleAndFill(recycler, true);
					return;
				}

				layoutPosition = candidate;
			}

			int firstVisibleAdapterPosition = Integer.MAX_VALUE;
			int lastVisibleAdapterPosition = -1;

			// Attached children are treated as one contiguous run of adapter positions from the
			// first child's to the last child's.
			if (childCount > 0) {
				View firstView = this.getChildAt(0);
				firstVisibleAdapterPosition = firstView != null ? getPosition(firstView) : Integer.MAX_VALUE;
				View lastView = this.getChildAt(childCount - 1);
				lastVisibleAdapterPosition = lastView != null ? getPosition(lastView) : -1;
			}

			int itemAmount = getItemCount();
			int scrollDelta = 0 - this.scrollOffset;

			// first item past the last one whose bottom is still on screen
			int endPosition;
			// Stops at the first item whose scrolled bottom lies above the top edge; everything
			// from layoutPosition up to there is on screen.
			for (endPosition = layoutPosition;
			     endPosition < itemAmount
					     && this.positions[endPosition] + this.metrics.itemHeight + scrollDelta >= 0;
			     endPosition++) {
			}

			int iterationLimit = Math.max(endPosition - 1, layoutPosition);
			boolean lowerBoundVisible = firstVisibleAdapterPosition <= layoutPosition;
			boolean upperBoundVisible = iterationLimit <= lastVisibleAdapterPosition;

			// The visible range is already attached, so nothing is added or recycled.
			if (lowerBoundVisible && upperBoundVisible) {
				return;
			}

			int itemPosition = layoutPosition;

			// When true, new views go to the front of the child list in order, keeping children
			// sorted by adapter position when new items precede those attached; otherwise they are
			// appended.
			final boolean addAtEnd = initialLayout || layoutPosition < firstVisibleAdapterPosition;

			for (int j = childCount - 1; j >= 0; j--) {
				View child = this.getChildAt(j);
				// Every attached child is cached by adapter position; children still on screen are
				// removed from the cache below, and what remains is recycled at the end.
				cacheView.put(firstVisibleAdapterPosition + j, child);
			}

			int currentX = this.metrics.reversed ?
					this.metrics.width - this.metrics.endPadding - this.metrics.itemWidth : this.metrics.startPadding;
			int currentY = 0 - this.scrollOffset + this.positions[layoutPosition];
			int row = this.rows[layoutPosition];
			// Odd rows shift by one cell (twice xOffset) and each column advances two cells, so
			// rows interlock. Example with cellWidth 120 and 4 columns: row 0 at x+0, 240, 480,
			// 720 and row 1 at x+120, 360, 600; reversed layouts move leftward from the right
			// edge.
			int cellWidth = this.metrics.itemWidth + this.metrics.gap;
			int xOffset = cellWidth / 2;
			int xPeak = cellWidth * 2;
			int insertIndex = 0;

			int columnsPerRow = this.metrics.columns;

			ROWS:
			for (; ; row++) {
				int layoutX = currentX;
				int cols = columnsPerRow - row % 2;
				if ((row % 2) != 0) {
					layoutX += (this.metrics.reversed ? -xOffset : xOffset) * 2;
				}

				// Bottom of the current row; filling stops once a row lies wholly above the top or
				// items run out.
				int layoutY = this.metrics.itemHeight + currentY;
				for (int col = 0; col < cols; col++) {

					if (itemPosition >= itemCount || layoutY < 0) {
						break ROWS;
					}

					int layoutXMax = layoutX + this.metrics.itemWidth;

					if (firstVisibleAdapterPosition <= itemPosition &&
							itemPosition <= lastVisibleAdapterPosition) {
						// Already attached, so it keeps its place and is taken out of the cache to
						// avoid recycling.
						cacheView.remove(itemPosition);

					} else {
						View addedView = recycler.getViewForPosition(itemPosition);

						if (addAtEnd) {
							addView(addedView, insertIndex);
							insertIndex++;
						} else {
							addView(addedView);
						}

						// Top is currentY and bottom is layoutY, one item height apart.
						layoutDecorated(addedView, layoutX, currentY, layoutXMax, layoutY);
					}

					layoutX += this.metrics.reversed ? -xPeak : xPeak;
					itemPosition++;
				}

				// The next row sits half a row higher.
				currentY -= (this.metrics.itemHeight + this.metrics.rowGap) / 2;
			}

			for (int i = 0; i < cacheView.size(); i++) {
				View offScreen = cacheView.valueAt(i);
				// Cached views left over were not reached in the fill, so they are off screen and
				// go back to the recycler.
				detachView(offScreen);
				recycler.recycleView(offScreen);
			}
		}

		@Override
		public void onAdapterChanged(RecyclerView.Adapter oldAdapter,
		               RecyclerView.Adapter newAdapter) {
			// Any adapter other than ShortcutAdapter fails this cast.
			this.adapter = newAdapter == null ? null : ((ShortcutAdapter) newAdapter);
		}

		@Override
		public void onItemsChanged(RecyclerView view) {

		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView,
		               RecyclerView.State state,
		               int pos) {
			LinearSmoothScroller scroller = new GalaxyScroller(recyclerView.getContext());
			int itemCount = this.getItemCount();

			// Targets past the end clamp to the last item and negative ones to 0 below.
			if (pos >= itemCount) {
				pos = itemCount - 1;
			}

			scroller.setTargetPosition(Math.max(0, pos));
			this.startSmoothScroll(scroller);
		}

		class GalaxyScroller extends LinearSmoothScroller {

			GalaxyScroller(Context ctx) {
				super(ctx);
			}

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				GalaxyLayoutManager manager = GalaxyLayoutManager.this;
				int[] positions = manager.positions;
				// Before the first layout there are no positions, so no direction is given.
				if (positions.length == 0) {
					return new PointF(0.0F, 0.0F);
				}
				int parentHeight = manager.getHeight();
				LayoutMetrics metrics = manager.metrics;
				int currentTop = parentHeight - metrics.topPadding - metrics.itemHeight + manager.scrollOffset;
				// Vertical only. Example: height 1000, topPadding 20, itemHeight 100 and
				// scrollOffset -120 give currentTop 760; a target at 700 yields dy -60.
				int dy = positions[targetPosition] - currentTop;
				return new PointF(0.0F, dy);
			}

			@Override
			public int getVerticalSnapPreference() {
				// Aligns the target's top with the top of the RecyclerView when the scroll ends.
				return SNAP_TO_START;
			}

		}

	}
}
