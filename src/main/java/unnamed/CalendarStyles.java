/*
 * Reads the theme's material calendar style once, in the constructor, and keeps the item styles
 * and the range fill paint in final fields. The style is found through the materialCalendarStyle
 * theme attribute, which throws when the theme lacks it. One TypedArray over that style then
 * supplies a resource id for each item style and the range fill colour.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.ixlara.ecatmanager.R;

public final class CalendarStyles {

  public final CalendarItemStyle yearStyle;
  public final CalendarItemStyle selectedDayStyle;
  public final CalendarItemStyle todayDayStyle;
  public final CalendarItemStyle dayStyle;
  public final CalendarItemStyle invalidDayStyle;
  public final CalendarItemStyle selectedYearStyle;
  public final CalendarItemStyle todayYearStyle;

  public final Paint rangeFillColorPaint;

  public CalendarStyles(Context context) {
    // Attributes are read by index into R.styleable.MaterialCalendar. Each index must match that
    // array's order, not the order of the fields here.
    TypedArray a =
        context.obtainStyledAttributes(
            MaterialAttributes.resolveOrThrow(
                context,
                R.attr.materialCalendarStyle,
                MaterialCalendar.class.getCanonicalName()),
            R.styleable.MaterialCalendar);

    // getResourceId returns 0 when the attribute at that index is not set, and create then
    // receives that 0.
    yearStyle = CalendarItemStyle.create(context, a.getResourceId(3, 0));

    selectedDayStyle = CalendarItemStyle.create(context, a.getResourceId(1, 0));

    dayStyle = CalendarItemStyle.create(context, a.getResourceId(2, 0));

    todayDayStyle = CalendarItemStyle.create(context, a.getResourceId(4, 0));

    ColorStateList rangeFillColor = MaterialResources.getColorStateList(context, a, 6);
    selectedYearStyle =
        CalendarItemStyle.create(context, a.getResourceId(8, 0));
    todayYearStyle =
        CalendarItemStyle.create(context, a.getResourceId(7, 0));

    invalidDayStyle =
        CalendarItemStyle.create(context, a.getResourceId(9, 0));

    rangeFillColorPaint = new Paint();
    // Only the default colour of the state list is used, so the paint does not follow view state.
    rangeFillColorPaint.setColor(rangeFillColor.getDefaultColor());
    // Recycled after the last read; a recycled array must not be read again.
    a.recycle();
  }
}
