package com.cmcm.letter.view.fragment;

import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.view.ui.OnLoadMoreListener;

final class MsgFragment$4
  extends OnLoadMoreListener
{
  final MsgFragment this$0;

  MsgFragment$4(MsgFragment fragment)
  {
    this$0 = fragment;
  }
  
  @Override
  public final void onLoadMore()
  {
    // Skipped when the major list is known to be empty or a footer load is already showing, so the
    // same page is not requested twice.
    if ((!MsgPresenter.getInstance().majorEmpty) && (!this.this$0.footerVisible))
    {
      this.this$0.showFooter();
      // The count already loaded is used as the offset of the next page.
      MsgPresenter.getInstance().loadMajorPage(MsgPresenter.getInstance().majorLoadedCount);
    }
  }
}
