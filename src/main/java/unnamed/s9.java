/*
 * Draws an animated circular progress spinner as a Drawable: a trimmed arc, an optional arrowhead
 * at its end, and a color that blends toward the next entry of a color list. All geometry, paints
 * and animation state live in the nested Ring, which draw reads each frame; applyAnimationFrame
 * and updateColor write it from an animation progress value. A ValueAnimator repeating from 0 to 1
 * forever feeds that progress to the listeners attached in the constructor. start snapshots the
 * current trim and rotation first so the animation can continue from them, and stop cancels the
 * animator and zeroes the state.
 */
package unnamed;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class s9 extends Drawable implements Animatable {
	/**
	 * Keeps the animator's progress proportional to elapsed time; the trim curve is shaped
	 * separately by trimInterpolator.
	 */
	public static final Interpolator linearInterpolator = new LinearInterpolator();
	public static final Interpolator trimInterpolator = new FastOutSlowInInterpolator();
	/**
	 * Ring.setColorIndex reads colors[index], so this list must be non-empty for the constructor's
	 * setColorIndex(0).
	 */
	public static final int[] defaultColors = new int[] {
		Color.BLACK
	};
	
	/**
	 * Set by start when part of the arc is visible, selecting the shrink branch of
	 * applyAnimationFrame instead of the normal grow-and-catch-up cycle.
	 */
	public boolean restarting;
	/**
	 * Degrees the whole canvas is turned about the bounds' center in draw, set each frame to
	 * (progress + rotationCount) * 216.
	 */
	public float rotation;
	public float rotationCount;
	public Resources resources;
	
	public Animator animator;
	public final Ring ring;
	
	public s9(Context context) {
		this.resources = context.getResources();
		
		ring = new Ring();
		
		// colors must be assigned before setColorIndex, which looks up colors[0]; the 2.5 stroke
		// is in raw pixels here, unlike the density-scaled values from setSize.
		final Ring ring = this.ring;
		ring.colors = defaultColors;
		ring.setColorIndex(0);
		ring.strokeWidth = 2.5f;
		ring.arcPaint.setStrokeWidth(2.5f);
		
		invalidateSelf();
		
		// Each 0-to-1 run is one animation cycle; repeating forever with RESTART and a linear
		// interpolator makes progress track time within each cycle.
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		
		animator.addUpdateListener(new AnimatedDrawableUpdater(this, ring));
		
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setInterpolator(linearInterpolator);
		animator.addListener(new AnimatorRepeatListener(
				this, ring));
		
		// The animator is neither started nor given a duration here; start() does both.
		this.animator = animator;
	}
	
	/**
	 * Updates the trim and rotation of the ring for the given animation progress.
	 */
	public void applyAnimationFrame(float progress, Ring ring, boolean arrowEnabled) {
		if(restarting) {
			// Shrink the arc that was shown before the restart.
			updateColor(progress, ring);
			// The target offset is a whole number of turns: with previousRotation 0.5,
			// floor(0.625) + 1 = 1, so the offset below moves from 0.5 to 1 as progress goes from
			// 0 to 1.
			float rawProgress = (float) (Math.floor(ring.previousRotation / 0.8f) + 1f);
			float interpolY = ring.previousTrimStart;
			// trimStart slides from previousTrimStart to previousTrimEnd - 0.01 while trimEnd
			// stays put, so the arc shrinks to a 0.01 sliver; e.g. trims 0.2 and 0.6 give a start
			// of 0.2 at progress 0 and 0.59 at progress 1.
			float interpolX = (ring.previousTrimEnd - 0.01f - interpolY);
			ring.trimStart = interpolX * progress + interpolY;
			ring.trimEnd = ring.previousTrimEnd;
			ring.rotationOffset = (rawProgress - ring.previousRotation) * progress + ring.previousRotation;
		} else {
			// At exactly progress 1 with the arrow disabled, the frame leaves the ring unchanged.
			if(progress != 1f || arrowEnabled) {
				float startingRotation = ring.previousRotation;
				float startTrim;
				float endTrim;
				if(progress < 0.5f) {
					// First half: the end of the arc moves forward
					startTrim = ring.previousTrimStart;
					// With interpolation 0 at progress 0 the arc is 0.01 long, and it lengthens
					// toward 0.8 of a turn as progress nears 0.5.
					endTrim = trimInterpolator.getInterpolation(progress / 0.5f) * 0.79f + 0.01f + startTrim;
				} else {
					// Second half: the start of the arc catches up
					endTrim = ring.previousTrimStart + 0.79f;
					// The end is held at previousTrimStart + 0.79 while the gap to the start
					// closes from 0.8 at progress 0.5 to 0.01 at progress 1, so the arc collapses
					// from behind.
					startTrim = endTrim - ((1f - trimInterpolator.getInterpolation((progress - 0.5f) / 0.5f)) * 0.79f + 0.01f);
				}
				// The arc's own offset advances about 0.21 of a turn per cycle while the whole
				// drawable turns 216 degrees per cycle; e.g. rotationCount 2 and progress 0.5 give
				// 540 degrees.
				float rotation = 0.20999998F * progress + startingRotation;
				float groupRotation = (progress + this.rotationCount) * 216f;
				ring.trimStart = startTrim;
				ring.trimEnd = endTrim;
				ring.rotationOffset = rotation;
				this.rotation = groupRotation;
			}
		}
	}
	
	/**
	 * Arguments are in dp and scaled by display density; e.g. density 2 turns a stroke of 3 into 6
	 * pixels. Arrow sizes are truncated to whole pixels, and the color index is reset to 0.
	 */
	public final void setSizeParameters(float centerRadius, float strokeWidth, float arrowWidth, float arrowHeight) {
		final Ring ring = this.ring;
		final float screenDensity = resources.getDisplayMetrics().density;
		final float strokeWidthLocal = strokeWidth * screenDensity;
		ring.strokeWidth = strokeWidthLocal;
		ring.arcPaint.setStrokeWidth(strokeWidthLocal);
		ring.centerOffset = centerRadius * screenDensity;
		ring.setColorIndex(0);
		ring.arrowWidth = (int) (arrowWidth * screenDensity);
		ring.arrowHeight = (int) (arrowHeight * screenDensity);
	}
	
	/**
	 * Set the overall size for the progress spinner. This updates the radius
	 * and stroke width of the ring.
	 */
	public void setSize(final int size) {
		// 0 selects the large size
		if(size == 0) {
			// Large size: center radius 11, stroke 3 and arrow 12 by 6; any non-zero size selects
			// the smaller set below.
			setSizeParameters(11f, 3f, 12f, 6f);
		} else {
			setSizeParameters(7.5f, 2.5f, 10f, 5f);
		}
		
		invalidateSelf();
	}
	
	/**
	 * Over the last quarter of a cycle, each ARGB channel moves linearly toward the next color,
	 * wrapping to the first color after the last; before that the current entry is used as is.
	 */
	public void updateColor(float progress, Ring ring) {
		if(progress > 0.75f) {
			// Blend towards the next color during the last quarter
			float colorProgress = (progress - 0.75f) / 0.25f;
			int[] colors = ring.colors;
			int currentColor = colors[ring.colorIndex];
			int nextColor = colors[(ring.colorIndex + 1) % colors.length];
			
			// Shifting right and then masking with 255 isolates each channel, even when alpha sets
			// the sign bit of the int.
			int currentColorA = (currentColor >> 24 & 255);
			int currentColorR = (currentColor >> 16 & 255);
			int currentColorG = (currentColor >> 8 & 255);
			int currentColorB = currentColor & 255;
			
			// Example: progress 0.875 gives colorProgress 0.5, and blending opaque black toward
			// opaque white yields channels 255, 127, 127, 127 because the cast truncates 127.5.
			int currentAlpha = currentColorA + (int) (((nextColor >> 24 & 255) - currentColorA) * colorProgress);
			int currentRed = currentColorR + (int) (((nextColor >> 16 & 255) - currentColorR) * colorProgress);
			int currentGreen = currentColorG + (int) (((nextColor >> 8 & 255) - currentColorG) * colorProgress);
			int currentBlue = currentColorB + (int) (((nextColor & 255) - currentColorB) * colorProgress);
			
			ring.currentColor = currentAlpha << 24 | currentRed << 16 | currentGreen << 8 | currentBlue;
		} else {
			ring.currentColor = ring.colors[ring.colorIndex];
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();
		// Rotate the whole spinner around the center of the bounds
		canvas.save();
		canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
		final Ring ring = this.ring;
		final RectF arcBounds = ring.arcBounds;
		float arcRadius = ring.centerOffset + ring.strokeWidth / 2f;
		
		// Without a center radius, the arc is fitted into the bounds, leaving room for half the
		// larger of the scaled arrow width and the stroke; e.g. 100 by 80 bounds with stroke 4 and
		// no arrow give 40 - 2 = 38.
		if(ring.centerOffset <= 0) {
			arcRadius = Math.min(bounds.width(), bounds.height()) / 2f - Math.max((ring.arrowWidth * ring.arrowScale) / 2f, ring.strokeWidth / 2f);
		}
		arcBounds.set(bounds.centerX() - arcRadius, bounds.centerY() - arcRadius, bounds.centerX() + arcRadius, bounds.centerY() + arcRadius);
		// Draw the background first
		float startTrim = ring.trimStart;
		float offset = ring.rotationOffset;
		// Trim fractions plus the offset, in turns, become degrees: trimStart 0.1, trimEnd 0.4 and
		// offset 0.05 give a start of 54 and a sweep of 108.
		float startAngle = (startTrim + offset) * 360f;
		float sweepAngle = (ring.trimEnd + offset) * 360f - startAngle;
		ring.arcPaint.setColor(ring.currentColor);
		ring.arcPaint.setAlpha(ring.alpha);
		
		// The background circle lies inside the stroke
		float arcInset = ring.strokeWidth / 2f;
		// The circle is drawn inside the stroke with circlePaint, which the Ring constructor makes
		// transparent; the inset is undone right after so the arc uses the full bounds.
		arcBounds.inset(arcInset, arcInset);
		
		canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2f, ring.circlePaint);
		
		arcBounds.inset(-arcInset, -arcInset);
		
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, ring.arcPaint);
		
		//draw arrows if enabled
		if(ring.arrowEnabled) {
			// The path is made once and reset on later frames, so segments from earlier frames do
			// not pile up.
			if(ring.arrowPath == null) {
				ring.arrowPath = new Path();
				ring.arrowPath.setFillType(Path.FillType.EVEN_ODD);
			} else {
				ring.arrowPath.reset();
			}
			
			float inset = ring.strokeWidth / 2f;
			float x = (Math.min(arcBounds.width(), arcBounds.height()) / 2f);
			float arrowScaleCalc = (ring.arrowWidth * ring.arrowScale) / 2f;
			// The triangle is built with its base on the x axis and its tip below, then moved to
			// the right-hand edge of the arc circle, the 0-degree point that the rotation below
			// turns to the arc's end angle.
			ring.arrowPath.moveTo(0, 0);
			ring.arrowPath.lineTo(ring.arrowWidth * ring.arrowScale, 0);
			ring.arrowPath.lineTo((ring.arrowWidth * ring.arrowScale) / 2, ring.arrowHeight * ring.arrowScale);
			ring.arrowPath.offset(x + arcBounds.centerX() - arrowScaleCalc, inset + arcBounds.centerY());
			ring.arrowPath.close();
			
			// draw a triangle
			ring.arrowPaint.setColor(ring.currentColor);
			ring.arrowPaint.setAlpha(ring.alpha);
			// This inner save and restore limit the arrow's rotation, leaving the outer spinner
			// rotation for the final restore.
			canvas.save();
			canvas.rotate(startAngle + sweepAngle, arcBounds.centerX(), arcBounds.centerY());
			canvas.drawPath(ring.arrowPath, ring.arrowPaint);
			canvas.restore();
		}
		canvas.restore();
	}
	
	@Override
	public int getAlpha() {
		return ring.alpha;
	}
	
	@Override
	public void setAlpha(int alpha) {
		// Alpha is kept on the ring and applied to both the arc and arrow paints on the next draw.
		ring.alpha = alpha;
		invalidateSelf();
	}
	
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// Only the arc paint receives the filter; the arrow and circle paints are untouched.
		ring.arcPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}
	
	/**
	 * Returns whether the animator is running.
	 *
	 * @return True if the animator is running, false otherwise.
	 */
	@Override
	public boolean isRunning() {
		return animator.isRunning();
	}
	
	@Override
	public void start() {
		// Any running cycle is cancelled before the duration is changed and the trim snapshot is
		// taken.
		animator.cancel();
		// Already showing some part of the ring
		Ring ring = this.ring;
		ring.previousTrimStart = ring.trimStart;
		ring.previousTrimEnd = ring.trimEnd;
		ring.previousRotation = ring.rotationOffset;
		// A visible arc (unequal trims) triggers a 666 ms shrink pass; otherwise everything is
		// zeroed and a full 1332 ms cycle begins.
		if(ring.trimEnd != ring.trimStart) {
			restarting = true;
			animator.setDuration(666);
			animator.start();
		} else {
			// Nothing is shown. Start at the beginning of the ring
			ring.setColorIndex(0);
			ring.trimStart = 0f;
			ring.trimEnd = 0f;
			ring.rotationOffset = 0f;
			ring.previousTrimStart = 0f;
			ring.previousTrimEnd = 0f;
			ring.previousRotation = 0f;
			animator.setDuration(1332L);
			animator.start();
		}
	}
	
	@Override
	public void stop() {
		// Clears the same fields as start's fresh branch, plus the whole-drawable rotation and the
		// arrow, then redraws.
		animator.cancel();
		rotation = 0f;
		ring.setArrowEnabled(false);
		ring.setColorIndex(0);
		ring.previousTrimStart = 0f;
		ring.previousTrimEnd = 0f;
		ring.previousRotation = 0f;
		ring.trimStart = 0f;
		ring.trimEnd = 0f;
		ring.rotationOffset = 0;
		invalidateSelf();
	}
	
	@Override
	public int getOpacity() {
		// Reported as translucent because the arc covers only part of the bounds and alpha can
		// vary.
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * Mutable state shared by draw and the animation methods; trims and offsets are fractions of a
	 * full turn.
	 */
	public static class Ring {
		public final RectF arcBounds = new RectF();
		public final Paint arcPaint = new Paint();
		
		public final Paint arrowPaint = new Paint();
		public final Paint circlePaint = new Paint();
		public float trimStart = 0.0f;
		public float trimEnd = 0.0f;
		public float rotationOffset = 0.0f;
		/**
		 * Replaced by the s9 constructor and setSizeParameters, which also set arcPaint's own
		 * stroke width; draw reads this field for radius and insets.
		 */
		public float strokeWidth = 5.0f;
		public boolean arrowEnabled;
		/**
		 * Radius setting used by draw; zero or less makes draw derive the radius from the bounds.
		 */
		public float centerOffset;
		
		public int[] colors;
		public int colorIndex;
		/**
		 * The color actually drawn, which may be a blend produced by updateColor rather than an
		 * entry of colors.
		 */
		public int currentColor;
		/**
		 * Multiplies arrowWidth and arrowHeight when the arrowhead is drawn and when the
		 * bounds-fitted radius is computed.
		 */
		public float arrowScale = 1f;
		public int arrowHeight;
		public int arrowWidth;
		/**
		 * Ranges from 0 to 255 and is applied to the arc and arrow paints in draw.
		 */
		public int alpha = 255;
		
		// Trim and rotation values captured when the animation is started
		public Path arrowPath;
		public float previousTrimStart;
		public float previousTrimEnd;
		public float previousRotation;
		
		public Ring() {
			final Paint arcPaint = this.arcPaint;
			// A square cap extends the stroke past both arc ends by half its width.
			arcPaint.setStrokeCap(Paint.Cap.SQUARE);
			arcPaint.setAntiAlias(true);
			arcPaint.setStyle(Paint.Style.STROKE);
			
			final Paint arrowPaint = this.arrowPaint;
			arrowPaint.setStyle(Paint.Style.FILL);
			arrowPaint.setAntiAlias(true);
			//noinspection ResourceColor
			circlePaint.setColor(Color.TRANSPARENT);
		}
		
		/**
		 * Throws ArrayIndexOutOfBoundsException when index is outside colors, and fails if colors
		 * is null.
		 */
		public void setColorIndex(int index) {
			colorIndex = index;
			currentColor = colors[colorIndex];
		}
		
		/**
		 * Only flips the flag; the change shows on the next draw, because nothing here invalidates
		 * the drawable.
		 */
		public void setArrowEnabled(boolean show) {
			if(this.arrowEnabled != show) {
				this.arrowEnabled = show;
			}
		}
	}
	
}
