/*
 * Shows one list of whisper conversations in a fragment, picking its data set from a source enum
 * passed in the arguments bundle. newInstance stores the source, and onViewCreated reads it back,
 * takes the matching MsgData from the MsgPresenter singleton and builds the adapter. Inflation in
 * createContentView runs through an AspectJ around-closure, so FragmentAspectj also sees each
 * onCreateView, onResume and setUserVisibleHint. setPresenter must come before onViewCreated,
 * because the adapter receives the presenter when it is built.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.view.BO.MsgData;
import com.cmcm.letter.view.ui.DividerItemDecoration;
import com.cmcm.letter.view.ui.OnLoadMoreListener;
import com.cmcm.letter.view.ui.WrapContentLinearLayoutManager;
import com.cmcm.live.utils.DimenUtils;
import com.torrovex.cmvideo.chat.whisper.adapter.WhisperConvAdapter;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class WhisperConvFra
  extends ConvBaseFra
  implements WhisperContracts.ConvView
{
  /**
   * Static join point descriptions, one per intercepted method, built once in the static block and
   * combined with the instance and arguments on each call.
   */
  private static final JoinPoint.StaticPart onCreateViewJoinPoint;
  private static final JoinPoint.StaticPart setUserVisibleHintJoinPoint;
  private static final JoinPoint.StaticPart onResumeJoinPoint;
  private WhisperConvAdapter adapter;
  private LinearLayout noMsgLayout;
  private WhisperContracts.ConvPresenter presenter;
  private RecyclerView recyclerView;
  /**
   * Holds the MsgPresenter's own data object rather than a copy, so refresh and updateEmptyView
   * see changes made on the presenter side.
   */
  private MsgData msgData;
  /**
   * Stays WHISPER when the fragment has no arguments bundle.
   */
  private WhisperContracts.SOURCE source = WhisperContracts.SOURCE.WHISPER;
  
  static
  {
    Factory localFactory = new Factory("WhisperConvFra.java", WhisperConvFra.class);
    onCreateViewJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onCreateView", "com.torrovex.cmvideo.chat.whisper.view.WhisperConvFra", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 71);
    setUserVisibleHintJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "setUserVisibleHint", "com.torrovex.cmvideo.chat.whisper.view.WhisperConvFra", "boolean", "userVisibleHint", "", "void"), 91);
    onResumeJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onResume", "com.torrovex.cmvideo.chat.whisper.view.WhisperConvFra", "", "", "", "void"), 102);
  }
  
  public static WhisperConvFra newInstance(WhisperContracts.SOURCE paramSOURCE)
  {
    WhisperConvFra localWhisperConvFra = new WhisperConvFra();
    Bundle localBundle = new Bundle();
    // The ordinal is stored, so reordering the SOURCE constants changes which source onViewCreated
    // reads back from saved arguments.
    localBundle.putInt("PARAM_SOURCE", paramSOURCE.ordinal());
    localWhisperConvFra.setArguments(localBundle);
    return localWhisperConvFra;
  }
  
  // Shows the "no messages" placeholder instead of the list when there is nothing to display
  private void updateEmptyView()
  {
    // Needs msgData to be set, which happens in onViewCreated before the first call.
    if (this.msgData.messages.size() == 0)
    {
      this.recyclerView.setVisibility(View.GONE);
      this.noMsgLayout.setVisibility(View.VISIBLE);
      return;
    }
    this.recyclerView.setVisibility(View.VISIBLE);
    this.noMsgLayout.setVisibility(View.GONE);
  }
  
  @Override
  public void onAttach(Context paramContext)
  {
    super.onAttach(paramContext);
  }
  
  // Inflates the conversation list and sets up its layout manager, divider and animations
  static final View createContentView(WhisperConvFra fra, LayoutInflater inflater)
  {
    // Inflated without a parent view; rootView and activity are fields inherited from ConvBaseFra.
    fra.rootView = inflater.inflate(R.layout.fra_whisper_conv, null);
    fra.noMsgLayout = (LinearLayout)fra.rootView.findViewById(R.id.layout_no_msg_bg);
    fra.recyclerView = (RecyclerView)fra.rootView.findViewById(R.id.list_conversation);
    WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(fra.activity);
    fra.recyclerView.setLayoutManager(manager);
    DividerItemDecoration decoration = new DividerItemDecoration(fra.activity);
    // Converts half a density-independent pixel to pixels for the divider thickness.
    decoration.dividerSize = DimenUtils.dp2px(0.5F);
    fra.recyclerView.addItemDecoration(decoration);
    RecyclerView.ItemAnimator itemAnimator = fra.recyclerView.getItemAnimator();
    // A zero change duration and disabled change animations make notifyItemChanged and
    // notifyDataSetChanged redraw rows in place without a crossfade.
    itemAnimator.setChangeDuration(0L);
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
    }
    return fra.rootView;
  }
  
  @Override
  @Nullable
  public View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle)
  {
    try
    {
      // Packages the target and arguments for the aspect; the order in localState must match the
      // indices CreateContentClosure.run reads, with the fragment at 0 and the inflater at 1.
      JoinPoint localJoinPoint = Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[] { paramLayoutInflater, paramViewGroup, paramBundle });
      FragmentAspectj localAspectj = FragmentAspectj.aspectOf();
      Object[] localState = { this, paramLayoutInflater, paramViewGroup, paramBundle, localJoinPoint };
      // The view returned here is whatever the aspect's around advice returns; createContentView
      // runs only through the closure.
      return (View)localAspectj.fragmentOnCreateViewMethod(new CreateContentClosure(localState).linkClosureAndJoinPoint());
    }
    catch (Throwable localThrowable)
    {
      throw sneakyThrow(localThrowable);
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
  }
  
  @Override
  public void onResume()
  {
    try
    {
      JoinPoint localJoinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
      try
      {
        super.onResume();
      }
      finally
      {
        // Placed in finally, so the aspect is told about the resume even when super.onResume
        // throws.
        FragmentAspectj.aspectOf().onResumeMethod(localJoinPoint);
      }
    }
    catch (Throwable localThrowable)
    {
      throw sneakyThrow(localThrowable);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // Added here and cleared in onStop, so repeated start and stop cycles never stack load-more
    // listeners.
    this.recyclerView.addOnScrollListener(new OnLoadMoreListener()
    {
      @Override
      public final void onLoadMore()
      {
        // majorLoadedCount serves as the offset of the next page; once majorEmpty is set, no
        // further loads are requested.
        if (!MsgPresenter.getInstance().majorEmpty) {
          MsgPresenter.getInstance().loadMajorPage(MsgPresenter.getInstance().majorLoadedCount);
        }
      }
    });
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    this.recyclerView.clearOnScrollListeners();
  }
  
  @Override
  public void onViewCreated(View paramView, @Nullable Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    Bundle arguments = getArguments();
    if (arguments != null) {
      // getInt returns 0 for a missing key, which selects the first SOURCE constant.
      this.source = WhisperContracts.SOURCE.values()[arguments.getInt("PARAM_SOURCE")];
    }
    // Only WHISPER and GREET select a data set here.
    if (this.source == WhisperContracts.SOURCE.WHISPER) {
      this.msgData = MsgPresenter.getInstance().recentWhispers;
    } else if (this.source == WhisperContracts.SOURCE.GREET) {
      this.msgData = MsgPresenter.getInstance().whisperData;
    }
    // presenter and the inherited listener are read at this point, so a later setPresenter does
    // not reach the adapter.
    this.adapter = new WhisperConvAdapter(this.source, this.presenter, this.listener);
    this.recyclerView.setAdapter(this.adapter);
    updateEmptyView();
  }
  
  @Override
  public final void refresh()
  {
    // Skips calls that arrive while the fragment is not attached to an activity; the adapter is
    // null before onViewCreated.
    if (isAdded())
    {
      if (this.adapter != null) {
        this.adapter.notifyDataSetChanged();
      }
      updateEmptyView();
    }
  }
  
  @Override
  public final void selectPage(int paramInt)
  {
    if ((isAdded()) && (this.adapter != null)) {
      // paramInt is an adapter position, and only that row is rebound.
      this.adapter.notifyItemChanged(paramInt);
    }
  }
  
  @Override
  public final void setPresenter(WhisperContracts.ConvPresenter paramObject)
  {
    this.presenter = ((WhisperContracts.ConvPresenter)paramObject);
  }
  
  @Override
  public void setUserVisibleHint(boolean paramBoolean)
  {
    try
    {
      JoinPoint localJoinPoint = Factory.makeJP(setUserVisibleHintJoinPoint, this, this, Conversions.booleanObject(paramBoolean));
      try
      {
        super.setUserVisibleHint(paramBoolean);
        // Becoming visible rebinds every row, so the page shows data that changed while it was
        // hidden.
        if ((paramBoolean) && (this.adapter != null)) {
          this.adapter.notifyDataSetChanged();
        }
      }
      finally
      {
        FragmentAspectj.aspectOf().setUserVisibleHintMethod(localJoinPoint);
      }
    }
    catch (Throwable localThrowable)
    {
      throw sneakyThrow(localThrowable);
    }
  }
  
  // Rethrows any throwable without having to declare it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The generic cast is erased, so any throwable, checked or not, passes through unchanged; the
    // RuntimeException return type lets callers write throw.
    throw (T) thrown;
  }

    public static class CreateContentClosure
      extends AroundClosure
    {
      public CreateContentClosure(Object[] paramArrayOfObject)
      {
        super(paramArrayOfObject);
      }

      @Override
      public final Object run(Object[] args)
      {
        // Ignores args and reads the fragment and inflater from the state array built in
        // onCreateView.
        return WhisperConvFra.createContentView((WhisperConvFra)this.state[0], (LayoutInflater)this.state[1]);
      }
    }
}
