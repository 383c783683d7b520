/*
 * A Job that is also told when an item is selected, receiving a CancellationSource.
 */
package unnamed;

public interface ItemListener extends Job {
	void onItemSelected(CancellationSource source);
}
