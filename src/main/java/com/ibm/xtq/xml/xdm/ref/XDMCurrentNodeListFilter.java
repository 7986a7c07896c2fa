package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.xml.xdm.XDMCursor;

/**
 * The caller's predicate over the nodes of a current node list.
 */
public interface XDMCurrentNodeListFilter {
    /**
     * True when node, at position of last in the list, is kept; context is the context node and
     * cursor the filtering cursor.
     */
    boolean test(XDMCursor node, int position, int last, XDMCursor context, XDMCursor cursor);
}
