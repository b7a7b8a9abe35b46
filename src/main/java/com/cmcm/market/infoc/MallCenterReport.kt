/*
 * Sends "kewl_mall_center" events for the mall screen through BaseTracerImpl, then calls
 * LogUtils.log(). All six functions send the same thirteen fields. Numeric fields that a function
 * does not cover are "0", and p_name is "" when no product is involved. Some functions hard-code a
 * value: the second-tab show always sends showing "4", and the product click always sends click
 * "3".
 */
package com.cmcm.market.infoc

import com.cm.kinfoc.BaseTracerImpl
import com.cmcm.user.account.AccountManager
import com.cmcm.util.LogUtils

object MallCenterReport {
    /**
     * showing.toString() on a null Int gives the text "null". No default is put in its place.
     */
    fun reportShow(showing: Int?) {
        BaseTracerImpl("kewl_mall_center").set("showing", showing.toString()).set("click", "0").set("action", "0")
            .set("p_type", "0").set("p_id", "0").set("p_name", "").set("p_index", "0")
            .set("p_gold", "0").set("p_old_gold", "0").set("error_code", "0")
            .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1")
            .report()
        LogUtils.log()
    }

    /**
     * showing is fixed at "4" to mark a second-tab view, and productType goes in p_type.
     */
    fun reportSecondTabShow(productType: Int?) {
        BaseTracerImpl("kewl_mall_center").set("showing", "4").set("click", "0").set("action", "0")
            .set("p_type", "$productType").set("p_id", "0").set("p_name", "").set("p_index", "0")
            .set("p_gold", "0").set("p_old_gold", "0").set("error_code", "0")
            .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1")
            .report()
        LogUtils.log()
    }


    @JvmStatic
    fun reportClick(click: Int?) {
        BaseTracerImpl("kewl_mall_center").set("showing", "0").set("click", "$click").set("action", "0")
            .set("p_type", "0").set("p_id", "0").set("p_name", "").set("p_index", "0")
            .set("p_gold", "0").set("p_old_gold", "0").set("error_code", "0")
            .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1")
            .report()
        LogUtils.log()
    }

    /**
     * click is fixed at "3" for a product tap. A null pName is sent as "null" rather than "".
     */
    fun reportClickProduct(pId: Int?, pName: String?, pIndex: Int?, pGold: Int?, pOldGold: Int?) {
        BaseTracerImpl("kewl_mall_center").set("showing", "0").set("click", "3").set("action", "0")
            .set("p_type", "0").set("p_id", "$pId").set("p_name", "$pName").set("p_index", "$pIndex")
            .set("p_gold", "$pGold").set("p_old_gold", "$pOldGold").set("error_code", "0")
            .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1")
            .report()
        LogUtils.log()
    }

    @JvmStatic
    fun reportAction(action: Int?) {
        BaseTracerImpl("kewl_mall_center").set("showing", "0").set("click", "0").set("action", "$action")
            .set("p_type", "0").set("p_id", "0").set("p_name", "").set("p_index", "0")
            .set("p_gold", "0").set("p_old_gold", "0").set("error_code", "0")
            .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1")
            .report()
        LogUtils.log()
    }

    /**
     * A purchase outcome reuses the action field. It adds the product's id, name and prices plus
     * error_code, and leaves p_index at "0".
     */
    fun reportActionBuyResult(action: Int?, errorCode: Int?, pId: Int?, pName: String?, pGold: Int?, pOldGold: Int?) {
        BaseTracerImpl("kewl_mall_center").set("showing", "0").set("click", "0").set("action", "$action")
            .set("p_type", "0").set("p_id", "$pId").set("p_name", "$pName").set("p_index", "0")
            .set("p_gold", "$pGold").set("p_old_gold", "$pOldGold").set("error_code", "$errorCode")
            .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1")
            .report()
        LogUtils.log()
    }

}
