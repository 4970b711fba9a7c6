/*
 * Event that carries whether the recent-search view is visible, fixed at construction, and a
 * reset-nodes-view flag that starts false and can be set afterwards.
 */
package nl.cyrolia.stack.android.nodes;

public class ShowRecentSearchEvent {

	private final boolean visible;
	private boolean resetNodesView = false;

	public ShowRecentSearchEvent(final boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isResetNodesView() {
		return resetNodesView;
	}

	public void setResetNodesView(final boolean resetNodesView) {
		this.resetNodesView = resetNodesView;
	}
}
