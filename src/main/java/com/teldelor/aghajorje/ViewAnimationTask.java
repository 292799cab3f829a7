package com.teldelor.aghajorje;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * The {@code ViewAnimationTask} class is used for only one thing.
 * It runs an animation on a view that is still referenced and not gone.
 */
final class ViewAnimationTask implements Runnable {

    /**
     * A weak reference to hold the view if possible.
     */
    private final WeakReference viewRef;

    /**
     * The animation to run.
     */
    private final Animation animation;

    /**
     * Initializes an instance of {@code ViewAnimationTask} class.
     *
     * @param view the view to run the animation on.
     * @param anim the animation to run on the view.
     */
    public ViewAnimationTask(final View view, final Animation anim) {
        // A weak reference lets the view be collected while this task waits to run; run() then
        // does nothing.
        this.viewRef = new WeakReference(view);
        this.animation = anim;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        final View view = (View) viewRef.get();
        final Animation anim = animation;
        if (view != null && anim != null) {
            final int visibility = view.getVisibility();
            // Invisible views still animate; only views that are GONE are skipped.
            if (visibility != View.GONE) {
                view.startAnimation(anim);
            }
        }
    }
}
