// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.codegen;

import com.ibm.xylem.Type;

/** Collects the Java statements generated for a tree. */
public class DataFlowCodeGenerationHelper {
    private final StringBuilder m_code = new StringBuilder();

    private int m_variableCount;

    /** A local variable name not given out before. */
    public String generateNewLocalVariableName(String prefix) {
        return (prefix == null ? "var" : prefix) + "_" + (++m_variableCount);
    }

    /** Appends the statement "<type's Java class> name = expression;". */
    public void appendAssignment(String name, Type type, String expression, CodeGenerationTracker tracker) {
        m_code.append(type.getJavaClassName()).append(' ').append(name).append(" = ").append(expression)
                .append(";\n");
    }

    /** The statements appended so far. */
    public String toString() {
        return m_code.toString();
    }
}
