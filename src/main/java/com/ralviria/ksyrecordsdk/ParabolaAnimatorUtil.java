/*
 * Has a package-private constructor and one static instance that is created eagerly when the class
 * loads.
 */
package com.ralviria.ksyrecordsdk;

public class ParabolaAnimatorUtil {

	static ParabolaAnimatorUtil instance = new ParabolaAnimatorUtil();

	ParabolaAnimatorUtil() {

	}
}
