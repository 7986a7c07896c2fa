// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.interpreter;

import java.util.HashMap;

/** The values of the variables in scope, by name. */
public class Environment extends HashMap<String, Object> {
}
