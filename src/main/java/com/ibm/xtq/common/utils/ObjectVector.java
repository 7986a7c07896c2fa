package com.ibm.xtq.common.utils;

import java.util.Vector;

/**
 * A growable list of objects; a clone has its own storage.
 */
public class ObjectVector extends Vector<Object> {
}
