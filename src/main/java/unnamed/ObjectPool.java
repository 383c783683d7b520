/*
 * Keeps released objects in a fixed-size array used as a stack: release pushes at index size and
 * acquire pops from the top, returning null when the pool is empty. The kind given to the
 * constructor chooses the storage; kind 2 puts an integer list in elements and sets size to
 * maxSize.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Пул объектов; вид пула задается при создании.
 */
public class ObjectPool {

	public final int kind;
	public Object elements;
	public int size;

	/**
	 * Any kind other than 2 needs maxSize above zero and gets an Object array of that length.
	 */
	public ObjectPool(final int maxSize, final int poolKind) {
		kind = poolKind;
		switch (kind) {
			case 1: {
				if (maxSize <= 0)
					throw new IllegalArgumentException(
							"The max pool size must be > 0");
				elements = new Object[maxSize];
				break;
			}
			case 2: {
				size = maxSize;
				elements = new ArrayList<Integer>();
				break;
			}
			default: {
				if (maxSize <= 0)
					throw new IllegalArgumentException(
							"The max pool size must be > 0");
				elements = new Object[maxSize];
				break;
			}
		}
	}

	public Object acquire() {
		switch (kind) {
			case 0: {
				Object element = null;
				if (size > 0) {
					final int last = size - 1;
					final Object[] array = (Object[]) elements;
					element = array[last];
					// Clearing the slot drops the pool's reference to the object just handed out.
					array[last] = null;
					size = last;
				}
				return element;
			}
			default: {
				Object element = null;
				if (size > 0) {
					final int last = size - 1;
					final Object[] array = (Object[]) elements;
					element = array[last];
					array[last] = null;
					size = last;
				}
				return element;
			}
		}
	}

	public boolean contains(final Object element) {
		for (int i = 0; i < size; i++)
			if (((Object[]) elements)[i] == element)
				return true;

		return false;
	}

	public void resetIndices() {
		elements = new ArrayList<Integer>();
		// The loop runs up to size inclusive, so a size of 3 fills the list with 0, 1, 2 and 3.
		for (int i = 0; i <= size; ++i) {
			((ArrayList<Integer>) elements).add(Integer.valueOf(i));
		}
	}

	public boolean release(final Object element) {
		switch (kind) {
			case 0: {
				// Kind 0 does no duplicate check, and release returns false once the array is
				// full.
				if (size < ((Object[]) elements).length) {
					((Object[]) elements)[(size++)] = element;
					return true;
				}
				return false;
			}
			default: {
				if (contains(element))
					throw new IllegalStateException("Already in the pool!");
				if (size < ((Object[]) elements).length) {
					((Object[]) elements)[(size++)] = element;
					return true;
				}
				return false;
			}
		}
	}
}
