// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/** The stack that reduced instructions are pushed on, and the names of the parameters being replaced. */
public class ReductionHelper extends Stack<Instruction> {
    /** Parameter i is replaced by the i-th argument instruction. */
    public final List<String> m_parameterNames;

    public ReductionHelper(String... parameterNames) {
        m_parameterNames = Arrays.asList(parameterNames);
    }
}
