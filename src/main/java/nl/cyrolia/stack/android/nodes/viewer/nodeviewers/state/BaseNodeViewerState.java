package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.state;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import nl.cyrolia.stack.android.common.DurationInMillis;

/**
 * Base class for storing the state of a {@link nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer}
 * together with the id of the node it belongs to.
 * If actual state needs to be stored (ie. videos) use a new class that extends this class.
 */
public class BaseNodeViewerState {
    private final long storeDate;
    /**
     * States expire three seconds after they are stored.
     */
    private long expiryInMillis = DurationInMillis.ONE_SECOND * 3;
    private final long nodeId;

    public BaseNodeViewerState(DateTime currentDateAndTime, long nodeId) {
        this.storeDate = currentDateAndTime.getMilliseconds(TimeZone.getDefault());
        this.nodeId = nodeId;
    }

    /**
     * Returns the date when the state is stored.
     *
     * @return a date
     */
    public long getStoreDate() {
        return storeDate;
    }

    /**
     * Returns the id of the node that is associated with the state
     *
     * @return the id of the node
     */
    public long getNodeId() {
        return nodeId;
    }

    /**
     * Determines if the state is older than the expiry time
     *
     * @param dateTime the date to compare with
     * @return true if expired, false if not expired
     */
    public boolean isExpired(DateTime dateTime) {
        // Both sides use the default time zone. Example: stored at 10000 ms, a check at 13000 is
        // not expired (the comparison is strict), while one at 13001 is.
        return storeDate + expiryInMillis < dateTime.getMilliseconds(TimeZone.getDefault());
    }
}
