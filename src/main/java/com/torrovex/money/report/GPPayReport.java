/*
 * Collects the fields of one payment attempt for the tracer named kewl_pay_details. fillData lets
 * the base class fill its data first and then writes these values under fixed keys. Numeric fields
 * use -1 to mean not set.
 */
package com.torrovex.money.report;

import com.cm.kinfoc.BaseTracerImpl;

public class GPPayReport extends BaseTracerImpl {
	public int abortCode = -1;
	public int queryUnfinishCode = -1;
	public String productId;
	public String transactionId;
	public String orderId;
	private int purchaseComplete = -1;
	private int startServerCb = -1;
	public int serverConfirmResult = -1;
	public int purchaseResult = -1;

	public GPPayReport() {
		super("kewl_pay_details");
	}

	public final void reset() {
		this.abortCode = -1;
		this.queryUnfinishCode = -1;
		// reset sets strings to empty, while a new instance keeps them null until reset is called.
		this.productId = "";
		this.transactionId = "";
		this.orderId = "";
		this.purchaseComplete = -1;
		this.startServerCb = -1;
		this.serverConfirmResult = -1;
		this.purchaseResult = -1;
	}

	@Override
	public final void fillData() {
		super.fillData();
		set("abort_code", this.abortCode);
		set("query_unfinish_code", this.queryUnfinishCode);
		set("transaction_id", this.transactionId);
		set("order_id", this.orderId);
		set("purchase_complete", this.purchaseComplete);
		set("start_server_cb", this.startServerCb);
		set("server_confirm_result", this.serverConfirmResult);
		set("purchase_result", this.purchaseResult);

	}
}
