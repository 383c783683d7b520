/*
 * Data binding for boolean view state that reads and writes through BindingHelper.ViewAccess.
 * Casting to Boolean means a value of any other type throws ClassCastException.
 */
package unnamed;

import android.view.View;

public class BooleanViewBinding extends BindingHelper.BaseBinding {

    public BooleanViewBinding(int viewId, Class<?> dataType, int priority) {
        super(viewId, dataType, priority);
    }

    @Override
    public Object getValue(View view) {

        return BindingHelper.ViewAccess.getState(view);
    }

    @Override
    public void setValue(View view, Object value) {

        BindingHelper.ViewAccess.setState(view, (Boolean)value);
    }

    @Override
    public boolean shouldUpdate(Object view, Object value) {

        // Both arguments are Booleans despite the first one's name; this returns true only when
        // booleanEquals reports them different.
        return !booleanEquals((Boolean)view, (Boolean)value);
    }
}
