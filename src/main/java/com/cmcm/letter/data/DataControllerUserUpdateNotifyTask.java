package com.cmcm.letter.data;

/**
 * Posted to the main thread to hand msg.userInfo back to the controller.
 */
final class DataControllerUserUpdateNotifyTask implements Runnable {

	DataControllerUserUpdateNotifyTask(DataControllerMsgSendConsumer cons, DataController.PureMsg msg) {
		this.consumer = cons;
		this.msg = msg;
	}

	final DataControllerMsgSendConsumer consumer;
	final DataController.PureMsg msg;

	@Override
	public final void run() {
		DataController.notifyUserUpdated(this.consumer.controller, this.msg.userInfo);
	}
}
