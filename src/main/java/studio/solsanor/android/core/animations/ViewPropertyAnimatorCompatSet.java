/*
 * Collects ViewPropertyAnimatorCompat instances and starts them together, applying one shared
 * interpolator when it is set. start replaces each animator's own listener with one that counts
 * ends down through running and reports to the set's listener. Call play, setInterpolator and
 * setListener before start, because start reads them once while it wires up the animators.
 */
package studio.solsanor.android.core.animations;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts several view animations together; the listener hears the start once and the end once, after
 * the last animation has ended.
 */
public class ViewPropertyAnimatorCompatSet {

    private final List<ViewPropertyAnimatorCompat> animators = new ArrayList<>();
    private Interpolator interpolator;
    private ViewPropertyAnimatorListener listener;
    /**
     * The number of animators not yet ended; each start resets it.
     */
    private int running;

    public ViewPropertyAnimatorCompatSet play(ViewPropertyAnimatorCompat animator) {
        animators.add(animator);
        return this;
    }

    public ViewPropertyAnimatorCompatSet setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewPropertyAnimatorCompatSet setListener(ViewPropertyAnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        running = animators.size();
        if (listener != null) {
            // The start is reported with a null view because it belongs to no single view; an
            // empty set reports its end right away.
            listener.onAnimationStart(null);
            if (running == 0) {
                listener.onAnimationEnd(null);
            }
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            if (interpolator != null) {
                // Without a shared interpolator, each animator keeps its own.
                animator.setInterpolator(interpolator);
            }
            // Overwrites any listener set earlier on the animator itself.
            animator.setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    // Example: with three animators, the count goes 2, 1, 0, and only the last end
                    // reaches the listener, with the view that finished last.
                    if (--running == 0 && listener != null) {
                        listener.onAnimationEnd(view);
                    }
                }

                @Override
                public void onAnimationCancel(View view) {
                    // Each cancel is passed on as it comes and leaves the count unchanged, so the
                    // listener can hear several of them.
                    if (listener != null) {
                        listener.onAnimationCancel(view);
                    }
                }
            });
            animator.start();
        }
    }
}
