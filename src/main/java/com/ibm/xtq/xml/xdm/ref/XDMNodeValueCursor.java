/*
 * Runs a breadth-first search from each source node. Each level's element children form the next
 * level, and every node whose local name equals the term adds results through addResult. Matches
 * therefore come out level by level and in child order within a level. Results are appended per
 * source node and never sorted or deduplicated, so two matches that share a parent give that
 * parent twice in mode 1.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.common.utils.ObjectVector;
import com.ibm.xtq.xml.xdm.XDMCursor;

/**
 * For each node of the cursor, the elements named by the search term among its descendants
 * (itself too when op), level by level; returned as the nodes (return type 0), their parents (1)
 * or their values (2): the text of a node without element children, else its attributes.
 */
public class XDMNodeValueCursor extends XDMNodeListCursor {
    /**
     * Any value other than 0 or 1 takes the value branch of addResult.
     */
    private final int m_returnType;

    private final String m_searchTerm;

    private final boolean m_op;

    public XDMNodeValueCursor(XDMCursor cursor, int returnType, String searchTerm, boolean op) {
        super(cursor);
        m_returnType = returnType;
        m_searchTerm = searchTerm;
        m_op = op;
    }

    protected void collect(XDMCursor context, ObjectVector nodes) {
        ObjectVector level = new ObjectVector();
        level.addElement(context);
        // The context node itself is a match only when op is true.
        for (boolean match = m_op; level.size() > 0; match = true) {
            ObjectVector next = new ObjectVector();
            for (int i = 0; i < level.size(); i++) {
                XDMCursor node = (XDMCursor) level.elementAt(i);
                if (match && m_searchTerm.equals(node.getLocalName())) {
                    addResult(node, nodes);
                }
                // Children are queued whether or not the node matched, so a match nested in a
                // match is found one level later.
                addNodes(node.getTypedAxisCursor(CHILD, ELEMENT_NODE), next);
            }
            level = next;
        }
    }

    private void addResult(XDMCursor node, ObjectVector nodes) {
        if (m_returnType == 0) {
            nodes.addElement(node);
        } else if (m_returnType == 1) {
            addNodes(node.getAxisCursor(PARENT), nodes);
        } else if (node.getTypedAxisCursor(CHILD, ELEMENT_NODE).isEmpty()) {
            addNodes(node.getTypedAxisCursor(CHILD, TEXT_NODE), nodes);
        } else {
            addNodes(node.getAxisCursor(ATTRIBUTE), nodes);
        }
    }
}
