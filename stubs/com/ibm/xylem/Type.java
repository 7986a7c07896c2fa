// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

import com.ibm.xylem.interpreter.IStream;

/**
 * A value type, named for messages; it knows the Java class that holds its values in generated
 * code.
 */
public class Type {
    private final String m_name;

    private final String m_javaClassName;

    private Type m_streamType;

    public Type(String name, String javaClassName) {
        m_name = name;
        m_javaClassName = javaClassName;
    }

    public String getJavaClassName() {
        return m_javaClassName;
    }

    /** The one stream type of this element type; stream values are IStreams. */
    public Type getStreamType() {
        if (m_streamType == null) {
            m_streamType = new Type("stream-of-" + m_name, IStream.class.getName());
        }
        return m_streamType;
    }

    public String toString() {
        return m_name;
    }
}
