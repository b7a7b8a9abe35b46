/*
 * Shows the end-of-broadcast statistics dialog. On creation it inflates the layout, then sends
 * OfficialChannelAnalysisMessage and fills the diamond, audience peak, follow and share counters
 * when the response arrives. The results are applied through a handler obtained from the context
 * at construction. Any error code other than 1, or a result that is not an OfficialResultInfo,
 * leaves the counters as the layout defines them. Instances come from create(), which allows
 * dismissal by touching outside and removes the title.
 */
package com.torrovex.cmvideo.chat.official.live.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialResultInfo;
import com.torrovex.cmvideo.chat.official.live.msg.OfficialChannelAnalysisMessage;

public class OfficialEndResultDialog extends MemoryDialog implements View.OnClickListener {
    Handler handler;
    TextView diamondView;
    TextView audienceView;
    TextView followView;
    TextView shareView;
    private OfficialEndResultDialog(Context context) {
        super(context, R.style.christmasResultDialog);
        handler = HandlerUtils.getHandler(context);
    }

    public static OfficialEndResultDialog create(Context context) {
        OfficialEndResultDialog dialog = new OfficialEndResultDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature must run before the content view is set, and that happens later, in
        // onCreate.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_official_end_result);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        diamondView = (TextView) findViewById(R.id.tv_diamond);
        audienceView = (TextView) findViewById(R.id.tv_audience_peak);
        followView = (TextView) findViewById(R.id.tv_follow);
        shareView = (TextView) findViewById(R.id.tv_share);
        // The views are looked up before the request is sent, so the posted runnable finds them
        // assigned. A new request is sent each time onCreate runs.
        OfficialChannelAnalysisMessage msg = new OfficialChannelAnalysisMessage(new AsyncActionCallback() {
            @Override
            public final void onResult(int errCode, final Object result) {
                // instanceof already rejects null, so this returns for any code other than 1 or
                // any unexpected result type.
                if (errCode != 1 || result == null || !(result instanceof OfficialResultInfo)) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        OfficialResultInfo info = (OfficialResultInfo) result;
                        if (info != null) {
                            diamondView.setText("" + CommonsSDK.formatCount(info.diamonds));
                            audienceView.setText("" + CommonsSDK.formatCount(info.onlinePeak));
                            followView.setText("" + CommonsSDK.formatCount(info.followed));
                            shareView.setText("" + CommonsSDK.formatCount(info.shared));
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(msg);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the OK button is registered with this listener.
        if (viewId == R.id.btn_ok) {
            dismiss();
        }
    }
}
