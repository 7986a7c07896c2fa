// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem;

import java.util.HashMap;

/** The types of the variables in scope, by name. */
public class BindingEnvironment extends HashMap<String, Type> {
}
