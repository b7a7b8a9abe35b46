/*
 * Abstract base whose only member is a protected context, initially null.
 */
package com.torrovex.push.common.base;

import android.content.Context;

public abstract class AbstractPushRegister {
    protected Context context = null;
}
