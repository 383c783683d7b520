package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Shows the custom slide parameters while "use custom values" is checked.
 */
public class SlideModeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final ProductEditor owner;

    public SlideModeCheckedListener(ProductEditor owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.imageHelperPrimary.paramsSection.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
