package com.telsanex.quiz.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an SVG resource into a list of paths in view space. Each path keeps its own length and
 * bounds so it can be drawn by hand.
 */
public class SvgHelper {
    private SVG svg;
    final List<SvgPath> paths = new ArrayList<SvgPath>();
    // The Paint to be used when rendering the SVG.
    final Paint paint;

    /**
     * Construct an SvgHelper using the given {@code Paint}.
     *
     * @param paint The {@code Paint} to be used for rendering the SVG.
     */
    public SvgHelper(Paint paint) {
        this.paint = paint;
    }

    /**
     * Load an SVG from the specified resource ID.
     *
     * @param context    The context to be used.
     * @param resourceId The resource ID to load as SVG.
     */
    public void load(Context context, int resourceId) {
        // Loads only once, so later calls keep the first SVG even with another resource ID.
        // renderPaths() needs a loaded SVG.
        if (svg == null) {
            try {
                svg = SVG.getFromResource(context, resourceId);
                svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
            } catch (SVGParseException pE) {
                Log.e("SVG", "Could not load specified SVG resource", pE);
            }
        }
    }

    /**
     * Render the loaded SVG to a list of {@link SvgHelper.SvgPath}s.
     *
     * @param width  The viewport width.
     * @param height The viewport height.
     * @return The list of {@code SvgPath}s comprising this SVG.
     */
    public List<SvgPath> renderPaths(int width, int height) {
        // The same list is reused, so each render also empties and refills lists returned earlier.
        paths.clear();
        // This canvas draws nothing and instead collects each drawn path into paths.
        Canvas c = new PathRecordingCanvas(this, width, height);
        // Scale the SVG proportionally to the available space (the
        // view size)
        RectF viewBox = svg.getDocumentViewBox();
        // A uniform scale that fits the whole viewBox. For example, a 100x50 viewBox in 400x400
        // gives min(4, 8) = 4.
        float scale = Math.min(width / viewBox.width(), height
                / viewBox.height());
        // Translate to center the render
        c.translate((width - viewBox.width() * scale) / 2.0f,
                (height - viewBox.height() * scale) / 2.0f);
        c.scale(scale, scale);

        // Render the paths
        svg.renderToCanvas(c);
        return paths;
    }

    /**
     * A simple struct used to keep track of {@code Path}s and their associated
     * {@code Paint}.
     *
     */
    public static class SvgPath {
        /**
         * The {@code Path}.
         */
        public final Path path;
        /**
         * The {@code Paint} associated with this {@code Path}.
         */
        public final Paint paint;
        /**
         * The length of this {@code Path}.
         */
        final float length;
        /**
         * The calculated {@link Rect} containing this {@code Path}.
         */
        final Rect bounds;


        /**
         * Shared by all instances, so SvgPath construction must stay on one thread at a time.
         */
        private static final Region clipRegion = new Region();
        /**
         * A clip covering the whole int range, so setPath() keeps the entire path when bounds are
         * computed.
         */
        private static final Region unboundedRegion = new Region(
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MAX_VALUE);

        public SvgPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
            // Only the first contour is measured, so a path with several contours reports just
            // that one's length.
            PathMeasure measure = new PathMeasure(path, false);
            this.length = measure.getLength();
            // Calculate the bounds of the path
            clipRegion.setPath(path, unboundedRegion);
            this.bounds = clipRegion.getBounds();
        }
    }

    /**
     * A canvas that reports the view size to the SVG renderer and records paths in drawPath() instead
     * of drawing them.
     */
    private static class PathRecordingCanvas extends Canvas {
        final SvgHelper helper;
        PathRecordingCanvas(SvgHelper helper, int width, int height) {
            this.helper = helper;
            this.width = width;
            this.height = height;
        }

        final int width;
        final int height;
        private final Matrix matrix = new Matrix();

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        /**
         * Each path gets its own copy of the helper's Paint, so changing one SvgPath's paint leaves the
         * others alone.
         */
        @Override
        public void drawPath(Path path, Paint paint) {
            Path dst = new Path();
            // Get the current matrix from drawing Canvas
            this.getMatrix(matrix);
            // Transform so the path is drawn in the correct location
            // on the render Canvas
            path.transform(matrix, dst);
            // Create SvgPath and add to list
            helper.paths.add(new SvgHelper.SvgPath(dst, new Paint(helper.paint)));
        }

    }
}
