/*
 * Feeds the search cursor in node mode (return type 0) into a step cursor whose result is not
 * marked as doc-ordered.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.xml.xdm.XDMCursor;

/**
 * The step cursor started from each node that XDMNodeValueCursor finds by the search term.
 */
public class XDMNodeValuePredicateStepCursor extends XDMStepCursor {
    public XDMNodeValuePredicateStepCursor(XDMCursor cursor, XDMCursor step, String searchTerm, boolean op) {
        super(new XDMNodeValueCursor(cursor, 0, searchTerm, op), step, false);
    }
}
