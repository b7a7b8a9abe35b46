package com.cmcm.market.fragment;

import com.cmcm.market.CommonActivityListerner;
import com.cmcm.market.bean.DailyConsumerTaskItem;
import com.cmcm.market.view.DailyConsumerTaskView;

/**
 * Holds the claimed item and its row so the posted handlers can update exactly that row.
 */
final class DailyConsumerFragment$2
    implements CommonActivityListerner
{
    DailyConsumerFragment$2(DailyConsumerFragment dailyconsumerfragment, DailyConsumerTaskItem dailyconsumertaskitem, DailyConsumerTaskView dailyconsumertaskview)
    {
        fragment = dailyconsumerfragment;
        item = dailyconsumertaskitem;
        view = dailyconsumertaskview;
    }

    @Override
    public final void onFailure()
    {
        // Both outcomes are posted to the UI handler because the views are touched.
        fragment.mainHandler.post(new DailyConsumerFragment$2$2(this));
    }

    @Override
    public final void onSuccess(Object obj)
    {
        fragment.mainHandler.post(new DailyConsumerFragment$2$1(this));
    }

    final DailyConsumerTaskItem item;
    final DailyConsumerFragment fragment;
    final DailyConsumerTaskView view;
}
