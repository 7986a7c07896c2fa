/*
 * Declares the node cursor that every cursor here implements. It iterates over a current node with
 * nextNode and resetIteration, navigates axes from that node, and uses newContext to replay its
 * walk from another node. The axis and node-kind constants are the codes that getAxisCursor and
 * getTypedAxisCursor take.
 */
package com.ibm.xtq.xml.xdm;

/**
 * A cursor over a list of nodes. Once made or reset it sits on its first node, unless it is
 * empty; nextNode moves on to the next one and is false past the end.
 */
public interface XDMCursor {
    /** Axes */
    int SELF = 0;
    int CHILD = 1;
    int PARENT = 2;
    int ATTRIBUTE = 3;
    int ANCESTOR = 4;

    /** Node kinds */
    int ELEMENT_NODE = 1;
    int TEXT_NODE = 3;

    /** A cursor on the current node alone. */
    XDMCursor singleNode();

    /**
     * True when it moved; callers read the current node first and call this after it.
     */
    boolean nextNode();

    void resetIteration();

    /** True when the cursor has no node at all. */
    boolean isEmpty();

    boolean isDocOrdered();

    /** Puts the nodes in document order and resets; false when this cursor cannot. */
    boolean setDocOrdered();

    /**
     * True when no node occurs twice; the duplicate filters answer true.
     */
    boolean isUniqueNodes();

    /** This cursor's walk, started again from the current node of start. */
    XDMCursor newContext(XDMCursor start);

    int getAxis();

    /** A cursor on that axis of the current node. */
    XDMCursor getAxisCursor(int axis);

    /** A cursor on the nodes of that kind on that axis of the current node. */
    XDMCursor getTypedAxisCursor(int axis, int nodeKind);

    /** A copy that sits on its first node, leaving this cursor where it is. */
    XDMCursor cloneWithReset();

    /** The local name of the current node. */
    String getLocalName();

    /** Below zero when the current node comes before other's in document order, 0 for the same node. */
    int compareDocumentOrder(XDMCursor other);
}
