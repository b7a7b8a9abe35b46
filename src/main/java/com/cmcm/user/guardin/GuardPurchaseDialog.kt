/*
 * Shows a bottom-anchored purchase sheet where the user picks a charge stage and a duration for a
 * guard tier, sees the price, and buys it with gold. onViewCreated selects the starting
 * ChargeStage on the shared guardStage, wires the stage list and the duration popup, and starts a
 * guard-info request. Each change of stage or duration writes into guardStage and then calls
 * updateTimeView and refreshPurchaseViews, which re-read it to redraw the label, prices and buy
 * button. The buy button checks the balance, opens a PurchaseDialog and, on confirm, sends
 * GuardRequest.purchase, whose result either opens recharge or shows a success dialog that closes
 * this one.
 */
package com.cmcm.user.guardin

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.cm.common.device.DeviceUtils
import com.cm.common.runtime.ApplicationDelegate
import com.cm.common.util.ToastUtils
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.cmlive.activity.fragment.BaseDialogFra
import com.cmcm.kotlin.message.ResultListener
import com.cmcm.live.utils.CommonsSDK
import com.cmcm.live.utils.DimenUtils
import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.livesdk.CalvaTraClient
import com.cmcm.livesdk.R
import com.cmcm.notification.ActivityAct
import com.cmcm.user.account.AccountManager
import com.cmcm.user.guardin.adapter.ChargeStageAdapter
import com.cmcm.user.guardin.adapter.PrivilegeAdapter
import com.cmcm.user.guardin.message.GuardFansInfo
import com.cmcm.user.guardin.message.GuardInfos
import com.cmcm.user.guardin.message.GuardRequest
import com.cmcm.user.guardin.message.PurchaseData
import com.torrovex.cmvideo.chat.manager.ILiveContextWrapper
import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager

import de.greenrobot.event.EventBus

/**
 * Callers must set guardStage before the view is created, because the click handlers and
 * updateTimeView dereference it with !!; liveId, anchorId and ownerId are passed unchanged to the
 * requests.
 */
class GuardPurchaseDialog : BaseDialogFra() {
    /**
     * Both lateinit views are bound in onViewCreated, so calling updateTimeView or opening the
     * popup before that throws.
     */
    lateinit var selectTimeText: TextView
    lateinit var arrowImage: ImageView
    private lateinit var selectLayout: View
    var guardStage: GuardStage? = null
    var liveId: String = ""
    var anchorId: String = ""
    var ownerId: String = ""
    /**
     * When true, onViewCreated overrides guardStage.currentType with 2 before picking the starting
     * stage.
     */
    var superOnly: Boolean = false
    /**
     * Holds the most recently built duration popup; each click on the duration label replaces it
     * with a new one.
     */
    var popup: PopupWindow? = null
    var callback: GuardPurchaseCallback? = null

    /**
     * Builds the duration chooser popup from the selected stage's selectTimes, with one row per
     * option and a 1dp divider between rows but not after the last one.
     */
    val timeClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val anchor = selectTimeText
            // Both !! here throw if guardStage or its current stage is null at click time.
            val times = guardStage!!.currentChargeStage!!.selectTimes
            val layout = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.guard_time_popup, null)
            val gradeContainer = layout.findViewById<LinearLayout>(R.id.grade_container)!!
            popup = PopupWindow(layout, DimenUtils.dpToPx(100F), DeviceUtils.dpToPx(ApplicationDelegate.getContext(), 195F))
            for (i in 0 until times.size) {
                val time = times.get(i)
                val textView = TextView(context)
                textView.text = time.stage.toString()
                textView.setTextColor(-12895424)
                textView.textSize = 12F
                textView.gravity = Gravity.CENTER
                // Picking a row stores that option on the current stage, rewrites the label,
                // closes the popup, then recomputes prices, in that order, because
                // refreshPurchaseViews reads the newly stored selectTime.
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (guardStage!!.currentChargeStage != null) {
                            guardStage!!.currentChargeStage!!.selectTime = time
                        }
                        updateTimeView()
                        popup?.dismiss()
                        refreshPurchaseViews()
                    }
                })
                gradeContainer.addView(textView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DeviceUtils.dpToPx(ApplicationDelegate.getContext(), 30F)))
                if (i != times.size - 1) {
                    val sep = View(context)
                    sep.setBackgroundColor(-2894893)
                    gradeContainer.addView(sep, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DeviceUtils.dpToPx(ApplicationDelegate.getContext(), 1F)))
                }
            }

            popup!!.setOnDismissListener(GuardPurchaseDialogClosure9(this@GuardPurchaseDialog))
            popup!!.isOutsideTouchable = true
            popup!!.isTouchable = true
            popup!!.isFocusable = false
            popup!!.update()
            // A background drawable is set so that touches outside the popup can dismiss it.
            popup!!.setBackgroundDrawable(BitmapDrawable())
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            val width = anchor.width
            // The x offset centres the popup over the anchor and the y offset puts its bottom edge
            // at the anchor's top; for example an anchor at x=200 and 300px wide with a 200px
            // popup gives x = 200 + (300 - 200) / 2 = 250. Any exception from showing is swallowed
            // and the steps below still run.
            try {
                popup!!.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + (width - popup!!.width) / 2, location[1] - popup!!.height)
            } catch (e: Exception) {

            }

            arrowImage.setImageResource(R.drawable.grade_arrow_open)
            // Removing both click listeners stops a second popup being built while one is open;
            // nothing in this class attaches timeClickListener again after this.
            selectTimeText.setOnClickListener(null)
            arrowImage.setOnClickListener(null)
        }
    }


    /**
     * Makes a title-less dialog whose window is sized to the full screen, gravity BOTTOM, with a
     * transparent background and the bonus_dialog_anim animations; tapping outside cancels it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, theme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            val wl = window.attributes
            wl.width = DimenUtils.getScreenWidth()
            wl.height = DimenUtils.getScreenHeight()
            window.attributes = wl
            window.decorView.setPaddingRelative(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setWindowAnimations(R.style.bonus_dialog_anim)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // contentView is the root that every later findViewById in this class searches, so it must
        // be assigned here before onViewCreated runs.
        contentView = inflater.inflate(R.layout.dialog_guard_purchase, container, false)
        contentView.minimumWidth = DimenUtils.getScreenWidth()
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectLayout = contentView.findViewById<View>(R.id.guard_select_layout)!!
        selectTimeText = selectLayout.findViewById<TextView>(R.id.guard_select_time)!!
        arrowImage = selectLayout.findViewById<ImageView>(R.id.guard_select_arrow)!!
        selectTimeText.setOnClickListener(timeClickListener)
        arrowImage.setOnClickListener(timeClickListener)

        // The transparent area fills the space above the panel; tapping it dismisses the dialog.
        val transparent = contentView.findViewById<View>(R.id.transparent_area)!!
        transparent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        // The panel is built only when isActive() is true and guardStage has at least one charge
        // stage; otherwise the loading bar stays as it is and refreshPurchaseViews is not called
        // here.
        if (isActive()) {
            val guardStage = this.guardStage
            if (guardStage != null) {
                val chargeStages = guardStage.chargeStages

                if (chargeStages != null && chargeStages.size > 0) {
                    var currentType = guardStage.currentType
                    // Opening for the super guard always preselects type 2
                    if (superOnly) {
                        currentType = 2
                    }
                    // If several stages share the wanted type, the last one in the list is the one
                    // kept.
                    for (chargeStage in chargeStages) {
                        if (currentType == chargeStage.type) {
                            guardStage.chargeStage = chargeStage
                        }
                    }
                    var currentChargeStage = guardStage.currentChargeStage
                    // Falls back to the first stage in the list when no stage matched the wanted
                    // type.
                    if (currentChargeStage == null) {
                        currentChargeStage = chargeStages.get(0)
                        guardStage.chargeStage = currentChargeStage
                    }
                    val activity = this.activity
                    val root = contentView
                    // When the host activity is an ILiveContextWrapper, the dialog manager it
                    // exposes is told to refresh its bottom entries.
                    if (activity is ILiveContextWrapper) {
                        val liveSDKContext = (activity as ILiveContextWrapper).onReplay2()
                        if (liveSDKContext != null) {
                            val manager = liveSDKContext.getManager("MANAGER_DIALOG") as IDialogManager?
                            manager?.refreshBottomEntries()
                        }
                    }
                    val loadingBar = root.findViewById<ProgressBar>(R.id.bar_loading)!!
                    loadingBar.visibility = View.GONE
                    val panel = root.findViewById<ViewGroup>(R.id.layout_panel)!!
                    panel.visibility = View.VISIBLE
                    panel.minimumWidth = DimenUtils.getScreenWidth()
                    // With an existing guard the header names the tier from the starting stage
                    // type (1, 2 and 3 each have a string, any other type leaves it empty);
                    // without one it shows the generic duration text.
                    val hasCurrentStage = guardStage.hasCurrentStage()
                    val purchaseHeadText = root.findViewById<TextView>(R.id.tv_purchase_hint_head)!!
                    if (hasCurrentStage) {
                        val type = currentChargeStage.type
                        when (type) {
                            1 -> purchaseHeadText.text = ApplicationDelegate.getContext().getResources().getString(R.string.guard_angel_enable)
                            2 -> purchaseHeadText.text = ApplicationDelegate.getContext().getResources().getString(R.string.guard_super_enable)
                            3 -> purchaseHeadText.text = ApplicationDelegate.getContext().getResources().getString(R.string.guard_knight_enable)
                            else -> purchaseHeadText.text = ""
                        }


                    } else {
                        purchaseHeadText.text = ApplicationDelegate.getContext().getResources().getString(R.string.duration_guardian)
                    }
                    val guardDetail = root.findViewById<ImageView>(R.id.img_guard_detail)!!
                    guardDetail.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The rules page URL is the fans rule address with the account's
                            // country code and type=0 appended as query parameters.
                            ActivityAct.launchWithUrl(activity, ServerAddressUtils.getFansRuleUrl() + "?country_code=" + AccountManager.getInstance().getCurrentAccount().countryCode + "&type=0", false)

                        }
                    })

                    val privilegeList = root.findViewById<RecyclerView>(R.id.list_privilege)!!
                    // The privilege grid uses three columns and blocks scrolling in both
                    // directions.
                    privilegeList.setLayoutManager(object : GridLayoutManager(activity, 3) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }

                        override fun canScrollHorizontally(): Boolean {
                            return false
                        }
                    })
                    val privilegeAdapter = PrivilegeAdapter(activity)
                    privilegeList.setAdapter(privilegeAdapter)
                    privilegeAdapter.setSelectedStage(currentChargeStage.type)
                    val chargeStageList = root.findViewById<RecyclerView>(R.id.list_charge_stage)!!
                    chargeStageList.setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))
                    val chargeStageAdapter = ChargeStageAdapter(guardStage)
                    // Selecting a stage first updates the privilege grid and stores the stage on
                    // guardStage, so the label and price refresh that follow read the new stage.
                    chargeStageAdapter.onStageSelectedListener = object : ChargeStageAdapter.OnStageSelectedListener {
                        override fun onStageSelected(stage: GuardStage.ChargeStage) {
                            privilegeAdapter.setSelectedStage(stage.type)
                            this@GuardPurchaseDialog.guardStage!!.chargeStage = stage
                            updateTimeView()
                            refreshPurchaseViews()
                        }
                    }
                    chargeStageList.setAdapter(chargeStageAdapter)
                    refreshPurchaseViews()
                }
            }
        }
        // Runs even when the panel setup above was skipped, and throws if guardStage is null.
        updateTimeView()
        // Shows the current user's guard badge row only when the request reports ok == 1 with a
        // non-null result and the fragment is still active; if the result has no fans info the row
        // is hidden.
        val listener = object : ResultListener<Any?> {
            override fun onResult(ok: Int, res: Any?) {
                val guardInfo = res as GuardInfos?
                var self: GuardFansInfo? = null
                if (ok == 1 && guardInfo != null) {
                    if (guardInfo!!.hasFansInfo()) {
                        self = guardInfo!!.getFansInfo()
                    }
                    if (isActive()) {
                        val activity = this@GuardPurchaseDialog.activity!!
                        val bar = contentView.findViewById<View>(R.id.bar_loading) as ProgressBar
                        val contentMember = contentView.findViewById<View>(R.id.guardStarLayout)!!
                        val iconImage = contentMember.findViewById<GuardStarView>(R.id.view_guard_star)!!
                        val mine = AccountManager.getInstance().getUserId()
                        if (self != null) {
                            contentMember.visibility = View.VISIBLE
                            iconImage.setGuardInfo(DimenUtils.dpToPx(30F), self!!.avatar, R.drawable.default_icon, self!!.isStealth)
                            // The last argument is true when the fans info belongs to someone
                            // other than the logged-in user.
                            GuardStarBarController(contentMember, self, GuardPurchaseDialogClosure8(this@GuardPurchaseDialog, bar, activity), !mine.equals(self!!.uid))
                        } else {
                            contentMember.visibility = View.GONE
                        }
                    }
                }
            }
        }

        GuardRequest.loadGuardInfo(liveId, 1, 1, listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Copies the selected duration's stage text into the label and resets the arrow to its closed
     * image; with no current stage or no selected time it changes nothing.
     */
    fun updateTimeView() {
        val time = guardStage!!.currentChargeStage?.getSelectTime()
        if (time != null) {
            selectTimeText.text = time.stage
            arrowImage.setImageResource(R.drawable.grade_arrow_close)
        }
    }

    /**
     * Redraws prices, button text, remaining days and the buy button's enabled state from
     * guardStage; it returns early when there is no guardStage, no current stage or no selected
     * time.
     */
    fun refreshPurchaseViews() {
        val guard = this.guardStage
        val stage: GuardStage.ChargeStage = guard?.currentChargeStage
                ?: return
        val time: GuardStage.GuardSelectTime = stage.getSelectTime()
                ?: return

        val selectStageType = stage.type
        val hasCurrentStage = guard.hasCurrentStage()
        val renewing = guard.renew
        val currentType = guard.currentType
        // Negative remaining days are shown as 0, so leftDay -3 becomes 0.
        val leftDay = Math.max(guard.leftDay, 0)
        val activity = requireActivity()
        val root = contentView
        val purchaseLayout = root.findViewById<ViewGroup>(R.id.layout_purchase)!!
        val renewLayout = root.findViewById<ViewGroup>(R.id.layout_renew_info)!!
        val renewHint = root.findViewById<TextView>(R.id.tv_renew_hint_bottom)!!
        val discountLayout = root.findViewById<View>(R.id.layout_discount_price)!!

        val discountText = root.findViewById<TextView>(R.id.txt_discount_price)!!
        val priceText = root.findViewById<TextView>(R.id.txt_price)!!
        val purchaseText = root.findViewById<TextView>(R.id.txt_purchase)!!
        val leftTimeText = root.findViewById<TextView>(R.id.tv_left_time)!!

        // With no existing guard the buy button is always enabled and no renewal info is shown.
        if (!hasCurrentStage) {
            renewLayout.visibility = View.GONE
            purchaseLayout.isEnabled = true
            // A discount shows the original price struck through beside the lower one: price 1000
            // with discountPrice 800 shows a struck 1000 and 800; with discountPrice 0 only 1000
            // is shown.
            if (isDiscounted(time)) {
                priceText.visibility = View.VISIBLE
                priceText.paint.flags = priceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                priceText.text = "" + time.price
                discountText.text = "" + effectivePrice(time)
            } else {
                priceText.visibility = View.GONE
                discountText.text = "" + effectivePrice(time)
            }
            // For a first purchase the renew text is used only when selfSelect is 0 and the
            // selected type is not 2; otherwise the pay text is used.
            if (time.selfSelect == 0 && selectStageType != 2) {
                purchaseText.text = activity.resources.getString(R.string.renew)
            } else {
                purchaseText.text = activity.resources.getString(R.string.guard_super_pay)
            }
            renewHint.visibility = View.GONE
        } else {
            if (isDiscounted(time)) {
                priceText.visibility = View.VISIBLE
                priceText.paint.flags = priceText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                priceText.text = "" + time.price
                discountText.text = "" + effectivePrice(time)
            } else {
                priceText.visibility = View.GONE
                discountText.text = "" + effectivePrice(time)
            }
            if (time.selfSelect == 0) {
                purchaseText.text = activity.resources.getString(R.string.renew)
            } else {
                purchaseText.text = activity.resources.getString(R.string.guard_super_pay)
            }
            // With an existing guard, choosing a stage type different from the current one
            // disables buying and hides the renewal info; an unknown current type disables buying
            // whatever is selected.
            when (currentType) {
                1 -> {
                    if (selectStageType != 1) {
                        purchaseLayout.isEnabled = false
                        renewLayout.visibility = View.GONE
                        renewHint.visibility = View.GONE
                    } else {
                        renewLayout.visibility = View.VISIBLE
                        leftTimeText.text = leftDay.toString()
                        // For types 1 and 3, an active auto-renewal disables the button and shows
                        // the auto_renew hint with the remaining days; otherwise the button is
                        // enabled.
                        if (renewing) {
                            purchaseLayout.isEnabled = false
                        } else {
                            purchaseLayout.isEnabled = true
                        }
                        if (renewing) {
                            renewHint.visibility = View.VISIBLE
                            renewHint.text = activity.resources.getString(R.string.auto_renew, leftDay.toString())
                        } else {
                            renewHint.visibility = View.GONE
                        }
                    }
                }
                3 -> {
                    if (selectStageType != 3) {
                        purchaseLayout.isEnabled = false
                        renewLayout.visibility = View.GONE
                        renewHint.visibility = View.GONE
                    } else {
                        renewLayout.visibility = View.VISIBLE
                        leftTimeText.text = leftDay.toString()
                        if (renewing) {
                            purchaseLayout.isEnabled = false
                        } else {
                            purchaseLayout.isEnabled = true
                        }
                        if (renewing) {
                            renewHint.visibility = View.VISIBLE
                            renewHint.text = activity.resources.getString(R.string.auto_renew, leftDay.toString())
                        } else {
                            renewHint.visibility = View.GONE
                        }
                    }

                }
                2 -> {
                    if (selectStageType != 2) {
                        purchaseLayout.isEnabled = false
                        renewLayout.visibility = View.GONE
                        renewHint.visibility = View.GONE
                    } else {
                        // Type 2 stays buyable even while renewing, and its button always shows
                        // the pay text, overriding the selfSelect choice made above.
                        renewLayout.visibility = View.VISIBLE
                        leftTimeText.text = leftDay.toString()
                        purchaseLayout.isEnabled = true
                        renewHint.visibility = View.GONE
                        purchaseText.text = activity.resources.getString(R.string.guard_super_pay)
                    }
                }
                else -> {
                    purchaseLayout.isEnabled = false
                    renewLayout.visibility = View.GONE
                    renewHint.visibility = View.GONE
                }
            }
        }
        // Nothing in this method changes purchaseLayout's visibility, so the click handler is
        // rebound on each refresh while the layout is visible.
        if (purchaseLayout.visibility == View.VISIBLE) {
            bindDetailClick(purchaseLayout, guard)
        }
    }

    /**
     * Checks in order: a stage and time are selected, the effective price fits the gold balance
     * (otherwise recharge is opened), the click is not a double click, the fragment is active, and
     * the network is available; only then does it open the confirm dialog.
     */
    private fun bindDetailClick(view: View, guard: GuardStage?) {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val stage = guard!!.currentChargeStage
                val time = stage?.getSelectTime()
                if (stage == null || time == null) {
                    return
                }

                // For example, with 500 gold and an effective price of 800, recharge opens and no
                // confirm dialog is shown.
                if (effectivePrice(time) > AccountManager.getInstance().getCurrentAccount().gold) {
                    openRecharge()
                    return
                }

                if (CommonsSDK.isDoubleClick()) {
                    return
                }
                if (!isActive()) {
                    return
                }
                val activity = this@GuardPurchaseDialog.activity as BaseActivity
                if (!activity.ensureNetwork()) {
                    return
                }

                val liveId = this@GuardPurchaseDialog.liveId
                val anchorId = this@GuardPurchaseDialog.anchorId
                val ownerId = this@GuardPurchaseDialog.ownerId
                // The cost sent to the confirm dialog follows the same rule as effectivePrice:
                // discountPrice when it is above 0, otherwise price.
                val charge = guardStage!!.currentChargeStage!!
                val price = charge.getSelectTime()!!.price
                val discountPrice = charge.getSelectTime()!!.discountPrice
                val costPrice = if (discountPrice > 0) discountPrice else price
                val purchaseDialog = PurchaseDialog(activity, anchorId, costPrice, charge)
                purchaseDialog.callback = object : PurchaseDialog.PurchaseCallback {
                    override fun onConfirm(showAlert: Boolean) {
                        if (CommonsSDK.isDoubleClick()) {
                            return
                        }
                        // The stage id is read when confirm is pressed, from the charge stage
                        // captured when the dialog was opened.
                        val stageId = charge.getSelectTime()!!.stageId
                        val listener = object : ResultListener<Any?> {
                            override fun onResult(ok: Int, o: Any?) {
                                val result = o as PurchaseData?
                                if (isAdded) {
                                    val context = ApplicationDelegate.getContext()
                                    if (ok == 1 && result != null) {
                                        when (result.status) {
                                            // Status 0 opens recharge, 1 is success, and any other
                                            // status or a failed or empty response shows the
                                            // server exception toast.
                                            0 -> {
                                                openRecharge()
                                                return
                                            }
                                            1 -> {
                                                // The local gold balance is replaced with the
                                                // balance from the response before the success
                                                // dialog is shown.
                                                AccountManager.getInstance().updateGold(result.balance)
                                                val callback = this@GuardPurchaseDialog.callback
                                                val successDialog = PurchaseSuccessDialog(this@GuardPurchaseDialog.activity!!, this@GuardPurchaseDialog.anchorId)
                                                // This sheet is closed and the callback is told only
                                                // when the success dialog is dismissed;
                                                // dismissAllowingStateLoss lets the close go through
                                                // even after state has been saved.
                                                successDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                                                    override fun onDismiss(dialog: DialogInterface?) {
                                                        this@GuardPurchaseDialog.dismissAllowingStateLoss()
                                                        callback?.onPurchaseFinished(charge, showAlert)
                                                    }

                                                })
                                                successDialog.show()
                                            }
                                            else -> {
                                                ToastUtils.show(context, context.getResources().getString(R.string.server_exception), Toast.LENGTH_SHORT)
                                                return
                                            }
                                        }
                                        return
                                    }
                                    ToastUtils.show(context, context.getResources().getString(R.string.server_exception), Toast.LENGTH_SHORT)
                                }
                            }
                        }
                        GuardRequest.purchase(liveId, stageId, ownerId, showAlert, listener)
                    }
                }
                purchaseDialog.show()
            }
        })
    }

    /**
     * Shows the not-enough-gold toast, then posts a RechargeEvent when some EventBus subscriber
     * handles it, otherwise opens the recharge page through CalvaTraClient.
     */
    fun openRecharge() {
        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.chat_gift_send_no_money, Toast.LENGTH_SHORT)
        if (EventBus.getDefault().hasSubscriberForEvent(RechargeEvent::class.java)) {
            EventBus.getDefault().post(RechargeEvent())
        } else {
            CalvaTraClient.getInstance().liveInterface.openPage(activity, 6, 103)
        }
    }

    /**
     * Called once a purchase succeeds and its success dialog is closed, with the bought charge
     * stage and the showAlert flag passed to the purchase request.
     */
    interface GuardPurchaseCallback {
        fun onPurchaseFinished(stage: GuardStage.ChargeStage, alert: Boolean)
    }

    companion object {

        /**
         * A time counts as discounted only when discountPrice is above 0 and below price; a null
         * time is not discounted.
         */
        private fun isDiscounted(stage: GuardStage.GuardSelectTime?): Boolean {
            if (stage == null) {
                return false
            }

            val discountPrice = stage.discountPrice
            val price = stage.price
            return discountPrice > 0 && discountPrice < price
        }

        /**
         * Returns discountPrice whenever it is above 0, otherwise price, and 0 for a null time;
         * this is the value shown as the payable price and compared with the gold balance.
         */
        private fun effectivePrice(stage: GuardStage.GuardSelectTime?): Int {
            if (stage == null) {
                return 0
            }
            val discountPrice = stage.discountPrice
            val price = stage.price
            return if (discountPrice > 0) discountPrice else price
        }
    }
}
