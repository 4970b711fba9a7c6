/*
 * Carries a toolbar title: a null or empty name means no back navigation, and any other name turns
 * back navigation on.
 */
package nl.cyrolia.stack.android.common.views;

import nl.cyrolia.stack.android.common.guava.Strings;

public final class UpdateToolbarEvent {

    private final String name;

    private final boolean navigateBack;


    public UpdateToolbarEvent(final String name) {
        this.name = name;
        this.navigateBack = !Strings.isNullOrEmpty(name);
    }


    public String getName() {
        return name;
    }


    public boolean isNavigateBack() {
        return navigateBack;
    }
}
