/*
 * Adds each source node only if no equal one is listed yet, so later repeats are dropped and the
 * source order stays.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.common.utils.ObjectVector;
import com.ibm.xtq.xml.xdm.XDMCursor;

/**
 * The distinct nodes of the source, in the source's order; the first occurrence is kept.
 */
public class XDMDupFilterNoSortCursor extends XDMNodeListCursor {
    public XDMDupFilterNoSortCursor(XDMCursor source) {
        super(source);
    }

    protected void collect(XDMCursor context, ObjectVector nodes) {
        // Linear scan per node: n source nodes cost up to about n²/2 comparisons.
        if (indexOf(nodes, context) < 0) {
            nodes.addElement(context);
        }
    }

    public boolean isUniqueNodes() {
        return true;
    }
}
