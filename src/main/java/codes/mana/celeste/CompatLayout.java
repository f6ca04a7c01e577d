package codes.mana.celeste;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * The label layout before API 23, which has no StaticLayout.Builder: no public constructor takes
 * a line limit, so the text is first ellipsized to about maxLines widths.
 */
public class CompatLayout extends StaticLayout {

    @SuppressWarnings("deprecation")
    public CompatLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align, int maxLines) {
        // The text is cut to width times maxLines; for example, 100 px and 2 lines keep up to 200
        // px of text. Multiplier 1 and extra 0 leave the line height unchanged.
        super(TextUtils.ellipsize(source, paint, (float) width * maxLines, TextUtils.TruncateAt.END),
                paint, width, align, 1f, 0f, false);
    }
}
