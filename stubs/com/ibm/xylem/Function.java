// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

/** The function whose body is being evaluated. */
public class Function {
}
