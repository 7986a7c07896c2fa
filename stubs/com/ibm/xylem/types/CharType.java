// Stands in for the compiler framework these instructions plug into.
package com.ibm.xylem.types;

import com.ibm.xylem.Type;

/** The type of characters; a stream of them is a string. */
public class CharType extends Type {
    public static final CharType s_charType = new CharType();

    private CharType() {
        super("char", "char");
    }
}
