package com.cmcm.letter.data;

/**
 * Posted to the main thread to hand msg.userInfo back to the controller.
 */
final class DataControllerClosure2Task implements Runnable {

	DataControllerClosure2Task(DataControllerClosure2 cons, DataController.PureMsg msg) {
		this.consumer = cons;
		this.msg = msg;
	}

	final DataControllerClosure2 consumer;
	final DataController.PureMsg msg;

	@Override
	public final void run() {
		DataController.access$5200(this.consumer.controller, this.msg.userInfo);
	}
}
