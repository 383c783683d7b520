/*
 * Abstract base that gives subclasses a mutable map of extras keyed by string; reset does nothing
 * unless a subclass overrides it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtrasHolder {

    public final Map<String, Object> extras = new HashMap<String, Object>();

    public void reset() {

    }
}
