package unnamed;

import android.graphics.Color;

/**
 * Утилиты для работы с цветом.
 * 
 */
public final class ColorUtils2
{

	private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<double[]>();

	/**
	 * Converts a color in CIE XYZ space to its RGB representation.
	 * <p>
	 * This method expects the XYZ representation to use the D65 illuminant and the CIE 2° Standard Observer (1931).
	 * </p>
	 *
	 * @param x X component value [0...95.047)
	 * @param y Y component value [0...100)
	 * @param z Z component value [0...108.883)
	 * @return int containing the RGB representation
	 */
	static public int xyzToColor(final double x, final double y, final double z)
	{
		// Linear sRGB from XYZ on a 0–100 scale, hence the division by 100. The D65 white (95.047,
		// 100, 108.883) gives r, g and b of about 1.
		double r = ((3.2406 * x) + (-1.5372 * y) + (-0.4986 * z)) / 100.0f;
		double g = ((-0.9689 * x) + (1.8758 * y) + (0.0415 * z)) / 100.0f;
		double b = ((0.0557 * x) + (-0.204 * y) + (1.057 * z)) / 100.0f;

		// sRGB gamma encoding: a linear segment at or below 0.0031308 and a power curve above it.
		r = r > 0.0031308 ? 1.055 * Math.pow(r, 1 / 2.4) - 0.055 : 12.92 * r;
		g = g > 0.0031308 ? 1.055 * Math.pow(g, 1 / 2.4) - 0.055 : 12.92 * g;
		b = b > 0.0031308 ? 1.055 * Math.pow(b, 1 / 2.4) - 0.055 : 12.92 * b;

		// Out-of-gamut inputs give values below 0 or above 1, so each channel is clamped.
		return Color.rgb(
				ColorUtils2.clamp((int) Math.round(r * 255), 0, 255),
				ColorUtils2.clamp((int) Math.round(g * 255), 0, 255),
				ColorUtils2.clamp((int) Math.round(b * 255), 0, 255));
	}

	/**
	 * Composite two potentially translucent colors over each other and returns the result.
	 */
	public static int compositeColors(final int foregroundColor, final int backgroundColor)
	{
		final int bgAlpha = Color.alpha(backgroundColor);
		final int fgAlpha = Color.alpha(foregroundColor);
		// Alpha of the result when the foreground is laid over the background. For example, both
		// alphas at 128 give 255 - 127*127/255 = 255 - 63 = 192, using integer division.
		final int a = 0xFF - ((0xFF - fgAlpha) * (0xFF - bgAlpha) / 0xFF);

		final int r = ColorUtils2.compositeComponent(Color.red(foregroundColor), fgAlpha,
				Color.red(backgroundColor), bgAlpha, a);
		final int g = ColorUtils2.compositeComponent(Color.green(foregroundColor), fgAlpha,
				Color.green(backgroundColor), bgAlpha, a);
		final int b = ColorUtils2.compositeComponent(Color.blue(foregroundColor), fgAlpha,
				Color.blue(backgroundColor), bgAlpha, a);

		return Color.argb(a, r, g, b);
	}

	public static int compositeComponent(final int fgC, final int fgA, final int bgC, final int bgA,
			final int a)
	{
		// When both colors are fully transparent, a is 0; returning 0 avoids a division by zero.
		if (a == 0) return 0;
		return ((0xFF * fgC * fgA) + (bgC * bgA * (0xFF - fgA))) / (a * 0xFF);
	}

	/**
	 * Returns the color with its alpha component replaced by the given value.
	 * 
	 * @param color the color
	 * @param alpha the alpha value between 0 and 255 (both inclusive)
	 * @return the color value
	 */
	public static int withAlpha(final int color, final int alpha)
	{
		if ((alpha < 0) || (alpha > 255)) { throw new IllegalArgumentException(
				"alpha must be between 0 and 255."); }
		// Keeps the RGB bits and puts alpha in the top byte. An alpha of 128 or more sets the
		// int's sign bit, which is expected for a packed color.
		return (color & 0x00ffffff) | (alpha << 24);
	}

	public static int clamp(final int value, final int low, final int high)
	{
		// Expects low <= high.
		return value < low ? low : (value > high ? high : value);
	}

}
