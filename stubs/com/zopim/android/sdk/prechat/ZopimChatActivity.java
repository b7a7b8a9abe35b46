// Stand-in for the Zopim chat SDK (com.zopim.android.sdk): the chat screen. No chat server can be reached, so it says that the chat is unavailable and closes.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity extends Activity {

    public static final String EXTRA_DEPARTMENT = "zopim.department";

    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        Intent intent = new Intent(context, ZopimChatActivity.class);
        if (config != null && config.getDepartment() != null) {
            intent.putExtra(EXTRA_DEPARTMENT, config.getDepartment());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Chat is unavailable", Toast.LENGTH_SHORT).show();
        finish();
    }
}
