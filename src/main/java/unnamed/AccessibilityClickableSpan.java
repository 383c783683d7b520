/*
 * A clickable text span that, when tapped, asks its stored accessibility node to perform its
 * stored action id. The span's own id is passed along under the ACCESSIBILITY_CLICKABLE_SPAN_ID
 * argument key.
 */
package unnamed;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat holder;
    public final int actionId;

    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat holder, int actionId) {
        this.spanId = spanId;
        this.holder = holder;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        AccessibilityNodeInfoCompat nodeInfoHolder = this.holder;
        // The tapped view is ignored, since the action always goes to the node given at
        // construction, and performAction's boolean result is discarded.
        nodeInfoHolder.performAction(this.actionId, arguments);
    }
}
