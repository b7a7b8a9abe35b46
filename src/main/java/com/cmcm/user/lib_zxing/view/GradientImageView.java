package com.cmcm.user.lib_zxing.view;

/**
 * Declares an empty class with no members.
 */
public class GradientImageView {
}
