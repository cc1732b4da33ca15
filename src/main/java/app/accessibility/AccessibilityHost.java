/*
 * Declares one callback that takes an action id together with its argument Bundle.
 */
package app.accessibility;

import android.os.Bundle;

public interface AccessibilityHost {
    void performAction(int action, Bundle arguments);
}
