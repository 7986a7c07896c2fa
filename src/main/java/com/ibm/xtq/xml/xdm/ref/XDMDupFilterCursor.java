/*
 * Adds sorting to the duplicate filter: setDocOrdered makes the list be sorted when it is built.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.xml.xdm.XDMCursor;

/**
 * The distinct nodes of the source, in document order.
 */
public class XDMDupFilterCursor extends XDMDupFilterNoSortCursor {
    public XDMDupFilterCursor(XDMCursor source) {
        super(source);
        setDocOrdered();
    }
}
