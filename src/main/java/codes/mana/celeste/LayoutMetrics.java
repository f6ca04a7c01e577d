package codes.mana.celeste;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * The grid metrics of the home screen layout, read from the current {@link ConfigHelper}.
 */
public final class LayoutMetrics {

	public int itemWidth;
	public int itemHeight;
	/**
	 * Horizontal space between two neighbouring cells.
	 */
	public int gap;
	/**
	 * Vertical space between two rows of the same kind.
	 */
	public int rowGap;
	public int columns;
	public int startPadding;
	public int endPadding;
	public int topPadding;
	public int bottomPadding;
	public int width;
	/**
	 * Rows run from right to left.
	 */
	public boolean reversed;

	/**
	 * Returns a new snapshot each time; after the configuration changes, call create again.
	 */
	public static LayoutMetrics create() {
		ConfigHelper config = ConfigHelper.getInstance();
		LayoutMetrics metrics = new LayoutMetrics();
		metrics.itemWidth = config.cellWidth;
		metrics.itemHeight = config.cellHeight;
		metrics.gap = config.cellSpacingH;
		metrics.rowGap = config.cellSpacingV;
		metrics.columns = config.shortcutsPerRow;
		// Start and end take left and right as they are, even when reversed.
		metrics.startPadding = config.leftPadding;
		metrics.endPadding = config.rightPadding;
		metrics.topPadding = config.topMargin;
		metrics.bottomPadding = config.topMargin;
		metrics.width = config.widthPx;
		// Follows the default locale, not the view's direction; for example, Arabic or Hebrew make
		// rows run right to left.
		metrics.reversed = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
				== View.LAYOUT_DIRECTION_RTL;
		return metrics;
	}

	/**
	 * Recomputes the configuration after the settings changed; the next layout reads it.
	 */
	public static void refresh() {
		ConfigHelper.refresh();
	}
}
