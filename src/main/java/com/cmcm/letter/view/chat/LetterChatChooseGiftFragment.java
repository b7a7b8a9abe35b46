/*
 * Shows the gift picker of a one-to-one chat and sends the gift the user taps. It fetches the
 * partner's gift list through the shared ChatGiftsListManager cache, which is keyed by the partner
 * id. It splits the list into pages of giftsPerPage gifts, each shown by a GiftGridFragment in a
 * pager with one indicator dot per page. setChatData must run before the view is created, because
 * onViewCreated reads userInfo and videoInfo to pick the cache key and build the query; with no
 * userInfo, no gifts are requested. onGiftsLoaded reads the list back from the manager's cache
 * rather than from its argument. The isResumed flag gates rendering, failure toasts and recharge.
 */
package com.cmcm.letter.view.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.login.view.ui.FrameRotateAnimationView;
import com.cmcm.util.LanguageUtil;
import com.cmcm.view.CustomViewPager;
import com.torrovex.cmvideo.chat.activity.GiftGridFragment;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.gift_v2.QueryAreaGiftListMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.TrickyLog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class LetterChatChooseGiftFragment extends Fragment
  implements View.OnClickListener, ChatGiftsListManager.QueryGiftsListener
{
  /**
   * Paging is switched off when the gifts fit on one page.
   */
  private CustomViewPager giftPager;
  /**
   * Page indicator holding one dot per page; only the dot at currentPage is enabled.
   */
  private LinearLayout dotGroup;
  /**
   * Shows the current account's gold; refreshed in onViewCreated, in onResume and after a
   * successful send.
   */
  public TextView myCoinsText;
  private TextView rechargeText;
  private ImageView rechargeIcon;
  private FrameLayout rechargeProgress;
  private FrameRotateAnimationView progressView;
  private VideoDataInfo videoInfo;
  /**
   * Chat partner set by setChatData; its userId is the cache key and goes into every report, and
   * while it is null nothing is loaded or sent.
   */
  UserInfo userInfo;
  /**
   * Receives the chosen gift and reports the send result back through ISendMsgResultCallback;
   * cleared in onDestroyView.
   */
  private LetterChatKeyboardView.ILetterChatKeyboardViewCallBack callback;
  /**
   * True from onViewCreated or onResume until onPause; while false, loaded lists are not rendered,
   * send failures show nothing and recharge does nothing.
   */
  public boolean isResumed;
  /**
   * Index of the enabled dot, not the pager position; in right-to-left layouts the two are
   * mirrored.
   */
  private int currentPage = 0;

  private int pageCount = 0;
  private GiftPagerAdapter adapter;
  /**
   * Passed unchanged to the recharge screen.
   */
  public short rechargeType;
  private String accountKey = "";
  private List<GiftV2> gifts;
  /**
   * Gifts per grid page; the value 8 gives each grid the argument 4, and any other value gives 7.
   */
  private int giftsPerPage = 8;
  private long lastRequestTime = 0L;
  /**
   * Used as the source argument of the click and success reports; the failure reports pass 2
   * directly.
   */
  int sendSource = 2;

  /**
   * Keeps the enabled dot in step with the page the pager settles on.
   */
  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    @Override
    public void onPageSelected(int position)
    {
      // In right-to-left languages the dots are laid out in reverse order
      if (LanguageUtil.isRtlLanguage())
      {
        LetterChatChooseGiftFragment.this.dotGroup.getChildAt(LetterChatChooseGiftFragment.this.currentPage).setEnabled(false);
        // Mirrors the position, e.g. with 3 pages, position 0 enables dot 2 and position 2 enables
        // dot 0.
        LetterChatChooseGiftFragment.this.dotGroup.getChildAt(LetterChatChooseGiftFragment.this.pageCount - 1 - position).setEnabled(true);
        LetterChatChooseGiftFragment.this.currentPage = (LetterChatChooseGiftFragment.this.pageCount - 1 - position);
      }
      else
      {
        LetterChatChooseGiftFragment.this.dotGroup.getChildAt(LetterChatChooseGiftFragment.this.currentPage).setEnabled(false);
        LetterChatChooseGiftFragment.this.dotGroup.getChildAt(position).setEnabled(true);
        LetterChatChooseGiftFragment.this.currentPage = position;
      }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
  };
  /**
   * Handles a tap on a gift in any page, reporting the click, checking the balance and sending
   * through callback.
   */
  GiftGridFragment.GiftGridInterface gridListener = new GiftGridFragment.GiftGridInterface()
  {

    @Override
    public void onGiftClicked(GiftGridFragment.GiftClickedEvent event)
    {
      int price = 0;
      // Taps on anything other than a GiftV2 are ignored.
      if ((event.gift == null) || (!(event.gift instanceof GiftV2))) {
        return;
      }
      final GiftV2 gift = (GiftV2)event.gift;
      if ((gift == null) || (LetterChatChooseGiftFragment.this.userInfo == null)) {
        return;
      }
      if (!TextUtils.isEmpty(String.valueOf(gift.gold))) {
        // The gift's gold value, read as an int, is the price checked against the balance.
        price = Integer.parseInt(String.valueOf(gift.gold));
      }
      if (LetterChatChooseGiftFragment.this.userInfo != null && gift != null)
      {
        // The click is reported before the balance check, so it is recorded even when the send is
        // refused.
        GiftSendReport.report(31,  - 1, LetterChatChooseGiftFragment.this.sendSource, 1, "", "",  - 1, gift.id, String.valueOf(price), gift.isFinanTypeTarget() ? 2 : 1, gift.img, "", LetterChatChooseGiftFragment.this.userInfo.userId,  - 1L, LetterChatChooseGiftFragment.this.userInfo.verifyType, LetterChatChooseGiftFragment.this.userInfo.level, "", "",  - 1, 2);
      }
      // Local check against the cached balance: equal amounts pass, e.g. balance 10 sends a gift
      // priced 10 but balance 9 does not.
      if (AccountManager.getInstance().getCurrentAccount().gold >= price) {
        LetterChatChooseGiftFragment.this.callback.onGiftSent(gift, new LetterChatMessageHandler.ISendMsgResultCallback()
        {
          @Override
          public void onSuccess(Object result)
          {
            // A null success result ends without updating coins or reporting.
            if (result == null) {
              return;
            }
            SendGiftMessageV2.Result mResult = (SendGiftMessageV2.Result)result;
            // The shown balance only goes down: local 100 with remainValue 90 updates to 90, while
            // remainValue 120 is ignored.
            if (AccountManager.getInstance().getCurrentAccount().gold >= mResult.remainValue)
            {
              AccountManager.getInstance().updateGold(mResult.remainValue);
              LetterChatChooseGiftFragment.this.myCoinsText.setText("" + mResult.remainValue);
            }
            // Experience is raised by the message's value, truncated to int.
            AccountManager.getInstance().setScore((int)(AccountManager.getInstance().getCurrentAccount().curExp + mResult.msgValue));
            if (LetterChatChooseGiftFragment.this.userInfo != null && gift != null)
            {
              GiftSendReport.report(33,  - 1, LetterChatChooseGiftFragment.this.sendSource, 1, "", "",  - 1, gift.id, String.valueOf(String.valueOf(gift.gold)), gift.isFinanTypeTarget() ? 2 : 1, gift.img, "", LetterChatChooseGiftFragment.this.userInfo.userId,  - 1L, LetterChatChooseGiftFragment.this.userInfo.verifyType, LetterChatChooseGiftFragment.this.userInfo.level, "", "",  - 1, 2);
            }
          }
          @Override
          public void onFailure(Object result)
          {
            // After onPause, a failure ends with no toast and no report.
            if (!LetterChatChooseGiftFragment.this.isResumed) {
              return;
            }
            if ((result != null) && ((result instanceof SendGiftMessageV2.Result)))
            {
              SendGiftMessageV2.Result mResult = (SendGiftMessageV2.Result)result;
              // Status 0 shows the same message as the local balance check and is also reported as
              // such.
              if (mResult.status == 0)
              {
                CustomToast.showText(LetterChatChooseGiftFragment.this.getActivity(), LetterChatChooseGiftFragment.this.getString(R.string.gift_no_souch_money), 1000);
                if (LetterChatChooseGiftFragment.this.userInfo != null && gift != null)
                {
                  GiftSendReport.report(32, 0, 2, 1, "", "",  - 1, gift.id, String.valueOf(String.valueOf(gift.gold)), gift.isFinanTypeTarget() ? 2 : 1, gift.img, "", LetterChatChooseGiftFragment.this.userInfo.userId,  - 1L, LetterChatChooseGiftFragment.this.userInfo.verifyType, LetterChatChooseGiftFragment.this.userInfo.level, "", "",  - 1, 2);
                }
              }
              else if (mResult.status == 50005)
              {
                // Status 50005 selects the self-block message, while 50006 and 50007 both select
                // the others-block message.
                CustomToast.showText(LetterChatChooseGiftFragment.this.getActivity(), LetterChatChooseGiftFragment.this.getString(R.string.letter_chat_send_fail_block_self), 1000);
              }
              else if (mResult.status == 50006)
              {
                CustomToast.showText(LetterChatChooseGiftFragment.this.getActivity(), LetterChatChooseGiftFragment.this.getString(R.string.letter_chat_send_fail_block_others), 1000);
              }
              else if (mResult.status == 50007)
              {
                CustomToast.showText(LetterChatChooseGiftFragment.this.getActivity(), LetterChatChooseGiftFragment.this.getString(R.string.letter_chat_send_fail_block_others), 1000);
              }
              else
              {
                CustomToast.showText(LetterChatChooseGiftFragment.this.getActivity(), LetterChatChooseGiftFragment.this.getString(R.string.chat_gift_send_failure), 1000);
              }
              // Every failure carrying a Result, status 0 included, is reported with its status,
              // so status 0 produces two reports.
              if (LetterChatChooseGiftFragment.this.userInfo != null && gift != null)
                GiftSendReport.report(34, mResult.status, 2, 1, "", "",  - 1, gift.id, String.valueOf(String.valueOf(gift.gold)), gift.isFinanTypeTarget() ? 2 : 1, gift.img, "", LetterChatChooseGiftFragment.this.userInfo.userId,  - 1L, LetterChatChooseGiftFragment.this.userInfo.verifyType, LetterChatChooseGiftFragment.this.userInfo.level, "", "",  - 1, 2);
            }
            else
            {
              // A failure without a Result shows the generic message and reports status 2.
              CustomToast.showText(LetterChatChooseGiftFragment.this.getActivity(), LetterChatChooseGiftFragment.this.getString(R.string.chat_gift_send_failure), 1000);
              if (LetterChatChooseGiftFragment.this.userInfo != null && gift != null)
                GiftSendReport.report(34, 2, 2, 1, "", "",  - 1, gift.id, String.valueOf(String.valueOf(gift.gold)), gift.isFinanTypeTarget() ? 2 : 1, gift.img, "", LetterChatChooseGiftFragment.this.userInfo.userId,  - 1L, LetterChatChooseGiftFragment.this.userInfo.verifyType, LetterChatChooseGiftFragment.this.userInfo.level, "", "",  - 1, 2);
            }
          }
        });
      }
      else
      {
        // When the balance is too low, no request is sent; only the message and a report follow.
        CustomToast.showText(LetterChatChooseGiftFragment.this.getActivity(), LetterChatChooseGiftFragment.this.getString(R.string.gift_no_souch_money), 1000);
        if (LetterChatChooseGiftFragment.this.userInfo != null && gift != null)
          GiftSendReport.report(32, 0, 2, 1, "", "",  -1, gift.id, String.valueOf(String.valueOf(gift.gold)), gift.isFinanTypeTarget() ? 2 : 1, gift.img, "", LetterChatChooseGiftFragment.this.userInfo.userId,  -1L, LetterChatChooseGiftFragment.this.userInfo.verifyType, LetterChatChooseGiftFragment.this.userInfo.level, "", "",  -1, 2);
      }
    }
  };

  /**
   * Stores the result of info.copy() rather than info itself. A null info leaves any earlier
   * userInfo in place.
   */
  public final void setChatData(VideoDataInfo data, UserInfo info, LetterChatKeyboardView.ILetterChatKeyboardViewCallBack LiveRoomCallBack)
  {
    if (info != null) {
      this.userInfo = info.copy();
    }
    this.videoInfo = data;
    this.callback = LiveRoomCallBack;
  }

  /**
   * Inflates the gift layout without a parent; it is the body run by InflateGiftViewClosure, so it
   * is what onCreateView returns.
   */
  static final View inflateGiftView(LetterChatChooseGiftFragment fragment){
    return View.inflate(fragment.getActivity(), R.layout.letter_chat_choose_gift, null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    try {
      // The arguments and a join point are handed to FragmentAspectj's around advice, which runs
      // the closure to obtain the view.
      return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new InflateGiftViewClosure(new Object[]{
              this, inflater,container,savedInstanceState, Factory.makeJP(onCreateViewPoint, this, this, new Object[]{inflater,container,savedInstanceState})
      }).linkClosureAndJoinPoint());
    } catch (Throwable thrown) {
      // Anything thrown by the advice is rethrown unchanged, checked exceptions included.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void onClick(View v)
  {
    try {
      // The join point is built before the switch so the finally block reports the click whichever
      // branch returns.
      JoinPoint point = Factory.makeJP(onClickPoint, this, this, v);
      try {
        switch (v.getId()) {
          case R.id.im_recharge:
            goToRecharge();
            return;
          // The text and the icon both open recharge; this case falls through to the return.
          case R.id.tv_recharge:
            goToRecharge();
          default:
            return;
        }
      } finally {
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Results arriving from here on are dropped until the fragment resumes.
    this.isResumed = false;
    TrickyLog.init();
  }

  @Override
  public void onResume() {
    try {
      JoinPoint point = Factory.makeJP(onResumePoint, this, this);
      try {
        // Reshows the balance so coins spent or recharged elsewhere are visible on return.
        super.onResume();
        this.isResumed = true;
        if (this.myCoinsText != null) {
          this.myCoinsText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
        }

        TrickyLog.init();
      } finally {
        FragmentAspectj.aspectOf().onResumeMethod(point);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void onDestroyView()
  {
    // Drops the host callback together with the view.
    this.callback = null;
    super.onDestroyView();
  }

  @Override
  public final void onGiftsLoaded(Map<String, List<GiftV2>> giftListsMap)
  {
    // The spinner is hidden first, whatever the outcome.
    this.rechargeProgress.setVisibility(View.GONE);
    if (giftListsMap == null) {
      // A null map means the query failed; the toast uses the application context, so it shows
      // even when the fragment is detached.
      ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.tips_network_error), Toast.LENGTH_SHORT);
      return;
    }
    if (!isAdded()) {
      return;
    }
    if ((!isResumed) || (this.userInfo == null)) {
      return;
    }
    ChatGiftsListManager manager = ChatGiftsListManager.getInstance();
    String key = ChatGiftsListManager.nullToEmpty(this.userInfo.userId);
    List<GiftV2> cacheList = null;
    // An empty list, such as the in-flight placeholder, counts as no data, leaving gifts null so
    // nothing is drawn.
    if ((manager.giftsCache != null) && (manager.giftsCache.size() > 0) && (manager.giftsCache.containsKey(key)))
    {
      List<GiftV2> cached = manager.giftsCache.get(key);
      if ((cached != null) && (cached.size() > 0)) {
        cacheList = cached;
      }
    }
    this.gifts = cacheList;
    if (this.gifts != null)
    {
      int pageCount;
      // Rounds up, e.g. 19 gifts at 8 per page give 2 full pages plus 3 left over, so 3 pages; 16
      // gifts give exactly 2.
      if (this.gifts.size() % this.giftsPerPage == 0) {
        pageCount = this.gifts.size() / this.giftsPerPage;
      } else {
        pageCount = this.gifts.size() / this.giftsPerPage + 1;
      }
      // Old dots are removed before the activity checks, so an early return leaves no indicator.
      this.dotGroup.removeAllViews();
      if ((getActivity() == null) || (getActivity().isFinishing())) {
        return;
      }
      if (!isAdded()) {
        return;
      }
      List<GiftGridFragment> fragments = new ArrayList<>();

      for (int i = 0; i < pageCount; i++) {
        View dot = new View(getActivity());
        dot.setBackgroundResource(R.drawable.letter_chat_bg_selector);
        LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(DimenUtils.dpToPx(5.0F), DimenUtils.dpToPx(5.0F));
        lp.setMarginEnd(DimenUtils.dpToPx(8.0F));
        dot.setEnabled(false);
        dot.setLayoutParams(lp);
        this.dotGroup.addView(dot);
        int cacheIndex=0;
        // Page i covers gifts from i*giftsPerPage up to the smaller of (i+1)*giftsPerPage and the
        // size; with 19 gifts, page 2 covers 16 to 18.
        if (this.gifts.size() > (i + 1) * this.giftsPerPage) {
          cacheIndex = (i + 1) * this.giftsPerPage;
        }
        else {
          cacheIndex = this.gifts.size();
        }
        List<GiftV2> giftChilds = this.gifts.subList(i * this.giftsPerPage, cacheIndex);
        ArrayList<GiftV2> pageGiftList = null;
        // A subList view is copied into a new ArrayList unless it is already one.
        if ((giftChilds instanceof ArrayList)) {
          pageGiftList = (ArrayList<GiftV2>) giftChilds;
        } else {
          pageGiftList = new ArrayList<>();
          pageGiftList.addAll(giftChilds);
        }
        fragments.add(GiftGridFragment.newInstance((ArrayList) pageGiftList, this.gridListener, this.giftsPerPage == 8 ? 4 : 7));
      }
      this.pageCount = pageCount;
      // With zero or one page, swiping is off and the dots are hidden.
      if (pageCount <= 1) {
        if (this.giftPager != null) {
          this.giftPager.setPagingEnabled(false);
        }
        if (this.dotGroup != null) {
          this.dotGroup.setVisibility(View.GONE);
        }
      } else {
        if (this.giftPager != null) {
          this.giftPager.setPagingEnabled(true);
          // Keeps every page alive, so swiping never rebuilds a grid.
          this.giftPager.setOffscreenPageLimit(pageCount - 1);
        }
        if (this.dotGroup != null) {
          this.dotGroup.setVisibility(View.VISIBLE);
        }
      }
      if (LanguageUtil.isRtlLanguage()) {
        // Right-to-left layouts start with the last dot enabled, matching the mirrored mapping in
        // pageChangeListener.
        this.dotGroup.getChildAt(pageCount - 1).setEnabled(true);
        this.currentPage = (pageCount - 1);
      }
      else {
        this.dotGroup.getChildAt(0).setEnabled(true);
        this.currentPage = 0;
      }
      // The adapter is created once and later receives the new fragment list, and is attached to a
      // recreated pager.
      // notifyDataSetChanged then rebuilds the pages, because getItemPosition always reports them
      // as gone.
      if (this.adapter == null) {
        this.adapter = new GiftPagerAdapter(getChildFragmentManager(), fragments);
        this.giftPager.setAdapter(this.adapter);
      } else {
        this.adapter.fragments = fragments;
        if (this.giftPager.getAdapter() != this.adapter) {
          this.giftPager.setAdapter(this.adapter);
        }
      }
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Opens the recharge screen only while resumed, then clears the free-mine flag through
   * ConfigManager.
   */
  private void goToRecharge()
  {
    TrickyLog.init();
      if (this.isResumed)
      {
        RechargActivity.startRecharge(getActivity(), 301,this.rechargeType, 301);
        ConfigManager.getInstance();
        ConfigManager.clearFreeMineShow();
      }
  }

  /**
   * Serves the page grids from a list that onGiftsLoaded replaces on each load.
   */
  final class GiftPagerAdapter extends FragmentStatePagerAdapter
  {
    private List<GiftGridFragment> fragments;

    public GiftPagerAdapter(FragmentManager fragmentManager,List<GiftGridFragment> fragments)
    {
      super(fragmentManager);
      this.fragments = fragments;
    }

    @Override
    public final int getCount()
    {
      return this.fragments.size();
    }

    @Override
    public final Fragment getItem(int position)
    {
      // A position past the end returns null rather than throwing.
      if (position >= this.fragments.size()) {
        return null;
      }
      return this.fragments.get(position);
    }



    @Override
    public final int getItemPosition(Object object)
    {
      // Reporting every page as gone makes notifyDataSetChanged drop and rebuild all pages.
      return POSITION_NONE;
    }
  }
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    this.giftPager = ((CustomViewPager)view.findViewById(R.id.vp_gift_pager));
    this.dotGroup = ((LinearLayout)view.findViewById(R.id.ll_dot_group));
    this.myCoinsText = ((TextView)view.findViewById(R.id.tv_my_coins));
    this.rechargeText = ((TextView)view.findViewById(R.id.tv_recharge));
    this.rechargeIcon = ((ImageView)view.findViewById(R.id.im_recharge));
    this.rechargeProgress = ((FrameLayout)view.findViewById(R.id.fl_recharge_progress));
    this.progressView = ((FrameRotateAnimationView)view.findViewById(R.id.img_progress));
    this.giftPager.addOnPageChangeListener(this.pageChangeListener);
    this.rechargeText.setOnClickListener(this);
    this.rechargeIcon.setOnClickListener(this);
    // Set here so a cache hit below passes the isResumed check in onGiftsLoaded before onResume
    // runs.
    this.isResumed = true;

    this.rechargeProgress.setVisibility(View.VISIBLE);
    // Remembers which account was active when the view was built.
    this.accountKey = AccountManager.getInstance().getCurrentAccount().userId;
    this.myCoinsText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
    if (this.userInfo != null)
    {
      String videoId = "";
      if (this.videoInfo != null) {
        videoId = this.videoInfo.vid;
      }
      ChatGiftsListManager manager = ChatGiftsListManager.getInstance();
      String oid = this.userInfo.userId;
      String key = ChatGiftsListManager.nullToEmpty(oid);
      boolean needRefresh = true;
      // Any entry for the key, even the empty in-flight placeholder, skips the query; the cached
      // list is rendered, and an empty one shows nothing.
      if ((manager.giftsCache != null) && (manager.giftsCache.containsKey(key)))
      {
        needRefresh = false;
      }
      if (needRefresh)
      {
        // The query callback carries the manager, the partner id, the cache key and this fragment
        // as its listener.
        QueryAreaGiftListMessageV2 messageV2 = new QueryAreaGiftListMessageV2(videoId, oid, new ChatGiftsListManager.GiftsQueryCallback(manager, oid, key, this));

        if (manager.giftsCache == null)
        {
          manager.giftsCache = new LinkedHashMap<>();
        }
        // An empty placeholder marks the request as in flight
        manager.giftsCache.put(key, new ArrayList<>());
        HttpManager.getInstance();
        HttpManager.send(messageV2);
      }else {
        // Passes the whole cache map; onGiftsLoaded picks out the partner's list itself.
        onGiftsLoaded(manager.giftsCache);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Static join-point parts that describe the method signatures given to the aspects on each call.
   */
  private static final JoinPoint.StaticPart onCreateViewPoint;
  private static final JoinPoint.StaticPart onClickPoint;
  private static final JoinPoint.StaticPart onResumePoint;
  static {
    Factory factory = new Factory("LetterChatChooseGiftFragment.java", LetterChatChooseGiftFragment.class);
    onCreateViewPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.letter.view.chat.LetterChatChooseGiftFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 149);
    onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatChooseGiftFragment", "android.view.View", "v", "", "void"), 189);
    onResumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.cmcm.letter.view.chat.LetterChatChooseGiftFragment", "", "", "", "void"), 208);
  }

    /**
     * Around-closure whose state[0] is the fragment, the first element of the argument array built
     * in onCreateView.
     */
    public static class InflateGiftViewClosure
            extends AroundClosure {
        public InflateGiftViewClosure(Object[] arguments) {
            super(arguments);
        }

        @Override
        public final Object run(Object[] args) {
            return LetterChatChooseGiftFragment.inflateGiftView((LetterChatChooseGiftFragment) this.state[0]);
        }
    }
}
