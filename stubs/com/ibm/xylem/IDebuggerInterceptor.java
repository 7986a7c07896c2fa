// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

import com.ibm.xylem.interpreter.Environment;

/** Told when the interpreter enters and leaves each instruction. */
public interface IDebuggerInterceptor {
    void enter(Instruction inst, Environment env, Function f);

    void leave(Instruction inst, Environment env, Function f, Object result);
}
