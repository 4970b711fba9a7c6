/*
 * Draws a thin loading bar. While loading, a one-second timer repeatedly grows a pair of bars
 * outward from the centre in the next color, over the color of the previous sweep. Stopping or an
 * error fades a solid fill over the bars, and the bar then settles in a plain or error state. The
 * state field selects what onDraw paints, and startLoading, stopLoading and onError move between
 * states while sharing the colors, phase, timer and background fields. Screen-reader announcements
 * are sent when loading has lasted a while and on error.
 */
package nl.cyrolia.stack.android.common.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.DurationInMillis;
import nl.cyrolia.stack.android.common.animation.EmptyAnimatorListener;

public class TopBarLoader extends View {
    private static final int        ANIMATION_DURATION = 1000;

    public static final int         FADE_OUT_DURATION  = 500;

    /**
     * CLEAR erases pixels instead of painting them; it is used wherever the color to draw is fully
     * transparent, so a transparent color leaves a see-through area rather than leaving the
     * earlier pixels visible.
     */
    private final PorterDuffXfermode mode              = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private final Paint             paint              = new Paint();

    private int                     errorColor;

    private int                     backgroundColor;

    private int[]                   colors;

    /**
     * Counts timer ticks since startLoading; the sweep color is colors[phase % colors.length], so
     * the bar cycles through the palette.
     */
    private int                     phase;

    private ValueAnimator           animator;

    private int                     currentAnimatedColor;

    /**
     * Length in pixels of each of the two bars, measured outward from the centre.
     */
    private int                     currentBarWidth;

    /**
     * Color of the previous sweep, drawn across the full width behind the new bars.
     */
    private int                     previousAnimatedColor;

    private State                   state              = State.DEFAULT;

    private boolean                 backgroundTransparent;

    private Timer                   timer;

    /**
     * True while fading toward the error color, so the FADING_OUT draw paints the fill instead of
     * clearing it when the normal background is transparent.
     */
    private boolean                 fadingToError;


    private enum State {
        DEFAULT, ANIMATING, FADING_OUT, ERROR
    }


    public TopBarLoader(final Context context) {
        super(context);
        init(context);
    }


    public TopBarLoader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(final Context context) {
        // A hardware layer gives the view its own offscreen buffer, so the CLEAR rects erase only
        // this view's pixels.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        errorColor = ContextCompat.getColor(context, R.color.errorColor);
        colors = new int[2];
        colors[0] = ContextCompat.getColor(context, R.color.colorPrimary);
        colors[1] = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        // colors[0] doubles as the idle background color.
        backgroundColor = colors[0];

        setContentDescription(getContext().getString(R.string.loader_lader));
        setFocusable(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);

        previousAnimatedColor = currentAnimatedColor = colors[0];
        paint.setStyle(Paint.Style.FILL);
    }


    /**
     * colors must hold at least one element. colors[0] becomes the background and the first
     * backdrop color, and a fully transparent colors[0] makes the idle state erase the view
     * instead of filling it.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        currentAnimatedColor = colors[0];
        previousAnimatedColor = colors[0];
        backgroundColor = colors[0];
        backgroundTransparent = backgroundColor == Color.TRANSPARENT;
    }


    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        switch (state) {
        case ANIMATING:
            drawLeftRightLoadingBars(canvas, previousAnimatedColor, currentAnimatedColor);
            break;
        // During a fade the sweep is drawn first, and then the background color is painted over
        // it. fadeOutToColor raises that color's alpha toward 255 frame by frame, so the fill
        // gradually hides the bars.
        case FADING_OUT:
            drawLeftRightLoadingBars(canvas, previousAnimatedColor, currentAnimatedColor);
            paint.setColor(backgroundColor);
            paint.setXfermode(backgroundTransparent && !fadingToError ? mode : null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            break;
        case ERROR:
            paint.setColor(errorColor);
            paint.setXfermode(null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            break;
        case DEFAULT:
            paint.setColor(backgroundColor);
            paint.setXfermode(backgroundTransparent ? mode : null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            break;
        default:
            break;
        }
    }


    /**
     * Fills the whole bar with the previous color, then draws two rects of currentBarWidth on
     * either side of the centre in the current color. Example: with a width of 400 and a
     * currentBarWidth of 50, halfWidth is 200 and the rects span 150..200 and 200..250; at a
     * currentBarWidth of 200 the new color covers 0..400.
     */
    private void drawLeftRightLoadingBars(Canvas canvas, int previousAnimatedColor, int currentAnimatedColor) {
        final int halfWidth = getWidth() / 2;
        paint.setColor(previousAnimatedColor);
        if (previousAnimatedColor == Color.TRANSPARENT) {
            paint.setXfermode(mode);
        } else {
            paint.setXfermode(null);
        }

        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        paint.setColor(currentAnimatedColor);
        if (currentAnimatedColor == Color.TRANSPARENT) {
            paint.setXfermode(mode);
        } else {
            paint.setXfermode(null);
        }

        canvas.drawRect(halfWidth - currentBarWidth, 0, halfWidth, getHeight(), paint);
        canvas.drawRect(halfWidth, 0, halfWidth + currentBarWidth, getHeight(), paint);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so no further ticks post doAnimation to a detached view.
        cancelTimer();
    }


    /**
     * Overridden without calling super, so the color is only stored for onDraw and never becomes a
     * background drawable; the fade calls this on every frame.
     */
    @Override
    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }


    /**
     * A cancelled Timer cannot schedule again, so startLoading creates a new one after calling
     * this.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }


    public void startLoading() {
        // Resets the background, which a previous stopLoading or onError left at its fade target
        // color.
        setBackgroundColor(colors[0]);
        state = State.ANIMATING;
        phase = 0;
        cancelTimer();
        // TimerTask runs on the timer's own thread, so each tick posts doAnimation to the UI
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        doAnimation();
                    }
                });
            }
        }, DurationInMillis.ONE_SECOND, DurationInMillis.ONE_SECOND);
        // After two seconds, if the bar is still animating, the content description switches to
        // the loading text and focus is requested so a screen reader announces it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == State.ANIMATING) {
                    setContentDescription(getContext().getString(R.string.loader_laden));
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    requestFocus();
                }
            }
        }, 2000);
    }


    private void doAnimation() {
        state = State.ANIMATING;
        // Cancels a sweep that is still running, so two animators never write currentBarWidth at
        // once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The target is half the view width, read at tick time, so a resize takes effect on the
        // next sweep.
        animator = ObjectAnimator.ofInt(getWidth() / 2);

        // The color that just finished sweeping becomes the backdrop for the new sweep.
        previousAnimatedColor = currentAnimatedColor;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // phase is read on every frame, after the increment below has already run. The
                // first tick (phase 0) therefore paints colors[1 % colors.length], and with two
                // colors the sweeps alternate colors[1], colors[0], colors[1].
                setColorAndBarWidth(colors[phase % colors.length], (Integer) animation.getAnimatedValue());
            }
        });

        animator.setInterpolator(new AccelerateInterpolator());
        // Each sweep runs 50 ms shorter than ANIMATION_DURATION.
        animator.setDuration(ANIMATION_DURATION - 50);
        animator.start();
        phase = phase + 1;
    }


    private void setColorAndBarWidth(final int currentAnimatedColor, final int currentBarWidth) {
        this.currentAnimatedColor = currentAnimatedColor;
        this.currentBarWidth = currentBarWidth;
        invalidate();
    }


    /**
     * Stops further ticks; the sweep already running continues while the current background color
     * fades in over it, and the state ends as DEFAULT.
     */
    public void stopLoading() {
        cancelTimer();
        state = State.FADING_OUT;
        fadeOutToColor(backgroundColor, State.DEFAULT);
    }


    /**
     * Animates an alpha value toward 255 and, on every frame, applies it to the RGB of
     * colorToFadeTo through setBackgroundColor, so any alpha in that color is replaced. Example:
     * an errorColor of 0x80FF0000 ends as 0xFFFF0000. When the animation ends, state becomes
     * endState, and backgroundColor keeps the fully opaque target color.
     */
    private void fadeOutToColor(final int colorToFadeTo, final State endState) {
        fadingToError = endState == State.ERROR;
        final ValueAnimator animator = ObjectAnimator.ofInt(255);
        animator.setDuration(FADE_OUT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (Integer) valueAnimator.getAnimatedValue();
                int argb = Color.argb(alpha, Color.red(colorToFadeTo), Color.green(colorToFadeTo), Color.blue
                    (colorToFadeTo));
                setBackgroundColor(argb);
            }
        });
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                state = endState;
                invalidate();
            }
        });
        animator.start();
    }


    /**
     * Runs the same fade as stopLoading but toward errorColor, ending in ERROR; the error
     * announcement is posted to the UI thread.
     */
    public void onError() {
        cancelTimer();
        state = State.FADING_OUT;
        fadeOutToColor(errorColor, State.ERROR);
        post(new Runnable() {
            @Override
            public void run() {
                setContentDescription(getContext().getString(R.string.loader_ladenError));
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                requestFocus();
            }
        });
    }
}
