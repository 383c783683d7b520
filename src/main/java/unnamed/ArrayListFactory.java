/*
 * Supplies a new, empty ArrayList on every get call; the constructor ignores its argument, and the
 * class keeps no state.
 */
package unnamed;

import java.util.ArrayList;

import com.google.gson.internal.ConstructorConstructor;

/**
 * stateless
 *
 */
public class ArrayListFactory implements ValueProvider<Object>
{
	/**
	 * ArrayListFactory constructor.
	 * @param constructor not used
	 */
	public ArrayListFactory(final ConstructorConstructor constructor)
	{
	}
	@Override
	public Object get()
	{
		return new ArrayList<Object>();
	}
}
