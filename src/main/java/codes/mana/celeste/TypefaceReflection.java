package codes.mana.celeste;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds typefaces by calling Typeface's non-public createFromFamiliesWithDefault through
 * reflection; mFontFamily and mCreateFromFamiliesWithDefault are inherited fields.
 */
public class TypefaceReflection extends TypefaceCompatApi26Impl {
    @Override
    public Typeface createFromFamiliesWithDefault(Object familyInstance) {
        // Wrap the family in a one-element array and create the typeface from it.
        try {
            Object params = Array.newInstance(mFontFamily, 1);
            Array.set(params, 0, familyInstance);
            // The method is static, so the receiver is null; any failure inside the call is
            // rethrown unchecked.
            return (Typeface) mCreateFromFamiliesWithDefault.invoke(null, params, "sans-serif",
                    Typeface.RESOLVE_BY_FONT_TABLE, Typeface.RESOLVE_BY_FONT_TABLE);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> familyClass)
            throws NoSuchMethodException {
        // Look up the hidden "createFromFamiliesWithDefault" method and make it accessible.
        Object array = Array.newInstance(familyClass, 1);
        Method m =
                Typeface.class.getDeclaredMethod(
                        "createFromFamiliesWithDefault",
                        array.getClass(),
                        String.class,
                        int.class,
                        int.class);
        // Without this, invoking the non-public method throws IllegalAccessException.
        m.setAccessible(true);
        return m;
    }
}
