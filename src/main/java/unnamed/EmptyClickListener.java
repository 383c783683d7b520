/*
 * Click listener that ignores every click, because onClick has an empty body.
 */
package unnamed;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
