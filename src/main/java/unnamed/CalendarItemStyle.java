/*
 * Reads a calendar day item's style resource once into an immutable set of fill, text and stroke
 * colors, stroke width, shape and insets, then paints any number of TextViews from it. create
 * pulls the attributes from the MaterialCalendarItem styleable and hands them to the constructor,
 * which rejects negative insets. apply builds fresh drawables on each call, so views never share
 * one background instance.
 */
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

import androidx.core.util.Preconditions;
import androidx.core.view.ViewCompat;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.ixlara.ecatmanager.R;

/**
 * Immutable object for styling a calendar day's "text area".
 */
public final class CalendarItemStyle {
  public final Rect insets;

  public final ColorStateList fillColor;

  public static CalendarItemStyle create(Context context, int itemStyle) {
    // A style id of 0 throws IllegalArgumentException before any attribute lookup.
    Preconditions.checkArgument(itemStyle != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
    TypedArray itemStyleAttributes =
        context.obtainStyledAttributes(itemStyle, R.styleable.MaterialCalendarItem);
    // Indices are positions in R.styleable.MaterialCalendarItem, and the insets are read as
    // left=0, top=2, right=1, bottom=3, so the read order differs from the Rect argument order; a
    // missing value gives 0.
    int left = itemStyleAttributes.getDimensionPixelOffset(0, 0);
    int top = itemStyleAttributes.getDimensionPixelOffset(2, 0);
    int right = itemStyleAttributes.getDimensionPixelOffset(1, 0);
    int bottom = itemStyleAttributes.getDimensionPixelOffset(3, 0);
    Rect insets = new Rect(left, top, right, bottom);
    // apply calls withAlpha on textColor from API 21, so a style used there needs a text color
    // defined.
    ColorStateList fillColor = MaterialResources.getColorStateList(context, itemStyleAttributes, 4);
    ColorStateList textColor = MaterialResources.getColorStateList(context, itemStyleAttributes, 9);
    ColorStateList strokeColor = MaterialResources.getColorStateList(context, itemStyleAttributes, 7);
    int strokeWidth = itemStyleAttributes.getDimensionPixelSize(8, 0);
    int shapeAppearance = itemStyleAttributes.getResourceId(5, 0);
    int shapeAppearanceOverlay = itemStyleAttributes.getResourceId(6, 0);
    ShapeAppearanceModel shapeAppearanceModel =
        ShapeAppearanceModel.builder(context, shapeAppearance, shapeAppearanceOverlay)
            .build();
    // Recycled only after every read, because reading a recycled TypedArray throws.
    itemStyleAttributes.recycle();
    return new CalendarItemStyle(
        fillColor, textColor, strokeColor, strokeWidth, shapeAppearanceModel, insets);
  }

  public CalendarItemStyle(ColorStateList fillColor, ColorStateList textColor, ColorStateList strokeColor, int strokeWidth, ShapeAppearanceModel shapeAppearanceModel, Rect insets) {
    // Negative insets throw IllegalArgumentException; the Rect is stored as given, not copied.
    Preconditions.checkArgumentNonnegative(insets.left);
    Preconditions.checkArgumentNonnegative(insets.top);
    Preconditions.checkArgumentNonnegative(insets.right);
    Preconditions.checkArgumentNonnegative(insets.bottom);

    this.insets = insets;
    this.textColor = textColor;
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
    this.shapeAppearance = shapeAppearanceModel;
  }

  public final int strokeWidth;

  public final ColorStateList strokeColor;

  public void apply(TextView view) {
    // Both drawables get the same shape: one is the visible background, the other serves only as
    // the ripple mask so the ripple is clipped to that shape.
    MaterialShapeDrawable itemTextViewBackground = new MaterialShapeDrawable();
    MaterialShapeDrawable rippleMask = new MaterialShapeDrawable();

    itemTextViewBackground.setShapeAppearanceModel(this.shapeAppearance);
    rippleMask.setShapeAppearanceModel(this.shapeAppearance);
    itemTextViewBackground.setFillColor(this.fillColor);
    itemTextViewBackground.setStroke(this.strokeWidth, this.strokeColor);
    view.setTextColor(this.textColor);
    Drawable backgroundDrawable = itemTextViewBackground;
    // Ripples need API 21; below that the plain shape is the background. The ripple color is the
    // text color at alpha 30 of 255, about 12%.
    if (Build.VERSION.SDK_INT >= 21) {
      backgroundDrawable =
          new RippleDrawable(this.textColor.withAlpha(30), itemTextViewBackground, rippleMask);
    }
    // Wrapping last means the ripple and the fill are inset by the same amounts.
    InsetDrawable insetBackgroundDrawable =
        new InsetDrawable(
            backgroundDrawable,
            insets.left,
            insets.top,
            insets.right,
            insets.bottom);

    ViewCompat.setBackground(view, insetBackgroundDrawable);
  }

  public final ShapeAppearanceModel shapeAppearance;

  public final ColorStateList textColor;
}
