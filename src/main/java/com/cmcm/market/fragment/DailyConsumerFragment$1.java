package com.cmcm.market.fragment;

import com.cmcm.market.CommonActivityListerner;
import com.cmcm.market.model.DailyConsumerInfoMessage;

/**
 * Callback for loading the daily info; a failure is ignored and leaves the views in their initial
 * state.
 */
final class DailyConsumerFragment$1
    implements CommonActivityListerner
{
    DailyConsumerFragment$1(DailyConsumerFragment dailyconsumerfragment)
    {
        fragment = dailyconsumerfragment;
    }

    @Override
    public final void onFailure()
    {
    }

    @Override
    public final void onSuccess(Object obj)
    {
        obj = (DailyConsumerInfoMessage.Result)obj;
        // Posted so the view changes happen on the UI thread.
        fragment.mainHandler.post(new DailyConsumerFragment$1$1(this, ((DailyConsumerInfoMessage.Result) (obj))));
    }

    final DailyConsumerFragment fragment;
}
