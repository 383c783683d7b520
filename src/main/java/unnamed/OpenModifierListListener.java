package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.Product;

/**
 * Opens the modifier list of the product in the form (the panel and its edit button carry the
 * product as tag); the edited list comes back under request code 10008.
 */
public class OpenModifierListListener implements View.OnClickListener {

    public final ProductEditor owner;
    public final FragmentActivity activity;

    public OpenModifierListListener(ProductEditor owner, FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductEditor.launchModifierList(owner, activity, (Product) v.getTag(), owner.modifiers);
    }
}
