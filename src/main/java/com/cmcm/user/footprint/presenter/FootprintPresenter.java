/*
 * Declares an empty presenter class that holds no state or behavior.
 */
package com.cmcm.user.footprint.presenter;

public class FootprintPresenter {

}
