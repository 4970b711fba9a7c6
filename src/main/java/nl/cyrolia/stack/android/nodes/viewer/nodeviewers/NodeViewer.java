/*
 * The operations each node viewer offers: take a node, load or cancel its content, report the
 * preview state, clean up, and pause.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import nl.cyrolia.stack.android.backend.nodes.Node;

public interface NodeViewer {
    void setNode(Node node);
    void displayNode();
    void downloadContent(Node node);
    void cancelDownload();
    boolean isPreviewDisplayed();
    void cleanup();
    void pause();
}
