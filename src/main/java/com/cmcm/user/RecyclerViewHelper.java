package com.cmcm.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the videos of the cards a list shows on screen, for the impression and swipe reports.
 */
public class RecyclerViewHelper {

    /**
     * The videos of the cards at the visible positions of the list. Mode 1 takes only the cards
     * shown in full, mode 2 also those shown in part. null when the list has no layout manager
     * of a known kind.
     */
    public static List<VideoDataInfo> collectVisibleVideos(RecyclerView list, List<CardDataBO> cards, int mode) {
        if (list == null || cards == null) {
            return null;
        }
        int first;
        int last;
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            first = mode == 1 ? linear.findFirstCompletelyVisibleItemPosition() : linear.findFirstVisibleItemPosition();
            last = mode == 1 ? linear.findLastCompletelyVisibleItemPosition() : linear.findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) manager;
            int[] firsts = mode == 1 ? staggered.findFirstCompletelyVisibleItemPositions(null)
                    : staggered.findFirstVisibleItemPositions(null);
            int[] lasts = mode == 1 ? staggered.findLastCompletelyVisibleItemPositions(null)
                    : staggered.findLastVisibleItemPositions(null);
            first = min(firsts);
            last = max(lasts);
        } else {
            return null;
        }
        List<VideoDataInfo> videos = new ArrayList<>();
        if (first < 0 || last < first) {
            return videos;
        }
        for (int i = first; i <= last && i < cards.size(); i++) {
            CardDataBO card = cards.get(i);
            if (card != null && card.videos != null) {
                for (VideoDataInfo video : card.videos) {
                    if (video != null) {
                        videos.add(video);
                    }
                }
            }
        }
        return videos;
    }

    private static int min(int[] positions) {
        int result = -1;
        for (int position : positions) {
            if (position >= 0 && (result < 0 || position < result)) {
                result = position;
            }
        }
        return result;
    }

    private static int max(int[] positions) {
        int result = -1;
        for (int position : positions) {
            if (position > result) {
                result = position;
            }
        }
        return result;
    }
}
