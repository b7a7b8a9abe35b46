/*
 * Declares the view and presenter roles for the official-channel live screen. The view exposes
 * display callbacks for countdowns, notices, the channel list, the programme and opening a video.
 * The presenter adds nothing beyond the generic BasePresenter contract.
 */
package com.torrovex.cmvideo.chat.official.live;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelListInfo;
import com.torrovex.cmvideo.chat.util.BasePresenter;

public interface OfficialChannelContract {
    /**
     * All methods are called by OfficialChannelPresenter on the main thread.
     */
    interface View extends OfficialChannelContract.BaseView<OfficialChannelContract.Presenter> {
        void showDelayMinutes(int minutes);

        void showChannelList(OfficialChannelListInfo info);

        /**
         * In the shown presenter, flag is false for the loading placeholder list and otherwise
         * passes the caller's follow argument.
         */
        void showChannelListWithFlag(OfficialChannelListInfo info, boolean flag);

        /**
         * second is the remaining time in seconds, taken straight from the message's left time.
         */
        void showNextVideoCountdown(String vid, long second);

        void showNotice(String str, boolean isFresh);

        void showNextVideo(VideoDataInfo info);

        void showProgramme(String id, String name);

        void openVideo(String vid);
    }

    interface Presenter extends BasePresenter<OfficialChannelContract.View> {

    }

    interface BaseView<T> {

    }
}
