/*
 * Declares an empty class with no fields or methods.
 */
package com.cmcm.debug;

public class FormFile {
}
