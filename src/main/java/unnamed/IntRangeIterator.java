/*
 * Iterates ints from start toward end by a fixed step, as a Kotlin IntIterator; hasNext is set
 * once in the constructor and is cleared when end itself is returned.
 */
package unnamed;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    public final int step;
    public final int end;
    public boolean hasNext;
    public int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean notEmpty = true;
        if (step > 0 ? start > end : start < end) {
            notEmpty = false;
        }

        this.hasNext = notEmpty;
        // An empty range parks next at end with hasNext false, so nextInt throws at once; start 5,
        // end 1, step 1 yields nothing.
        this.next = this.hasNext ? start : end;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        if (value == this.end) {
            if (!this.hasNext) throw new NoSuchElementException();
            this.hasNext = false;
        } else {
            this.next += this.step;
        }

        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
}
