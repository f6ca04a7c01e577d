/*
 * Checks two small helpers directly. LineBufferingWriter keeps only the unfinished tail of what is
 * written to it. TypefaceReflection builds a Typeface from a FontFamily made by reflection.
 */
package codes.mana.celeste;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.PrintWriter;

/** The small helpers: the writer and the typeface call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperPlainTest {
    @Test public void writerDropsEachCompletedLine() {
        LineBufferingWriter writer = new LineBufferingWriter("tag");
        // A PrintWriter over a plain Writer adds no buffer of its own, so each print reaches the
        // writer at once and its builder can be checked before any flush.
        PrintWriter out = new PrintWriter(writer);
        out.print("first\nsec");
        assertEquals("sec", writer.builder.toString());
        out.print("ond\n");
        assertEquals("", writer.builder.toString());
        // The flush empties the builder even though "tail" had no newline.
        out.print("tail");
        out.flush();
        assertEquals("", writer.builder.toString());
    }

    @Test public void typefaceIsBuiltFromAFontFamily() throws Exception {
        // FontFamily is a hidden platform class, so it is built by reflection through its
        // no-argument constructor.
        Object family = Class.forName("android.graphics.FontFamily").getConstructor().newInstance();
        Typeface typeface = new TypefaceReflection().createFromFamiliesWithDefault(family);
        assertNotNull(typeface);
    }
}
