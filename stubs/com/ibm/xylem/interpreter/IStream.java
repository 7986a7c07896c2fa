// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.interpreter;

/** A stream value of the interpreter; a stream of characters prints as its text. */
public interface IStream {
}
