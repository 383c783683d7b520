package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewWrapper extends BaseViewWrapper {

    /**
     * Creates a ViewWrapper around a View.
     *
     * @param context      The view's context
     * @param parent       The parent view group
     * @param view         The wrapped view
     */
    public ViewWrapper(Context context, ViewGroup parent, View view) {
        // All setup is done by BaseViewWrapper; this class adds no behavior of its own.
        super(context, parent, view);
    }

}
