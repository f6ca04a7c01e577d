/*
 * Seek bar whose progress steps map one-to-one onto colours read from a styleable integer-array
 * resource. The constructor sets max to the colour count minus one and hides the stock track.
 * onSizeChanged pads each side by half a colour bar so that the step positions land on bar
 * centres. onDraw paints one rounded bar per colour and then a circle in the selected colour at
 * the thumb. getSelectedColor and setSelectedColor convert between progress and colour values.
 */
package codes.mana.celeste;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar whose steps are a fixed set of colours.
 */
public final class ColorSeekBar extends AppCompatSeekBar {

    public final int thumbColor, startPadding, endPadding;
    public final float cornerRadius, thumbRadius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The list index of a colour is its progress value.
     */
    public final List<Integer> colors = new ArrayList<>();

    public ColorSeekBar(Context context) {
        this(context, null, R.attr.seekBarStyle);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSeekBar, defStyleAttr, 0);
        int colorsRes = a.getResourceId(R.styleable.ColorSeekBar_colors, 0);
        if (colorsRes != 0) {
            int[] colors = getResources().getIntArray(colorsRes);
            for (int color : colors)
                this.colors.add(color);
        }
        cornerRadius = a.getDimension(R.styleable.ColorSeekBar_cornerRadius, Logger.dpToPx(2F));
        thumbRadius = a.getDimension(R.styleable.ColorSeekBar_thumbRadius, Logger.dpToPx(3F));
        thumbColor = a.getColor(R.styleable.ColorSeekBar_thumbColor, Color.BLACK);
        a.recycle();
        // The progress range is 0 to size-1, one step per colour.
        setMax(this.colors.size() - 1);
        setProgressTintList(AppCompatResources.getColorStateList(context, android.R.color.transparent));
        setProgressBackgroundTintList(AppCompatResources.getColorStateList(context, android.R.color.transparent));
        // The original paddings are kept so that onSizeChanged adds its extra padding to them and
        // not to the padding it set last time.
        startPadding = getPaddingStart();
        endPadding = getPaddingEnd();
    }

    /**
     * Returns the width of each color bar.
     *
     * @return Width of each bar.
     */
    private float getColorBarWidth() {
        int size = colors.size();
        float totalWidth = getWidth() - getPaddingStart() - getPaddingEnd();
        // The padded width is split into size-1 gaps between bar centres. For example, a padded
        // width of 400 with 5 colours gives 100.
        return size > 1 ? totalWidth / (size - 1) : totalWidth;
    }

    /**
     * Returns the currently selected colour.
     *
     * @return Selected colour.
     */
    public int getSelectedColor() {
        int val = getProgress();
        // A progress past the end of the list returns white.
        return val < colors.size() ? colors.get(val) : Color.WHITE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final float barWidth = getColorBarWidth(),
                halfBarWidth = barWidth / 2, halfBarHeight = thumbRadius / 2;
        int saveCount = canvas.save();
        // Bars are drawn from the first step's centre, moving right one step width after each bar.
        canvas.translate(getPaddingStart(), getHeight() / 2F);
        if (isEnabled()) paint.setColorFilter(null);
        else paint.setColorFilter(Logger.DisabledFilter.filter);
        for (int color : colors) {
            paint.setColor(color);
            canvas.drawRoundRect(-halfBarWidth, -halfBarHeight, halfBarWidth, halfBarHeight, cornerRadius, cornerRadius, paint);
            canvas.translate(barWidth, 0);
        }
        canvas.restoreToCount(saveCount);
        super.onDraw(canvas);
        int color = getSelectedColor();
        int usableWidth = getWidth() - getPaddingStart() - getPaddingEnd();
        // This is the pixel position of the current step. With paddingStart 50, a padded width of
        // 400, max 4 and progress 2, it gives 50 + 800/4 = 250.
        float startX = getPaddingStart() + ((float) (getProgress() * usableWidth) / getMax());
        float startY = getHeight() / 2F;

        paint.setColor(color);
        // The circle is drawn after super.onDraw, so it covers the stock thumb.
        canvas.drawCircle(startX, startY, thumbRadius, paint);
        getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = colors.size();
        float barWidth = getWidth() - startPadding - endPadding;
        // For example, width 500, no padding and 5 colours: 500/5 = 100, halved to 50 each side,
        // leaving 400 wide. getColorBarWidth then returns 400/4 = 100, so the bars centred at 50
        // through 450 exactly fill 0 to 500.
        if (size > 1) barWidth /= size;
        barWidth /= 2;
        int padding = (int) (0.5F + barWidth);
        setPaddingRelative(startPadding + padding, getPaddingTop(), endPadding + padding, getPaddingBottom());
    }

    public void setSelectedColor(int color) {
        // An unknown colour falls back to white's index and then to the first colour.
        int idx = colors.indexOf(color);
        if (idx == -1) idx = colors.indexOf(Color.WHITE);
        if (idx == -1) idx = 0;
        setProgress(idx);
    }
}
