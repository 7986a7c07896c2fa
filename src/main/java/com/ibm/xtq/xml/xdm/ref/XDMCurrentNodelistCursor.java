/*
 * Filters the nodes of a source cursor through an XDMCurrentNodeListFilter by caching the source's
 * nodes in a vector on first use and then scanning that cache for nodes the filter accepts. Each
 * accepted node becomes m_currentCursor, and m_position counts the nodes accepted so far. The
 * filter receives a position derived from the cache index, counted from the front in document
 * order or from the back otherwise, with the cache size as last. init clears the cache and
 * advances to the first accepted node, so it runs whenever the source changes; a _currentIndex of
 * -1 marks an empty result.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.common.utils.ObjectVector;
import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.XDMCursor_isReverseEnumerated;

/**
 * This class filters a given node list according to the given XDMCurrentNodeListFilter.
 */
public class XDMCurrentNodelistCursor extends XDMCursorProxyCursor {
    /**
     * When true, filter positions count from the front of the cache; otherwise they count from the
     * back.
     */
    private boolean _docOrder;

    /**
     * Above -1 it caps how many source nodes are cached; -1 caches them all.
     */
    private int curPosition = -1;

    private final XDMCurrentNodeListFilter _filter;

    private ObjectVector _nodes = new ObjectVector();

    /**
     * Index in _nodes of the next node to test, or -1 when init or resetIteration found no
     * accepted node.
     */
    private int _currentIndex;

    private final XDMCursor _contextNode;

    /** Traversal source whose nodes are filtered. */
    private XDMCursor m_source;

    /** Current position */
    protected int m_position = 0;

    public XDMCurrentNodelistCursor(XDMCursor source,
            XDMCurrentNodeListFilter filter,
            XDMCursor contextNode) {
        super(source);
        m_source = source;
        _filter = filter;
        // A source that does not report its direction counts as document order; a
        // reverse-enumerated source makes positions count from the back.
        _docOrder = source instanceof XDMCursor_isReverseEnumerated
                ? !((XDMCursor_isReverseEnumerated) source).isReverseEnumerated() : true;
        _contextNode = contextNode.singleNode();
        init();
    }

    public XDMCurrentNodelistCursor(XDMCursor source,
            XDMCurrentNodeListFilter filter,
            XDMCursor contextNode, int position) {
        super(source);
        m_source = source;
        _filter = filter;
        curPosition = position;
        _docOrder = source instanceof XDMCursor_isReverseEnumerated
                ? !((XDMCursor_isReverseEnumerated) source).isReverseEnumerated() : true;
        _contextNode = contextNode.singleNode();
        init();
    }

    public XDMCurrentNodelistCursor(XDMCursor source, boolean docOrder,
            XDMCurrentNodeListFilter filter,
            XDMCursor contextNode) {
        super(source);
        m_source = source;
        _filter = filter;
        _docOrder = docOrder;
        _contextNode = contextNode.singleNode();
        init();
    }

    public XDMCurrentNodelistCursor(XDMCursor source, boolean docOrder,
            XDMCurrentNodeListFilter filter,
            XDMCursor contextNode, int position) {
        super(source);
        m_source = source;
        _filter = filter;
        _docOrder = docOrder;
        _contextNode = contextNode.singleNode();
        curPosition = position;
        init();
    }

    public void init() {
        _nodes.removeAllElements();
        _currentIndex = 0;
        m_position = 0;
        // The cursor is rewound so that the cache is refilled from its first node.
        m_currentCursor.resetIteration();
        if (!nextNode()) {
            _currentIndex = -1;
        }
    }

    private void cacheCursors() {
        do {
            // The do-while caches the node the cursor already sits on before it advances.
            _nodes.addElement(m_currentCursor.singleNode());
        } while (m_currentCursor.nextNode());

        // Free up the original cursor
        m_source = m_currentCursor;
    }

    public boolean nextNode() {
        if ((_nodes.size() == 0) && (!m_currentCursor.isEmpty())) {
            // With curPosition n, at most n nodes are cached; for example, curPosition 3 stops
            // after three nodes even if the source has more.
            if (curPosition > -1) {
                int i = 0;
                do {
                    _nodes.addElement(m_currentCursor.singleNode());
                } while ((++i < curPosition) && m_currentCursor.nextNode());
            } else {
                cacheCursors();
            }
        }

        int last = _nodes.size();
        XDMCursor context = _contextNode;
        int index = _currentIndex;
        while (index < last) {
            // Example: with last 5 and index 1, document order gives position 2, while reverse
            // order gives 5 - 1 = 4.
            int position = _docOrder ? (index + 1) : (last - index);
            XDMCursor cur = (XDMCursor) _nodes.elementAt(index++);

            if (_filter.test(cur, position, last, context, this)) {
                // Stores the index after the accepted node, so the next call resumes the scan
                // there.
                _currentIndex = index;
                m_currentCursor = cur;
                m_position++;
                return true;
            }
        }

        return false;
    }

    public XDMCursor singleNode() {
        return m_currentCursor;
    }

    public void resetIteration() {
        // m_position is 0 only if no node has been accepted, so there is nothing to rewind.
        if (m_position == 0) {
            return;
        }

        // Unlike init, the cache is kept and only the scan restarts from index 0.
        _currentIndex = 0;
        m_position = 0;
        m_currentCursor.resetIteration();
        if (!nextNode()) {
            _currentIndex = -1;
        }
    }

    public boolean setDocOrdered() {
        if ((m_source != null) && (!m_source.isDocOrdered())) {
            boolean result = m_source.setDocOrdered();
            if (!result) {
                // Can't set the order.
                // What we do is to reset the source iterator
                // and call setDocOrdered again.
                m_source.resetIteration();
                // A source that refuses to reorder mid-iteration gets one more try after being
                // rewound.
                result = m_source.setDocOrdered();
            }
            if (result) {
                // Set the order successfully. Copy all cursors
                // and reset the position.
                m_currentCursor = m_source;
                // The cache is rebuilt from the reordered source.
                init();
            } else {
                // Can't reorder. Free
                // up the original cursor
                m_source = m_currentCursor;
            }
            return result;
        } else {
            return true;
        }
    }

    public int getLength() {
        // The result is the nodes accepted so far plus those still ahead that pass the filter.
        return _currentIndex < 0 ? 0 : computePositionOfLast();
    }

    public int getCurrentPos() {
        return m_position;
    }

    public boolean setCurrentPos(int position) {
        // Moving backwards rewinds first, then steps forward; for example, going from 1 to 3 calls
        // nextNode twice.
        if (position < m_position) {
            resetIteration();
        }
        if (position == m_position) {
            return true;
        }
        if (!isEmpty()) {
            while (nextNode()) {
                if (position == m_position) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Neither _currentIndex nor m_position moves; the filter is simply run again over the
     * remaining cached nodes.
     */
    private int computePositionOfLast() {
        int last = _nodes.size();
        XDMCursor context = _contextNode;
        int size = m_position;
        int index = _currentIndex;
        while (index < last) {
            int position = _docOrder ? (index + 1) : (last - index);
            if (_filter.test((XDMCursor) _nodes.elementAt(index++), position,
                    last, context, this)) {
                size++;
            }
        }
        return size;
    }

    public XDMCursor newContext(XDMCursor start, Object navType,
            boolean isTransient) {
        // The source is rebound to start, and init refills the cache from the new context.
        m_currentCursor = m_source.newContext(start);
        init();
        return this;
    }

    public int getAxis() {
        return m_source.getAxis();
    }

    public XDMCursor getTypedAxisCursor(int axis, int datatype) {
        // The axis cursor is built from the source and rooted at the current node.
        return m_source.getTypedAxisCursor(axis, datatype).newContext(m_currentCursor);
    }

    public XDMCursor getAxisCursor(int axis) {
        return m_source.getAxisCursor(axis).newContext(m_currentCursor);
    }

    /**
     * Returns true if the SourceCursor is empty; false otherwise.
     */
    public boolean isEmpty() {
        if (m_source == null) {
            return true;
        }
        // Empty when nothing was cached or no cached node passed the filter.
        return _nodes.size() == 0 || _currentIndex < 0;
    }

    public Object clone() {
        try {
            XDMCurrentNodelistCursor copy = (XDMCurrentNodelistCursor) super.clone();
            // The copy gets its own vector, so iterating it does not change this cursor's cache or
            // index.
            copy._nodes = (ObjectVector) _nodes.clone();
            return copy;
        } catch (Exception e) {
        }
        // Returns null when super.clone throws.
        return null;
    }

    public XDMCursor cloneWithReset() {
        XDMCursor clone = (XDMCursor) clone();
        // The copy is rewound to its first accepted node, while this cursor keeps its place.
        clone.resetIteration();
        return clone;
    }

    public XDMCursor cloneXDMCursor() {
        return (XDMCursor) clone();
    }

    public boolean isReverseEnumerated() {
        // Reports the source's direction, and false when the source does not report one.
        if (m_source instanceof XDMCursor_isReverseEnumerated) {
            return ((XDMCursor_isReverseEnumerated) m_source)
                    .isReverseEnumerated();
        }
        return false;
    }
}
