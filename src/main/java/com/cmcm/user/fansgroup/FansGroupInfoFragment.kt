/*
 * Shows a fans group's info page for a target user. onCreateView reads the arguments set by
 * newInstance, builds a FansGroupLayoutController, looks up and wires its views, and registers
 * this fragment as its listener. onViewCreated then requests the group info by targetUid. The
 * result reaches bindInfo through GetInfoSuccessRunnable, which stores it with setGroupInfo first.
 * bindInfo sets which views show from joinState, renew and the controller's joined flag, and that
 * flag is copied from the full-screen argument. Clicks come back through the controller's listener
 * callbacks and open web pages, a recharge screen or dialogs whose OK buttons start join or exit
 * requests.
 */
package com.cmcm.user.fansgroup

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cm.common.util.ToastUtils
import com.cmcm.BloodEyeApplication
import com.cmcm.cmlive.activity.RechargActivity
import com.cmcm.notification.ActivityAct
import com.cmcm.user.account.AccountManager
import com.cmcm.user.dialog.BaseChangeableDialog
import com.cmcm.user.dialog.NormalChangeableDialog
import com.cmcm.user.fansgroup.model.FansGroupInfo
import com.cmcm.user.fra.BaseFra
import com.cmcm.util.LogUtils
import com.ralviria.recordlib.service.util.KewlLiveLogger
import com.torrovex.cmvideo.chat.view.PraiseView
import com.live.royal.R

class FansGroupInfoFragment : BaseFra(), FansGroupLayoutController.OnClickListener {

    /**
     * The host supplies this callback through backClickListener, and onFirstActionClick forwards
     * to it; with no listener set, the back click does nothing.
     */
    fun interface OnClickListener {
        fun onBackClick(view: View)
    }

    /**
     * Holds the last loaded info and stays null until a request succeeds; the click handlers that
     * build URLs from it do nothing while it is null.
     */
    private var groupInfo: FansGroupInfo? = null

    /**
     * Both are filled from the arguments in onCreateView and keep their initial value when the
     * argument key is absent.
     */
    private var targetUid: String = ""
    private var targetVid: String = ""

    /**
     * Read from extra_full_screen_layout, which is false when absent, then copied into
     * controller.joined, which decides which buttons and sections show.
     */
    private var fullScreenLayout: Boolean = false

    /**
     * Both are passed to the recharge screen when the user lacks coins; newInstance sets the type
     * and clears the tag.
     */
    private var sourceType: Int = 0
    private var sourceTag: String? = null

    /**
     * Stays null if onCreateView had no context, and bindInfo then returns early.
     */
    private var layoutController: FansGroupLayoutController? = null

    var backClickListener: OnClickListener? = null

    val handler: Handler
        get() = mainHandler

    fun setSourceType(type: Int) {
        sourceType = type
    }

    fun setGroupInfo(groupInfo: FansGroupInfo?) {
        this.groupInfo = groupInfo
    }

    fun getGroupInfo(): FansGroupInfo? {
        return groupInfo
    }

    fun getTargetUid(): String {
        return targetUid
    }

    /**
     * Runs the same request as onViewCreated and is ignored once the fragment is no longer added.
     */
    fun refreshInfo() {
        requestInfo()
    }

    fun clearSourceTag() {
        sourceTag = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the layout's root is not attached here and gets no
        // layout params from a container.
        val root = inflater.inflate(R.layout.fragment_fansgroup_info, null)
        rootView = root

        val args = arguments
        if (args != null) {
            if (args.containsKey("extra_uid")) {
                // The !! throws if the key is present but maps to null; newInstance only puts
                // non-null values.
                targetUid = args.getString("extra_uid")!!
            }
            if (args.containsKey("extra_vid")) {
                targetVid = args.getString("extra_vid")!!
            }
            fullScreenLayout = args.getBoolean("extra_full_screen_layout")
        }

        context?.let { ctx ->
            val controller = FansGroupLayoutController(root, ctx)
            layoutController = controller
            controller.listener = this

            // Here joined reflects only the full-screen layout mode; actual membership comes from
            // info.joinState in bindInfo.
            controller.joined = fullScreenLayout

            controller.joinButtonLayout = controller.rootView?.findViewById(R.id.avatar_bg)
            controller.cancelButton = controller.rootView?.findViewById(R.id.fans_group_cancel)
            controller.cancelButton?.setOnClickListener(controller)
            controller.intimateBar = controller.rootView?.findViewById(R.id.fans_group_close)
            controller.intimateBar?.setOnClickListener(controller)
            controller.avatarImage = controller.rootView?.findViewById(R.id.fans_group_avatar)
            controller.nameText = controller.rootView?.findViewById(R.id.fans_group_name)

            // In joined mode the avatar background and cancel button show and the close bar hides;
            // otherwise it is the reverse.
            if (controller.joined) {
                controller.joinButtonLayout?.setVisibility(View.VISIBLE)
                controller.cancelButton?.setVisibility(View.VISIBLE)
                controller.intimateBar?.setVisibility(View.GONE)
            } else {
                controller.joinButtonLayout?.setVisibility(View.GONE)
                controller.cancelButton?.setVisibility(View.GONE)
                controller.intimateBar?.setVisibility(View.VISIBLE)
            }

            controller.levelLayout = controller.rootView?.findViewById(R.id.fansgroup_level_layout)
            controller.levelLayout?.setOnClickListener(controller)
            // These three texts are searched inside levelLayout, so they stay null if levelLayout
            // was not found.
            controller.fansCountText = controller.levelLayout?.findViewById(R.id.fans_group_fans_count)
            controller.joinHintText = controller.levelLayout?.findViewById(R.id.fans_group_hint)
            controller.rankText = controller.levelLayout?.findViewById(R.id.fans_group_rank)
            controller.memberBriefLayout = controller.levelLayout?.findViewById(R.id.fansgroup_member_brief_layout)
            controller.memberBriefLayout?.setOnClickListener(controller)

            controller.privilegeOneLayout = controller.rootView?.findViewById(R.id.fansgroup_menber_brief)
            controller.privilegeTwoLayout = controller.privilegeOneLayout?.findViewById(R.id.fansgroup_menber_brief_count)
            controller.descText = controller.privilegeOneLayout?.findViewById(R.id.fansgroup_menber_brief_count_tv)
            controller.privilegeThreeLayout = controller.privilegeOneLayout?.findViewById(R.id.fansgroup_menber_brief_ranking)
            controller.privilegeThreeLayout?.setOnClickListener(controller)
            controller.expireText = controller.privilegeOneLayout?.findViewById(R.id.fansgroup_menber_brief_ranking_tv)
            controller.privilegeFourLayout = controller.rootView?.findViewById(R.id.fansgroup_intimate_layout)
            controller.privilegeFourLayout?.setOnClickListener(controller)
            controller.leftAvatarImage = controller.rootView?.findViewById(R.id.fans_group_intimate_1)
            controller.rightAvatarImage = controller.rootView?.findViewById(R.id.fans_group_intimate_2)
            controller.titleText = controller.rootView?.findViewById(R.id.fansgroup_intimate_value_tv)
            controller.subtitleText = controller.rootView?.findViewById(R.id.fansgroup_intimate_ranking_tv)
            controller.unsubscribeLayout = controller.rootView?.findViewById(R.id.fansgroup_privilege_1)
            controller.subscribeLayout = controller.rootView?.findViewById(R.id.fansgroup_privilege_2)
            controller.headerLayout = controller.rootView?.findViewById(R.id.fansgroup_privilege_3)
            controller.closeLayout = controller.rootView?.findViewById(R.id.fansgroup_privilege_4)
            controller.unsubscribeLayout?.setOnClickListener(controller)
            controller.subscribeLayout?.setOnClickListener(controller)
            controller.headerLayout?.setOnClickListener(controller)
            controller.closeLayout?.setOnClickListener(controller)
            controller.bubbleLayout = controller.rootView?.findViewById(R.id.fansgroup_info_space)
            controller.giftLayout = controller.rootView?.findViewById(R.id.fansgroup_info_bottom_layout)
            // Hidden until bindInfo decides from joinState and renew.
            controller.giftLayout?.setVisibility(View.GONE)
            controller.barrageLayout = controller.rootView?.findViewById(R.id.fansgroup_join_price_des)
            controller.privilegeTextView = controller.rootView?.findViewById(R.id.fansgroup_join_price_des_tv)
            controller.privilegeRootLayout = controller.rootView?.findViewById(R.id.fansgroup_join_btn)
            controller.privilegeRootLayout?.setOnClickListener(controller)
            controller.dividerLayout = controller.rootView?.findViewById(R.id.fansgroup_cancel_btn)
            controller.dividerLayout?.setOnClickListener(controller)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestInfo()
    }

    private fun requestInfo() {
        // Skips the request when the fragment is not added, for example when refreshInfo is called
        // after removal.
        if (!isAdded) return
        LogUtils.log()
        // The closure holds this fragment, and GetInfoSuccessRunnable and GetInfoFailureRunnable
        // read it back from there.
        FansGroupUtils.requestFansGroupInfo(targetUid, FansGroupInfoFragmentGetInfoClosure(this))
    }

    override fun onFirstActionClick(view: View) {
        backClickListener?.onBackClick(view)
    }

    override fun onSecondActionClick(view: View) {
        ActivityAct.launchHideClose(context, FansGroupUtils.getFansDetailsUrl(), "")
    }

    override fun onIntimateLayoutClick(view: View) {
        groupInfo?.let {
            val url = FansGroupUtils.getFansGroupUrl(it.groupID)
            ActivityAct.launchHideClose(context, url, "")
        }
    }

    override fun onMemberBriefRankingClick(view: View) {
        groupInfo?.let {
            val url = FansGroupUtils.getFansIndexUrl(it.userID)
            ActivityAct.launchHideClose(context, url, "")
        }
    }

    override fun onExtraClick(view: View) {
        groupInfo?.let {
            val url = FansGroupUtils.getFansIndexUrl(it.userID)
            ActivityAct.launchHideClose(context, url, "")
        }
    }

    override fun onJoinClick(view: View) {
        // For example, with 50 gold and a joinPrice of 100 the recharge page opens and a toast
        // shows. With exactly 100 gold the check fails because it is not less, and the confirm
        // dialog opens. If the account or the info is null, the check is skipped and the dialog
        // opens.
        val account = AccountManager.getInstance().getCurrentAccount()
        val group = groupInfo
        // Not enough coins to join: open the recharge page instead of the confirm dialog
        if (account != null && group != null && account.gold < group.joinPrice) {
            LogUtils.log()
            RechargActivity.startRechargeForSource(
                activity as Activity?,
                -1,
                10,
                sourceType,
                sourceTag
            )
            ToastUtils.showResId(
                BloodEyeApplication.getInstance(),
                R.string.fansgroup_join_coin_not_enough,
                0
            )
            return
        }

        val dialogBean = BaseChangeableDialog.DialogViewBean().apply {
            setSubtitleRes(R.string.fansgroup_subscribe_dialog_title)
            setContentRes(R.string.fansgroup_subscribe_dialog_content)
            // Confirming starts the join request; dismissing sends nothing.
            setOkButton(R.string.button_confirm) { subscribe() }
        }
        NormalChangeableDialog.create(context, dialogBean, BaseChangeableDialog.ViewType.WHITE).show()
    }

    override fun onCancelClick(view: View) {
        val dialogBean = BaseChangeableDialog.DialogViewBean().apply {
            setSubtitleRes(R.string.fansgroup_unsubscribe_dialog_title)
            setContentRes(R.string.fansgroup_unsubscribe_dialog_content)
            // unSubscribe reads groupInfo?.groupID, so it passes null if the info never loaded.
            setOkButton(R.string.button_confirm) { unSubscribe() }
        }
        NormalChangeableDialog.create(context, dialogBean, BaseChangeableDialog.ViewType.WHITE).show()
    }

    /**
     * Only shows information; the OK button starts no request.
     */
    override fun onPrivilegeClick(view: View, imageRes: Int, titleRes: Int, contentRes: Int) {
        val dialogBean = BaseChangeableDialog.DialogViewBean().apply {
            setImageRes(imageRes)
            setSubtitleRes(titleRes)
            setContentRes(contentRes)
            setOkButtonRes(R.string.ok)
        }
        NormalChangeableDialog.create(context, dialogBean, BaseChangeableDialog.ViewType.WHITE).show()
    }

    /**
     * Null info is ignored. The info is stored on the controller before the rootView check, so it
     * is kept even when nothing is drawn.
     */
    fun bindInfo(info: FansGroupInfo?) {
        if (info == null) return

        val controller = layoutController ?: return
        controller.fansGroupInfo = info
        if (controller.rootView == null) return

        controller.avatarImage?.loadImage(info.groupAvatar, R.drawable.default_icon)
        controller.nameText?.let { nameText ->
            val ctx = controller.context
            val content = ctx?.resources?.getString(R.string.fansgroup_name)?.let {
                String.format(it, info.groupName)
            }
            nameText.setText(content)
        }

        val isJoined = controller.joined
        // The bubble area shows only in joined layout mode, whatever the membership.
        controller.bubbleLayout?.setVisibility(if (isJoined) View.VISIBLE else View.GONE)

        // A member in joined mode sees the level layout with charm value, fans count and rank. A
        // member otherwise sees the brief layout with the fans count and rank row.
        if (info.joinState) {
            if (controller.joined) {
                controller.levelLayout?.setVisibility(View.VISIBLE)
                controller.privilegeOneLayout?.setVisibility(View.GONE)
                controller.fansCountText?.setText(info.charmValue.toString())
                controller.joinHintText?.setText(PraiseView.formatCount(info.fansCount.toLong()))
                controller.rankText?.setText(FansGroupUtils.formatFansCount(info.groupRank))
            } else {
                controller.levelLayout?.setVisibility(View.GONE)
                controller.privilegeOneLayout?.setVisibility(View.VISIBLE)
                controller.privilegeThreeLayout?.setVisibility(View.VISIBLE)
                controller.descText?.setText(PraiseView.formatCount(info.fansCount.toLong()))
                controller.expireText?.setText(FansGroupUtils.formatFansCount(info.groupRank))
            }

            // With renew set, the gift and cancel areas show while the join price text and join
            // button hide. Without renew, only the gift area is hidden and the other three keep
            // whatever visibility they had.
            if (info.renew) {
                controller.giftLayout?.setVisibility(View.VISIBLE)
                controller.barrageLayout?.setVisibility(View.GONE)
                controller.privilegeRootLayout?.setVisibility(View.GONE)
                controller.dividerLayout?.setVisibility(View.VISIBLE)
                // The logging is wrapped in a try block so that a logger exception cannot stop the
                // binding.
                try {
                    KewlLiveLogger.log("fansgroup UNSUBSCRIBE btn visibility[visible], joined=true, renew=true")
                } catch (e: Exception) {
                }
            } else {
                controller.giftLayout?.setVisibility(View.GONE)
                try {
                    KewlLiveLogger.log("fansgroup UNSUBSCRIBE btn visibility[gone], joined=true, renew=false")
                } catch (e: Exception) {
                }
            }

            controller.privilegeFourLayout?.setVisibility(View.VISIBLE)
            controller.titleText?.setText(info.intimateValue.toString())
            controller.subtitleText?.setText(info.intimateRanking.toString())
            controller.leftAvatarImage?.loadImage(info.groupAvatar, R.drawable.default_icon)
            // Uses the current account's face; acc?.face is null when no account is signed in, and
            // default_icon is passed as the placeholder.
            controller.rightAvatarImage?.let {
                val acc = AccountManager.getInstance().getCurrentAccount()
                it.loadImage(acc?.face, R.drawable.default_icon)
            }
        } else {
            // Both branches set the same state: the brief layout is shown with the fans count, and
            // the ranking row is hidden.
            if (controller.joined) {
                controller.levelLayout?.setVisibility(View.GONE)
                controller.privilegeOneLayout?.setVisibility(View.VISIBLE)
                controller.privilegeThreeLayout?.setVisibility(View.GONE)
                controller.descText?.setText(PraiseView.formatCount(info.fansCount.toLong()))
            } else {
                controller.levelLayout?.setVisibility(View.GONE)
                controller.privilegeOneLayout?.setVisibility(View.VISIBLE)
                controller.privilegeThreeLayout?.setVisibility(View.GONE)
                controller.descText?.setText(PraiseView.formatCount(info.fansCount.toLong()))
            }

            // A non-member sees the join price and join button, while the cancel button and
            // intimacy section are hidden.
            controller.giftLayout?.setVisibility(View.VISIBLE)
            controller.barrageLayout?.setVisibility(View.VISIBLE)
            controller.privilegeTextView?.let { textView ->
                val ctx = controller.context
                val content = ctx?.resources?.getString(R.string.fansgroup_join_price)?.let {
                    // The joinPrice is inserted into the fansgroup_join_price resource template;
                    // the text is null if there is no context.
                    String.format(it, info.joinPrice)
                }
                textView.setText(content)
            }
            controller.privilegeRootLayout?.setVisibility(View.VISIBLE)
            controller.dividerLayout?.setVisibility(View.GONE)
            try {
                KewlLiveLogger.log("fansgroup UNSUBSCRIBE btn visibility[gone], joined=false, renew=" + info.renew)
            } catch (e: Exception) {
            }
            controller.privilegeFourLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * Called from the join dialog's OK button; it shows the loading dialog, then sends targetUid
     * and targetVid with a closure holding this fragment.
     */
    private fun subscribe() {
        LogUtils.log()
        showLoadingDialog()
        FansGroupUtils.joinFansGroup(
            targetUid,
            targetVid,
            FansGroupInfoFragmentStartSubscribeClosure(this)
        )
    }

    private fun unSubscribe() {
        showLoadingDialog()
        LogUtils.log()
        FansGroupUtils.exitFansGroup(
            groupInfo?.groupID,
            FansGroupInfoFragmentUnSubscribeClosure(this)
        )
    }

    companion object {
        /**
         * A null uid or vid leaves its key out, so the matching field keeps its initial value.
         * sourceType is set on the instance rather than in the arguments bundle.
         */
        fun newInstance(
            uid: String?,
            vid: String?,
            fullScreenLayout: Boolean,
            sourceType: Int
        ): FansGroupInfoFragment {
            val fragment = FansGroupInfoFragment()
            val args = Bundle()
            if (uid != null) {
                args.putString("extra_uid", uid)
            }
            if (vid != null) {
                args.putString("extra_vid", vid)
            }
            args.putBoolean("extra_full_screen_layout", fullScreenLayout)
            fragment.arguments = args
            fragment.setSourceType(sourceType)
            fragment.clearSourceTag()
            return fragment
        }
    }
}
