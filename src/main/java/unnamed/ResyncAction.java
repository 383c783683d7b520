package unnamed;

import android.app.Activity;

import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

/**
 * "Resync all": forgets every area's last synchronization time, so that all local rows not yet
 * synchronized are sent again and the server sends its rows again, then runs a full sync behind
 * a progress dialog.
 */
public class ResyncAction implements Callable<Integer> {

    public final Activity activity;

    public ResyncAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Integer call() throws Exception {
        Callable<Integer> resync = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SessionManager session = SessionManager.getInstance();
                DeviceDTO device = session.getDevice();
                device.setImagesLastSyncTs(0);
                device.setUserLastSyncTs(0);
                device.setMenuLastSyncTs(0);
                device.setBusinessLastSyncTs(0);
                device.setOrderLocationLastSyncTs(0);
                session.save();
                if (!EntitySynchronizer.getInstance().sync(false, false, false)) {
                    throw new Exception(AppContext.context.getString(R.string.synchronization_process_error));
                }
                return null;
            }
        };
        new AppDialogs.DialogTask(activity, R.string.synchronizing,
                R.string.successful_synchronization_process, resync, null).execute();
        return null;
    }
}
