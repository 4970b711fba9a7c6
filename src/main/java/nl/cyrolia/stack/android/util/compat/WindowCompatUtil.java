/*
 * Static pass-throughs that apply transitions to a given Window and set its status bar color from
 * a color resource.
 */
package nl.cyrolia.stack.android.util.compat;

import android.content.Context;
import android.transition.Transition;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class WindowCompatUtil {

    public static void setExitTransition(final Window w, final Transition t) {
        w.setExitTransition(t);
    }

    public static void setEnterTransition(final Window w, final Transition t) {
        w.setEnterTransition(t);
    }

    public static void setReturnTransition(final Window w, final Transition t) {
        w.setReturnTransition(t);
    }

    public static void setSharedElementReturnTransition(final Window w, final Transition t) {
        w.setSharedElementReturnTransition(t);
    }

    public static void setStatusBarColor(final Context ctx, final Window w, final int colorResId) {
        // ContextCompat turns the resource id into a packed ARGB color value, which is what the
        // window expects rather than the id itself.
        w.setStatusBarColor(ContextCompat.getColor(ctx, colorResId));
    }
}
