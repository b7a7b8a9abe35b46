/*
 * Shows one mall product passed in through the launching intent, lets the user pick a quantity,
 * and buys it after a confirmation dialog. onClose builds the whole screen from product: images,
 * price with a struck-through old price, and stock and limit tags. It then resets the quantity
 * stepper with onReplay and, if the product can still be bought, steps it to one with onFallback.
 * quantity and product are the shared state: the stepper handlers keep quantity within the
 * remaining personal limit and the stock, and purchaseProduct checks the network and the balance
 * before calling MarketManager. The activity stays registered on EventBus from onCreate to
 * onDestroy so that timer ticks can count down expiration.
 */
package com.cmcm.market

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cm.common.device.DeviceUtils
import com.cm.common.util.NetworkUtil
import com.cm.common.util.ToastUtils
import com.cmcm.BloodEyeApplication
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.live.utils.DimenUtils
import com.cmcm.market.dialog.BuyResultDialog
import com.cmcm.market.dialog.PurchaseConfirmDialog
import com.cmcm.market.infoc.MallCenterReport
import com.cmcm.market.model.BuyMallProductMessage
import com.cmcm.market.model.MallProductsMessage
import com.cmcm.market.model.TimeTicker
import com.cmcm.user.account.AccountManager
import com.cmcm.util.OSVersionUtils
import com.cmcm.view.ServerFrescoImage
import com.cmcm.view.SingleLineTextView
import com.facebook.drawee.controller.ControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.live.royal.R
import de.greenrobot.event.EventBus
import java.io.Serializable

/**
 * Mall Gift Detail Activity
 */
class MallGiftsDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Helpers in the companion take the activity as a parameter and reach its internal and private
     * members directly.
     */
    companion object {
        
        /**
         * Sends the product serialized under "extra_product", the same key onCreate reads back.
         */
        fun start(context: Context, product: MallProductsMessage.Result) {
            // Launching from an already destroyed activity is silently skipped.
            if (context is BaseActivity && context.wasDestroyed()) {
                return
            }
            val intent = Intent(context, MallGiftsDetailActivity::class.java)
            intent.putExtra("extra_product", product as Serializable)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the
            // version helper decides whether to add it.
            if (context !is android.app.Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Buys the selected quantity. With no network it shows a toast and stops; a total above
         * the account balance shows the result dialog and reports the failure; otherwise it shows
         * the progress dialog and sends the request with a listener bound to this activity.
         */
        private fun purchaseProduct(activity: MallGiftsDetailActivity) {
            if (!NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_network_error, 0)
                return
            } else {
                val buyUserInfo = AccountManager.getInstance().currentAccount
                // Throws if product or its gold is null. Example: 3 units at 50 gold cost 150,
                // which fails against a balance of 120.
                val totalCost = activity.quantity * activity.product?.gold!!
                if (totalCost > buyUserInfo.gold) {
                    BuyResultDialog.createDialog(activity, activity.product?.productType!!, 2, null).show()
                    MallCenterReport.reportActionBuyResult(
                        2,
                        1202,
                        activity.product?.id,
                        activity.product?.name,
                        activity.product?.gold,
                        activity.product?.oldGold
                    )
                } else {
                    // The progress dialog is left showing here; nothing in this method dismisses
                    // it.
                    activity.progressDialog?.show()
                    val buyProductListener = PurchaseProductListener(activity)
                    MarketManager.buyProduct(buyProductListener,
                        activity.product?.productType!!,
                        activity.product?.id!!,
                        activity.quantity)
                }
            }
        }

        // Shows the purchase result after a short delay
        internal fun onPurchaseResult(activity: MallGiftsDetailActivity, result: BuyMallProductMessage.Result?) {
            // The runnable holds the activity and the result and runs on the activity's main
            // handler 200 ms later.
            activity.mainHandler.postDelayed(FinishAndPostResultRunnable(activity, result), 200L)
        }

        /**
         * Copies the server's view of the product onto the local one so that stock, limits and
         * expiration reflect the purchase; a null result or null product leaves it unchanged.
         */
        internal fun updateProductFromResult(activity: MallGiftsDetailActivity, result: BuyMallProductMessage.Result?) {
            if (result == null) return
            activity.product?.id = result.id
            activity.product?.reserve = result.reserve
            activity.product?.expiration = result.expiration
            activity.product?.gold = result.gold
            activity.product?.oldGold = result.oldGold
            activity.product?.productType = result.productType
            activity.product?.limits = result.limits
            activity.product?.myLimit = result.myLimit
        }
    }

    /**
     * Created in onCreate and set to null in onDestroy; purchaseProduct shows it before the buy
     * request.
     */
    internal var progressDialog: ProgressDialog? = null
    /**
     * Deserialized from the intent; onClose, onFallback and the click handlers dereference its
     * price, stock and limit fields with !!, so they require it to be set.
     */
    internal var product: MallProductsMessage.Result? = null
    private var inflater: LayoutInflater? = null
    /**
     * Number of units selected, kept between 0 and the remaining limit and stock by the stepper
     * handlers; onReplay resets it to 0.
     */
    private var quantity = 0
    /**
     * Cleared by onReplay and set again by onClose just before its final availability check.
     */
    private var needsRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_gifts_detail)
        progressDialog = ProgressDialog(this)
        // Guarded so the activity is never registered twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Uses the application context; it is used only to inflate the icon rows.
        inflater = LayoutInflater.from(BloodEyeApplication.getInstance())
        if (intent != null && intent.hasExtra("extra_product")) {
            product = intent.getSerializableExtra("extra_product") as MallProductsMessage.Result?
        }
        // onClose is the full rebuild from product, and onCreate uses it for the first render.
        onClose()
    }

    /**
     * Rebuilds everything from product, so it can run again after the product fields change.
     * Listeners are reattached on each call, and both containers are cleared first so that views
     * are not duplicated.
     */
    internal fun onClose() {
        // Resets quantity and disables every button before the check at the end decides whether to
        // enable them again.
        onReplay()
        needsRefresh = true
        
        val buyUserInfo = AccountManager.getInstance().currentAccount
        findViewById<TextView>(R.id.mall_balance_tv)!!.text = buyUserInfo.gold.toString()
        findViewById<TextView>(R.id.introduceTV)!!.text = product?.introduce
        
        findViewById<ImageView>(R.id.mall_product_back)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.purchase_quantity_reduce)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.purchase_quantity_add)!!.setOnClickListener(this)
        findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.setOnClickListener(this)
        
        findViewById<LinearLayout>(R.id.productContainerLayout)!!.removeAllViews()
        
        val icons = product?.icons
        // The icon row is used only for product type 17 with at least one icon; every other case
        // shows the single detail image.
        if (icons.isNullOrEmpty() || product?.productType != 17) {
            findViewById<LinearLayout>(R.id.productContainerLayout)!!.visibility = View.GONE
            findViewById<com.cmcm.view.ServerFrescoImage>(R.id.largeImage)!!.visibility = View.VISIBLE
            
            findViewById<com.cmcm.view.ServerFrescoImage>(R.id.largeImage)!!.displayImage(
                if (product?.detailIcon != null) Uri.parse(product?.detailIcon) else null,
                object : ControllerListener<Any?> {
                    override fun onSubmit(id: String?, callerContext: Any?) {}
                    // Resizes only once the final image has loaded, and it skips missing or
                    // zero-sized info so that the division below never divides by zero.
                    override fun onFinalImageSet(id: String?, imageInfo: Any?, anim: Animatable?) {
                        val info = imageInfo as ImageInfo?
                        if (info != null && info.height != 0 && info.width != 0) {
                            if (findViewById<com.cmcm.view.ServerFrescoImage>(R.id.largeImage) != null &&
                                findViewById<com.cmcm.view.ServerFrescoImage>(R.id.largeImage)!!.layoutParams != null) {
                                val layoutParams = findViewById<com.cmcm.view.ServerFrescoImage>(R.id.largeImage)!!.layoutParams
                                // Keeps the image's aspect ratio at a width of 200 dp. Example: an
                                // image 400 wide and 600 tall gets 1.5 times the pixel size of 200
                                // dp; integer arithmetic truncates.
                                layoutParams.height = info.height *
                                        DeviceUtils.dpToPx(BloodEyeApplication.getInstance(), 200.0f) / info.width
                                findViewById<com.cmcm.view.ServerFrescoImage>(R.id.largeImage)!!.layoutParams = layoutParams
                            }
                        }
                    }
                    override fun onIntermediateImageSet(id: String?, imageInfo: Any?) {}
                    override fun onFailure(id: String?, throwable: Throwable?) {}
                    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {}
                    override fun onRelease(id: String?) {}
                })
        } else {
            findViewById<LinearLayout>(R.id.productContainerLayout)!!.visibility = View.VISIBLE
            findViewById<com.cmcm.view.ServerFrescoImage>(R.id.largeImage)!!.visibility = View.GONE
            
            // Each icon gets its own inflated row showing its image and "name xnum", for example
            // "Rose x3".
            icons.forEach { iconItem ->
                val view = inflater?.inflate(R.layout.layout_mall_gif_large_item, null)
                val iconImg = view?.findViewById<View>(R.id.gift_icon_imageview) as ServerFrescoImage
                val countText = view?.findViewById<View>(R.id.gift_count_tv) as TextView
                
                iconImg.displayImage(
                    if (iconItem.img != null) Uri.parse(iconItem.img) else null, 
                    null)
                countText.text = "${iconItem.name} x${iconItem.num}"
                
                findViewById<LinearLayout>(R.id.productContainerLayout)!!.addView(view)
            }
        }
        
        findViewById<TextView>(R.id.nameTV)!!.text = product?.name
        findViewById<TextView>(R.id.goldTV)!!.text = product?.gold?.toString()
        findViewById<TextView>(R.id.oldGoldTV)!!.text = product?.oldGold?.toString()
        // Adds the strike-through flag to the existing paint flags so that the old price reads as
        // crossed out.
        findViewById<TextView>(R.id.oldGoldTV)!!.paint.flags = findViewById<TextView>(R.id.oldGoldTV)!!.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        
        findViewById<LinearLayout>(R.id.tagContainerLayout)!!.removeAllViews()
        
        // A negative reserve shows no stock tag; a null reserve throws.
        if (product?.reserve!! >= 0) {
            val stockTag = onReplay2()
            stockTag.text = String.format(baseContext.resources.getString(R.string.stock_tag), product?.reserve?.toString())
            findViewById<LinearLayout>(R.id.tagContainerLayout)!!.addView(stockTag)
        }
        
        // Example: limits 5 and myLimit 2 give a tag showing 3. A negative limits or a used-up
        // limit shows no tag.
        val remainingLimit = product?.limits!! - product?.myLimit!!
        if (product?.limits!! >= 0 && remainingLimit > 0) {
            val limitTag = onReplay2()
            limitTag.text = String.format(baseContext.resources.getString(R.string.restriction_tag), remainingLimit.toString())
            findViewById<LinearLayout>(R.id.tagContainerLayout)!!.addView(limitTag)
        }
        
        // needsRefresh was set to true earlier in this method, so this block runs on each call.
        if (needsRefresh) {
            val reserve = product?.reserve
            val limits = product?.limits
            val myLimit = product?.myLimit
            // A used-up limit or zero stock leaves quantity at 0 with everything disabled.
            // Otherwise onFallback steps quantity from 0 to 1. Example: limits 5, myLimit 2 and
            // reserve 10 give quantity 1 with + still enabled.
            if (limits!! <= myLimit!!) {
                onReplay()
            } else if (reserve == 0) {
                onReplay()
            } else {
                onFallback()
            }
        }
    }

    /**
     * Builds a small gray rounded tag with 6 dp horizontal padding, used for both the stock tag
     * and the limit tag.
     */
    private fun onReplay2(): TextView {
        val tag = TextView(baseContext)
        tag.setBackgroundResource(R.drawable.gray_99_stroke_radius_33)
        tag.setTextColor(0xFF999999.toInt())
        tag.gravity = Gravity.CENTER
        tag.setPaddingRelative(DimenUtils.dpToPx(6.0f), 0, DimenUtils.dpToPx(6.0f), 0)
        return tag
    }

    /**
     * After an activity started with request code 1001 returns, only the balance label is
     * refreshed, whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            val buyUserInfo = AccountManager.getInstance().currentAccount
            findViewById<TextView>(R.id.mall_balance_tv)!!.text = buyUserInfo.gold.toString()
        }
    }

    /**
     * Returns the stepper to its empty state: quantity 0, both labels "0", and all three buttons
     * disabled. It also runs when the product expires.
     */
    private fun onReplay() {
        setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_reduce)!!)
        setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_add)!!)
        setPurchaseButtonEnabled(false)
        findViewById<TextView>(R.id.purchase_quantity_number)!!.text = "0"
        findViewById<TextView>(R.id.mall_cast_total_tv)!!.text = "0"
        quantity = 0
        needsRefresh = false
    }

    /**
     * In the disabled branch the listener stays attached; clearing isClickable is what stops taps.
     * The enabled branch reattaches the listener.
     */
    private fun setPurchaseButtonEnabled(enabled: Boolean) {
        if (enabled) {
            findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.isClickable = true
            findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.setOnClickListener(this)
            findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.setSingleTextColor(android.graphics.Color.WHITE)
            findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.setBackgroundResource(R.drawable.pink_button_bg_radius_33)
        } else {
            findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.isClickable = false
            findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.setSingleTextColor(0xFFAFAFAF.toInt())
            findViewById<SingleLineTextView>(R.id.mall_purchase_btn)!!.setBackgroundResource(R.drawable.gray_button_bg_radius_33)
        }
    }

    /**
     * Follows the same enable pattern for the + and - buttons and differs only in text color.
     */
    private fun setQuantityButtonEnabled(enabled: Boolean, button: TextView) {
        if (enabled) {
            button.isClickable = true
            button.setOnClickListener(this)
            button.setTextColor(0xFF999999.toInt())
        } else {
            button.isClickable = false
            button.setTextColor(0xFFD3D3D3.toInt())
        }
    }

    /**
     * Handles +: it adds one unit when another fits under limits minus myLimit and either reserve
     * is -1 or the stock covers the new quantity. It then works out whether a further step would
     * still fit.
     */
    private fun onFallback() {
        val reserve = product?.reserve
        val limits = product?.limits
        val myLimit = product?.myLimit
        
        if (quantity < limits!! - myLimit!!) {
            // Example: reserve 2 with quantity 1 allows a step to 2, while reserve 1 with quantity
            // 1 does not. A negative reserve other than -1 never allows a step here.
            if (reserve!! == -1 || (reserve >= 0 && reserve >= quantity + 1)) {
                quantity++
                findViewById<TextView>(R.id.purchase_quantity_number)!!.text = quantity.toString()
                onFirstLoad()
                
                // Checks one unit ahead after this step; here any negative reserve counts as
                // enough stock.
                if (quantity < limits - myLimit && (reserve < 0 || reserve >= quantity + 1)) {
                    setQuantityButtonEnabled(true, findViewById<TextView>(R.id.purchase_quantity_add)!!)
                } else {
                    setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_add)!!)
                }
            } else {
                setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_add)!!)
            }
        } else {
            setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_add)!!)
        }
        
        // Any positive quantity makes reduce and purchase usable.
        if (quantity > 0) {
            setQuantityButtonEnabled(true, findViewById<TextView>(R.id.purchase_quantity_reduce)!!)
            setPurchaseButtonEnabled(true)
        } else {
            setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_reduce)!!)
            setPurchaseButtonEnabled(false)
        }
    }

    /**
     * A null view returns without doing anything.
     */
    override fun onClick(v: View?) {
        when (v?.id ?: return) {
            R.id.mall_product_back -> finish()
            // Lowers quantity by one, never below zero, then recomputes all three buttons. + comes
            // back when the freed unit fits under the same limit and stock rule as onFallback.
            R.id.purchase_quantity_reduce -> {
                val reserve = product?.reserve
                val limits = product?.limits
                val myLimit = product?.myLimit
                
                if (quantity > 0) {
                    quantity--
                    findViewById<TextView>(R.id.purchase_quantity_number)!!.text = quantity.toString()
                    onFirstLoad()
                    if (quantity > 0) {
                        setQuantityButtonEnabled(true, findViewById<TextView>(R.id.purchase_quantity_reduce)!!)
                    } else {
                        setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_reduce)!!)
                    }
                } else {
                    setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_reduce)!!)
                }
                
                // Example: limits 3, myLimit 1, reserve -1 and quantity now 1 enable + again,
                // since 1 is below 2.
                if (quantity < limits!! - myLimit!! && (reserve!! == -1 || (reserve >= 0 && reserve >= quantity + 1))) {
                    setQuantityButtonEnabled(true, findViewById<TextView>(R.id.purchase_quantity_add)!!)
                } else {
                    setQuantityButtonEnabled(false, findViewById<TextView>(R.id.purchase_quantity_add)!!)
                }
                
                if (quantity > 0) {
                    setPurchaseButtonEnabled(true)
                } else {
                    setPurchaseButtonEnabled(false)
                }
            }
            R.id.purchase_quantity_add -> onFallback()
            // The purchase runs only after the user confirms in the dialog. Opening, confirming
            // and canceling each send their own click report.
            R.id.mall_purchase_btn -> {
                PurchaseConfirmDialog.createDialog(this, object : PurchaseConfirmDialog.CallBack {
                    override fun onConfirm() {
                        purchaseProduct(this@MallGiftsDetailActivity)
                        MallCenterReport.reportClick(5)
                    }

                    override fun onCancel() {
                        MallCenterReport.reportClick(6)
                    }
                }).show()
                MallCenterReport.reportClick(4)
            }
        }
    }

    /**
     * Writes quantity times unit price into the total label, for example 2 units at 30 give 60; it
     * throws if product or its gold is null.
     */
    private fun onFirstLoad() {
        val total = quantity * product?.gold!!
        findViewById<TextView>(R.id.mall_cast_total_tv)!!.text = total.toString()
    }

    /**
     * Unregisters from EventBus and dismisses a progress dialog that is still showing before
     * dropping the reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (progressDialog != null) {
            if (progressDialog?.isShowing!!) {
                progressDialog?.dismiss()
            }
            progressDialog = null
        }
    }

    /**
     * EventBus delivers each timer tick here on the main thread. An expiration of -1 is never
     * counted down.
     */
    fun onEventMainThread(event: TimeTicker.TickBean) {
        if (product?.expiration != null) {
            if (product?.expiration == -1) {
                return
            }
            // Counts down by one per tick. At 0 or below the stepper is reset, so the product can
            // no longer be bought from this screen. Example: an expiration of 2 resets after the
            // second tick.
            product?.expiration = product?.expiration!! - 1
            if (product?.expiration!! <= 0) {
                onReplay()
            }
        }
    }
}
