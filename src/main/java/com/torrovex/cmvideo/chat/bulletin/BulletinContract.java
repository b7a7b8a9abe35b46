package com.torrovex.cmvideo.chat.bulletin;

import com.torrovex.cmvideo.chat.util.BasePresenter;
import com.torrovex.cmvideo.chat.util.BaseView;

import java.util.List;

/**
 * Bulletin Contract.
 */
public interface BulletinContract {

    /**
     * Only the operation, bulletin, list and operation-update calls are declared here;
     * setPresenter comes from BaseView.
     */
    interface View extends BaseView<Presenter> {

        /**
         * show bulletin operation.
         *
         * @param bulletinOperation add or remove the bulletin
         */
        void showOperation(BulletinInfo.BulletinOps bulletinOperation);

        /**
         * show bulletin.
         *
         * @param bulletinInfo current bulletin.
         */
        void showBulletin(BulletinInfo bulletinInfo);

        /**
         * show the list of bulletin.
         *
         * @param needSave flag passed along with the list
         * @param list     bulletin list.
         */
        void showBulletinList(boolean needSave, List<BulletinInfo.BulletinRes> list);

        /**
         * update operate info.
         *
         * @param ops ops.
         */
        void updateOperation(BulletinInfo.BulletinOps ops);
    }

    /**
     * Save and delete calls take the video id explicitly, while loadBulletins takes none and the
     * getters return presenter-held state.
     */
    interface Presenter extends BasePresenter<View> {

        /**
         * load bulletin.
         */
        void loadBulletins();

        /**
         * delete bulletin.
         *
         * @param videoId video id.
         */
        void deleteBulletin(String videoId);

        /**
         * save bulletin.
         *
         * @param videoId video id.
         * @param info    bulletin info.
         */
        void saveBulletin(String videoId, BulletinInfo info);

        /**
         * save shop bulletin.
         *
         * @param videoId video id.
         * @param info    shop info.
         */
        void saveShopBulletin(final String videoId, final BulletinShopInfo info);

        /**
         * set bulletin enabled.
         *
         * @param videoId video id.
         * @param enable  enable state.
         */
        void setBulletinEnabled(String videoId, boolean enable);

        /**
         * get bulletin list.
         *
         * @return bulletin list.
         */
        List<BulletinInfo.BulletinRes> getBulletinResList();

        /**
         * get bulletin info.
         *
         * @return bulletin info.
         */
        BulletinInfo getBulletinInfo();

        /**
         * get bulletin type.
         *
         * @return bulletin type.
         */
        int getBulletinType();

        /**
         * get shop bulletin info.
         *
         * @return shop bulletin info.
         */
        BulletinShopInfo getBulletinShopInfo();
    }
}
