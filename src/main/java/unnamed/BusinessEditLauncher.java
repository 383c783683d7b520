package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.ixlara.ecat.activity.BusinessEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Opens {@link BusinessEditActivity} on a new business with every section; the result comes back
 * under the add request code 10004.
 */
public class BusinessEditLauncher implements Callable<Object> {

    public final Activity activity;

    public BusinessEditLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        ArrayList<BusinessEditActivity.EditSection> sections =
                new ArrayList<>(Arrays.asList(BusinessEditActivity.EditSection.ALL));
        Intent intent = BusinessEditActivity.createIntent(activity, BusinessEditActivity.DEFAULT_ID, sections, null);
        activity.startActivityForResult(intent, 10004);
        return null;
    }
}
