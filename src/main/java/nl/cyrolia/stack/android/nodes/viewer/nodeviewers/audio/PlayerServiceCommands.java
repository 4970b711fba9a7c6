/*
 * Defines two namespaced intent action strings, one for play and one for pause.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.audio;

public class PlayerServiceCommands {
	public static final String CMD_PLAY = "nl.cyrolia.stack.CMD_PLAY";
	public static final String CMD_PAUSE = "nl.cyrolia.stack.CMD_PAUSE";
}
