/*
 * Fetches the game list through GameCenterRequest sent with HttpManager, then builds the pages on
 * the handler from Commons.getHandler. It splits the list into pages of eight, makes one
 * GameGridFragment and one indicator dot per page, and hands the pages to a
 * FragmentStatePagerAdapter on the CustomViewPager. A tap on a grid item goes to
 * callBack.onGameSelected. gameBeans is shared between the fetch and the page builder, and
 * onDestroyView empties it and drops the adapter so the next created view fetches and builds
 * again. A failed or empty result shows a toast instead.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.game.match.api.GameCenterRequest;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.CustomViewPager;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the games in pages of eight. Each page is a GameGridFragment inside a ViewPager, with one
 * indicator dot per page. The game list is fetched each time the view is created, and only while
 * gameBeans is still empty.
 */
public class GameMatchFragment extends Fragment {
    /**
     * Passed to Commons.getHandler whenever the request callback posts its work.
     */
    Context context;
    CustomViewPager viewPager;
    LinearLayout dotContainer;
    GridPagerAdapter pagerAdapter;
    /**
     * Receives the chosen game; it is dereferenced on each grid item click, so it must be set
     * before the user can tap a game.
     */
    LetterChatKeyboardView.ILetterChatKeyboardViewCallBack callBack;
    /**
     * Final so the request callback and the page builder share one list; its emptiness decides
     * whether onViewCreated fetches at all.
     */
    final List<GameBean> gameBeans = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the list and dropping the adapter makes the next onViewCreated fetch again and
        // attach a fresh adapter to the new ViewPager, rather than reusing one bound to the
        // destroyed view.
        gameBeans.clear();
        pagerAdapter = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflateView();
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up before the request is sent, because the callback later writes
        // into them.
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        dotContainer = (LinearLayout) view.findViewById(R.id.ll_dot_group);
        // A refetch happens only when nothing has loaded yet. The list is cleared when the view
        // is destroyed, so a recreated view loads it again.
        if (gameBeans.size() <= 0) {
            // The callback may run off the main thread, so every view change and toast is posted
            // to the handler from Commons.getHandler.
            GameCenterRequest request = new GameCenterRequest(new AsyncActionCallback() {
                @SuppressWarnings({"unchecked"})
                @Override
                public final void onResult(final int result, final Object data) {
                    // Only result 1 with a List payload counts as success; anything else falls
                    // through to the toast below.
                    if (result == 1 && data instanceof List) {
                        Commons.getHandler(context).post(new Runnable() {
                            @Override
                            public final void run() {
                                // The payload is treated as a list of GameBean; the cast is
                                // unchecked.
                                List<GameBean> xdata = (List<GameBean>) data;
                                // An empty list is handled like a failure and shows the same
                                // toast.
                                if (xdata != null && xdata.size() > 0) {
                                    gameBeans.clear();
                                    gameBeans.addAll(xdata);

                                    /***
                                     * 重新显示GridView
                                     */
                                    if (gameBeans != null) {
                                        // The response can arrive after the fragment was detached
                                        // or its activity began finishing; building fragments and
                                        // views then would touch a host that is gone, so the work
                                        // stops here.
                                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                            return;
                                        }
                                        // 每页8个游戏
                                        int pages = (gameBeans.size() - 1) / 8 + 1;
                                        // Dots from an earlier result are removed so the dot count
                                        // matches the new page count.
                                        dotContainer.removeAllViews();

                                        List<GameGridFragment> fragments = new ArrayList<>();
                                        for (int i = 0; i < pages; i++) {
                                            // 生成很多个点
                                            View view = new View(getActivity());
                                            view.setBackgroundResource(R.drawable.letter_chat_bg_selector);
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(5.0f), DimenUtils.dpToPx(5.0f));
                                            layoutParams.setMarginEnd(DimenUtils.dpToPx(8.0f));
                                            view.setEnabled(false);
                                            view.setLayoutParams(layoutParams);
                                            dotContainer.addView(view);

                                            // Page i covers indexes i*8 up to, but not including,
                                            // min((i+1)*8, size); with 17 games page 2 spans index
                                            // 16 to 17, a single game.
                                            int to = gameBeans.size() > (i + 1) * 8 ? (i + 1) * 8 : gameBeans.size();
                                            List<GameBean> sublist = gameBeans.subList(i * 8, to);
                                            // ArrayList.subList returns a view that is not itself
                                            // an ArrayList, so in practice the page is copied into
                                            // a new ArrayList that no longer follows later changes
                                            // to gameBeans.
                                            ArrayList<GameBean> stuckList = sublist instanceof ArrayList ? (ArrayList<GameBean>) sublist :
                                                    new ArrayList<GameBean>();
                                            if (!(sublist instanceof ArrayList)) {
                                                stuckList.addAll(sublist);
                                            }
                                            GameGridFragment gridFragment = GameGridFragment.newInstance(stuckList, new GameGridFragment.ItemClickListener() {
                                                @Override
                                                public void onItemClick(GameBean bean) {
                                                    // 游戏选中
                                                    callBack.onGameSelected(bean);
                                                }
                                            });
                                            fragments.add(gridFragment);
                                        }
                                        // One page turns swiping off and hides the dots; more
                                        // pages turn swiping on, and an offscreen limit of pages -
                                        // 1 keeps every other page alive.
                                        if (pages <= 1) {
                                            // 禁止滑动
                                            if (viewPager != null) {
                                                viewPager.setPagingEnabled(false);
                                            }
                                            if (dotContainer != null) {
                                                dotContainer.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (viewPager != null) {
                                                viewPager.setPagingEnabled(true);
                                                viewPager.setOffscreenPageLimit(pages - 1);
                                            }
                                            if (dotContainer != null) {
                                                dotContainer.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        // The list is non-empty here, so pages is at least 1 and
                                        // the first dot exists; enabling it marks page 0 as
                                        // current.
                                        dotContainer.getChildAt(0).setEnabled(true);
                                        // The first result creates the adapter with the child
                                        // fragment manager; a later result on the same view swaps
                                        // its list, and notifyDataSetChanged makes the pager read
                                        // the new count and pages.
                                        if (pagerAdapter == null) {
                                            pagerAdapter = new GridPagerAdapter(getChildFragmentManager(), fragments);
                                            viewPager.setAdapter(pagerAdapter);
                                        } else {
                                            pagerAdapter.fragments = fragments;
                                        }
                                        pagerAdapter.notifyDataSetChanged();
                                        // 设置viewpager改变监听
                                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int i, float v, int i1) {

                                            }

                                            @Override
                                            public void onPageSelected(int i) {
                                                // 先全部取消选中
                                                for (int j = 0; j < fragments.size(); j++) {
                                                    dotContainer.getChildAt(j).setEnabled(false);
                                                }
                                                dotContainer.getChildAt(i).setEnabled(true);
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int i) {

                                            }
                                        });
                                    }
                                } else {
                                    // Same toast as the failure path, shown when the list is null
                                    // or empty.
                                    CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.home_new_on_result), 1000);
                                }
                            }
                        });
                        return;
                    }

                    // This path may run on a background thread with no Looper, so the toast is
                    // posted to the handler.
                    Commons.getHandler(context).post(new Runnable() {
                        @Override
                        public final void run() {
                            CustomToast.showText(BloodEyeApplication.getInstance(),
                                    BloodEyeApplication.getInstance().getString(R.string.home_new_on_result), 1000);
                        }
                    });
                }
            });
            HttpManager.getInstance().send(request);
        }
    }

    /**
     * Serves the pages held in fragments; the outer code replaces that list directly and then
     * calls notifyDataSetChanged.
     */
    final class GridPagerAdapter extends FragmentStatePagerAdapter {

        List<GameGridFragment> fragments;

        public GridPagerAdapter(FragmentManager fm, List<GameGridFragment> keyGridFragments) {
            super(fm);
            this.fragments = keyGridFragments;
        }

        @Override
        public final Fragment getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position >= fragments.size()) {
                return null;
            }

            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }


    /**
     * Inflated with no parent, so the XML root's layout attributes are not turned into layout
     * params; onCreateView returns this view for the fragment host to attach.
     */
    private View inflateView() {
        View rootView = View.inflate(getActivity(), R.layout.fragment_game_match_pager, null);
        return rootView;
    }
}
