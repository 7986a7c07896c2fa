// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

/** Unifies the types met during a type check. */
public class TypeEnvironment {
    public void unify(Type found, Type expected, Instruction inst) throws TypeCheckException {
        if (found != expected) {
            throw new TypeCheckException("cannot unify " + found + " with " + expected + " in " + inst);
        }
    }
}
