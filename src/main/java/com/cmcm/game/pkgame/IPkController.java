/*
 * Declares one readiness query for a PK controller to answer.
 */
package com.cmcm.game.pkgame;

public interface IPkController {

    boolean isReady();
}
