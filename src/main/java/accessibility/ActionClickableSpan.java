/*
 * A text span that, when clicked, runs one fixed accessibility action on a node and passes this
 * span's virtual view id in the action's Bundle under the key ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class ActionClickableSpan extends ClickableSpan {
    public final AccessibilityNodeInfoCompat accessibilityHost;
    public final int action;
    public final int virtualViewId;

    public ActionClickableSpan(int virtualViewId, AccessibilityNodeInfoCompat accessibilityHost, int action) {
        this.virtualViewId = virtualViewId;
        this.accessibilityHost = accessibilityHost;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.virtualViewId);
        // The view passed to onClick is not used, and the result of performAction is discarded.
        this.accessibilityHost.performAction(this.action, bundle);
    }
}
