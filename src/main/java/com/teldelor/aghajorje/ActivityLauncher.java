package com.teldelor.aghajorje;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The {@code ActivityLauncher} class starts activities through the {@link LaunchManager}.
 */
public final class ActivityLauncher {

    /**
     * Launch an activity using an intent, identifying the launching activity.
     *
     * @param self   the launching activity.
     * @param target an intent, target activity and its details.
     */
    public static void launch(final Activity self, final Intent target) {
        LaunchManager.getInstance().enqueue(self, new LaunchRequest(self, target));
    }

    /**
     * Launch an activity by name, identifying the launching activity.
     * If the named class is not an activity, its {@code runIntent} methods are invoked instead.
     *
     * @param self          the launching activity.
     * @param targetName    the target activity to execute.
     * @param selfClassName the name of the launching activity.
     */
    public static void launchByName(final Activity self, final String targetName, final String selfClassName) {
        // The target name is relative to the app package, so "Foo" resolves to "<package>.Foo".
        final String targetDotName = self.getPackageName() + '.' + targetName;
        // An unknown class is caught below, and the call then does nothing.
        try {
            final Class<?> target = Class.forName(targetDotName);
            if (Activity.class.isAssignableFrom(target)) {
                final Intent targetIntent = new Intent(self, target);
                // CLEAR_TOP reuses an existing instance of the target in the task and drops
                // activities above it.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LaunchManager.getInstance().enqueue(self, new LaunchRequest(self, targetIntent));
            } else {
                // This requires an accessible no-argument constructor; otherwise the exception is
                // caught below and nothing runs.
                final Object instance = target.newInstance();
                for (final Method method : target.getDeclaredMethods()) {
                    // Every declared method named runIntent is called with the activity as its
                    // only argument. Exceptions thrown inside it are swallowed.
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(instance, self);
                        } catch (InvocationTargetException e) {
                            // ignored
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // ignored
        } catch (InstantiationException e) {
            // ignored
        } catch (IllegalAccessException e) {
            // ignored
        }
    }
}
