/*
 * Permission check that returns true unconditionally and uses no state.
 */
package com.torrovex.money.util;

public class Security {

	public static boolean isAllowed() {
		return true;
	}

}
