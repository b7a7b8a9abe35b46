// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the sign-in button.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.widget.Button;

public class TwitterLoginButton extends Button {

    public TwitterLoginButton(Context context) {
        super(context);
    }
}
