/*
 * Only canAttach is public. isEnabled, isViewAllowed and getPriority are protected, open to
 * subclasses and the package.
 */
package com.teldelor.aghajorje;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A rule that decides whether something may be attached to an activity's views.
 */
public abstract class ViewRule {

    protected abstract boolean isEnabled();

    protected abstract boolean isViewAllowed(Activity activity, View view);

    protected abstract int getPriority();

    public abstract boolean canAttach(Activity activity, ViewGroup root, RuleContext context);
}
