/*
 * Wraps an iterator as an IteratorSequence and, unless that is already a ConstrainedSequence,
 * wraps it again in one.
 */
package unnamed;

import java.util.Iterator;

public class IteratorSequences extends pi {
	public static final pc0 toSequence(Iterator iterator) {
		ih.e(iterator, "<this>");
		pc0 sequence = new IteratorSequence(iterator);
		return !(sequence instanceof ConstrainedSequence) ? new ConstrainedSequence<>(sequence) : sequence;
	}
}
