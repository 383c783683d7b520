package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Views of a summary panel in the product form (prices or modifiers): the panel itself, the
 * tappable list area with its rows, and the edit button. The list area and the button carry the
 * edited entity as tag.
 */
public class ListPanelViews {
    public View panel;
    public View listContainer;
    public ViewGroup listLayout;
    public View btnEdit;
}
