/*
 * Renders an icon drawable into a square bitmap of a requested diameter and reports whether its
 * visible shape is a circle. createIcon first has AlphaScanner draw the drawable into its own
 * buffer and measure the visible pixels: their bounding box, per-row and per-column extents, and
 * spanned area. The resulting ScanResult picks the layout: a circular shape is scaled so its
 * visible box fills the diameter, and anything else is fitted into the square inscribed in the
 * circle. One Canvas, one scanner and one ScanResult are reused across calls, so calls on one
 * instance must not overlap. With Logger.debug on, adaptive icons take a separate path that stacks
 * their background and foreground layers inside a circular mask.
 */
package codes.mana.celeste;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public class IconRenderer {

    /**
     * Scanner sized to Logger.iconSize; its buffer limits the largest drawable it measures at full
     * size.
     */
    public final AlphaScanner scanner;
    /**
     * Result holder refilled by every scan and read right after it in createIcon; the next call
     * overwrites it.
     */
    public final AlphaScanner.ScanResult scanResult;
    /**
     * Shared canvas, pointed at a bitmap only while rendering and detached with setBitmap(null)
     * afterwards.
     */
    public final Canvas canvas;
    /**
     * Square layer of Logger.iconSize; its width is the largest diameter createIcon accepts, and
     * the debug path draws each adaptive layer into it before masking.
     */
    public final Bitmap scratchBitmap;

    public IconRenderer() {
        int iconSize = Logger.iconSize;
        scanner = new AlphaScanner(iconSize);
        scanResult = new AlphaScanner.ScanResult();
        canvas = new Canvas();
        // The filter clears dithering and turns on bitmap filtering for every draw through this
        // canvas, whatever the drawable's own paint asks for.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        scratchBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns null when the scanner finds no visible pixel or drawing throws, and logs the
     * exception. The AssertionError for an oversized diameter is raised before the try and is not
     * caught.
     */
    public IconResult createIcon(Drawable drawable, int diameter, int density) {
        if (Logger.debug && drawable instanceof AdaptiveIconDrawable) {
            Bitmap bitmap = null;
            if (drawable instanceof AdaptiveIconDrawable) {
                try {
                    // Each layer is spread by inset on every side, so with a fraction f it spans
                    // diameter times (1 + 2f), and its middle diameter square lines up with the
                    // output.
                    int inset = (int) (AdaptiveIconDrawable.getExtraInsetFraction() * diameter);
                    AdaptiveIconDrawable adaptiveDrawable = (AdaptiveIconDrawable) drawable;

                    bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
                    bitmap.setDensity(density);

                    Canvas tmpCanvas = new Canvas();
                    tmpCanvas.setDensity(density);
                    tmpCanvas.setBitmap(bitmap);
                    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    scratchBitmap.setDensity(density);
                    // The mask paint samples scratchBitmap with clamped edges, so each drawCircle
                    // below copies whatever scratchBitmap holds inside the circle onto the output
                    // bitmap.
                    maskPaint.setShader(new BitmapShader(scratchBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                    // Layers are rendered into scratchBitmap through the shared canvas and reach
                    // the output only through the circular stamp.
                    canvas.setBitmap(scratchBitmap);
                    canvas.setDensity(density);

                    float center = (float)diameter / 2f;
                    Drawable background = adaptiveDrawable.getBackground();
                    background.setBounds(-inset, -inset, diameter + inset, diameter + inset);
                    // Clears leftovers from earlier use before the background is drawn.
                    scratchBitmap.eraseColor(Color.TRANSPARENT);
                    background.draw(canvas);

                    // Circle of radius diameter/2 centred in the output; pixels outside it stay
                    // transparent.
                    tmpCanvas.drawCircle(center, center, center, maskPaint);

                    Drawable foreground = adaptiveDrawable.getForeground();
                    foreground.setBounds(0, 0, diameter, diameter);
                    foreground.setBounds(-inset, -inset, diameter + inset, diameter + inset);
                    // Erasing the stamped background means the second stamp carries only the
                    // foreground, which lands on top of the background inside the circle.
                    scratchBitmap.eraseColor(Color.TRANSPARENT);
                    foreground.draw(canvas);

                    tmpCanvas.drawCircle(center, center, center, maskPaint);

                    canvas.setBitmap(null);
                } catch (Exception ignored) {
                    // Any failure drops the debug result, and the regular rendering below runs
                    // instead.
                    bitmap = null;
                }
            }

            if (bitmap != null) {
                return new IconResult(bitmap, true);
            }
        }

        // The diameter must fit the scanner-sized buffers; a diameter one pixel wider than
        // scratchBitmap fails here.
        if (!(diameter <= scratchBitmap.getWidth())) {
            throw new AssertionError("Icon diameter is too big.");
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(density);
            canvas.setBitmap(bitmap);
            canvas.setDensity(density);

            // A BitmapDrawable's intrinsic size follows its target density, and the scanner sizes
            // its pass from the intrinsic size, so the density is set before scanning.
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setTargetDensity(density);
            }

            // Boolean preference, false when unset, that makes the scanner count only nearly
            // opaque pixels.
            boolean detectNonTransparentShapes = Prefs.instance.getBoolean(R.string.a4f057487046448f9914, false);

            // scan puts the drawable's own bounds back afterwards. A false result means nothing
            // visible or a failed scan, and the caller then gets null.
            if (!scanner.scan(drawable, detectNonTransparentShapes, scanResult))
                return null;

            // bounds is the visible box in scanner coordinates, where the drawable was drawn at
            // size.x by size.y, not in output pixels.
            Rect bounds = scanResult.bounds;
            Point size = scanResult.size;

            if (scanResult.isCircular) {
                // The larger side of the visible box is stretched to the diameter; e.g. a 60x80
                // box for a diameter of 120 gives scale 1.5.
                float scale = (float) diameter / Math.max(bounds.width(), bounds.height());
                // Vector drawables get no canvas transform: the scanned box is scaled into output
                // pixels and the drawable's bounds are set from it before drawing.
                if (drawable instanceof VectorDrawable) {
                    bounds.set((int) (bounds.left * scale), (int) (bounds.top * scale),
                            (int) (bounds.right * scale), (int) (bounds.bottom * scale));

                    drawable.setBounds(-bounds.left + 1, -bounds.top + 1, bounds.right - 1,
                            bounds.bottom - 1);

                    drawable.draw(canvas);
                } else {
                    // The transforms sit between save and restoreToCount, so they do not carry
                    // over into later uses of the shared canvas, even if drawing throws.
                    int id = canvas.save();
                    try {
                        // The drawable keeps the size it was scanned at; the canvas scale and
                        // translation map its visible box onto the output.
                        drawable.setBounds(0, 0, size.x, size.y);
                        canvas.scale(scale, scale);
                        int transX = 0;
                        int transY = 0;
                        // A non-square box leaves excess room on its shorter axis, and the shift
                        // spreads it in proportion to the box's margins on that axis. E.g. size
                        // 100x100 with bounds 10,20,90,80: excess 20, spare 40, transY = 20/40*20
                        // = 10, so the translation is (-10, -10) and rows 20..80 land on 10..70 of
                        // the 80-unit square, centred. When spare is 0 the top is 0 as well, 0f/0
                        // is NaN, and the int cast yields 0.
                        if (bounds.width() > bounds.height()) {
                            int excess = bounds.width() - bounds.height();
                            int spare = size.y - bounds.bottom + bounds.top;
                            transY = (int) ((float) bounds.top / spare * excess);
                        } else if (bounds.height() > bounds.width()) {
                            int excess = bounds.height() - bounds.width();
                            int spare = size.x - bounds.right + bounds.left;
                            transX = (int) ((float) bounds.left / spare * excess);
                        }
                        canvas.translate(-bounds.left + transX, -bounds.top + transY);
                        drawable.draw(canvas);
                    } finally {
                        canvas.restoreToCount(id);
                    }
                }
            } else {
                // Fit the icon into the square inscribed in the circle.
                int side = (int) Math.floor(diameter * 0.7071067F);
                // E.g. diameter 100: side floor(70.71) = 70, offset 15, and right and bottom
                // (100+70)>>1 = 85, so the drawable spans 15..85 on both axes, centred in the
                // circle.
                int offset = (diameter - side) >> 1;
                int left = offset;
                int top = offset;
                int right = (diameter + side) >> 1;
                int bottom = (diameter + side) >> 1;

                drawable.setBounds(left, top, right, bottom);

                drawable.draw(canvas);
            }
        } catch (Exception e) {
            // Failures are logged and yield null; the finally block still detaches the canvas.
            Logger.log(e);
            return null;
        } finally {
            canvas.setBitmap(null);
        }

        // isCircular is read from this call's scan, because scanResult is shared between calls.
        return new IconResult(bitmap, scanResult.isCircular);
    }

    /**
     * Immutable pair returned by createIcon; the debug adaptive path always marks its bitmap
     * circular.
     */
    public static class IconResult {

        public final Bitmap bitmap;
        public final boolean isCircular;

        public IconResult(Bitmap bitmap, boolean isCircular) {
            this.bitmap = bitmap;
            this.isCircular = isCircular;
        }
    }

    /**
     * Measures a drawable's visible pixels: scan draws it into a size-square buffer and records
     * where visible pixels start and end in each row and column, and isCircular then tests those
     * extents for a centred, symmetric disc.
     */
    public static class AlphaScanner {

        /**
         * Holds the drawable's own bounds during scan so the finally block can put them back; it
         * is scratch storage, not a result.
         */
        public final Rect bounds = new Rect();
        public final int size;
        public final Bitmap alphaBitmap;
        public final Canvas alphaCanvas;
        public final int[] rowPixels;
        /**
         * firstX and lastX are indexed by row and hold that row's leftmost and rightmost visible
         * column, or -1 for an empty row. firstY and lastY are indexed by column and hold its
         * topmost and bottommost visible row.
         */
        public final int[] firstX;
        public final int[] firstY;
        public final int[] lastX;
        public final int[] lastY;

        public AlphaScanner(int size) {
            this.size = size;
            alphaBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            alphaCanvas = new Canvas(alphaBitmap);
            rowPixels = new int[size];

            firstX = new int[size];
            firstY = new int[size];
            lastX = new int[size];
            lastY = new int[size];
        }

        /**
         * Returns false when no pixel is visible or drawing fails; otherwise it fills scanResult.
         * After a call, only the first height rows and width columns of the extent arrays are
         * valid.
         */
        public boolean scan(Drawable d, boolean detectNonTransparentShapes, ScanResult scanResult) {
            Rect originalBounds = bounds;
            originalBounds.set(d.getBounds());
            try {
                int width = d.getIntrinsicWidth();
                int height = d.getIntrinsicHeight();

                // Non-positive intrinsic sizes, which drawables without one report, fall back to
                // the full buffer size.
                if (width <= 0)
                    width = size;
                if (height <= 0)
                    height = size;
                // Oversized drawables shrink to fit and keep their aspect ratio; e.g. 200x100 into
                // size 100 gives scale 0.5 and 100x50. The compound multiply truncates back to
                // int.
                if (width > size || height > size) {
                    float scale = (float) size / Math.max(width, height);
                    width *= scale;
                    height *= scale;
                }
                // Clearing the buffer keeps pixels from an earlier scan from counting.
                alphaBitmap.eraseColor(Color.TRANSPARENT);
                d.setBounds(0, 0, width, height);
                d.draw(alphaCanvas);

                // minX starts above any column index, so the first visible row sets it; minY also
                // serves as the found-anything flag.
                int minX = size + 1;
                int minY = -1;
                int maxX = -1;
                int maxY = -1;
                int count = 0;

                // Resets the column extents that this pass reads. Rows need no reset because every
                // row below height is written in the loop.
                for (int i = 0; i < width; i++) {
                    firstY[i] = lastY[i] = -1;
                }

                // Here x is the row index.
                for (int x = 0; x < height; x++) {
                    alphaBitmap.getPixels(rowPixels, 0, width, 0, x, width, 1);
                    int currMaxX = -1;
                    int currMinX = -1;
                    for (int i = 0; i < width; i++) {
                        int alpha = Color.alpha(rowPixels[i]);
                        // With the flag set only nearly opaque pixels count.
                        boolean isVisible = alpha > 1 && (alpha >= 254 || !detectNonTransparentShapes);
                        if (isVisible) {
                            if (currMinX == -1) {
                                currMinX = i;
                            }
                            currMaxX = i;

                            if (firstY[i] == -1) {
                                firstY[i] = x;
                            }
                            lastY[i] = x;
                        }
                    }
                    firstX[x] = currMinX;
                    lastX[x] = currMaxX;

                    if (currMinX != -1) {
                        if (minY == -1) {
                            minY = x;
                        }
                        minX = Math.min(minX, currMinX);
                        maxY = x;
                        maxX = Math.max(maxX, currMaxX);
                        // count adds each row's span from its first to its last visible pixel,
                        // gaps included; e.g. visible pixels only at columns 3 and 7 add 5.
                        count += 1 + (currMaxX - currMinX);
                    }
                }
                if (minY == -1) {
                    return false;
                }
                scanResult.size.set(width, height);
                // Right and bottom are exclusive, hence the + 1.
                scanResult.bounds.set(minX, minY, maxX + 1, maxY + 1);
                scanResult.isCircular = isCircular(minX, minY, maxX, maxY, width, height, count);
            } catch (Exception e) {
                Logger.log(e);
                return false;
            } finally {
                // Runs on success and failure alike, so the caller's layout of the drawable is
                // left as it was.
                d.setBounds(originalBounds);
            }
            return true;
        }

        /**
         * Only a shape that passes every check is a circle, with a tolerance of 1 + 4% of the
         * larger side; e.g. 100x100 gives 1 + 4 = 5 pixels.
         */
        public final boolean isCircular(int minX, int minY, int maxX, int maxY, int w, int h, int count) {
            int maxPixelsDiff = 1 + (int) (Math.max(w, h) * 0.04F);

            // Compares the top margin with the bottom margin, then the left with the right, so the
            // shape must be centred in the drawn area.
            if (!Logger.withinTolerance(minY, h - maxY - 1, maxPixelsDiff)) return false;
            if (!Logger.withinTolerance(minX, w - maxX - 1, maxPixelsDiff)) return false;

            int rectW = maxX - minX + 1;
            int rectH = maxY - minY + 1;
            if (rectW == 0 || rectH == 0) return false;

            // The visible box must be nearly square.
            if (!Logger.withinTolerance(rectH, rectW, maxPixelsDiff)) return false;

            // A disc covers π/4 ≈ 0.785 of its bounding square, and the spanned area must be
            // within 0.02 of that. E.g. a 100x100 box needs a count of about 7654 to 8054, while a
            // filled square gives 1.0 and fails.
            float areaRatio = (float) count / (rectW * rectH);
            if (Math.abs((float) (Math.PI / 4) - areaRatio) > 0.02F)
                return false;

            // Each row in the box needs a visible pixel, and its left and right edges must sit
            // about equally far from the horizontal middle.
            int middleX = (minX + maxX) >> 1;
            for (int y = minY; y <= maxY; y++) {
                if (firstX[y] == -1) {
                    return false;
                }
                if (!Logger.withinTolerance(middleX - firstX[y], lastX[y] - middleX, maxPixelsDiff)) {
                    return false;
                }
            }

            // Applies the same symmetry test to each column around the vertical middle.
            int middleY = (minY + maxY) >> 1;
            for (int x = minX; x <= maxX; x++) {
                if (firstY[x] == -1) {
                    return false;
                }
                if (!Logger.withinTolerance(middleY - firstY[x], lastY[x] - middleY, maxPixelsDiff)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Output of scan, reused by its caller; size is the width and height the drawable was
         * drawn at while scanning.
         */
        public static class ScanResult {
            public boolean isCircular;
            public final Rect bounds = new Rect();
            public final Point size = new Point();
        }
    }
}
