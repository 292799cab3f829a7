package com.teldelor.aghajorje;

/**
 * What a {@link ViewRule} is asked about besides the activity and its views; no rule reads it yet.
 */
public final class RuleContext {
}
