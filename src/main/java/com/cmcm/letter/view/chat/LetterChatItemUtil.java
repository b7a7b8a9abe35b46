/*
 * Declares an empty utility class with no fields or methods.
 */
package com.cmcm.letter.view.chat;

public class LetterChatItemUtil {
}
