package unnamed;

import android.app.Activity;
import android.view.View;

import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;

/**
 * "Add" button whose tag is an instance of the entity class to add (e.g. a new Menu): opens the
 * add form for that class; the result comes back to the activity under request code 10004.
 */
public class AddEntityClickListener implements View.OnClickListener {

    public final Activity activity;
    public final Folder currentCategory;

    public AddEntityClickListener(Activity activity, Folder currentCategory) {
        this.activity = activity;
        this.currentCategory = currentCategory;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof BaseEntity) {
            EntityEditActivity.startAdd(activity, ((BaseEntity) tag).getClass(), currentCategory);
        }
    }
}
