package codes.mana.celeste;

import static org.junit.Assert.*;

import android.animation.Animator;
import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.PrintWriter;

/** The small helpers: the writer, the typeface call and the holders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperPlainTest {
    @Test public void writerDropsEachCompletedLine() {
        LineBufferingWriter writer = new LineBufferingWriter("tag");
        PrintWriter out = new PrintWriter(writer);
        out.print("first\nsec");
        assertEquals("sec", writer.builder.toString());
        out.print("ond\n");
        assertEquals("", writer.builder.toString());
        out.print("tail");
        out.flush();
        assertEquals("", writer.builder.toString());
    }

    @Test public void typefaceIsBuiltFromAFontFamily() throws Exception {
        Object family = Class.forName("android.graphics.FontFamily").getConstructor().newInstance();
        Typeface typeface = new TypefaceReflection().createFromFamiliesWithDefault(family);
        assertNotNull(typeface);
    }

    @Test public void holdersKeepWhatTheyAreGiven() {
        assertThrows(IllegalStateException.class, () -> new AnimationHolder((Animation) null));
        assertNull(new AnimationHolder((Animator) null).animation);
        assertThrows(NullPointerException.class, () -> new Painter().draw(null, 0f, 0f, 1f));
        Model model = new Model();
        assertSame(model, new ModelHolder(model).model);
        FloatingActionButton fab = new FloatingActionButton(new android.view.ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
        ViewState state = new ViewState(fab);
        assertFalse(state.expanded);
        assertSame(fab, state.view);
        assertTrue(new LegacyView(RuntimeEnvironment.getApplication()) instanceof View);
    }
}
