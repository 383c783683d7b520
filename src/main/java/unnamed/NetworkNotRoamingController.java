/*
 * Constraint controller for work that requires a non-roaming network, fed by the
 * NetworkStatusTracker taken from ObjectPool2. A work item counts as constrained whenever the
 * latest network status does not satisfy that requirement.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class NetworkNotRoamingController extends BaseConstraintController {
    public static final String TAG = Logger2.createTag("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, ContextInfo taskExecutor) {
        super((NetworkStatusTracker) ObjectPool2.getInstance(context, taskExecutor).networkStatusTracker);
    }

    @Override
    public boolean hasConstraint(WorkDefinition workSpec) {
        // Only work whose required network type is NOT_ROAMING is governed by this controller.
        return workSpec.constraints.requiredNetworkType == NetworkRequirement.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(Object o) {
        NetworkStatus networkState = (NetworkStatus) o;
        // Constrained unless connected to a network that is not roaming
        boolean roaming = true;
        // Before API 24 roaming is not checked, so any connected network lifts the constraint.
        if (Build.VERSION.SDK_INT < 24) {
            Logger2.getInstance().verbose(TAG,
                    "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            roaming = !networkState.connected;
        } else if (networkState.connected && networkState.notRoaming) {
            roaming = false;
        }
        return roaming;
    }
}
