/*
 * Holds references to the fans group panel's views and turns clicks on them into calls on a single
 * OnClickListener. The holder supplies rootView and context through the two-argument constructor
 * or the setters. Whoever creates the views must register this controller as their click listener,
 * or onClick never sees them. onClick dispatches on the clicked view's id, and the four privilege
 * entries share one callback that differs only in the icon, title and description resources
 * passed.
 */
package com.cmcm.user.fansgroup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cmcm.user.fansgroup.model.FansGroupInfo
import com.cmcm.user.view.RoundImageView
import com.live.royal.R

class FansGroupLayoutController : View.OnClickListener {
    var context: Context? = null

    var rootView: View? = null
    var cancelButton: View? = null
    var headerLayout: View? = null
    var intimateBar: View? = null
    var avatarImage: RoundImageView? = null
    var nameText: TextView? = null
    var levelLayout: View? = null
    var fansCountText: TextView? = null
    var joinHintText: TextView? = null
    var joinButtonLayout: View? = null
    var rankText: TextView? = null
    var memberBriefLayout: View? = null
    var privilegeOneLayout: View? = null
    var privilegeTwoLayout: View? = null
    var descText: TextView? = null
    var privilegeThreeLayout: View? = null
    var expireText: TextView? = null
    var privilegeFourLayout: View? = null
    var leftAvatarImage: RoundImageView? = null
    var rightAvatarImage: RoundImageView? = null
    var titleText: TextView? = null
    var subtitleText: TextView? = null
    var unsubscribeLayout: View? = null
    var subscribeLayout: View? = null
    var closeLayout: View? = null
    var bubbleLayout: View? = null
    var giftLayout: View? = null
    var barrageLayout: View? = null
    var privilegeTextView: TextView? = null
    var privilegeRootLayout: View? = null
    var dividerLayout: View? = null

    var fansGroupInfo: FansGroupInfo? = null
    var joined = false
    /**
     * Receives every dispatched click; while it is null, clicks are dropped without effect because
     * each call uses a safe call.
     */
    var listener: OnClickListener? = null

    /**
     * Leaves rootView and context null until they are assigned.
     */
    constructor()

    constructor(rootView: View, context: Context) {
        this.rootView = rootView
        this.context = context
    }

    /**
     * Callbacks for the panel's clickable views; each method receives the view that was clicked.
     */
    interface OnClickListener {
        fun onFirstActionClick(view: View)
        fun onPrivilegeClick(view: View, icon: Int, title: Int, desc: Int)
        fun onSecondActionClick(v: View)
        fun onIntimateLayoutClick(v: View)
        fun onMemberBriefRankingClick(v: View)

        fun onExtraClick(v: View)

        fun onJoinClick(v: View)
        fun onCancelClick(v: View)
    }

    override fun onClick(v: View?) {
        // A null view has no id to match, so the click is ignored.
        if (v == null) {
            return
        }
        // Ids that match none of the branches fall through to the empty else branch and do
        // nothing.
        when (v.id) {
            R.id.fansgroup_cancel_btn -> {
                listener?.onCancelClick(v)
            }
            R.id.fansgroup_join_btn -> {
                listener?.onJoinClick(v)
            }
            R.id.fansgroup_extra_layout -> {
                listener?.onExtraClick(v)
            }
            // The unsubscribe button maps to the first action, and the subscribe button maps to
            // the second.
            R.id.fansgroup_unsubscribe_button -> {
                listener?.onFirstActionClick(v)
            }
            R.id.fansgroup_subscribe_button -> {
                listener?.onSecondActionClick(v)
            }
            R.id.fansgroup_intimate_layout -> {
                listener?.onIntimateLayoutClick(v)
            }
            R.id.fansgroup_menber_brief_ranking -> {
                listener?.onMemberBriefRankingClick(v)
            }
            // Privilege entries pass resource ids rather than resolved values; for example,
            // privilege 2 sends the bubble drawable together with the privilege 2 title and
            // description strings.
            R.id.fansgroup_privilege_1 -> {
                listener?.onPrivilegeClick(v, R.drawable.fansgroup_privilege_fans,
                    R.string.fansgroup_privilege_1, R.string.fansgroup_privilege_1_des)
            }
            R.id.fansgroup_privilege_2 -> {
                listener?.onPrivilegeClick(v,R.drawable.fansgroup_privilege_bubble,
                    R.string.fansgroup_privilege_2, R.string.fansgroup_privilege_2_des)
            }
            R.id.fansgroup_privilege_3 -> {
                listener?.onPrivilegeClick(v, R.drawable.fansgroup_privilege_barrage,
                    R.string.fansgroup_privilege_3, R.string.fansgroup_privilege_3_des)
            }
            R.id.fansgroup_privilege_4 -> {
                listener?.onPrivilegeClick(v, R.drawable.fansgroup_privilege_gift,
                    R.string.fansgroup_privilege_4, R.string.fansgroup_privilege_4_des)
            }
            else->{

            }
        }
    }

}
