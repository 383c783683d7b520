/*
 * Work constraint that holds back jobs asking for an unmetered network, and blocks them while the
 * connectivity tracker's latest status is disconnected or metered.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class NetworkMeteredConstraint extends TrackerConstraint {
    public NetworkMeteredConstraint(Context context, ContextInfo backgroundExecutor) {
        super((ConnectivityTracker) ObjectPool2.getInstance(context, backgroundExecutor).connectivityTracker);
    }

    @Override
    public boolean appliesTo(JobSpec workSpec) {
        // TEMPORARILY_UNMETERED is only covered on API 30 and later, so on older devices such jobs
        // skip this constraint.
        return workSpec.constraints.requiredNetworkType == NetworkKind.UNMETERED || (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.requiredNetworkType == NetworkKind.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean isConstrained(Object obj) {
        NetworkStatus state = (NetworkStatus) obj;
        return !state.connected || state.metered;
    }

}
