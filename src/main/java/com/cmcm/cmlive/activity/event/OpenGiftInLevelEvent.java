/*
 * Event with no fields; its type alone is the message.
 */
package com.cmcm.cmlive.activity.event;

public class OpenGiftInLevelEvent {
}
