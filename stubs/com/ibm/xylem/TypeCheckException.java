// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

/** A tree whose types do not fit. */
public class TypeCheckException extends Exception {
    public TypeCheckException(String message) {
        super(message);
    }
}
