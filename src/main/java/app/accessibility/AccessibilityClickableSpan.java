package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A {@link ClickableSpan} that forwards a click to its host as an action.
 */
public final class AccessibilityClickableSpan extends ClickableSpan {
    private final AccessibilityHost mHost;
    private final int actionId;
    private final int spanId;

    /**
     * Creates a new accessibility-compatible clickable span.
     *
     * @param id     The identifier for this span.
     * @param host   The host for this span.
     * @param action The action performed on the host when clicked.
     */
    public AccessibilityClickableSpan(int id, AccessibilityHost host, int action) {
        spanId = id;
        mHost = host;
        actionId = action;
    }

    @Override
    public void onClick(View view) {
        // The span id is stored under ACCESSIBILITY_CLICKABLE_SPAN_ID so the host can tell which
        // span fired. The view argument is ignored.
        final Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        mHost.performAction(actionId, arguments);
    }
}
