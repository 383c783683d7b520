/*
 * Builds a ColorStateList from selector XML. parse advances to the first element and hands it to
 * parseSelector, which reads each direct item child. For each item it reads a base colour,
 * following a nested colour state list resource when the reference is not a plain colour. It also
 * reads optional alpha and lightness modifiers and the item's state attributes. With a lightness
 * target, it searches for a colour of the same hue at that L* with as much chroma as it can find.
 * Colours and state sets collect in parallel growing arrays, copied to exact-size arrays at the
 * end.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.ixlara.ecatmanager.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListParser {

    /**
     * One TypedValue per thread, reused for every resource lookup on that thread rather than
     * allocated per item.
     */
    public static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();

    public static ColorStateList parse(Resources r, XmlPullParser parser, Resources.Theme theme) throws XmlPullParserException, IOException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Skips every event before the first element; reaching the end of the document first means
        // there is no element to parse.
        while ((type=parser.next()) != XmlPullParser.START_TAG &&
                type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return parseSelector(r, parser, attrs, theme);
    }

    public static ColorStateList parseSelector(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {

        final String tagName = parser.getName();
        if (!tagName.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + tagName);
        }

        int defaultColor = Color.MAGENTA;
        int type;
        // Only items at this depth, one below the selector, are read; deeper elements are skipped.
        final int innerDepth = parser.getDepth()+1;
        int depth;

        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int listSize = 0;
        // Runs until the end of the document or an end tag shallower than the items, which is the
        // selector's own closing tag.
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth=parser.getDepth()) >= innerDepth
                || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG || depth > innerDepth
                    || !parser.getName().equals("item")) {
                continue;
            }

            // With a theme, attribute references resolve against it; without one, only plain
            // resource lookup is done.
            final TypedArray a = (theme == null) ? r.obtainAttributes(
                    attrs, ColorBlender.colorStateListItemAttrs) : theme.obtainStyledAttributes(
                    attrs, ColorBlender.colorStateListItemAttrs, 0, 0);

            // Index 0 holds the colour; -1 means it is a literal value rather than a resource
            // reference.
            final int baseColor = a.getResourceId(0, -1);
            if (baseColor != -1) {

                // If the base color is a resource reference that is not a color int,
                // we expect it to be a color state list.

                boolean isColorInt = false;
                TypedValue value = typedValueHolder.get();
                if (value == null) {
                    value = new TypedValue();
                    typedValueHolder.set(value);
                }
                r.getValue(baseColor, value, true);
                if (value.type < TypedValue.TYPE_FIRST_COLOR_INT || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                    isColorInt = false;
                } else {
                    isColorInt = true;
                }

                if (isColorInt) {
                    defaultColor = a.getColor(0, Color.MAGENTA);
                } else {
                    XmlResourceParser xml = null;
                    try {
                        // A non-colour resource is parsed as its own selector and only its default
                        // colour is kept. Any failure falls back to reading index 0 as a plain
                        // colour, and the parser is closed in every case.
                        xml = r.getXml(baseColor);
                        ColorStateList cse = parse(r, xml, theme);
                        defaultColor = cse.getDefaultColor();
                    } catch (Exception e) {
                        defaultColor = a.getColor(0, Color.MAGENTA);
                    } finally {
                        if (xml != null) {
                            xml.close();
                        }
                    }
                }
            } else {
                defaultColor = a.getColor(0, Color.MAGENTA);

            }

            float alphaMod = 1.0f;
            // Index 1 wins over index 3 when both are set; the default of 1 leaves alpha
            // unchanged.
            if (a.hasValue(1)) {
                alphaMod = a.getFloat(1, 1.0f);
            } else if (a.hasValue(3)) {
                alphaMod = a.getFloat(3, 1.0f);
            }
            // -1 lies outside 0 to 100, so with no lightness value tryContrast stays false; index
            // 2 is read only when SdkChecks.supportsLStar() is true.
            float lightnessMod = -1.0f;
            if (SdkChecks.supportsLStar() && a.hasValue(2)) {
                lightnessMod = a.getFloat(2, -1.0f);
            } else if (a.hasValue(4)) {
                lightnessMod = a.getFloat(4, -1.0f);
            }

            a.recycle();

            // Parse all unrelated attributes into StateSet.
            int numAttrs = attrs.getAttributeCount();
            int[] stateSet = new int[numAttrs];
            int j = 0;
            for (int i = 0; i < numAttrs; i++) {
                final int stateResId = attrs.getAttributeNameResource(i);
                if (stateResId == android.R.attr.color) {
                    // Skip the color.
                } else if (stateResId == android.R.attr.alpha) {
                    // Skip the alpha modulation.
                } else if (stateResId == R.attr.alpha) {
                    // Skip the alpha modulation.
                } else if (stateResId == R.attr.lStar) {
                    // Skip the lightness modulation.
                } else {
                    final boolean hasState = attrs.getAttributeBooleanValue(i, false);
                    // A true state is stored as its resource ID and a false one as the negated ID,
                    // so state_pressed=false becomes minus that ID.
                    stateSet[j++] = hasState ? stateResId : -stateResId;
                }
            }
            // Trims to the j entries written, dropping the slots reserved for the skipped colour,
            // alpha and lightness attributes.
            stateSet = StateSet.trimStateSet(stateSet, j);

            // Apply alpha and lightness modulation.
            int color = defaultColor;

            boolean tryContrast = lightnessMod >= 0.0f && lightnessMod <= 100.0f;
            if (alphaMod != 1.0f || tryContrast) {
                int alpha = Color.alpha(color);
                // Rounded scaling: alpha 255 with modulation 0.5 gives 127.5 + 0.5, truncated to
                // 128, and the clamp keeps any modulation within 0 to 255.
                alpha = (int) ((alpha * alphaMod) + 0.5f);
                alpha = ColorBlender.clamp(alpha, 0, 255);
                if (tryContrast) {
                    ColorAppearance hct = ColorAppearance.fromColor(color);
                    float hue = hct.hue;
                    float chroma = hct.chroma;
                    ViewingConditions viewingConditions = ViewingConditions.standard;
                    // Near-grey colours and targets that round to 0 or 100 skip the search and
                    // take their colour from L* alone.
                    if (chroma < 1.0 || Math.round(lightnessMod) <= 0.0 || Math.round(lightnessMod) >= 100.0) {
                        color = ColumnNames.argbFromLstar(lightnessMod);
                    } else {
                        final float startTone = 0.0f;
                        final float endTone = 100.0f;
                        float startHue = hue < 0.0f ? 0.0f : Math.min(360.0f, hue);
                        float startChroma = 0.0f;
                        float endChroma = chroma;
                        float minimumTone = startTone;
                        float maximumTone = endTone;
                        float midTone = minimumTone;
                        boolean firstPass = true;

                        ColorAppearance bestHct = null;

                        // Binary search over chroma, each step searching the tone that matches the lightness.
                        while (Math.abs(startChroma - chroma) >= 0.4f) {

                            float bestdL = 1000.0f;
                            float bestdE = 1000.0f;
                            ColorAppearance possibleSolution = null;

                            minimumTone = startTone;
                            maximumTone = endTone;
                            // Narrows the tone range to 0.01: a candidate darker than the target
                            // raises the lower bound, and otherwise the upper bound drops.
                            while (Math.abs(minimumTone - maximumTone) > 0.01f) {
                                midTone = LogFormatter.step(maximumTone, minimumTone, 2.0f, minimumTone);
                                final int viewingConditionsHct = ColorAppearance.fromJch(midTone, endChroma, startHue).toColor(ViewingConditions.standard);
                                final float redL = ColumnNames.linearized(Color.red(viewingConditionsHct));
                                final float greenL = ColumnNames.linearized(Color.green(viewingConditionsHct));
                                final float blueL = ColumnNames.linearized(Color.blue(viewingConditionsHct));
                                // Luminance Y comes from the Y row of srgbToXyz, divided by 100
                                // before the CIE L* formula; Y = 0.18 gives 116 × cbrt(0.18) − 16,
                                // about 49.5.
                                final float y1L = (redL * ColumnNames.srgbToXyz[1][0]
                                        + greenL * ColumnNames.srgbToXyz[1][1]
                                        + blueL * ColumnNames.srgbToXyz[1][2]) / 100.0f;
                                final float ft = y1L;
                                final float lStar = (ft <= 0.008856452f) ? (ft * 903.2963f) :
                                ((float) Math.cbrt(ft) * 116.0f - 16.0f);

                                final float currentdL = Math.abs(lightnessMod - lStar);

                                // A tone is kept only if its L* is within 0.2 of the target and it
                                // differs by at most 1 from the same lightness and chroma at the
                                // requested hue, so tones whose hue drifted are rejected.
                                if (currentdL < 0.2f) {
                                    ColorAppearance hct1 = ColorAppearance.fromColor(viewingConditionsHct);
                                    ColorAppearance hct2 = ColorAppearance.fromJch(hct1.lightness, hct1.chroma, startHue);
                                    float dJ = hct1.jStar - hct2.jStar;
                                    float dA = hct1.aStar - hct2.aStar;
                                    float dB = hct1.bStar - hct2.bStar;
                                    final float dE = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)), 0.63) * 1.41);
                                    if (dE <= 1) {
                                        bestdE = dE;
                                        bestdL = currentdL;
                                        possibleSolution = hct1;
                                    }
                                }
                                // Only an exact match stops early, since both bests start at 1000;
                                // otherwise the range keeps narrowing.
                                if (bestdL == 0.0f && bestdE == 0.0f) {
                                    break;
                                } else if (lStar < lightnessMod) {
                                    minimumTone = midTone;
                                } else {
                                    maximumTone = midTone;
                                }
                            }
                            // A match at full chroma ends the search at once; otherwise endChroma
                            // is lowered through LogFormatter.step and the loop retries.
                            if (firstPass) {
                                if (possibleSolution != null) {
                                    bestHct = possibleSolution;
                                    break;
                                }
                                endChroma = LogFormatter.step(chroma, startChroma, 2.0f, startChroma);
                                firstPass = false;
                            }
                            else if (possibleSolution == null) {
                                chroma = endChroma;
                                endChroma = LogFormatter.step(chroma, startChroma, 2.0f, startChroma);
                            } else {
                                bestHct = possibleSolution;
                                startChroma = endChroma;
                                endChroma = LogFormatter.step(chroma, startChroma, 2.0f, startChroma);
                            }

                        }

                        // No chroma matched, so the colour comes from L* alone.
                        if (bestHct == null) {
                            color = ColumnNames.argbFromLstar(lightnessMod);
                        } else {
                            color = bestHct.toColor(viewingConditions);
                        }
                    }
                }
                // The modulated alpha replaces the alpha byte over the computed RGB; with only a
                // lightness set, the original alpha is kept.
                color = ((alpha << 24) | (color & 0x00FFFFFF));
            }

            // The arrays start with 20 slots, so growth first happens at the 21st item and gives
            // 40 slots, because listSize 20 is above 4.
            if (listSize + 1 > colors.length) {
                int[] couleurs = new int[listSize > 4 ? listSize * 2 : 8];
                System.arraycopy(colors, 0, couleurs, 0, listSize);
                colors = couleurs;
            }
            colors[listSize] = color;
            if (listSize + 1 > stateSpecs.length) {
                int[][] tmpStateSpecs = (int[][]) Array.newInstance(stateSpecs.getClass().getComponentType(),
                        listSize > 4 ? listSize * 2 : 8);
                System.arraycopy(stateSpecs, 0, tmpStateSpecs, 0, listSize);
                stateSpecs = tmpStateSpecs;
            }
            stateSpecs[listSize] = stateSet;
            ++listSize;
        }

        // Exact-size copies give one state set per colour, in document order; an empty selector
        // yields empty arrays.
        int[] mCouleurs = new int[listSize];
        int[][] mStateSpecs = new int[listSize][];
        System.arraycopy(colors, 0, mCouleurs, 0, listSize);
        System.arraycopy(stateSpecs, 0, mStateSpecs, 0, listSize);

        return new ColorStateList(mStateSpecs, mCouleurs);
    }
}
