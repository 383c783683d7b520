/*
 * Wraps another PointF property: setting a fraction finds the point at that share of the path
 * length and writes it into the wrapped property, while getting returns the last fraction set. For
 * example, 0.5 on a path of length 200 places the point at distance 100.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

/**
 * Moves a PointF property along a path; the animated value is the fraction of the path length.
 */
public class PathProperty<T> extends Property<T, Float> {

    public final float pathLength;
    public final PathMeasure pathMeasure;
    public final Property<T, PointF> targetProperty;
    public float fraction;
    public final float[] position = new float[2];
    /**
     * position and point are reused on every set, so the wrapped property receives the same PointF
     * object each time; one that stores it will see it change.
     */
    public final PointF point = new PointF();

    public PathProperty(Property<T, PointF> targetProperty,
            Path path) {
        super(Float.class, targetProperty.getName());
        this.targetProperty = targetProperty;
        this.pathMeasure = new PathMeasure(path, false);
        this.pathLength = pathMeasure.getLength();
    }

    @Override
    public Float get(Object o) {
        return fraction;
    }
    @Override
    public void set(Object o, Float aFloat) {
        fraction = aFloat;
        pathMeasure.getPosTan(fraction * pathLength, position, null);
        point.x = position[0];
        point.y = position[1];
        targetProperty.set((T)o, point);
    }

}
