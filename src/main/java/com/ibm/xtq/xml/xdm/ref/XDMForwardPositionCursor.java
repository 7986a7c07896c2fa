/*
 * Wraps a cursor and only denies reverse enumeration; every other call reaches the source
 * unchanged.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.xml.xdm.XDMCursor;

/**
 * The nodes of the source unchanged, but never reverse-enumerated, so positions over it are
 * counted forward.
 */
public class XDMForwardPositionCursor extends XDMCursorProxyCursor {
    public XDMForwardPositionCursor(XDMCursor source) {
        super(source);
    }

    public boolean isReverseEnumerated() {
        return false;
    }
}
