// Shows a gift-piece bag item and merges its pieces into the gift.
package com.torrovex.cmvideo.chat.gift.bag;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.view.FrescoImageWarpper;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.util.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCompundDialog extends MemoryDialog implements View.OnClickListener {

    public interface OnGiftMergeCallBack {
        void onGiftMerged();
    }

    private final Activity activity;
    private final GiftBagV2 bagGift;
    private final Handler handler;
    private final OnGiftMergeCallBack callBack;
    private View mergeButton;

    public FragmentCompundDialog(Activity activity, GiftBagV2 bagGift, Handler handler, OnGiftMergeCallBack callBack) {
        super(activity, R.style.TransparentBgDialog);
        this.activity = activity;
        this.bagGift = bagGift;
        this.handler = handler;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_compound);
        ((FrescoImageWarpper) findViewById(R.id.compound_piece_img)).displayImage(bagGift.bagItem.pieceImg, 0);
        ((FrescoImageWarpper) findViewById(R.id.compound_gift_img)).displayImage(bagGift.bagItem.giftImg, 0);
        ((TextView) findViewById(R.id.compound_gift_name)).setText(bagGift.bagItem.giftName);
        ((TextView) findViewById(R.id.compound_progress)).setText(bagGift.count + "/" + bagGift.bagItem.limit);
        findViewById(R.id.compound_close).setOnClickListener(this);
        mergeButton = findViewById(R.id.compound_merge);
        // Pieces can be merged only once the count reaches the item's limit.
        mergeButton.setEnabled(bagGift.count >= bagGift.bagItem.limit);
        mergeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.compound_close) {
            dismiss();
        } else if (view.getId() == R.id.compound_merge) {
            mergeButton.setEnabled(false);
            HttpManager.send(new CompoundMessage(bagGift.bagItem.id, new AsyncActionCallback() {
                @Override
                public void onResult(final int code, Object result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1) {
                                // The pieces are used up by the merge.
                                bagGift.count -= bagGift.bagItem.limit;
                                if (callBack != null) {
                                    callBack.onGiftMerged();
                                }
                                dismiss();
                            } else {
                                CustomToast.showTextRes(activity, R.string.bagproduct_use_fail, 1000);
                                mergeButton.setEnabled(true);
                            }
                        }
                    });
                }
            }));
        }
    }

    /** Asks the server to turn the pieces of bag item id into its gift. */
    static final class CompoundMessage extends SessionManager.BaseSessionHttpMsg2 {
        private final String itemId;

        CompoundMessage(String itemId, AsyncActionCallback callback) {
            super(true);
            this.itemId = itemId;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/bag/compound";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("uid", AccountManager.getInstance().getUserId());
            paramMap.put("id", itemId);
            return paramMap;
        }

        @Override
        public String getPostTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String content) {
            if (TextUtils.isEmpty(content)) {
                return 2;
            }
            try {
                JSONObject jsonObject = new JSONObject(content);
                return jsonObject.optInt("status") == 200 ? 1 : 2;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }
}
