package nl.cyrolia.stack.android.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import nl.cyrolia.stack.android.StackApplication;

public abstract class AbstractPreferences {

    /**
     * Both accessors open this one private file, so the context-free and context-taking variants
     * share a single store.
     */
    private static final String STACK = "STACK";

    /**
     * Retrieves {@link SharedPreferences} using the application context
     *
     * @return {@link SharedPreferences}
     * @deprecated use {@link #get(Context)} instead
     */
    @Deprecated
    protected static SharedPreferences get() {
        // Relies on the application context from StackApplication being available.
        return StackApplication.Companion.getContext()
            .getSharedPreferences(STACK, Context.MODE_PRIVATE);
    }

    /**
     * Retrieves {@link SharedPreferences}
     *
     * @return {@link SharedPreferences}
     */
    protected static SharedPreferences get(final Context context) {
        return context.getSharedPreferences(STACK, Context.MODE_PRIVATE);
    }
}
