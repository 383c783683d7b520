/*
 * A set of triggers, each a URI paired with a descendants flag; two holders are equal when their
 * sets hold equal triggers.
 */
package unnamed;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class UriTriggers {
    public final Set<UriTrigger> triggers = new HashSet<>();

    public int triggerCount() {
        return triggers.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so only another UriTriggers can be equal.
        if (o == null || UriTriggers.class != o.getClass()) {
            return false;
        }
        UriTriggers that = (UriTriggers) o;
        return triggers.equals(that.triggers);
    }

    @Override
    public int hashCode() {
        return triggers.hashCode();
    }

    public static final class UriTrigger {
        public final Uri uri;
        public final boolean forDescendants;

        public UriTrigger(Uri uri, boolean forDescendants) {
            this.uri = uri;
            this.forDescendants = forDescendants;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || UriTrigger.class != o.getClass()) {
                return false;
            }
            UriTrigger trigger = (UriTrigger) o;
            // Equal only when both the flag and the URI match; a null uri here throws
            // NullPointerException.
            return forDescendants == trigger.forDescendants && uri.equals(trigger.uri);
        }

        @Override
        public int hashCode() {
            // The flag adds 1, so the same URI with true and false hashes one apart.
            return 31 * uri.hashCode() + (forDescendants ? 1 : 0);
        }
    }
}
