/*
 * Node viewer state for a movie: it adds the playback position to the store time and node id kept
 * by BaseNodeViewerState.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.state;

import hirondelle.date4j.DateTime;

public final class MovieViewerState extends BaseNodeViewerState {

    private final int currentPosition;

    public MovieViewerState(int currentPosition, DateTime storeDate, long nodeId) {
        super(storeDate, nodeId);
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

}
