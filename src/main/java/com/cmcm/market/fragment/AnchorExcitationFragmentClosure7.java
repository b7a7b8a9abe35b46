package com.cmcm.market.fragment;

import android.view.View;

import com.cm.common.util.ToastUtils;
import com.cmcm.market.CommonActivityListerner;
import com.cmcm.market.model.AnchorGetRewardMessage;
import com.live.royal.R;

/**
 * Callback for a reward claim; both outcomes are posted to the fragment's UI handler because
 * callers may invoke them off the main thread.
 */
final class AnchorExcitationFragmentClosure7 implements CommonActivityListerner
{
    AnchorExcitationFragmentClosure7(AnchorExcitationFragment anchorexcitationfragment, View view)
    {
        fragment = anchorexcitationfragment;
        this.view = view;
    }

    @Override
    public final void onFailure()
    {
        fragment.mainHandler.post(new Runnable() {

            @Override
            public final void run()
            {
                // Re-enables the clicked view so the user can try the claim again after a failure.
                view.setEnabled(true);
                ToastUtils.showResId(fragment.getActivity(), R.string.center_anchor_get_failed, 0);
            }
        });
    }

    @Override
    public final void onSuccess(Object obj)
    {
        AnchorGetRewardMessage.Result result = (AnchorGetRewardMessage.Result)obj;
        fragment.mainHandler.post(new AnchorExcitationFragment$7$1(this, result));
    }

    final AnchorExcitationFragment fragment;
    final View view;
}
