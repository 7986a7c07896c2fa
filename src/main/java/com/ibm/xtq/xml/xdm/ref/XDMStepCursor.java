/*
 * Builds its list by re-rooting the step through newContext at each source node and appending that
 * step's nodes in turn. The result follows source order and keeps repeats.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.common.utils.ObjectVector;
import com.ibm.xtq.xml.xdm.XDMCursor;

/**
 * For each node of the first cursor in turn, the nodes of the step cursor started from it.
 */
public class XDMStepCursor extends XDMNodeListCursor {
    private final XDMCursor m_step;

    /** Whether the nodes given are in document order. */
    private final boolean m_isDocOrder;

    public XDMStepCursor(XDMCursor cursor, XDMCursor step, boolean isDocOrder) {
        super(cursor);
        m_step = step;
        m_isDocOrder = isDocOrder;
    }

    protected void collect(XDMCursor context, ObjectVector nodes) {
        addNodes(m_step.newContext(context), nodes);
    }

    public boolean isDocOrdered() {
        // isDocOrder only declares the order; sorting happens only through setDocOrdered.
        return m_isDocOrder || super.isDocOrdered();
    }
}
