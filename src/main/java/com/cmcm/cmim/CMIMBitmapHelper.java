/*
 * Declares an empty public class with no members.
 */
package com.cmcm.cmim;

public class CMIMBitmapHelper 
{
	
}
