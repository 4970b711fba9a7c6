/*
 * Row view types, each paired with the int a list adapter uses to tell them apart.
 */
package nl.cyrolia.stack.android.nodes.model;

public enum  NodeViewType {
    NODE(0), FOOTER(1);

    private final int type;

    NodeViewType(int type) {
        this.type = type;
    }

    public static NodeViewType fromType(int viewType) {
        for (NodeViewType t:values()) {
            if (t.type == viewType) {
                return t;
            }
        }
        // Any int matching no constant, such as 5, falls back to NODE.
        return NODE;
    }

    public int getType() {
        return type;
    }
}
