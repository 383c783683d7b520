package unnamed;

import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.OnSelectionChangedListener;

import java.util.LinkedHashSet;

/**
 * Base class defining the listening behaviour for custom implementations.
 * @param <S>   the underlying signal type.
 */
public abstract class ListenableFragment<S> extends Fragment {

	/**
	 * LinkedHashSet keeps listeners in registration order and ignores duplicates, so addListener
	 * returns false for one already registered.
	 */
	public final LinkedHashSet<OnSelectionChangedListener<S>> listeners = new LinkedHashSet<>();

	/**
	 * Add a listener to the registered listeners.
	 *
	 * @param listener the listener to add.
	 * @return boolean indicating whether the listener has been added.
	 */
	public boolean addListener(OnSelectionChangedListener<S> listener) {
		return listeners.add(listener);
	}
}
