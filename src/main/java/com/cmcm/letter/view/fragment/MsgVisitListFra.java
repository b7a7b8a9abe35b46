/*
 * A fragment shows a pull-to-refresh list of accounts, fetched page by page as either visits or
 * shares, according to the "page_type" argument read in onCreate. onCreateView is routed through
 * an analytics aspect, whose closure calls createView. createView inflates the view once, wires
 * the adapter and requests page 1. loadPage sends an HTTP message whose callback posts message 201
 * to the handler, and the handler merges the returned accounts into the adapter. The loading flag
 * and the page counter are shared between these steps.
 */
package com.cmcm.letter.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.letter.message.MsgVisitListMessage;
import com.cmcm.letter.view.adapter.MsgVisitAdapter;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgVisitListFra
  extends BaseFra
  implements PullToRefreshBase.OnRefreshListener2
{
  /**
   * Join-point description of onCreateView, built once in the static block and reused for every
   * call.
   */
  private static final JoinPoint.StaticPart onCreateViewStaticPart;
  private MsgVisitAdapter adapter;
  private AccountInfo accountInfo;
  /**
   * Message 201 carries a loadPage result: arg1 is the result code, arg2 the requested page and
   * obj the account list. The progress view and the refresh indicator are reset on every result,
   * so a failed load still ends the spinner, but only code 1 with a non-null list changes the
   * data.
   */
  private Handler handler = new Handler()
  {
    @Override
    public final void handleMessage(Message message)
    {
      super.handleMessage(message);
      if (message.what == 201)
      {
        MsgVisitListFra.this.progressView.setVisibility(View.GONE);
        MsgVisitListFra.this.refreshListView.onRefreshComplete();
        if (message.arg1 == 1)
        {
          List list = (List)message.obj;
          if (list != null)
          {
            // page advances only on success, so a failed pull-up asks for the same next page
            // again.
            MsgVisitListFra.this.page = message.arg2;
            // Page 1 comes from the first load or a pull-down and replaces the rows; for example,
            // a pull-up after page 2 arrives as arg2 3 and is appended.
            if (MsgVisitListFra.this.page == 1) {
              MsgVisitListFra.this.adapter.accounts.clear();
            }
            MsgVisitAdapter visitAdapter = MsgVisitListFra.this.adapter;
            if (list != null)
            {
              Iterator iterator = list.iterator();
              while (iterator.hasNext())
              {
                AccountInfo info = (AccountInfo)iterator.next();
                // Rows already shown are skipped, so overlapping pages do not duplicate entries.
                if (!visitAdapter.accounts.contains(info)) {
                  visitAdapter.accounts.add(info);
                }
              }
            }
            MsgVisitListFra.this.adapter.notifyDataSetChanged();
          }
        }
      }
    }
  };
  private ListView listView;
  /**
   * Set by loadPage and cleared in its callback; while true, further requests are dropped.
   */
  private boolean loading = false;
  private int page;
  private PageType pageType;
  private View progressView;
  private View rootView;
  private PullToRefreshListView refreshListView;
  
  static
  {
    Factory factory = new Factory("MsgVisitListFra.java", MsgVisitListFra.class);
    onCreateViewStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.letter.view.fragment.MsgVisitListFra", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 60);
  }
  
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    try
    {
      JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[] { inflater, container, savedInstanceState });
      // When the aspect proceeds, the closure's run calls createView with the fragment, inflater
      // and container taken from this state array.
      return (View)FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CreateViewAroundClosure(new Object[] { this, inflater, container, savedInstanceState, joinPoint }).linkClosureAndJoinPoint());
    }
    catch (Throwable throwable)
    {
      // Lets any throwable from the aspect propagate unchanged.
      throw rethrow(throwable);
    }
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Needs arguments to be set, or getArguments returns null and this call fails.
    this.pageType = (PageType)getArguments().getSerializable("page_type");
  }

  // Builds the view once and starts loading the first page.
  static final View createView(MsgVisitListFra fra, LayoutInflater inflater, ViewGroup container)
  {
    // rootView is kept while the fragment instance lives, so a recreated view reuses the rows
    // instead of reloading.
    if (fra.rootView == null)
    {
      fra.rootView = inflater.inflate(R.layout.fra_msg_visit, container, false);
      fra.refreshListView = (PullToRefreshListView)fra.rootView.findViewById(R.id.plv_visit_list);
      // BOTH enables pull-down and pull-up, which arrive at this fragment's OnRefreshListener2
      // methods.
      fra.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
      fra.refreshListView.setOnRefreshListener(fra);
      fra.progressView = fra.rootView.findViewById(R.id.progress_wait);
      fra.listView = (ListView)fra.refreshListView.getRefreshableView();
      fra.adapter = new MsgVisitAdapter(fra.getActivity());
      MsgVisitAdapter visitAdapter = fra.adapter;
      visitAdapter.pageType = fra.pageType;
      fra.listView.setAdapter(visitAdapter);
      fra.progressView.setVisibility(View.VISIBLE);
      fra.page = 1;
      fra.accountInfo = AccountManager.getInstance().getCurrentAccount();
      fra.loadPage(fra.page);
    }
    return fra.rootView;
  }
  
  private void loadPage(final int pageIndex)
  {
    if (this.loading) {
      return;
    }
    this.loading = true;
    // VISIT requests type 1; SHARE, or a missing page type, requests type 2.
    MsgVisitListMessage listMessage = new MsgVisitListMessage(this.pageType != PageType.VISIT ? 2 : 1, pageIndex, new AsyncActionCallback()
    {
      @Override
      public final void onResult(int resultCode, Object result)
      {
        // The flag is cleared before posting, so a new request can start as soon as this result is
        // queued. pageIndex is captured so the handler knows which page arrived.
        MsgVisitListFra.this.loading = false;
        Message message = MsgVisitListFra.this.handler.obtainMessage(201);
        message.arg1 = resultCode;
        message.arg2 = pageIndex;
        message.obj = result;
        MsgVisitListFra.this.handler.sendMessage(message);
      }
    });
    HttpManager.getInstance();
    HttpManager.send(listMessage);
  }
  
  @Override
  public final void onPullDownToRefresh(PullToRefreshBase refreshView)
  {
    // Ignored while another load runs; the indicator then clears when that load's result arrives.
    loadPage(1);
  }
  
  @Override
  public final void onPullUpToRefresh(PullToRefreshBase refreshView)
  {
    // The next page is requested; the page number changes only when its result arrives.
    loadPage(this.page + 1);
  }

  // Rethrows any throwable without having to declare it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so checked exceptions pass through, and the RuntimeException return
    // type lets callers write throw rethrow(...).
    throw (T) thrown;
  }
  
  public static enum PageType
  {
    VISIT,
    SHARE
  }

  public static class CreateViewAroundClosure
    extends AroundClosure
  {
    /**
     * state holds the fragment, inflater, container, saved bundle and join point, in that order.
     */
    public CreateViewAroundClosure(Object[] state)
    {
      super(state);
    }

    @Override
    public final Object run(Object[] args)
    {
      Object[] state = this.state;
      return MsgVisitListFra.createView((MsgVisitListFra)state[0], (LayoutInflater)state[1], (ViewGroup)state[2]);
    }
  }
}
