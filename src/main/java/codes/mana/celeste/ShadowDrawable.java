/*
 * Draws a stroked rounded-rectangle border whose colour runs top to bottom through a gradient
 * built from one base colour and four overlay colours. draw rebuilds the gradient lazily while
 * shaderDirty is set, and bounds changes, a new tint list and a state change that alters the tint
 * colour all set it. The shape comes from a ShapeAppearanceModel: only round-rect shapes are drawn
 * or padded, while getOutline falls back to the model's path for other shapes. The Rect, RectF and
 * Path fields are scratch objects overwritten on each call.
 */
package codes.mana.celeste;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;

public class ShadowDrawable extends Drawable {

    public float cornerRadius;
    /**
     * These are composited as colours over currentColor to form the gradient stops.
     */
    public int startAlpha;
    public int midAlpha;
    public int endAlpha;
    public int innerAlpha;

    public ColorStateList tintList;
    /**
     * Base border colour, taken from tintList for the current state and kept when the list is null
     * or has no entry for that state.
     */
    public int currentColor;

    public final ShapeAppearancePathProvider pathBuilder = new ShapeAppearancePathProvider();
    public final Path path = new Path();

    public final Rect bounds = new Rect();
    public final RectF strokeRect = new RectF();
    public final RectF boundsF = new RectF();

    public final Paint strokePaint;
    public final ShadowConstantState constantState = new ShadowConstantState();
    /**
     * True until draw has built a gradient for the current bounds and colour.
     */
    public boolean shaderDirty = true;
    public ShapeAppearanceModel shapeModel;

    public ShadowDrawable(ShapeAppearanceModel shapeModel) {
        this.shapeModel = shapeModel;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Returns the same shared RectF every time, so a later call overwrites what an earlier caller
     * holds.
     */
    public RectF getBoundsF() {
        boundsF.set(getBounds());
        return boundsF;
    }

    /**
     * A null list removes the tint but leaves currentColor as it was.
     */
    public void setBorderTintList(ColorStateList tintList) {
        if (tintList != null) {
            currentColor = tintList.getColorForState(getState(), currentColor);
        }
        this.tintList = tintList;
        shaderDirty = true;

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (shaderDirty) {
            Paint strokePaint = this.strokePaint;
            Rect bounds = this.bounds;
            copyBounds(bounds);

            // Corner radius as a fraction of the height, used as gradient stops; e.g. radius 8 on
            // a height of 80 gives stops 0, 0.1, 0.5, 0.5, 0.9, 1.
            float relativeCornerRadius = cornerRadius / (float) bounds.height();

            // The third and fourth entries composite a fully transparent colour, so both equal
            // currentColor and meet at the 0.5 stop; the other four lay their colour over
            // currentColor.
            int[] colors =
                    new int[] {
                            ColorUtils.compositeColors(startAlpha, currentColor),
                            ColorUtils.compositeColors(midAlpha, currentColor),
                            ColorUtils.compositeColors(ColorUtils.setAlphaComponent(midAlpha, 0), currentColor),
                            ColorUtils.compositeColors(ColorUtils.setAlphaComponent(innerAlpha, 0), currentColor),
                            ColorUtils.compositeColors(innerAlpha, currentColor),
                            ColorUtils.compositeColors(endAlpha, currentColor)
                    };
            float[] stops =
                    new float[] {0f, relativeCornerRadius, 0.5f, 0.5f, 1f - relativeCornerRadius, 1f};
            // Vertical gradient from the top to the bottom of the bounds; CLAMP extends the end
            // colours beyond them.
            LinearGradient gradient =
                    new LinearGradient(
                            0,
                            bounds.top,
                            0,
                            bounds.bottom,
                            colors,
                            stops,
                            Shader.TileMode.CLAMP);
            strokePaint.setShader(gradient);
            shaderDirty = false;
        }

        // A stroke straddles its path, so insetting by half the stroke width keeps the whole line
        // inside the bounds.
        float inset = strokePaint.getStrokeWidth() / 2f;
        copyBounds(bounds);
        strokeRect.set(bounds);

        // The corner size is capped at half the width so the arcs cannot overlap, and the model's
        // top-left corner size is used for every corner.
        float cornerSize =
                Math.min(
                        shapeModel.getTopLeftCornerSize().getCornerSize(getBoundsF()), strokeRect.width() / 2f);

        // Shapes that are not round rects are not drawn at all.
        if (shapeModel.isRoundRect(getBoundsF())) {
            strokeRect.inset(inset, inset);
            canvas.drawRoundRect(strokeRect, cornerSize, cornerSize, strokePaint);
        }
    }

    // region overridden

    @Override
    public ConstantState getConstantState() {
        return constantState;
    }

    @Override
    public int getOpacity() {
        // A positive cornerRadius reports translucent, otherwise transparent.
        return cornerRadius > 0 ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT;
    }

    @Override
    @TargetApi(VERSION_CODES.LOLLIPOP)
    public void getOutline(Outline outline) {
        // Round rects use the top-left corner size for the whole outline. Other shapes get the
        // model's path at scale 1, and a non-convex path leaves the outline unset.
        if (shapeModel.isRoundRect(getBoundsF())) {
            float cornerSize = shapeModel.getTopLeftCornerSize().getCornerSize(getBoundsF());
            outline.setRoundRect(getBounds(), cornerSize);
        } else {
            copyBounds(bounds);
            strokeRect.set(bounds);
            pathBuilder.calculatePath(shapeModel, 1.0f, strokeRect, null, path);
            if (path.isConvex()) {
                outline.setConvexPath(path);
            }
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Only round-rect shapes get padding, equal to the rounded corner radius on all sides;
        // otherwise the passed rect is left unchanged.
        if (shapeModel.isRoundRect(getBoundsF())) {
            int padding_ = Math.round(cornerRadius);
            padding.set(padding_, padding_, padding_, padding_);
        }
        return true;
    }

    @Override
    public boolean isStateful() {
        return (tintList != null && tintList.isStateful()) || super.isStateful();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Only marks the gradient stale; draw refreshes the bounds fields from getBounds.
        shaderDirty = true;
    }

    @Override
    public boolean onStateChange(int[] state) {
        // getColorForState falls back to currentColor, so a state missing from the list keeps the
        // colour.
        if (tintList != null) {
            final int newColor = tintList.getColorForState(state, currentColor);
            if (newColor != currentColor) {
                shaderDirty = true;
                currentColor = newColor;
            }
        }
        if (shaderDirty) {
            invalidateSelf();
        }
        // Also returns true when the gradient was already stale from an earlier change.
        return shaderDirty;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter act on the paint, so the gradient is not rebuilt.
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    // endregion

    public class ShadowConstantState extends ConstantState {

        @Override
        public Drawable newDrawable() {
            // Returns this same instance rather than a copy, so anything created from the constant
            // state shares all its fields.
            return ShadowDrawable.this;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
