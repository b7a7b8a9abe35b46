/*
 * A mutable pair of a float angle and an int index, both starting at zero.
 */
package com.ralviria.ksyrecordsdk;

public class LaserBean {
	public LaserBean() {
		angle = 0;
		index = 0;
	}
	public float angle;
	public int index;
}
