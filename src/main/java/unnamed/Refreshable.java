/*
 * Declares one no-argument refresh method that returns nothing, for implementers to run when
 * asked.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}
