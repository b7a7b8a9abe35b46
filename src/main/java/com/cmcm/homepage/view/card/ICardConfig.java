/*
 * Empty marker interface; it declares no members.
 */
package com.cmcm.homepage.view.card;

public interface ICardConfig {
}
