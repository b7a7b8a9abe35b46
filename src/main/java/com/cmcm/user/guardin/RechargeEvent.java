/*
 * Declares an empty event type with no fields or methods.
 */
package com.cmcm.user.guardin;

public class RechargeEvent {
}
