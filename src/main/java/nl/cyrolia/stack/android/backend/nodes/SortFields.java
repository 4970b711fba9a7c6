/*
 * Sort choices, each linking a radio button id to a field name and a reverse flag. Ascending and
 * descending pairs share the field name and differ only in reverse.
 */
package nl.cyrolia.stack.android.backend.nodes;

import nl.cyrolia.stack.R;

public enum SortFields {
    AZ_ASCENDING("name", R.id.sortAzAsc, false),
    AZ_DESCENDING("name", R.id.sortAzDesc, true),
    MODIFIED_ASCENDING("modified", R.id.sortModifiedAsc, false),
    MODIFIED_DESCENDING("modified", R.id.sortModifiedDesc, true),
    SIZE_ASCENDING("size", R.id.sortSizeAsc, false),
    SIZE_DESCENDING("size", R.id.sortSizeDesc, true),
    /**
     * FOLDER carries an empty field name and no reversal.
     */
    FOLDER("", R.id.sortFolder, false);

    private final String fieldName;
    private final int radioId;
    private final boolean reverse;

    SortFields(String fieldName, int radioId, boolean reverse) {

        this.fieldName = fieldName;
        this.radioId = radioId;
        this.reverse = reverse;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRadioId() {
        return radioId;
    }

    public boolean isReverse() {
        return reverse;
    }
}
