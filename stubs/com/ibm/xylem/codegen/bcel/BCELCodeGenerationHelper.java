// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.codegen.bcel;

import java.util.Arrays;
import java.util.List;

/** Gives each variable of the generated method its local slot. */
public class BCELCodeGenerationHelper {
    private final List<String> m_variables;

    /** The variables in slot order, as the method's parameters. */
    public BCELCodeGenerationHelper(String... variables) {
        m_variables = Arrays.asList(variables);
    }

    public int getLocalSlot(String variable) {
        return m_variables.indexOf(variable);
    }
}
