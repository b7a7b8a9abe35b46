/*
 * Base class for payment managers that holds the activity, handler and UI callback a payment flow
 * needs and reports the init outcome. It also supplies do-nothing defaults for the lifecycle,
 * reporting, inventory and purchase hooks that subclasses can override. The init outcome comes
 * from the resultReady and initDone flags. notifyResult delivers it to UICallback.onInitResult on
 * the main thread, posting through the handler when called from another thread. setProcessing and
 * cancel change resultReady and then announce the outcome again.
 */
package com.torrovex.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.CashDialog;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.IabHelper;
import com.torrovex.money.util.IabResult;

import java.util.List;

public class BasePayMgr {

	public String productId;
	protected boolean resultReady = false;
	public boolean isPaying = false;
	protected UICallback uiCallback;
	public int errorCode = -10;
	/**
	 * Read from string resources once, when the class is initialized, so ApplicationDelegate must
	 * already hold a context by then.
	 */
	public static final String firstRechargePrice = ApplicationDelegate.getContext().getString(R.string.firstrecharge_price);
	public int payType = -1;
	protected Handler handler;
	protected Activity activity;
    protected boolean isActive;
    protected boolean initDone = false;
    public BasePayMgr(int mPayType, Activity context, UICallback uiCallback,
                      Handler handler, boolean isActive) {
		// The parameter is already typed Activity, so this test fails only for null, and a null
		// context throws IllegalArgumentException.
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("context must be activity!");
		}
		this.activity = (Activity) context;
		this.handler = handler;
		this.uiCallback = uiCallback;
        this.payType = mPayType;
        this.isActive = true;
	}

	public final void setActivity(Activity context) {
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("context must be activity!");
		}
		activity = context;
	}

	public final void cancel() {
		resultReady = false;
		notifyInitResult();
	}

	protected final void notifyResult(final boolean result) {
        // Off the main thread the callback is posted to handler, which must then be non-null; on
        // the main thread it runs synchronously.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    uiCallback.onInitResult(result);
                }
            });
        } else {
            uiCallback.onInitResult(result);
        }
	}

	protected final void notifyInitResult() {
		// The result is true if either flag is set, so after cancel clears resultReady the
		// reported value is true only when initDone is set.
		if (resultReady || initDone) {
            notifyResult(true);
		} else {
            notifyResult(false);
		}

	}

	/**
	 * Marks an operation as running (or done) in resultReady, which the entry points check before
	 * starting another, and announces the change.
	 */
	protected final void setProcessing(boolean processing) {
		resultReady = processing;
		notifyInitResult();
	}

	/**
	 * Returns null for a null context. Otherwise it builds the dialog from dlg_pay_init_failed,
	 * sets the title and reason text, makes the reason area visible and returns the dialog without
	 * showing it.
	 */
	public static CashDialog createInitFailedDialog(Context context) {
		if (context == null) {
			return null;
		}
		CashDialog dlg = new CashDialog(context);
		dlg.inflateContent(R.layout.dlg_pay_init_failed);
		TextView tv = (TextView) dlg.findDialogView(R.id.cash_title);
		tv.setText(R.string.init_pay_failed_title);
		View v = dlg.findDialogView(R.id.area_reason);
		TextView tvMsg = (TextView) dlg.findDialogView(R.id.id_withdraw_reason);
		v.setVisibility(View.VISIBLE);
		tvMsg.setText(R.string.init_pay_failed_explainion);
		return dlg;
	}

	public void onDestroy() {
	}

	protected void onPause() {
	}

	protected void onResume() {
	}

	public void onPayResult(String result) {
	}

	/**
	 * The base returns null, so a manager that does not override this has no reporter.
	 */
	public GPBillingReporter getReporter() {
		return null;
	}

	public void reportUiData(boolean success, GPBillingReporter.GPBillingUIDataContext reportContext,
	                         long uiStartTm, long uiEndTm, long netTime, String orderId, String pid) {
	}

	public void queryInventory(List<Commodity> skus, IabHelper.QueryInventoryFinishedListener listener) {}

	/**
	 * The base handles no activity result and returns false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
		return false;
	}

	public void onPayStart() {
	}
	
	public void onPayError(int errorCode, String msg) {
	}

    public void onCommodityLoaded(Commodity commodity) { }

	public SkuDetails getSkuDetails(String realSkuId) {
		return null;
	}

	public interface UICallback {
		void onErrorCode(int errorCode);
		void onInitResult(boolean result);
		void onIabPurchaseResult(boolean result, IabResult iabResult, int consumeResult, String productId);
		void onPurchaseResult(boolean isSuccess, int giftType, int amount, String payType);
		void onPurchaseFailed(boolean status, String result);
	}

	public boolean isSubscribing = false;
	public int retryCount = 0;
}
