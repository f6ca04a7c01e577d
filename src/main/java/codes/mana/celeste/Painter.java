/*
 * Base drawer whose draw ignores its arguments and always throws NullPointerException.
 */
package codes.mana.celeste;

public class Painter {
    public void draw(DrawTarget target, float centerX, float centerY, float size) {
        throw new NullPointerException();
    }
}
