/*
 * An unchecked exception type that adds only a fixed serialVersionUID.
 */
package com.cm.crash;

public class AttachInfoException extends RuntimeException {

    private static final long serialVersionUID = 1945355163434843403L;
}
