/*
 * Draws a circular background behind an image, using elevation on API 21 and later. On older APIs
 * it paints the circle through ShadowOval with a paint shadow, a software layer, padding of
 * shadowRadius on each side and a measured size grown by twice that radius so the shadow has room.
 * Animation callbacks are forwarded to animationListener, and setBackgroundColor recolors the
 * circle's paint instead of replacing the background.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A circular ImageView using elevation for Lollipop and using shadow or
 * background color for pre Lollipop.
 */
public class ShadowImageView extends ImageView {

  public Animation.AnimationListener animationListener;
  /**
   * Shadow blur radius in pixels, also used as padding, measure growth and the gradient radius.
   */
  public int shadowRadius;
  public int backgroundColor;

  public ShadowImageView(Context context) {
    super(context);
    float density = getContext().getResources().getDisplayMetrics().density;
    // Dip values become pixels and are truncated, e.g. at density 2 the y offset is 3 px and
    // shadowRadius 7 px.
    int shadowYOffset = (int) (1.75f * density);
    int shadowXOffset = (int) (0.0f * density);
    shadowRadius = (int) (3.5f * density);
    final TypedArray a = getContext().obtainStyledAttributes(ColorBlender.shadowAttrs);
    // Falls back to a light grey when the theme does not define the attribute.
    backgroundColor = a.getColor(0, 0xFFFAFAFA);
    a.recycle();
    ShapeDrawable circle;
    if (Build.VERSION.SDK_INT >= 21) {
      circle = new ShapeDrawable(new OvalShape());
      BindingHelper.setElevation(this, 4.0f * density);
    } else {
      circle = new ShapeDrawable(new ShadowOval(this, shadowRadius));
      // setShadowLayer on shapes needs a software layer on these API levels to be drawn.
      setLayerType(LAYER_TYPE_SOFTWARE, circle.getPaint());
      circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, 0x1E000000);
      // The padding keeps the image inside the ring the shadow needs.
      int padding = shadowRadius;
      setPadding(padding, padding, padding, padding);
    }
    circle.getPaint().setColor(backgroundColor);
    AtomicInteger nextGeneratedId = BindingHelper.nextGeneratedId;
    BindingHelper.viewCompat.setBackground(this, circle);
  }

  @Override
  public void onAnimationEnd() {
    super.onAnimationEnd();
    if (animationListener != null) {
      animationListener.onAnimationEnd(getAnimation());
    }
  }

  @Override
  public void onAnimationStart() {
    super.onAnimationStart();
    if (animationListener != null) {
      animationListener.onAnimationStart(getAnimation());
    }
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (!(Build.VERSION.SDK_INT >= 21)) {
      // Example at density 2: a 48 px measured size becomes 62 px per side, adding 7 px each way.
      setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
    }
  }

  @Override
  public void setBackgroundColor(int color) {
    // Only the circle background is recolored; with any other background the call does nothing,
    // and the stored backgroundColor is left as it was.
    if (getBackground() instanceof ShapeDrawable) {
      ShapeDrawable drawable = ((ShapeDrawable) getBackground());
      drawable.getPaint().setColor(color);
      backgroundColor = color;
    }
  }

  /**
   * Paints a radial-gradient disc the full half-width of the view, then the filled circle inset by
   * radius, using the view's current size rather than the shape's bounds.
   */
  public static class ShadowOval extends OvalShape {
    public ShadowImageView view;
    public Paint paint;
    public int radius;

    public ShadowOval(ShadowImageView view, int radius) {
      super();
      this.view = view;
      this.paint = new Paint();
      this.radius = radius;
      // The shape has no size yet here; onResize rebuilds the gradient once real bounds arrive.
      updateGradient((int) rect().width());
    }

    public final void updateGradient(int width) {
      // Integer division first, e.g. width 63 gives center 31.
      float center = width / 2;
      // Fades from translucent black at the center to transparent over radius pixels, and stays
      // transparent beyond.
      final RadialGradient gradient = new RadialGradient(center, center, radius, new int[] { 0x3D000000, 0x00000000 }, null, Shader.TileMode.CLAMP);
      paint.setShader(gradient);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
      // Half the width is both the x center and the outer radius; the height only sets the y
      // center.
      final int viewWidth = view.getWidth() / 2;
      final int viewHeight = view.getHeight() / 2;
      canvas.drawCircle(viewWidth, viewHeight, viewWidth, this.paint);
      // The paint passed in is the ShapeDrawable's, carrying the background color and shadow
      // layer.
      canvas.drawCircle(viewWidth, viewHeight, viewWidth - radius, paint);
    }

    @Override
    public void onResize(float width, float height) {
      super.onResize(width, height);
      updateGradient((int) width);
    }
  }

}
