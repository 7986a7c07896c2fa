// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

/** Prints a tree as indented S-expressions, two spaces a level. */
public class PrettyPrinter {
    private final StringBuilder m_text = new StringBuilder();

    public void printFormOpen(String name, int tabDepth) {
        printToken("(" + name, tabDepth);
    }

    public void printFormClose(int tabDepth) {
        m_text.append(')');
    }

    /** Prints the token on a line of its own. */
    public void printToken(Object token, int tabDepth) {
        if (m_text.length() > 0) {
            m_text.append('\n');
        }
        for (int i = 0; i < tabDepth; i++) {
            m_text.append("  ");
        }
        m_text.append(token);
    }

    /** Prints the token on the current line. */
    public void print(Object token) {
        m_text.append(' ').append(token);
    }

    public String toString() {
        return m_text.toString();
    }
}
