package com.cmcm.letter.view.fragment;

import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.letter.Presenter.HomeRedPointPresenter;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.Presenter.MsgPresenter$2;
import com.cmcm.letter.Presenter.MsgPresenter$3;
import com.cmcm.letter.Presenter.MsgPresenter$4;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;
import com.cmcm.user.dialog.DialogUtils;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that opens the message menu dialog; choosing result 1 marks every conversation as
 * read and refreshes the message lists.
 */
class MsgFragment$2 implements View.OnClickListener {
  private static final JoinPoint.StaticPart onClickStaticPart;
  final MsgFragment fragment;
  
  static {
    Factory factory = new Factory("MsgFragment.java", MsgFragment$2.class);
    // The join point describes onClick so the analytics aspect can record the click after the
    // handler body runs.
    onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.fragment.MsgFragment$2", "android.view.View", "v", "", "void"), 139);
  }

  MsgFragment$2(MsgFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    try
    {
      JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
      try
      {
        this.fragment.dialog = DialogUtils.showMessageMenuDialog(this.fragment.activity, new AsyncActionCallback()
        {
          @Override
          public final void onResult(int resultCode, Object result)
          {
            // Only result code 1 triggers the mark-all-read work; any other result just lets the
            // dialog close.
            if (resultCode == 1)
            {
              BaseTracer tracer = new BaseTracerImpl("kewl_mes_ignoreunread");
              tracer.put("kid", 1);
              tracer.report();
              MsgPresenter presenter = MsgPresenter.getInstance();
              // When all three lists are empty the reset and reload steps are skipped, but the
              // red-point reload below still runs.
              if ((presenter.chatData.size() != 0) || (presenter.unFolData.size() != 0) || (presenter.pendingData.size() != 0))
              {
                for (int i = 0; i < presenter.chatData.size(); i++) {
                  presenter.chatData.getMessageAt(i).setPos(0);
                }
                for (int i = 0; i < presenter.unFolData.size(); i++) {
                  presenter.unFolData.getMessageAt(i).setPos(0);
                }
                for (int i = 0; i < presenter.pendingData.size(); i++) {
                  presenter.pendingData.getMessageAt(i).setPos(0);
                }
                // Storing the newest timestamp plus 1 means later unread checks treat everything
                // up to that time as seen, e.g. timestamp 5000 is stored as 5001.
                if ((presenter.chatData.hasMessage(-2, "0")) && (presenter.unFolData.size() != 0)) {
                  ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_no_fol_entry", presenter.unFolData.getMessageAt(0).user.lastMsgTime + 1L);
                }
                if ((presenter.chatData.hasMessage(-3, "-2")) && (presenter.noticeList.size() != 0)) {
                  ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_fam_entry", presenter.noticeList.get(0).time + 1L);
                }
                // The moment entry's last-seen time is moved one past the latest moment message
                // time kept in config.
                if (presenter.chatData.hasMessage(-1, "-1")) {
                  ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_moment_entry", ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLastTimeMomentMsg() + 1L);
                }
                MsgPresenter.loadSysMessages();
                // Lists are reloaded and a conversation update is sent only after the positions
                // and timestamps above are reset, so listeners see the cleared state.
                DataController.getInstance().dispatchConversationUpdate(1, (ArrayList) null, (Integer) null);
                presenter.resetMomentEntry();
                DataController.getInstance().dispatchConversationUpdate(4, (ArrayList) null, (Integer) null);
                MsgPresenter.loadWhisperInitial();
                // Counters are cleared only when the moment entry is in the major list, and only
                // then are the comment, like and gift notices requested again.
                MomentEntryMsgBO entry = (MomentEntryMsgBO) presenter.chatData.getMessage(-1, "-1");
                if (entry != null)
                {
                  entry.likeCount = 0L;
                  entry.commentCount = 0L;
                  entry.shareCount = 0L;
                  entry.viewCount = 0L;
                  entry.newLikeCount = 0L;
                  entry.newCommentCount = 0L;
                  entry.newShareCount = 0L;
                  entry.newViewCount = 0L;
                  NoticePresenter.getInstance().requestFeedNotices("comment", 0, new MsgPresenter$2(presenter));
                  NoticePresenter.getInstance().requestFeedNotices("like", 0, new MsgPresenter$3(presenter));
                  NoticePresenter.getInstance().requestFeedNotices("short_video_gift", 0, new MsgPresenter$4(presenter));
                }
                if (presenter.majorRefreshListener != null) {
                  presenter.majorRefreshListener.onMajorRefresh();
                }
              }
              // The red-point reload is delayed by one second, so it runs after the updates above
              // have been dispatched.
              MsgFragment$2.this.fragment.mainHandler.postDelayed(new Runnable()
              {
                @Override
                public final void run()
                {
                  HomeRedPointPresenter.getInstance().loadLatest();
                }
              }, 1000L);
            }
          }
        });
        // Showing a dialog for a finishing or missing activity would fail, so the dialog is shown
        // only while the activity is alive.
        if ((this.fragment.dialog != null) && (this.fragment.activity != null) && (!this.fragment.activity.isFinishing())) {
          this.fragment.dialog.show();
        }
      }
      finally
      {
        // This runs in finally, so the click is reported to analytics even when building the
        // dialog throws.
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
      }
    }
    catch (Throwable throwable)
    {
      // Any throwable is passed on unchanged and is not wrapped.
      throw rethrow(throwable);
    }
  }

  // Rethrows any throwable without having to declare it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
