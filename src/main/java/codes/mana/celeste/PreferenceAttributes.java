package codes.mana.celeste;

/**
 * Attribute sets read by the colour slider views, in the index order their readers expect.
 */
public final class PreferenceAttributes {

    /** ColorSeekBar: colors, cornerRadius, thumbColor, thumbRadius. */
    public static final int[] attrs = R.styleable.ColorSeekBar;

    /** ColorSliderPreference: updateWhileDragging. */
    public static final int[] colorSliderPreference = R.styleable.ColorSliderPreference;
}
