/*
 * Opens the inherited web page activity for a given URL with the title bar hidden. In its onClose
 * override, it makes the web view background transparent. A null context starts nothing.
 */
package com.cmcm.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.util.OSVersionUtils;

public class TransparentActivityAct
        extends ActivityAct
{
    public static void startWithUrl(Context paramContext, String paramString)
    {
        if (paramContext != null)
        {
            Intent localIntent = new Intent(paramContext, TransparentActivityAct.class);
            // A context that is not an activity has no task of its own, so the new-task flag is
            // added when the OS version check requires it.
            if (!(paramContext instanceof Activity))
            {
                boolean bool = OSVersionUtils.requiresNewTaskFlag();
                if (bool) {
                    // FLAG_ACTIVITY_NEW_TASK
                    localIntent.addFlags(268435456);
                }
            }
            localIntent.putExtra("url", paramString);
            localIntent.putExtra("hide_title_bar", true);
            paramContext.startActivity(localIntent);
        }
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
    }

    @Override
    protected final void onClose()
    {
        // The color value 0 is fully transparent, so whatever lies behind the web view shows
        // through.
        this.webView.setBackgroundColor(0);
    }
}
