/*
 * Returns a BaseActivity's own mainHandler, and the shared MainThreadHandler handler for any other
 * context, including null.
 */
package com.cmcm.util;

import android.content.Context;
import android.os.Handler;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.cmlive.activity.BaseActivity;

public class HandlerUtils {

	public static Handler getHandler(Context context){
		if (context instanceof BaseActivity) {
			return ((BaseActivity) context).mainHandler;
		} else {
			return MainThreadHandler.getHandler();
		}
	}

}
