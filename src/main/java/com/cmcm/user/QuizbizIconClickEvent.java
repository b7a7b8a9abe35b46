package com.cmcm.user;

/**
 * Posted on the EventBus when the quiz icon of a feature tag is clicked.
 */
public class QuizbizIconClickEvent {
}
