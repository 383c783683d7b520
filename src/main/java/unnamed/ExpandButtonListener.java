/*
 * Toggles the primary image helper's expandable section on each click. When the section opens, the
 * body scroll view is scrolled to its bottom so the section comes into view.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import com.ixlara.ecatmanager.R;

public class ExpandButtonListener implements View.OnClickListener {

    public final ProductEditor owner;
    public final View view;

    /**
     * @param view the view to which findViewById is done
     */
    public ExpandButtonListener(ProductEditor owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        if(owner.imageHelperPrimary.expandableSection.getVisibility() == View.VISIBLE){
            owner.imageHelperPrimary.expandableSection.setVisibility(View.GONE);
        } else{
            owner.imageHelperPrimary.expandableSection.setVisibility(View.VISIBLE);
            // lyt_body is looked up in the view given to the constructor, not in the clicked view
            // v.
            final ScrollView scrollView = view.findViewById(R.id.lyt_body);
            // Scrolling runs 100 ms later rather than at once, after the visibility change has had
            // a chance to be laid out.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 100L);
        }
    }
}
