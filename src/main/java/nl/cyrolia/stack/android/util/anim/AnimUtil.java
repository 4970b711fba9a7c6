/*
 * Animates a view's height open or closed by rewriting its layout params on each frame and
 * requesting a new layout. Expanding first measures the view to learn its natural height, then
 * sets the height to 0 and makes the view visible. It then grows the height linearly and switches
 * it to WRAP_CONTENT on the last frame. Collapsing shrinks from the last measured height toward 0,
 * then hides the view and restores that height. Both directions set the duration to the pixel
 * height divided by the screen density, scaled by durationFactor.
 */
package nl.cyrolia.stack.android.util.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimUtil {
    /**
     * Dispatches to the single-argument overloads, so both directions run with no listener and a
     * duration factor of 1.
     */
    public static void ExpandOrCollapse(final View v, final boolean expand) {
        if (expand) {
            expand(v);
        } else {
            collapse(v);
        }
    }

    public static void expand(final View v) {
        expand(v, null);
    }

    public static void expand(final View v, final Animation.AnimationListener listener) {
        // A factor of 1 keeps the one dp per millisecond pace, so a taller view takes longer.
        expand(v, listener, 1);
    }

    public static void expand(final View v, final int durationFactor) {
        expand(v, null, durationFactor);
    }


    public static void expand(final View view,
                              final Animation.AnimationListener listener, final int durationFactor) {
        // Measures the view up front so the animation knows the height it will grow to: at the
        // parent's inner width once that is laid out, before that at any width.
        final View parent = (View) view.getParent();
        // The view must be attached, since the parent is used right away; a parent width of 0 or
        // less means the parent is not laid out yet.
        final int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targtetHeight = view.getMeasuredHeight();

        // The height is zeroed before the view is made visible, so the first frame does not show
        // it at full size.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Intermediate frames use a pixel fraction, e.g. 0.5 of 400 px gives 200 px. The
                // last frame hands the height back to WRAP_CONTENT so the view keeps following its
                // content afterwards.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (durationFactor * targtetHeight / view.getContext().getResources()
                .getDisplayMetrics().density));
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        view.startAnimation(a);
    }

    public static void collapse(final View view) {
        collapse(view, null, 1);
    }

    public static void collapse(final View v, final int durationFactor) {
        collapse(v, null, durationFactor);
    }

    public static void collapse(final View view, final Animation.AnimationListener listener,
                                final int durationFactor) {
        // This is the size from the latest measure pass, so the view should already be laid out. A
        // view that was never measured collapses from 0, with a zero duration.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // On the final frame the view is hidden and its params get the original height
                    // back, so a later layout or expand does not start from a leftover small
                    // value.
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = initialHeight;
                } else {
                    view.getLayoutParams().height =
                            initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // This uses the same timing rule as expand, e.g. a factor of 2 with 300 px at density 1.5
        // gives 600 / 1.5 = 400 ms.
        a.setDuration((int) (durationFactor * initialHeight / view.getContext().getResources()
                .getDisplayMetrics().density));

        if (listener != null) {
            a.setAnimationListener(listener);
        }
        view.startAnimation(a);
    }
}
