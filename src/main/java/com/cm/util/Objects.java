/*
 * Compares two references, treating two nulls as equal, and calls equals only on a non-null o1.
 */
package com.cm.util;

public class Objects {
	
	public static boolean areEqual(final Object o1, final Object o2) {
		return o1 == o2    ||  (o1 != null  &&  o1.equals(o2))  ;
	}

}
