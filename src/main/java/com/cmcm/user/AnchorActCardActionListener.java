package com.cmcm.user;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.view.dialog.DeleteDialog;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

/**
 * Handles card actions on the anchor page; action 16 deletes a card owned by the current user.
 */
final class AnchorActCardActionListener implements OnCardListener {
    final AnchorAct activity;

    AnchorActCardActionListener(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onCardAction(final byte b, final Object o) {
        switch (b) {
            // There is no break here, so action 14 falls into case 15 and stops there after the
            // refresh.
            case 14: {
                this.activity.adapter.onDataChanged();
            }
            case 15: {
                break;
            }
            case 16: {
                // Only the page owner can delete a card. For anyone else, case 16 falls through to
                // the empty default.
                if (this.activity.uid != null && this.activity.uid.equals(AccountManager.getInstance().getUserId())) {
                    final CardDataBO card = (CardDataBO)o;
                    // The card's data is cast to FeedBO for the dialog, so a card of another data
                    // type fails here.
                    this.activity.dialog = DeleteDialog.createDialog(this.activity, (FeedBO)card.data, new AsyncActionCallback() {
                        @Override
                        public final void onResult(final int i, final Object o) {
                            // On success the card is removed from the cached list for this page
                            // instance and the list is redrawn. A delete event carrying the feed
                            // id is then posted.
                            if (i == 1) {
                                activity.mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        HomePageDataMgr.getInstance()
                                                .getCards(HomePageDataMgr.DataType.HOME_PAGE,
                                                        HomePageDataMgr.getAnchorPageKey(
                                                                activity.uid,
                                                                activity.hashCode()))
                                                .remove(card);
                                        activity.adapter.onDataChanged();
                                        if (card.data instanceof FeedBO) {
                                            final FeedBO feedBO = (FeedBO) card.data;
                                            final String mFid = feedBO.feedId;
                                            AnchorAct.AnchorActDelectVideoEvent ad = new AnchorAct.AnchorActDelectVideoEvent(mFid);
                                            EventBus.getDefault().post(ad);
                                        }
                                        activity.dialog.dismiss();
                                    }
                                });
                            }
                            else {
                                activity.mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_connection_error, 0);
                                        activity.dialog.dismiss();
                                    }
                                });
                            }

                        }
                    });
                    if (this.activity.dialog != null) {
                        this.activity.dialog.show();
                    }
                    break;
                }
            }
            case 17:
            default: {}
        }
    }

    @Override
    public final void onCardClick(int position, final CardDataBO c) {
    }
}
