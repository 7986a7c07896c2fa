/*
 * Holds the list iteration for the collecting cursors. On first need, nodes() snapshots every
 * source node as a single-node cursor, hands each one to the subclass's collect, and sorts the
 * result when doc order was requested. After that the list is cached, and iteration only moves
 * m_index over it. setDocOrdered and newContext drop the cache so that the next access rebuilds
 * it, and navigation calls act on the node at m_index.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.common.utils.ObjectVector;
import com.ibm.xtq.xml.xdm.XDMCursor;

import java.util.Collections;

/**
 * A cursor over the nodes that a subclass collects, node by node of its source, on first use; the
 * list iteration that the cursors of this package share.
 */
public abstract class XDMNodeListCursor implements XDMCursor, Cloneable {
    /**
     * Read only when the list is built; newContext replaces it on the copy.
     */
    protected XDMCursor m_source;

    /** Single-node cursors, in the order they are returned; null until first used. */
    private ObjectVector m_nodes;

    /**
     * Zero-based index into m_nodes. Callers must check isEmpty before reading the current node,
     * because elementAt throws on an empty list.
     */
    private int m_index;

    /**
     * Set only by setDocOrdered; makes nodes() sort what was collected.
     */
    private boolean m_docOrdered;

    protected XDMNodeListCursor(XDMCursor source) {
        m_source = source;
    }

    /** Appends to nodes, as single-node cursors, what this cursor gives for one node of the source. */
    protected abstract void collect(XDMCursor context, ObjectVector nodes);

    /** Appends the nodes of cursor, from its first, to nodes as single-node cursors. */
    protected static void addNodes(XDMCursor cursor, ObjectVector nodes) {
        // Reset first so every node is read, wherever the cursor was left. The empty check is
        // needed because the loop reads before it moves.
        cursor.resetIteration();
        if (cursor.isEmpty()) {
            return;
        }
        do {
            nodes.addElement(cursor.singleNode());
        } while (cursor.nextNode());
    }

    protected static int indexOf(ObjectVector nodes, XDMCursor node) {
        for (int i = 0; i < nodes.size(); i++) {
            // Matching is by document position (compare == 0), so two distinct cursor objects on
            // one node count as equal.
            if (node.compareDocumentOrder((XDMCursor) nodes.elementAt(i)) == 0) {
                return i;
            }
        }
        return -1;
    }

    private ObjectVector nodes() {
        if (m_nodes == null) {
            ObjectVector contexts = new ObjectVector();
            // Snapshotting the source first gives collect single-node contexts that don't depend
            // on the source's position.
            addNodes(m_source, contexts);
            m_nodes = new ObjectVector();
            for (int i = 0; i < contexts.size(); i++) {
                collect((XDMCursor) contexts.elementAt(i), m_nodes);
            }
            if (m_docOrdered) {
                // Collections.sort is stable, so repeats of one node stay in collected order;
                // sorting never removes them.
                Collections.sort(m_nodes, (a, b) -> ((XDMCursor) a).compareDocumentOrder((XDMCursor) b));
            }
        }
        return m_nodes;
    }

    private XDMCursor current() {
        return (XDMCursor) nodes().elementAt(m_index);
    }

    public XDMCursor singleNode() {
        return current();
    }

    public boolean nextNode() {
        // On the last node, or on an empty list, this returns false and keeps m_index. For 3 nodes
        // at index 2, 3 >= 3 gives false.
        if (m_index + 1 >= nodes().size()) {
            return false;
        }
        m_index++;
        return true;
    }

    public void resetIteration() {
        m_index = 0;
    }

    public boolean isEmpty() {
        return nodes().size() == 0;
    }

    public boolean isDocOrdered() {
        return m_docOrdered;
    }

    /**
     * Always succeeds. Clearing m_nodes makes the next access re-collect and sort, and the
     * position returns to the first node.
     */
    public boolean setDocOrdered() {
        m_docOrdered = true;
        m_nodes = null;
        m_index = 0;
        return true;
    }

    public boolean isUniqueNodes() {
        return false;
    }

    /** The same cursor over the source re-rooted at start. */
    public XDMCursor newContext(XDMCursor start) {
        // Works on a reset clone so this cursor keeps its position and cached list; the copy's
        // source is re-rooted and its cache cleared, so it collects afresh from start.
        XDMNodeListCursor copy = (XDMNodeListCursor) cloneWithReset();
        copy.m_source = m_source.newContext(start);
        copy.m_nodes = null;
        return copy;
    }

    public int getAxis() {
        return m_source.getAxis();
    }

    public XDMCursor getAxisCursor(int axis) {
        return current().getAxisCursor(axis);
    }

    public XDMCursor getTypedAxisCursor(int axis, int nodeKind) {
        return current().getTypedAxisCursor(axis, nodeKind);
    }

    public XDMCursor cloneWithReset() {
        try {
            // The shallow copy shares m_nodes, which is only ever replaced and never edited once
            // built, so the clone iterates without collecting again.
            XDMNodeListCursor copy = (XDMNodeListCursor) super.clone();
            copy.m_index = 0;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getLocalName() {
        return current().getLocalName();
    }

    public int compareDocumentOrder(XDMCursor other) {
        return current().compareDocumentOrder(other);
    }
}
