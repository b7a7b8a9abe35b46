/*
 * Declares an empty event class that carries no fields or data.
 */
package com.cmcm.user.personal.event;

public class VipDailyCoinEvent {
}
