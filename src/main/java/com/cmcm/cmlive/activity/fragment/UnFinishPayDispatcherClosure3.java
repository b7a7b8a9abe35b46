/*
 * Starts an UnFinishPayDispatcher's inventory query with its queryListener, reporting failure 16
 * if the helper throws an async-in-progress exception.
 */
package com.cmcm.cmlive.activity.fragment;

import com.torrovex.money.util.IabHelper;

public final class UnFinishPayDispatcherClosure3 implements Runnable {

  public UnFinishPayDispatcherClosure3(UnFinishPayDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    try {
      dispatcher.iabHelper.queryInventoryAsync(dispatcher.queryListener);
    }catch (IabHelper.IabAsyncInProgressException e){
      e.printStackTrace();
      dispatcher.notifyResult(false, 16);
    }
  }

  final UnFinishPayDispatcher dispatcher;
}
