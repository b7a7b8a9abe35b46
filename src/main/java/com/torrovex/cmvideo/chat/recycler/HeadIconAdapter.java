/*
 * Shows users' head icons in a CustomRecyclerView, ordered by score with the highest first, and
 * puts ranking badges on the top three. addIcon places each icon through the binary search in
 * findInsertIndex, replaces an icon whose uid is already present and caps the list near 200
 * entries. removeIcon drops an icon by uid, and both methods call refreshTopIcons so the badge
 * rows rebind. The caller must set recyclerView and register scrollListener on it. That listener
 * records the visible range and scroll state, which the delayed task and the keep-at-top rule then
 * read.
 */
package com.torrovex.cmvideo.chat.recycler;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.LogUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.util.LinkedList;

public class HeadIconAdapter extends RecyclerView.Adapter {
    private Context context;
    private boolean scrolling;

    /**
     * Becomes true at the first drag and is never cleared, which ends the keep-at-top rule below.
     */
    private boolean userScrolled = false;
    /**
     * The last range reported by the view, read later by the delayed task.
     */
    private int firstVisible, lastVisible;
    private Handler handler = null;
    /**
     * Kept sorted by descending score; every insert goes through findInsertIndex or addLast to
     * keep that order.
     */
    public LinkedList<HeadIcon> icons;
    public IconCallback callback;
    public HeadIconViewHolderCallBack viewHolderCallback;

    public CustomRecyclerView recyclerView;

    public CustomRecyclerView.OnCustomScrollListener scrollListener = new CustomRecyclerView.OnCustomScrollListener() {
        @Override
        public final void onScrollingChanged(boolean isScrolling, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrolled = true;
            }
            scrolling = isScrolling;
            if (callback != null && !scrolling) {
                // Waits 500 ms after scrolling stops and then checks the flag again, so a scroll
                // that starts in between cancels the work.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Runs only when the first visible position is at least 10 and the range
                        // lies inside the list, and the loop stops as soon as scrolling resumes.
                        if (!scrolling && firstVisible >= 10
                                && lastVisible > firstVisible
                                && lastVisible < getItemCount()) {
                            for (int index = firstVisible; index < lastVisible && !scrolling; index++) {
                                new StringBuilder("user info request ").append(icons.get(index).avatarUrl);
                            }
                        }
                    }
                }, 500L);
            }
        }

        @Override
        public final void onVisibleRangeChanged(int first, int last) {
            firstVisible = first;
            lastVisible = last;
            // 用户未手动滑动时保持在列表头部
            if (!userScrolled && firstVisible != 0) {
                // Until the user drags, any range that does not start at 0 snaps the list back to
                // the head, so icons inserted above keep the top ranks in view; recyclerView must
                // be set by then.
                recyclerView.scrollToPosition(0);
            }
        }
    };

    public HeadIconAdapter(Context context) {
        this.context = context;
        handler = HandlerUtils.getHandler(context);
        icons = new LinkedList<HeadIcon>();
        // Ids come from getItemId, which is the uid's hash, so an icon keeps its id when
        // re-sorting moves it.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return icons.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with the parent but not attached to it, so the parent's layout parameters
        // apply.
        final HeadIconViewHolder headIconViewHolder = new HeadIconViewHolder(
                layoutInflater.inflate(R.layout.chat_icon_layout, parent, false),
                viewHolderCallback);
        return headIconViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeadIconViewHolder headIconViewHolder = (HeadIconViewHolder) holder;
        new StringBuilder("onBindViewHolder uid =  ").append(icons.get(position).uid);
        LogUtils.log();
        if (headIconViewHolder != null) {
            // The tag carries the icon bound to this row, so the click listener reads whichever
            // icon is there at click time rather than a captured position.
            headIconViewHolder.levelHead.setTag(icons.get(position));
            HeadIcon icon = icons.get(position);

            TextUtils.isEmpty(icon.uid);

            // Forces each item to 40.5 dp wide, converted to pixels, whatever the layout says.
            headIconViewHolder.container.getLayoutParams().width = DimenUtils.dpToPx(40.5f);

            headIconViewHolder.levelHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        Object object = v.getTag();
                        if (object instanceof HeadIcon) {
                            HeadIcon headIcon = (HeadIcon) object;
                            if (viewHolderCallback != null) {
                                viewHolderCallback.onIconClick(headIcon);
                            }
                        }
                    }
                }
            });

            headIconViewHolder.levelHead.setHeadImage(icon.avatarUrl,
                    R.drawable.default_icon, true, "");
            headIconViewHolder.levelHead.setContentDescription(icon.nickname);

            HeadIcon i = icons.get(position);

            boolean isRichUser = false;
            // Only positions 0 to 2 with a positive score get badges; a top-three slot with score
            // 0 is drawn as a normal icon.
            if (position < 3 && i != null) {
                isRichUser = i.score > 0;
            }

            if (isRichUser) {
                headIconViewHolder.topIcons.setVisibility(View.VISIBLE);
                switch (position) {
                case 0:
                    headIconViewHolder.contributionText.setBackgroundResource(R.drawable.chat_icon_top1_bg);
                    headIconViewHolder.topIcons.showResource(R.drawable.live_room_person_top1);
                    headIconViewHolder.levelHead.setRingLevel(0);
                    break;
                case 1:
                    headIconViewHolder.contributionText.setBackgroundResource(R.drawable.chat_icon_top2_bg);
                    headIconViewHolder.topIcons.showResource(R.drawable.live_room_person_top2);
                    headIconViewHolder.levelHead.setRingLevel(1);
                    break;
                case 2:
                    headIconViewHolder.contributionText.setBackgroundResource(R.drawable.chat_icon_top3_bg);
                    headIconViewHolder.levelHead.setRingLevel(2);
                    headIconViewHolder.topIcons.showResource(R.drawable.live_room_person_top3);
                    break;
                default:
                    break;
                }
                headIconViewHolder.levelHead.setHeadFrame(4501, "");
            } else {
                // Resets every view the badge branch touches, since this holder may be reused from
                // a top-three row.
                headIconViewHolder.topIcons.setVisibility(View.GONE);
                headIconViewHolder.contributionText.setBackgroundResource(R.drawable.chat_icon_normal_bg);
                headIconViewHolder.levelHead.setHeadFrame(4501, icon.effectSrc);
                headIconViewHolder.levelHead.setRingLevel(-1);
            }

            // The score text does not depend on rank: any positive score shows it.
            if (icon.score > 0) {
                headIconViewHolder.contributionText.setVisibility(View.VISIBLE);
                headIconViewHolder.contributionText.setText(formatScore(icon.score));
            } else {
                headIconViewHolder.contributionText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Rounds up to one decimal: 1,234,567 gives ceil(12.34567) = 13, then 1.3, so "1.3M"; 1,250
     * gives ceil(12.5) = 13, so "1.3K"; 999 stays "999".
     */
    private static String formatScore(long score) {
        if (score >= 1000000L) {
            return String.format("%.1fM", Math.ceil((double) score / 100000.0) / 10.0);
        } else if (score >= 1000L) {
            return String.format("%.1fK", Math.ceil((double) score / 100.0) / 10.0);
        }
        return String.valueOf(score);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return icons != null ? icons.size() : 0;
    }

    public final void addIcon(HeadIcon newIcon, boolean autoScroll, boolean multiThread) {
        LogUtils.log();

        int size = icons.size();
        // Once more than 180 icons are held, an icon with a score or rank below 3 is dropped. For
        // example, at 181 entries an icon with score 50 and rank 1 is ignored, even if its uid is
        // already present.
        if ((newIcon.score < 3 || newIcon.rank < 3) && size > 180) {
            return;
        }

        int iconIdx = icons.indexOf(newIcon);
        // An icon with a known uid replaces the old one and is moved to the place its new score
        // sorts to.
        if (iconIdx != -1) {
            // Removes the old entry first so findInsertIndex searches the list without it. The
            // whole list is then refreshed because both the old and the new position may change.
            icons.remove(iconIdx);
            icons.add(findInsertIndex(newIcon), newIcon);
            notifyDataSetChanged();
            return;
        }

        // Asks the callback only when multiThread is true; a non-zero status drops the icon, and
        // otherwise its effect id and source are filled in.
        if (callback != null && multiThread) {
            int status = callback.getStatus(newIcon.uid);
            if (status != 0) {
                return;
            }

            newIcon.headEffect = callback.getHeadEffect(newIcon.uid);
            newIcon.effectSrc = callback.getEffectSrc(newIcon.uid);
        }
        if (newIcon.headEffect != 0) {
            String his = "HeadIconAdapter:addHeadIcon uid: " + newIcon.uid
                    + " headEffect: " + newIcon.headEffect
                    + " src: " + newIcon.effectSrc;
            KewlLiveLogger.log(his);
        }

        // Score=0时直接放到尾部
        if (newIcon.score == 0) {
            // Zero-score icons are limited to 200 entries and never push others out.
            if (size >= 200) {
                return;
            }

            // canFollow is false when followState is "1", and such icons go straight to the end.
            // Otherwise, if the last icon has a positive score there is no zero-score run yet, so
            // the new icon starts one at the end; if there is one, the search places it inside
            // that run.
            if (!newIcon.canFollow()) {
                icons.addLast(newIcon);
            } else {
                // 没关注时插到尾部
                if (icons.size() > 0 && icons.getLast().score > 0) {
                    icons.addLast(newIcon);
                } else {
                    iconIdx = findInsertIndex(newIcon);
                    icons.add(iconIdx, newIcon);
                }
            }

            // Reports the position the icon actually went in at.
            notifyItemInserted(icons.indexOf(newIcon));
            return;
        }

        iconIdx = findInsertIndex(newIcon);
        LogUtils.log();

        // For a positive score, the icon is inserted when fewer than 200 entries are held. At 200
        // or more it goes in only if it sorts before the end, pushing out the last entry: with 200
        // entries and index 5, entry 199 is removed and the icon lands at 5. Otherwise it is
        // dropped without notice.
        if (size < 200) {
            icons.add(iconIdx, newIcon);
            notifyItemInserted(iconIdx);
        } else if (iconIdx < size) {
            icons.remove(size - 1);
            notifyItemRemoved(size - 1);

            icons.add(iconIdx, newIcon);
            notifyItemInserted(iconIdx);
        }

        ///再取一下新的头像池
        refreshTopIcons(iconIdx);

        if (!autoScroll) {
            // With autoScroll false, an icon that took the head position and whose followState is
            // set and not "1" brings the view back to the top.
            if (iconIdx == 0 && recyclerView != null && newIcon.followState != null && !newIcon.followState.equals("1")) {
                recyclerView.scrollToPosition(iconIdx);
            }
        }
    }

    /**
     * Returns the index that keeps scores descending: a higher score moves the search left and a
     * lower one moves it right. For equal non-zero scores the search moves right, so the new icon
     * follows all equal ones; with scores 9, 5, 5, 2 a new 5 ends at index 3. An empty or null
     * list gives 0.
     */
    public final int findInsertIndex(HeadIcon newIcon) {
        // 二分定位插入点
        int insertIndex = 0;

        if (icons != null && icons.size() > 0) {
            int le = 0;
            int ri = icons.size() - 1;
            while (le <= ri) {
                int mid = le + (ri - le) / 2;
                if (newIcon.score > icons.get(mid).score) {
                    ri = mid - 1;
                } else if (newIcon.score < icons.get(mid).score) {
                    le = mid + 1;
                } else {
                    // newIcon.score==0时,按已关注,未关注排序
                    if (newIcon.score != 0 ||
                            icons.get(mid).canFollow() &&
                            !newIcon.canFollow()) {
                        // For a zero score the search also moves right when the middle icon can be
                        // followed and the new one cannot.
                        le = mid + 1;
                    } else {
                        // Otherwise it returns the first index of the run of equal scores,
                        // stepping left until the previous score differs.
                        if (mid == 0) {
                            return mid;
                        }
                        if (mid > 0 && icons.get(mid - 1).score != newIcon.score) {
                            return mid;
                        }
                        ri = mid - 1;
                    }
                }
            }

            insertIndex = le;
        }
        return insertIndex;
    }

    public final void removeIcon(String uid) {
        // A probe that carries only the uid is enough, since equals compares the uid alone.
        HeadIcon targetIcon = new HeadIcon(uid, null, null, null, 2, 0);
        // The index is read before removal so the right position is reported; an unknown uid
        // changes nothing and sends no notification.
        int index = icons.indexOf(targetIcon);
        icons.remove(targetIcon);

        if (index != -1) {
            notifyItemRemoved(index);
            refreshTopIcons(index);
        }
    }

    public final void refreshTopIcons(int iconIdx) {
        // Any change at positions 0 to 2 rebinds the first four rows, so an icon pushed from third
        // to fourth also loses its badge.
        if (iconIdx < 3) {
            notifyItemRangeChanged(0, 4);
        }
    }

    /**
     * Supplies per-uid data to addIcon; getStatus must return 0 for the icon to be added.
     */
    public interface IconCallback {
        public int getHeadEffect(String uid);

        public String getEffectSrc(String uid);

        public int getStatus(String uid);
    }

    /**
     * Receives the HeadIcon whose avatar was clicked.
     */
    public interface HeadIconViewHolderCallBack {
        public void onIconClick(HeadIcon headIcon);
    }
}
