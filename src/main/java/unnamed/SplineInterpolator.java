/*
 * Evaluates a two-coordinate path over time, with one segment per pair of neighbouring time
 * points. Each segment is either a straight line or a quarter-ellipse arc between its two points.
 * For each arc, the constructor precomputes a table mapping elapsed time to angle, so the arc is
 * traced at constant speed. Every query clamps the time into the covered range and picks the first
 * segment whose end time is not before it. It then either interpolates linearly or calls
 * updateTrig and reads the angle that call leaves on the segment.
 */
package unnamed;

import androidx.constraintlayout.motion.utils.CurveFit;

import java.util.Arrays;

public class SplineInterpolator extends CurveFit
{
    public final double[] times;
    /**
     * Segment i spans times[i] to times[i + 1], so there is one fewer segment than time points.
     */
    public Segment[] segments;

    /**
     * Needs at least two ascending time points, a mode per segment, and a row of at least two
     * coordinates per time point. With one time point the array is empty and getPos and getSlope
     * throw on segments[0].
     */
    public SplineInterpolator(final int[] modes, final double[] times, final double[][] points) {
        this.times = times;
        this.segments = new Segment[times.length - 1];
        // Both values carry over between segments. Mode 0 makes a line, 1 and 2 set the arc kind,
        // 3 flips between the two arc kinds, and any other code reuses the previous segment's
        // mode. For example, modes 3, 3, 0, 3 give segment modes 2, 1, 3, 2.
        int arcMode = 1;
        int segmentMode = 1;
        for (int i = 0; i < this.segments.length; ++i) {
            switch (modes[i]) {
                default: {
                    break;
                }
                // arcMode is left alone, so a later 3 flips relative to the last arc rather than
                // to this line.
                case 0: {
                    segmentMode = 3;
                    break;
                }
                case 1: {
                    segmentMode = (arcMode = 1);
                    break;
                }
                case 2: {
                    segmentMode = (arcMode = 2);
                    break;
                }
                case 3: {
                    if (arcMode == 1) {
                        arcMode = 2;
                    }
                    else {
                        arcMode = 1;
                    }
                    segmentMode = arcMode;
                    break;
                }
            }
            // Column 0 of each point is the first output coordinate and column 1 the second.
            this.segments[i] = new Segment(segmentMode, times[i], times[i + 1], points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
        }
    }
    
    /**
     * A time exactly on a boundary belongs to the earlier segment: with times 0, 1, 2, a query at
     * 1 uses segment 0. Any component other than 0 selects the second coordinate.
     */
    @Override
    public double getPos(double startX, final int component) {
        if (startX < this.segments[0].startX) {
            startX = this.segments[0].startX;
        }
        else if (startX > this.segments[this.segments.length - 1].endX) {
            startX = this.segments[this.segments.length - 1].endX;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            if (startX <= this.segments[i].endX) {
                if (this.segments[i].isLinear) {
                    if (component == 0) {
                        return this.segments[i].interpolateX(startX);
                    }
                    return this.segments[i].interpolateY(startX);
                }
                else {
                    // getX and getY read the angle stored by this call, so it must run first for
                    // the same time.
                    this.segments[i].updateTrig(startX);
                    if (component == 0) {
                        return this.segments[i].getX();
                    }
                    return this.segments[i].getY();
                }
            }
        }
        // With ascending times the last segment always matches after clamping, so NaN comes back
        // only for a NaN time.
        return Double.NaN;
    }
    
    /**
     * Writes into output[0] and output[1]. For a NaN time nothing is written.
     */
    @Override
    public void getPos(double startX, final double[] output) {
        if (startX < this.segments[0].startX) {
            startX = this.segments[0].startX;
        }
        if (startX > this.segments[this.segments.length - 1].endX) {
            startX = this.segments[this.segments.length - 1].endX;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            if (startX <= this.segments[i].endX) {
                if (this.segments[i].isLinear) {
                    output[0] = this.segments[i].interpolateX(startX);
                    output[1] = this.segments[i].interpolateY(startX);
                    return;
                }
                this.segments[i].updateTrig(startX);
                output[0] = this.segments[i].getX();
                output[1] = this.segments[i].getY();
                return;
            }
        }
    }
    
    @Override
    public void getPos(double startX, final float[] output) {
        if (startX < this.segments[0].startX) {
            startX = this.segments[0].startX;
        }
        else if (startX > this.segments[this.segments.length - 1].endX) {
            startX = this.segments[this.segments.length - 1].endX;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            if (startX <= this.segments[i].endX) {
                if (this.segments[i].isLinear) {
                    output[0] = (float)this.segments[i].interpolateX(startX);
                    output[1] = (float)this.segments[i].interpolateY(startX);
                    return;
                }
                this.segments[i].updateTrig(startX);
                output[0] = (float)this.segments[i].getX();
                output[1] = (float)this.segments[i].getY();
                return;
            }
        }
    }
    
    /**
     * Linear segments have a constant rate per coordinate. Arc tangents are scaled so their length
     * equals the segment's lengthScale.
     */
    @Override
    public double getSlope(double startX, final int component) {
        if (startX < this.segments[0].startX) {
            startX = this.segments[0].startX;
        }
        if (startX > this.segments[this.segments.length - 1].endX) {
            startX = this.segments[this.segments.length - 1].endX;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            if (startX <= this.segments[i].endX) {
                if (this.segments[i].isLinear) {
                    if (component == 0) {
                        // For a linear segment, originX and originY hold the change per unit time,
                        // not a position.
                        return this.segments[i].originX;
                    }
                    return this.segments[i].originY;
                }
                else {
                    this.segments[i].updateTrig(startX);
                    if (component == 0) {
                        return this.segments[i].computeDx();
                    }
                    return this.segments[i].computeDy();
                }
            }
        }
        return Double.NaN;
    }
    
    @Override
    public void getSlope(double startX, final double[] output) {
        if (startX < this.segments[0].startX) {
            startX = this.segments[0].startX;
        }
        else if (startX > this.segments[this.segments.length - 1].endX) {
            startX = this.segments[this.segments.length - 1].endX;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            if (startX <= this.segments[i].endX) {
                if (this.segments[i].isLinear) {
                    output[0] = this.segments[i].originX;
                    output[1] = this.segments[i].originY;
                    break;
                }
                this.segments[i].updateTrig(startX);
                output[0] = this.segments[i].computeDx();
                output[1] = this.segments[i].computeDy();
                break;
            }
        }
    }
    
    /**
     * Returns the constructor's array itself. Segments keep their own bounds, so edits to it
     * change only what is reported here.
     */
    @Override
    public double[] getTimePoints() {
        return this.times;
    }
    
    /**
     * One span of the curve. An arc keeps its ellipse centre, signed radii and time-to-angle
     * table; a line keeps its end coordinates and rates.
     */
    public static class Segment
    {
        // Shared table of normalised cumulative arc lengths over a quarter circle.
        public static double[] arcLengths = new double[91];
        public boolean isLinear;
        /**
         * Set for mode 1. The arc is then traced from a quarter turn back to angle 0 as time
         * advances.
         */
        public boolean isReversed;
        public double startX;
        public double endX;
        public double startYOffset;
        public double endYOffset;
        public double invSpan;
        /**
         * The ellipse centre for an arc, or the rate per unit time for a line.
         */
        public double originX;
        public double originY;
        /**
         * The signs place angle 0 at the start point, or at the end point when reversed.
         */
        public double scaleX;
        public double scaleY;
        public double totalLength;
        /**
         * Path length per unit time, the constant speed used by computeDx and computeDy.
         */
        public double lengthScale;
        public double cosTheta;
        public double sinTheta;
        /**
         * startY, endY, startYOffset and endYOffset are assigned only on the linear path; arcs
         * leave them at 0.
         */
        public double startY;
        public double endY;
        /**
         * 101 entries. Entry k is the fraction of the quarter turn at which k percent of the arc
         * length has been covered.
         */
        public double[] lengthTable;
        
        public Segment(final int mode, final double startX, final double endX, final double startY, final double startYOffset, final double endY, final double endYOffset) {
            this.isLinear = false;
            this.isReversed = (mode == 1);
            this.startX = startX;
            this.endX = endX;
            this.invSpan = 1.0 / (endX - startX);
            if (3 == mode) {
                this.isLinear = true;
            }
            final double deltaX = endY - startY;
            final double deltaY = endYOffset - startYOffset;
            // An arc needs both coordinates to change by at least 0.001. Otherwise, and for mode
            // 3, control falls to the linear setup below.
            if (!this.isLinear && !(Math.abs(deltaX) < 0.001)) {
                if (!(Math.abs(deltaY) < 0.001)) {
                    this.lengthTable = new double[101];
                    double signX;
                    if (this.isReversed) {
                        signX = -1;
                    }
                    else {
                        signX = 1;
                    }
                    // With these signs, a forward arc is at (startY, startYOffset) at angle 0 and
                    // at (endY, endYOffset) at a quarter turn. A reversed arc swaps which end sits
                    // at angle 0, and updateTrig runs its time backwards.
                    this.scaleX = signX * deltaX;
                    double signY;
                    if (this.isReversed) {
                        signY = 1;
                    }
                    else {
                        signY = -1;
                    }
                    this.scaleY = signY * deltaY;
                    double originX;
                    if (this.isReversed) {
                        originX = endY;
                    }
                    else {
                        originX = startY;
                    }
                    this.originX = originX;
                    double originY;
                    if (this.isReversed) {
                        originY = startYOffset;
                    }
                    else {
                        originY = endYOffset;
                    }
                    this.originY = originY;
                    double previousX = 0.0;
                    double length = 0.0;
                    double previousY = 0.0;
                    final double offsetY = startYOffset - endYOffset;
                    // arcLengths is static scratch space. Each arc segment's constructor
                    // overwrites it, and only the lengthTable derived from it survives. Entry i
                    // holds the length up to i degrees.
                    for (int i = 0; i < Segment.arcLengths.length; ++i) {
                        final double step = i;
                        final double lastStep = Segment.arcLengths.length - 1;
                        final double angle = Math.toRadians(step * 90.0 / lastStep);
                        final double sin = Math.sin(angle);
                        final double cos = Math.cos(angle);
                        final double x = sin * deltaX;
                        final double y = cos * offsetY;
                        if (i > 0) {
                            length += Math.hypot(x - previousX, y - previousY);
                            Segment.arcLengths[i] = length;
                        }
                        previousX = x;
                        previousY = y;
                    }
                    this.totalLength = length;
                    // After division the last entry is length / length, exactly 1, so the last
                    // lengthTable entry maps to a full quarter turn.
                    for (int j = 0; j < Segment.arcLengths.length; ++j) {
                        final double[] arcLengths = Segment.arcLengths;
                        arcLengths[j] /= length;
                    }
                    for (int k = 0; k < this.lengthTable.length; ++k) {
                        final double step = k;
                        double lastStep = this.lengthTable.length - 1;
                        final double target = step / lastStep;
                        final double[] lengths = Segment.arcLengths;
                        // binarySearch returns the index on an exact match, else -(insertion
                        // point) - 1. Example: if 0.5 lies between entries 44 (0.49) and 45
                        // (0.51), found is -46, lower is 44, fraction is 0.5 and the entry becomes
                        // 44.5 / 90.
                        final int found = Arrays.binarySearch(lengths, target);
                        if (found >= 0) {
                            this.lengthTable[k] = found / (double)(Segment.arcLengths.length - 1);
                        }
                        else if (found == -1) {
                            this.lengthTable[k] = 0.0;
                        }
                        else {
                            final int insertion = -found;
                            final int lower = insertion - 2;
                            final double lowerIndex = lower;
                            final double fraction = (target - lengths[lower]) / (lengths[insertion - 1] - lengths[lower]);
                            lastStep = Segment.arcLengths.length - 1;
                            this.lengthTable[k] = (fraction + lowerIndex) / lastStep;
                        }
                    }
                    // Example: an arc 3 long over a time span of 2 moves at 1.5 per unit time.
                    this.lengthScale = this.totalLength * this.invSpan;
                    return;
                }
            }
            // Reached for mode 3 and for arcs whose change in either coordinate is under 0.001.
            this.isLinear = true;
            this.startY = startY;
            this.endY = endY;
            this.startYOffset = startYOffset;
            this.endYOffset = endYOffset;
            this.totalLength = Math.hypot(deltaY, deltaX);
            this.lengthScale = this.totalLength * this.invSpan;
            this.originX = deltaX / (this.endX - this.startX);
            this.originY = deltaY / (this.endX - this.startX);
        }
        
        /**
         * Linear blend of column 0. With startX 0, endX 2, startY 1, endY 5 and time 1, it returns
         * 3.
         */
        public double interpolateX(final double time) {
            return this.startY + (time - this.startX) * this.invSpan * (this.endY - this.startY);
        }
        
        public double interpolateY(final double time) {
            return this.startYOffset + (time - this.startX) * this.invSpan * (this.endYOffset - this.startYOffset);
        }
        
        public double getX() {
            return this.originX + this.scaleX * this.sinTheta;
        }
        
        public double getY() {
            return this.originY + this.scaleY * this.cosTheta;
        }
        
        /**
         * Turns time into a quarter-turn angle through lengthTable, so equal time steps cover
         * equal arc length. getPos and getSlope call it only for arc segments, which are the only
         * ones with a lengthTable.
         */
        public void updateTrig(final double time) {
            double elapsed;
            if (this.isReversed) {
                elapsed = this.endX - time;
            }
            else {
                elapsed = time - this.startX;
            }
            final double fraction = elapsed * this.invSpan;
            double progress;
            if (fraction <= 0.0) {
                progress = 0.0;
            }
            else {
                if (fraction >= 1.0) {
                    progress = 1.0;
                }
                else {
                    // fraction is below 1 here, so index is at most 99 and index + 1 stays in
                    // range. Example: fraction 0.255 gives index 25 and progress halfway between
                    // entries 25 and 26.
                    final int index = (int)((this.lengthTable.length - 1) * fraction);
                    final double indexValue = index;
                    final double offset = (fraction * (this.lengthTable.length - 1) - indexValue) * (this.lengthTable[index + 1] - this.lengthTable[index]);
                    final double[] lengthTable = this.lengthTable;
                    progress = lengthTable[index] + offset;
                }
            }
            final double angle = Math.PI * progress * 0.5;
            this.sinTheta = Math.sin(angle);
            this.cosTheta = Math.cos(angle);
        }
        
        /**
         * Tangent of the ellipse at the current angle, scaled to length lengthScale. Reversed arcs
         * negate it because their angle falls as time rises.
         */
        public double computeDx() {
            final double dx = this.scaleX * this.cosTheta;
            final double dy = -this.scaleY * this.sinTheta;
            final double norm = this.lengthScale / Math.hypot(dx, dy);
            double result = dx;
            if (this.isReversed) {
                result = -dx;
            }
            return norm * result;
        }
        
        public double computeDy() {
            final double dx = this.scaleX * this.cosTheta;
            final double dy = -this.scaleY * this.sinTheta;
            final double norm = this.lengthScale / Math.hypot(dx, dy);
            double result = dy;
            if (this.isReversed) {
                result = -dy;
            }
            return norm * result;
        }
    }
}
