// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.interpreter;

/** A stream of characters. */
public class CharStream implements IStream {
    private final String m_text;

    public CharStream(String text) {
        m_text = text;
    }

    public String toString() {
        return m_text;
    }
}
