package com.telsanex.quiz.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A canvas that reports the view size to the SVG renderer and records paths in drawPath() instead
 * of drawing them.
 */
class SvgHelper$1 extends Canvas {
  final SvgHelper helper;
  SvgHelper$1(SvgHelper helper, int width, int height) {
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
