/*
 * Event that asks for full screen to be toggled; it can also force leaving full screen, or carry a
 * desired state that getDesiredState returns as an Optional, absent when unset.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import nl.cyrolia.stack.android.common.guava.Optional;

public final class ToggleFullScreenEvent {

    /**
     * False unless set by the constructor or the setter; the no-arg constructor sets neither
     * option.
     */
    private boolean forceNotFullScreen = false;
    private DesiredState desiredState;

    public ToggleFullScreenEvent() {
    }

    public ToggleFullScreenEvent(boolean forceNotFullScreen) {
        this.forceNotFullScreen = forceNotFullScreen;
    }

    public enum DesiredState {

        FULLSCREEN, NORMAL
    }

    public boolean isForceNotFullScreen() {
        return forceNotFullScreen;
    }

    public void setForceNotFullScreen(boolean forceNotFullScreen) {
        this.forceNotFullScreen = forceNotFullScreen;
    }

    public Optional<DesiredState> getDesiredState() {
        return Optional.fromNullable(desiredState);
    }

    public void setDesiredState(DesiredState desiredState) {
        this.desiredState = desiredState;
    }
}
