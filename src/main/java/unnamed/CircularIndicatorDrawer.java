package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;

/**
 * This class draws the circular progress indicator.
 */
public final class CircularIndicatorDrawer extends DrawingDelegate<CircularProgressIndicatorSpec> {

  // 1: clockwise, -1: counter-clockwise
  public int direction = 1;
  public float radius;
  public float strokeWidth;
  public float capSize;

  public CircularIndicatorDrawer(CircularProgressIndicatorSpec spec) {
    super(spec);
  }

  /**
   * Translate the canvas to center of the circle and rotate -90 degrees so that progress effect
   * starts from the vertical upward position.
   *
   * @param canvas the canvas to be drawn on.
   * @param totalTrackThicknessFraction the fraction of total track thickness to be used for the
   *                                    indicator.
   */
  @Override
  public void prepareCanvas(Canvas canvas, float totalTrackThicknessFraction) {
    // Distance from the view edge to the circle centre, e.g. size 40 and inset 4 give 24.
    float translateX = spec.indicatorSize / 2f + spec.indicatorInset;
    canvas.translate(translateX, translateX);
    canvas.rotate(-90f);
    // Clips to the square around the centre so drawing stays within the indicator bounds.
    float clipSize = -translateX;
    canvas.clipRect(clipSize, clipSize, translateX, translateX);
    // Direction 0 draws clockwise; any other value draws counter-clockwise.
    direction = spec.indicatorDirection == 0 ? 1 : -1;

    strokeWidth = spec.trackThickness * totalTrackThicknessFraction;
    capSize = spec.trackCornerRadius * totalTrackThicknessFraction;
    // The radius runs through the middle of the full-thickness track, e.g. size 40 and thickness 4
    // give 18.
    radius = (spec.indicatorSize - spec.trackThickness) / 2f;
    // While the stroke is thinner than full, the radius moves by half the missing thickness. It
    // grows when showing with mode 2 or hiding with mode 1, and shrinks for the opposite pairing.
    // For example, thickness 4 and fraction 0.5 shift it by 1.
    if (((drawable.isShowing() && spec.showAnimationBehavior == 2)
        || (drawable.isHiding() && spec.hideAnimationBehavior == 1))) {
      radius += (1f - totalTrackThicknessFraction) * spec.trackThickness / 2f;
    } else if (((drawable.isShowing() && spec.showAnimationBehavior == 1)
        || (drawable.isHiding() && spec.hideAnimationBehavior == 2))) {
      radius -= (1f - totalTrackThicknessFraction) * spec.trackThickness / 2f;
    }
  }

  /**
   * Draw the arc indicating the progress. The round segment end caps are drawn separately.
   *
   * @param canvas the canvas to draw the indicator.
   * @param paint the paint used to draw the indicator.
   * @param startFraction the start fraction of the progress arc.
   * @param endFraction the end fraction of the progress arc.
   */
  @Override
  public void drawActiveArc(
      Canvas canvas,
      Paint paint,
      float startFraction,
      float endFraction,
      int segmentColor) {
    // Equal fractions mean an empty arc, so neither the arc nor its caps are drawn.
    if (startFraction == endFraction) {
      return;
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setAntiAlias(true);
    paint.setColor(segmentColor);
    paint.setStrokeWidth(strokeWidth);

    float startAngle = startFraction * 360 * direction;
    // An end before the start wraps through zero, e.g. start 0.9 and end 0.1 sweep 0.2 of a turn,
    // which is 72 degrees.
    float sweepAngle = endFraction >= startFraction
        ? (endFraction - startFraction) * 360 * direction
        : (1 - startFraction + endFraction) * 360 * direction;
    canvas.drawArc(
        new RectF(-radius, -radius, radius, radius),
        startAngle,
        sweepAngle,
        /* useCenter= */ false,
        paint);
    // Caps are drawn only for partial arcs, since a full circle has no ends. They are filled
    // shapes, so the style switches from stroke to fill.
    if(capSize > 0 && Math.abs(sweepAngle) < 360f) {
      paint.setStyle(Paint.Style.FILL);
      drawRoundCap(canvas, paint, strokeWidth, capSize, startAngle);
      drawRoundCap(canvas, paint, strokeWidth, capSize, startAngle + sweepAngle);
    }
  }

  /**
   * Draw the whole indicator track with the spec's track color.
   *
   * @param canvas the canvas to draw the track.
   * @param paint the paint used to draw the track.
   */
  @Override
  public void drawTrackArc(Canvas canvas, Paint paint) {
    // The track colour is combined with the drawable's overall alpha before drawing.
    int trackColor = ColorBlender.blend(spec.trackColor, drawable.totalAlpha);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setAntiAlias(true);
    paint.setColor(trackColor);
    paint.setStrokeWidth(strokeWidth);
    canvas.drawArc(
        new RectF(-radius, -radius, radius, radius),
        /* startAngle= */ 0f,
        360f,
        /* useCenter= */ false,
        paint);
  }

  @Override
  public int getPreferredWidth() {
    // The inset applies on both sides, e.g. size 40 and inset 4 give 48.
    return spec.indicatorSize + spec.indicatorInset * 2;
  }

  @Override
  public int getPreferredHeight() {
    return spec.indicatorSize + spec.indicatorInset * 2;
  }

    /**
     * Draw the rounded corners of the arc.
     *
     * @param canvas the canvas to draw the rounded cap.
     * @param paint the paint used to draw the rounded cap.
     * @param capWidth the width of the rounded cap.
     * @param capHeight the height of the rounded cap.
     * @param rotationDegree the rotation degree of the edge where the cap is going to put(in
     *     degrees).
     */
  public final void drawRoundCap(
      Canvas canvas,
      Paint paint,
      float capWidth,
      float capHeight,
      float rotationDegree) {
    canvas.save();
    canvas.rotate(rotationDegree);
    // After rotating to the arc end, the cap is centred on the stroke. It spans capWidth across
    // the radius and capHeight on each side of the edge.
    float capX = radius - capWidth / 2f;
    canvas.drawRoundRect(
        new RectF(capX, capHeight, capX + capWidth, -capHeight),
        capHeight,
        capHeight,
        paint);
    // Restoring undoes the rotation, so the next cap starts from the unrotated canvas.
    canvas.restore();
  }
}
