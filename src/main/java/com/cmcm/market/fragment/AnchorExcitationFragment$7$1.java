package com.cmcm.market.fragment;

import com.cm.common.util.ToastUtils;
import com.cmcm.market.model.AnchorGetRewardMessage;
import com.live.royal.R;

/**
 * Posted to the UI thread to apply a reward-claim result; a null result is ignored without
 * touching the view state.
 */
final class AnchorExcitationFragment$7$1 implements Runnable
{
    AnchorExcitationFragment$7$1(AnchorExcitationFragmentClosure7 parent, AnchorGetRewardMessage.Result reward)
    {
        this.parent = parent;
        this.reward = reward;
    }

    @Override
    public final void run()
    {
        if (reward == null)
        {
            return;
        }
        // Status 1 means the claim succeeded, so the local coupon count is replaced by the
        // server's current value before the label and the list are refreshed.
        if (reward.getStatus == 1)
        {
            parent.fragment.couponCount = reward.currentCoupon;
            parent.fragment.couponNum.setText((new StringBuilder()).append(parent.fragment.couponCount).toString());
            if (parent.fragment.rewardAdapter != null)
            {
                parent.fragment.rewardAdapter.updateRewardState(reward.id, 1, parent.fragment.couponCount);
            }
            ToastUtils.showResId(parent.fragment.getActivity(), R.string.center_anchor_get_success, 0);
        } else
        {
            int getStatus;
            // Status 2 is treated as already claimed: the item is marked state 1 like a success,
            // while any other status resets it to 0.
            if (reward.getStatus == 2)
            {
                getStatus = R.string.center_anchor_got;
            } else
            {
                getStatus = R.string.center_anchor_get_failed;
            }
            ToastUtils.showResId(parent.fragment.getActivity(), getStatus, 0);
            if (parent.fragment.rewardAdapter != null)
            {
                String i = reward.id;
                int j;
                if (reward.getStatus == 2)
                {
                    j = 1;
                } else
                {
                    j = 0;
                }
                // The coupon count passed here is the existing local value, because it is only
                // updated on status 1.
                parent.fragment.rewardAdapter.updateRewardState(i, j, parent.fragment.couponCount);
            }
        }
        // Runs on every non-null result, whatever the status.
        parent.fragment.updateRedDot();
    }

    final AnchorGetRewardMessage.Result reward;
    final AnchorExcitationFragmentClosure7 parent;
}
