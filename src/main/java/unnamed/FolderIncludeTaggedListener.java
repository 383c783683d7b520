package unnamed;

import android.widget.CompoundButton;

/**
 * Enables the filtering tags field only while "include tagged items" is checked.
 */
public class FolderIncludeTaggedListener implements CompoundButton.OnCheckedChangeListener {

    public final CategoryForm owner;

    public FolderIncludeTaggedListener(CategoryForm owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.holder.filteringTagsText.setEnabled(isChecked);
    }
}
