// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.interpreter;

import com.ibm.xylem.Function;
import com.ibm.xylem.IDebuggerInterceptor;
import com.ibm.xylem.Instruction;

public class Debugger {
    /** Tells a non-null interceptor that inst leaves with result, and returns result. */
    public static Object leave(IDebuggerInterceptor interceptor, Instruction inst, Environment env, Function f,
            Object result) {
        if (interceptor != null) {
            interceptor.leave(inst, env, f, result);
        }
        return result;
    }
}
