/*
 * Empty marker interface; Transferable extends it to add sending operations.
 */
package com.cmcm.letter.message.rong;

public interface Sendable {
}
