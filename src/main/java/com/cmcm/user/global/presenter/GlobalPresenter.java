/*
 * Sends the country-list request by wrapping the caller's callback in a GlobalCountryListMessage
 * and handing it to HttpManager, so the result arrives through that callback; a lazily built
 * singleton is also exposed.
 */
package com.cmcm.user.global.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.global.model.GlobalCountryListMessage;

public class GlobalPresenter {
  private GlobalPresenter() {
  }

  public static GlobalPresenter getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static void requestCountryList(AsyncActionCallback callback) {
    GlobalCountryListMessage msg = new GlobalCountryListMessage(callback);
    HttpManager.getInstance();
    HttpManager.send(msg);
  }

  final static class SingletonHolder {
    private static final GlobalPresenter INSTANCE = new GlobalPresenter();
  }
}
