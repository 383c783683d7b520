package unnamed;

import android.database.DataSetObserver;

import com.ixlara.ecat.activity.ModifierListActivity;

/**
 * Refreshes the modifier list screen (empty list hidden, title) whenever its modifiers change.
 */
public class ModifierListDataObserver extends DataSetObserver {

    public final ModifierListActivity activity;

    public ModifierListDataObserver(ModifierListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.refreshView();
    }
}
