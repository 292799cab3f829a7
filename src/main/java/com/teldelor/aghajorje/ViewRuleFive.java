/*
 * A ViewRule that is always off: every override returns false, and its priority is 0.
 */
package com.teldelor.aghajorje;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class ViewRuleFive extends ViewRule {

    @Override
    public final boolean canAttach(Activity activity, ViewGroup root, RuleContext context) {
        // Returns false for any activity, root and context, so this rule never attaches.
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean isViewAllowed(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
