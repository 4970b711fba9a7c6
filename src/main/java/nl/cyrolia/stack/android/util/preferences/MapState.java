/*
 * Holds the sorting and layout chosen for a folder view, defaulting to SortFields.FOLDER and
 * ViewType.LIST. ViewPreferences stores it as JSON.
 */
package nl.cyrolia.stack.android.util.preferences;

import java.io.Serializable;

import nl.cyrolia.stack.android.backend.nodes.SortFields;
import nl.cyrolia.stack.android.nodes.Type;
import nl.cyrolia.stack.android.nodes.views.list.ViewType;

public class MapState implements Serializable {

    private static final long serialVersionUID = -1152274000943593088L;

    private SortFields sorting = SortFields.FOLDER;

    private ViewType layout = ViewType.LIST;

    public SortFields getSorting() {
        return this.sorting;
    }

    public ViewType getLayout() {
        return this.layout;
    }

    public void setSorting(final SortFields sorting) {
        this.sorting = sorting;
    }

    public void setLayout(final ViewType layout) {
        this.layout = layout;
    }

    /**
     * For PHOTOS, returns a new copy with the same sorting and a forced GRID layout, and this
     * object is left as it was. Any other type returns this same instance, so changes to the
     * result change it too.
     */
    public MapState getMapState(final Type mapType) {
        if (mapType == Type.PHOTOS) {
            final MapState mapState = new MapState();
            mapState.sorting = this.sorting;
            mapState.layout = ViewType.GRID;
            return mapState;
        } else {
            return this;
        }
    }

    @Override
    public String toString() {
        return "MapState{" +
            "sorting=" + this.sorting +
            ", layout=" + this.layout +
            '}';
    }
}
