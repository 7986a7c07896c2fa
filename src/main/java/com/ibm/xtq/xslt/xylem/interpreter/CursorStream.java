/*
 * Wraps a cursor so the interpreter can hold it as a stream value; getCursor returns the same
 * object.
 */
package com.ibm.xtq.xslt.xylem.interpreter;

import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xylem.interpreter.IStream;

/**
 * The interpreter's value of cursor type.
 */
public class CursorStream implements IStream {
    private final XDMCursor m_cursor;

    public CursorStream(XDMCursor cursor) {
        m_cursor = cursor;
    }

    public XDMCursor getCursor() {
        return m_cursor;
    }
}
