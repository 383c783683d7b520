/*
 * Holds a ListView so that DialogHelper.scrollToHighlighted can run on it later as a Runnable.
 */
package unnamed;

import android.widget.ListView;

public class ListScroller implements Runnable
{
    public final ListView listView;

    public ListScroller(ListView lv)
    {
        listView = lv;
    }

    @Override
    public void run()
    {
        DialogHelper.scrollToHighlighted(listView);
    }
}
