/*
 * Lets a cursor report reverse order; proxies pass the answer on.
 */
package com.ibm.xtq.xml.xdm;

/**
 * A cursor that may give its nodes in reverse document order, as the ancestor axis does.
 */
public interface XDMCursor_isReverseEnumerated {
    boolean isReverseEnumerated();
}
