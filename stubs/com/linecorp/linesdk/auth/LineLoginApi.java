// Stand-in for the LINE SDK (com.linecorp.linesdk): the login. There is no LINE app or server here: the login screen closes at once and the login ends as cancelled, unless a test set a result.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginApi {

    private static LineLoginResult sResultForTest;

    private LineLoginApi() {
    }

    /** For tests only: the result the next login ends with. */
    public static void setResultForTest(LineLoginResult result) {
        sResultForTest = result;
    }

    /** The intent of the login screen for the channel. */
    public static Intent a(Context context, String channelId) {
        return new Intent(context, LoginActivity.class).putExtra("channel_id", channelId);
    }

    /** The result carried back by the login screen. */
    public static LineLoginResult a(Intent data) {
        LineLoginResult result = sResultForTest;
        if (result != null) {
            sResultForTest = null;
            return result;
        }
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
    }

    /** The login screen: with no LINE app to sign in with, the user can only go back. */
    public static class LoginActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
