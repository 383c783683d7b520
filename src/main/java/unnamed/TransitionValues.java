/*
 * Captures a view, a map of named property values and the transitions that target the view. Two
 * captures are equal when they refer to the same view instance and hold equal maps.
 */
package unnamed;

import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransitionValues {
    public final ArrayList<Transition> targetedTransitions = new ArrayList<>();
    public View view;
    public final Map<String, Object> values = new HashMap();

    public boolean equals(Object other) {
        // The view is compared by identity and the values by map equality.
        return (other instanceof TransitionValues) && this.view == ((TransitionValues) other).view && this.values.equals(((TransitionValues) other).values);
    }

    public int hashCode() {
        // Combines the view's hash with the map's hash, which matches equals because the same view
        // instance always gives the same hash.
        return (this.view.hashCode() * 31) + this.values.hashCode();
    }

    @Deprecated
    public TransitionValues() {
    }

    public TransitionValues(View view) {
        this.view = view;
    }

    public String toString() {
        // Builds a header with the hex hash and the view, then the loop adds each value as its own
        // indented line.
        String returnValue = StringUtils.concat(StringUtils.newBuilder(StringUtils.newBuilder("TransitionValues@").append(Integer.toHexString(hashCode())).append(":\n").toString(), "    view = ").append(this.view).append("\n").toString(), "    values:");
        for (String next : this.values.keySet()) {
            returnValue = returnValue + "    " + next + ": " + this.values.get(next) + "\n";
        }
        return returnValue;
    }
}
