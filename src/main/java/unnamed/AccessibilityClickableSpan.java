package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final NodeInfoHolder holder;
    public final int actionId;

    public AccessibilityClickableSpan(int spanId, NodeInfoHolder holder, int actionId) {
        this.spanId = spanId;
        this.holder = holder;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        // Each click performs the stored action on the holder's node, carrying this span's id in
        // the arguments under the key below.
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        NodeInfoHolder nodeInfoHolder = this.holder;
        nodeInfoHolder.info.performAction(this.actionId, arguments);
    }
}
