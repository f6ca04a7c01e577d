/*
 * A preference that stores a color int chosen on a ColorSeekBar. The accepted value lives in color
 * and is persisted as an int. updateColor reads the slider's selected color, offers it to the
 * change listener and, if accepted, stores and persists it. seekBarListener commits on every user
 * move when updateWhileDragging is set, and otherwise only on taps and when a drag ends.
 * onBindViewHolder reconnects the slider on each bind, and onSetInitialValue loads the persisted
 * color, falling back to the default or to R.color.white.
 */
package codes.mana.celeste.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import codes.mana.celeste.ColorSeekBar;
import codes.mana.celeste.R;

public class ColorSliderPreference extends Preference {

    /**
     * The last accepted color. It is compared against the slider so that unchanged values are not
     * persisted again.
     */
    public int color;

    /**
     * Stays null until onBindViewHolder finds the slider. updateColor dereferences it, so it must
     * run only after binding.
     */
    public ColorSeekBar colorSlider;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, that is, while a drag is in
     * progress.
     */
    public boolean tracking;

    public final boolean updateWhileDragging;

    public ColorSliderPreference(Context context) {
        this(context, null);
    }

    public ColorSliderPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public ColorSliderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorSliderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSliderPreference,
                defStyleAttr, defStyleRes);
        // Defaults to false, meaning a drag commits only when the touch ends.
        updateWhileDragging = a.getBoolean(R.styleable.ColorSliderPreference_updateWhileDragging, false);
        a.recycle();
    }

    public static void updateColor(ColorSliderPreference preference) {
        // Assumes colorSlider is already bound.
        int newValue = preference.colorSlider.getSelectedColor();

        if (newValue != preference.color) {
            // A listener that returns false keeps the stored color; the second comparison re-reads
            // color, which a listener may have changed during the callback.
            if (preference.callChangeListener(newValue) && newValue != preference.color) {
                preference.color = newValue;
                preference.persistInt(newValue);
            }
        }
    }

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Example: with updateWhileDragging false, moves during a drag are skipped because
                // tracking is true. A tap without a drag still commits immediately because
                // tracking is false.
                if (updateWhileDragging || !tracking) {
                    ColorSliderPreference.updateColor(ColorSliderPreference.this);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            // This check skips the listener call when a drag ends on the already stored color.
            if (colorSlider.getSelectedColor() != color) {
                ColorSliderPreference.updateColor(ColorSliderPreference.this);
            }
        }
    };

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to the color R.color.white refers to.
        return a.getInt(index, getContext().getColor(R.color.white));
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        // defaultValue is null when no default attribute was given, so the color R.color.white
        // refers to is used.
        final int defaultColor;
        if (defaultValue == null) {
            defaultColor = getContext().getColor(R.color.white);
        } else {
            defaultColor = (Integer) defaultValue;
        }

        int persistedValue = getPersistedInt(defaultColor);

        // The persisted value wins over the default. For example, if 0xFF112233 was stored, color
        // becomes that value, it is written back, and notifyChanged rebinds the view. If it
        // already equals color, nothing happens.
        if (persistedValue != color) {
            color = persistedValue;
            persistInt(persistedValue);
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        colorSlider = (ColorSeekBar) holder.findViewById(R.id.seekbar);
        // The returned layout may not contain R.id.seekbar. In that case the preference shows no
        // slider and colorSlider stays null.
        if (colorSlider == null) {
            return;
        }

        colorSlider.setOnSeekBarChangeListener(seekBarListener);
        // Views can be recycled, so every bind pushes the stored color and the current enabled
        // state onto the slider.
        colorSlider.setSelectedColor(color);
        colorSlider.setEnabled(isEnabled());
    }
}
