/*
 * Carries the one sort mode chosen in the sort dialog, posted on the EventBus for subscribers to
 * read.
 */
package nl.cyrolia.stack.android.common.dialogs;

import nl.cyrolia.stack.android.backend.nodes.SortFields;

public class SortModeSelectedEvent {

    private final SortFields sortFields;

    public SortModeSelectedEvent(SortFields sortFields) {
        this.sortFields = sortFields;
    }

    public SortFields getSortFields() {
        return sortFields;
    }
}
