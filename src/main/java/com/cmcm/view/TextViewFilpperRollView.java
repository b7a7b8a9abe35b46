/*
 * Declares an empty class with no fields or methods.
 */
package com.cmcm.view;

public class TextViewFilpperRollView {
}
