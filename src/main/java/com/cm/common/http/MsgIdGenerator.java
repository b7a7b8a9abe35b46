/*
 * Hands out increasing message ids, starting at 1000.
 */
package com.cm.common.http;

public class MsgIdGenerator
{
	private static int nextId = 1000;
											
	public static int next()
	{		
		// Post-increment returns the current value, so the first call gives 1000 and the next
		// 1001.
		return nextId++;
	}
}
