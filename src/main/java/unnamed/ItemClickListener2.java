package unnamed;

import android.view.View;

import com.ixlara.ecat.commonui.widgets.CenterLockHorizontalScrollView;

/**
 * Selects the clicked item of a CenterLockHorizontalScrollView; the item's id is its adapter
 * position (set by setAdapter).
 */
public class ItemClickListener2 implements View.OnClickListener {

    private final CenterLockHorizontalScrollView scrollView;

    public ItemClickListener2(CenterLockHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(View view) {
        scrollView.selectItem(view.getId());
    }
}
