package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;

/**
 * This callback ignores every result.
 */
final class LetterChatMessageHandlerClosure10 implements AsyncActionCallback {
  final LetterChatMessageHandler handler;
  
  LetterChatMessageHandlerClosure10(LetterChatMessageHandler handler) {
    this.handler = handler;
  }
  
  @Override
  public final void onResult(int status, Object result) {}
}
