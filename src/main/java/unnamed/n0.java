package unnamed;

import androidx.activity.result.ActivityResultRegistry;

/**
 * Implemented by anything that can hand out an activity result registry.
 */
public interface n0 {
    /**
     * Returns the {@link ActivityResultRegistry}.
     *
     * @return the {@link ActivityResultRegistry}
     */
    ActivityResultRegistry getActivityResultRegistry();
}
