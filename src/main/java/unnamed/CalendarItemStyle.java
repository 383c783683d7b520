package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.widget.TextView;

/**
 * Immutable object for styling a calendar day's "text area".
 */
public final class CalendarItemStyle {
  public final Rect insets;

  public final ColorStateList fillColor;

  /**
   * Reads every value from the style resource in one pass. itemStyle must be nonzero, or
   * checkArgument rejects it before any attributes are read.
   */
  public static CalendarItemStyle create(Context context, int itemStyle) {
    ArgumentChecks.checkArgument(itemStyle != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
    TypedArray itemStyleAttributes =
        context.obtainStyledAttributes(itemStyle, Styleables.CALENDAR_ITEM);
    // Attribute indices map to insets as 0=left, 1=right, 2=top, 3=bottom. Absent values default
    // to 0 pixels.
    int left = itemStyleAttributes.getDimensionPixelOffset(0, 0);
    int top = itemStyleAttributes.getDimensionPixelOffset(2, 0);
    int right = itemStyleAttributes.getDimensionPixelOffset(1, 0);
    int bottom = itemStyleAttributes.getDimensionPixelOffset(3, 0);
    Rect insets = new Rect(left, top, right, bottom);
    ColorStateList fillColor = ColorResources.resolve(context, itemStyleAttributes, 4);
    ColorStateList textColor = ColorResources.resolve(context, itemStyleAttributes, 9);
    ColorStateList strokeColor = ColorResources.resolve(context, itemStyleAttributes, 7);
    int strokeWidth = itemStyleAttributes.getDimensionPixelSize(8, 0);
    int shapeAppearance = itemStyleAttributes.getResourceId(5, 0);
    int shapeAppearanceOverlay = itemStyleAttributes.getResourceId(6, 0);
    ShapeAppearanceBuilder shapeAppearanceModel =
        ShapeAppearanceBuilder.create(context, shapeAppearance, shapeAppearanceOverlay)
            .build();
    // Recycled only after the last read, because a recycled TypedArray must not be read again.
    itemStyleAttributes.recycle();
    return new CalendarItemStyle(
        fillColor, textColor, strokeColor, strokeWidth, shapeAppearanceModel, insets);
  }

  /**
   * Each inset must be non-negative. The rect is stored as passed in, so later changes to it show
   * up in this style.
   */
  public CalendarItemStyle(ColorStateList fillColor, ColorStateList textColor, ColorStateList strokeColor, int strokeWidth, ShapeAppearanceBuilder shapeAppearanceModel, Rect insets) {
    ArgumentChecks.requireNonNegative(insets.left);
    ArgumentChecks.requireNonNegative(insets.top);
    ArgumentChecks.requireNonNegative(insets.right);
    ArgumentChecks.requireNonNegative(insets.bottom);

    this.insets = insets;
    this.textColor = textColor;
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
    this.shapeAppearance = shapeAppearanceModel;
  }

  public final int strokeWidth;

  public final ColorStateList strokeColor;

  /**
   * Builds fresh drawables on every call, so views styled from one instance share no drawable
   * state.
   */
  public void apply(TextView view) {
    ShapedDrawable itemTextViewBackground = new ShapedDrawable();
    ShapedDrawable rippleMask = new ShapedDrawable();

    itemTextViewBackground.setShapeAppearanceModel(this.shapeAppearance);
    rippleMask.setShapeAppearanceModel(this.shapeAppearance);
    itemTextViewBackground.setFillColor(this.fillColor);
    itemTextViewBackground.setStroke(this.strokeWidth, this.strokeColor);
    view.setTextColor(this.textColor);
    Drawable backgroundDrawable = itemTextViewBackground;
    // RippleDrawable needs API 21. Older versions get the plain shaped background with no touch
    // feedback.
    if (Build.VERSION.SDK_INT >= 21) {
      // The ripple uses the text color at alpha 30 of 255. The mask shares the shape, which clips
      // the ripple to it. textColor must be non-null here.
      backgroundDrawable =
          new RippleDrawable(this.textColor.withAlpha(30), itemTextViewBackground, rippleMask);
    }
    // Wraps the ripple as well as the fill, so both the background and the touch feedback are
    // inset.
    InsetDrawable insetBackgroundDrawable =
        new InsetDrawable(
            backgroundDrawable,
            insets.left,
            insets.top,
            insets.right,
            insets.bottom);

    BindingHelper.impl.setBackground(view, insetBackgroundDrawable);
  }

  public final ShapeAppearanceBuilder shapeAppearance;

  public final ColorStateList textColor;
}
