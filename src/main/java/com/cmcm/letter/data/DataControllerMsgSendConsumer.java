/*
 * Consumes queued outgoing chat messages for a DataController. Each non-null PureMsg gets
 * ridSendToSid set to 1, goes to the controller's send queue, and then triggers a user-update
 * task.
 */
package com.cmcm.letter.data;

import com.cm.common.run.MainThreadHandler;
import com.cm.kinfoc.base.AsyncConsumerTask;

final class DataControllerMsgSendConsumer implements AsyncConsumerTask.ConsumerCallback {
		DataControllerMsgSendConsumer(DataController param1) {
			this.controller = param1;
		}

		final DataController controller;

		@Override
		public final void consume(Object msg) {
			DataController.PureMsg chatMsg = (DataController.PureMsg)msg;
			if(chatMsg != null) {
				// Set before enqueueing, so both the send path and the later update see the flag.
				chatMsg.userInfo.ridSendToSid = 1;
				DataController.enqueueMessageSend(this.controller, chatMsg);

				// hand the user info back to the controller on the main thread
				MainThreadHandler.post(new DataControllerUserUpdateNotifyTask(this, chatMsg));
			}

		}

	}
