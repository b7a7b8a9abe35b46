/*
 * Defines an empty class with no fields, constructors or methods.
 */
package com.cmcm.view;

public class ImageTag {
}
