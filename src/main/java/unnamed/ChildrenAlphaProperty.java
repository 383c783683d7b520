/*
 * Exposes a float property on a ViewGroup for animation: setting it stores the value in a view tag
 * and copies it to each current child's alpha, and getting it reads that tag back.
 */
package unnamed;

import android.util.Property;
import android.view.ViewGroup;

import com.ixlara.ecatmanager.R;

public class ChildrenAlphaProperty extends Property {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Object get(Object key) {
        Float tag = (Float)((ViewGroup)key).getTag(R.id.mtrl_internal_children_alpha_tag);
        // A group never set through this property reads as fully opaque, 1.0.
        return tag == null ? 1.0F : tag;
    }

    @Override
    public void set(Object target, Object value) {
        ViewGroup group = (ViewGroup)target;
        float alpha = (Float)value;
        group.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        int index = 0;

        for(int childCount = group.getChildCount(); index < childCount; ++index) {
            group.getChildAt(index).setAlpha(alpha);
        }

    }
}
