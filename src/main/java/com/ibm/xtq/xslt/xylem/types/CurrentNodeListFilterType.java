/*
 * A single type instance whose Java class is XDMCurrentNodeListFilter. s_bcelType names the same
 * class for bytecode, and the private constructor keeps s_currentNodeListFilterType the only
 * instance.
 */
package com.ibm.xtq.xslt.xylem.types;

import com.ibm.xtq.xml.xdm.ref.XDMCurrentNodeListFilter;
import com.ibm.xylem.Type;
import org.apache.bcel.generic.ObjectType;

/**
 * The type of current node list filters.
 */
public class CurrentNodeListFilterType extends Type {
    public static final ObjectType s_bcelType = new ObjectType(XDMCurrentNodeListFilter.class.getName());

    public static final CurrentNodeListFilterType s_currentNodeListFilterType = new CurrentNodeListFilterType();

    private CurrentNodeListFilterType() {
        super("current-node-list-filter", XDMCurrentNodeListFilter.class.getName());
    }
}
