/*
 * Declares a public class with no fields, methods or constants.
 */
package com.cmcm.user.recommend.presenter.Util;

public class RecommendConst {
}
