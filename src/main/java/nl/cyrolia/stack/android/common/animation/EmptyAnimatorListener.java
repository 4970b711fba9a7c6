package nl.cyrolia.stack.android.common.animation;

import android.animation.Animator;

/**
 * An AnimatorListener that does nothing, so a subclass overrides only the callbacks it needs.
 */
public class EmptyAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
