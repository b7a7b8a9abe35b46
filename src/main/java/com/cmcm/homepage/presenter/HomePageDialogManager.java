/*
 * Fetches the home page's popup instruction from the server and acts on it on the thread of a
 * caller-supplied Handler. fetchDialogs sends a HomePageDialogMessage, and its callback posts the
 * result to that handler. There result.type picks the action: type 1 parses a first-recharge offer
 * and shows FirstRechargeDialog, type 2 shows FirstRechargeRemindDialog, whose click reports
 * onConfirm, and type 3 passes a page URL to onOpenPage. operationListener is a public field read
 * only when a result or click is handled, so it can be set after fetchDialogs is called.
 */
package com.cmcm.homepage.presenter;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.homepage.bo.FirstRechargeBo;
import com.cmcm.homepage.bo.FirstRechargeGiftBo;
import com.cmcm.homepage.dialog.FirstRechargeDialog;
import com.cmcm.homepage.dialog.FirstRechargeRemindDialog;
import com.cmcm.homepage.message.HomePageDialogMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页弹窗对话框管理
 */
public class HomePageDialogManager {
    private FragmentActivity activity;
    public DialogOperationListener operationListener;

    public HomePageDialogManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the type 1 offer from price, firstTotalGold, presentList and tip1 to tip3. Missing
     * fields take the opt defaults (empty string or 0) rather than failing. Returns null when
     * dataStr is not a JSON object or any step throws.
     */
    private static FirstRechargeBo parseFirstRechargeBo(String dataStr) {
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            FirstRechargeBo bo = new FirstRechargeBo();
            bo.amount = jsonObject.optString("price");
            bo.rewardCount = jsonObject.optInt("firstTotalGold", 0);

            // 解析礼物列表
            JSONArray jsonArray = jsonObject.optJSONArray("presentList");
            // Without presentList, gifts is left as FirstRechargeBo initializes it; an empty array
            // gives an empty list.
            if (jsonArray != null) {
                List<FirstRechargeGiftBo> gifts = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object; the next
                    // field read then throws, and the catch turns the whole parse into null.
                    JSONObject child = jsonArray.optJSONObject(i);
                    FirstRechargeGiftBo giftBo = new FirstRechargeGiftBo();
                    giftBo.imageUrl = child.optString("icon");
                    giftBo.count = child.optInt("count");
                    giftBo.durationSeconds = child.optLong("time");
                    gifts.add(giftBo);
                }
                bo.gifts = gifts;
            }

            bo.tip1 = jsonObject.optString("tip1");
            bo.tip2 = jsonObject.optString("tip2");
            bo.tip3 = jsonObject.optString("tip3");

            return bo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns as soon as the request is sent. Dialogs are later created and shown on the handler's
     * thread, so the handler should be bound to the UI thread's Looper.
     */
    public final void fetchDialogs(final Handler handler) {
        AsyncActionCallback callback = new AsyncActionCallback() {

            @Override
            public final void onResult(final int code, final Object data) {
                // Posting moves all handling off the thread that delivers the HTTP callback, onto
                // the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        //拉取到需要弹出的对话框数据
                        if (code == 1) {
                            if (data != null && data instanceof HomePageDialogMessage.Result) {
                                HomePageDialogMessage.Result result = (HomePageDialogMessage.Result) data;
                                if (result == null || TextUtils.isEmpty(result.dataStr)) {
                                    return;
                                }
                                String dataStr = result.dataStr;
                                // Types other than 1, 2 and 3 match no case and are ignored.
                                switch (result.type) {
                                    case 1: {
                                        FirstRechargeBo bo = parseFirstRechargeBo(dataStr);
                                        // An offer that cannot be parsed shows no dialog.
                                        if (bo == null) {
                                            return;
                                        }
                                        final FirstRechargeDialog dialog = FirstRechargeDialog.create(activity, 7, "", "");
                                        dialog.setRechargeInfo(bo);
                                        dialog.clickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 首充弹窗的点击不回调listener
                                                if (operationListener != null) {
                                                    DialogOperationListener listener = operationListener;
                                                }
                                            }
                                        };
                                        dialog.show();
                                    }
                                    break;
                                    case 2: {
                                        // This dialog takes no payload data; dataStr only has to
                                        // be non-empty to reach here.
                                        FirstRechargeRemindDialog dialog = FirstRechargeRemindDialog.bindDialogManager(activity);
                                        dialog.clickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (operationListener != null) {
                                                    // The listener is read at click time, so one set
                                                    // after the dialog appears still gets the call.
                                                    operationListener.onConfirm();
                                                }
                                            }
                                        };
                                        dialog.show();
                                    }
                                    break;
                                    case 3: {
                                        String page = null;
                                        // A parse error is swallowed and leaves page null, which
                                        // the check below treats like a missing pageUrl.
                                        try {
                                            JSONObject jsonObject = new JSONObject(dataStr);
                                            page = jsonObject.optString("pageUrl");
                                        } catch (Exception e) {
                                        }
                                        // optString returns an empty string for a missing key, so
                                        // a payload without pageUrl opens nothing.
                                        if (!TextUtils.isEmpty(page)) {
                                            if (operationListener != null) {
                                                operationListener.onOpenPage(page);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        };
        HomePageDialogMessage message = new HomePageDialogMessage(callback);
        HttpManager.getInstance().send(message);
    }

    public interface DialogOperationListener {
        void onConfirm();

        void onOpenPage(String page);
    }
}
