/*
 * Empty class with no fields or methods; it carries nothing but its type.
 */
package com.cmcm.homepage.bo;

public class FeatureSelectBo {
}
