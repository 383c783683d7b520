/*
 * Wraps another EdgeOutline and passes every call through, except that appendToPath shifts the
 * position back by offset. With offset 5, position 12 reaches the delegate as 7.
 */
package unnamed;

public final class OffsetInterpolator extends EdgeOutline {
    public final EdgeOutline delegate;
    public final float offset;

    public OffsetInterpolator(EdgeOutline delegate, float offset) {
        this.delegate = delegate;
        this.offset = offset;
    }

    @Override
    public boolean requiresIntersection() {
        return delegate.requiresIntersection();
    }

    @Override
    public void appendToPath(float length, float position, float interpolation, OutlinePath result) {
        delegate.appendToPath(length, position - offset, interpolation, result);
    }
}
