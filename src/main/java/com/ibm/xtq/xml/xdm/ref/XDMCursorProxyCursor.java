/*
 * Wraps one cursor and forwards every call to it, so a subclass changes a single answer while the
 * wrapped cursor keeps its own position and order. newContext replaces the wrapped cursor with its
 * re-rooted walk and returns this same proxy, whereas XDMNodeListCursor returns a copy.
 * cloneWithReset copies both the proxy and the wrapped cursor.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.XDMCursor_isReverseEnumerated;

/**
 * A cursor that hands every call on to m_currentCursor; subclasses override what they change.
 */
public abstract class XDMCursorProxyCursor implements XDMCursor, XDMCursor_isReverseEnumerated, Cloneable {
    protected XDMCursor m_currentCursor;

    public XDMCursorProxyCursor(XDMCursor cursor) {
        m_currentCursor = cursor;
    }

    public XDMCursor singleNode() {
        return m_currentCursor.singleNode();
    }

    public boolean nextNode() {
        return m_currentCursor.nextNode();
    }

    public void resetIteration() {
        m_currentCursor.resetIteration();
    }

    public boolean isEmpty() {
        return m_currentCursor.isEmpty();
    }

    public boolean isDocOrdered() {
        return m_currentCursor.isDocOrdered();
    }

    public boolean setDocOrdered() {
        return m_currentCursor.setDocOrdered();
    }

    public boolean isUniqueNodes() {
        return m_currentCursor.isUniqueNodes();
    }

    public XDMCursor newContext(XDMCursor start) {
        return newContext(start, null, false);
    }

    /**
     * Changes this proxy in place, so anyone already holding it now iterates the walk from start.
     */
    public XDMCursor newContext(XDMCursor start, Object navType, boolean isTransient) {
        m_currentCursor = m_currentCursor.newContext(start);
        return this;
    }

    public int getAxis() {
        return m_currentCursor.getAxis();
    }

    public XDMCursor getAxisCursor(int axis) {
        return m_currentCursor.getAxisCursor(axis);
    }

    public XDMCursor getTypedAxisCursor(int axis, int nodeKind) {
        return m_currentCursor.getTypedAxisCursor(axis, nodeKind);
    }

    public XDMCursor cloneWithReset() {
        try {
            // super.clone is shallow and would share m_currentCursor, so the copy gets its own
            // reset clone; otherwise moving the copy would move this proxy too.
            XDMCursorProxyCursor copy = (XDMCursorProxyCursor) super.clone();
            copy.m_currentCursor = m_currentCursor.cloneWithReset();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getLocalName() {
        return m_currentCursor.getLocalName();
    }

    public int compareDocumentOrder(XDMCursor other) {
        return m_currentCursor.compareDocumentOrder(other);
    }

    /**
     * A wrapped cursor that lacks the interface counts as forward.
     */
    public boolean isReverseEnumerated() {
        return m_currentCursor instanceof XDMCursor_isReverseEnumerated
                && ((XDMCursor_isReverseEnumerated) m_currentCursor).isReverseEnumerated();
    }
}
