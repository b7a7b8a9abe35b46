package com.cmcm.letter.view.chat;

import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.util.LetterDispatcher;

/**
 * Handles the result of a sent letter. It stores the message together with an updated conversation
 * entry, and on the first success records the relation that later reports compare against.
 */
final class LetterChatMessageHandlerClosure implements LetterDispatcher.SendResultInterface {
  final LetterChatMessageHandler handler;
  
  LetterChatMessageHandlerClosure(LetterChatMessageHandler handler) {
    this.handler = handler;
  }
  
  @Override
  public final UserInfo onSendResult(int status, final SendLetterMessage sentMsg) {
    UserInfo userInfo = LetterChatMessageHandler.access$5700(this.handler, sentMsg.content, sentMsg.serverTime);
    // The message is queued for storage before the status check, so failed sends are stored as
    // well, with their status.
    DataController.getInstance().enqueueSend(new DataController.PureMsg(sentMsg, userInfo, status, sentMsg.localTime));
    if (status == 262) {
      if (this.handler.handlerMsg != null)
        this.handler.handlerMsg.onSendStatus(262, sentMsg); 
      // The first success records the relation before the change check, so that check is false for
      // this message.
      if (this.handler.firstSend) {
        this.handler.lastResultCode = sentMsg.relation;
        LetterChatMessageHandler.access$5200(this.handler);
      } 
      if (LetterChatMessageHandler.access$5800(this.handler, sentMsg.relation)) {
        this.handler.reportSendResult();
        LetterChatMessageHandler.access$5900(this.handler);
        this.handler.lastResultCode = sentMsg.relation;
      } 
      this.handler.successCount++;
      // Translation is only requested after a successful send.
      LetterChatMessageHandler.access$6000(this.handler, sentMsg);
    } else {
      if (this.handler.handlerMsg != null)
        this.handler.handlerMsg.onSendStatus(status, sentMsg); 
      this.handler.failCount++;
    } 
    return userInfo;
  }
}
