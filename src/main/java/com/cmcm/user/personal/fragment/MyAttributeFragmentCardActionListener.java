/*
 * Routes card actions from the personal page's card list to its owning MyAttributeFragment,
 * reading and writing the fragment's adapter, dialog and snsAccounts fields. onCardAction switches
 * on the action byte: one code starts Instagram binding, one redraws the list, one opens a delete
 * dialog for a feed card, one opens the social account settings dialog, and any other code does
 * nothing. Dialog result callbacks are posted to the main thread before they touch the adapter,
 * the dialog or the bind progress state. Card clicks are ignored.
 */
package com.cmcm.user.personal.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.view.dialog.DeleteDialog;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.instagram.InstagramBindPresenter;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.account.social.view.ui.SnsSettingDialog;
import com.cmcm.user.personal.adapter.PersonalPageAdapter;
import com.live.royal.R;

final class MyAttributeFragmentCardActionListener implements OnCardListener {
    final MyAttributeFragment fragment;

    MyAttributeFragmentCardActionListener(MyAttributeFragment attributeFragment) {
        this.fragment = attributeFragment;
    }

    /**
     * A card click does nothing here.
     */
    @Override
    public final void onCardClick(int position, CardDataBO data) {
    }

    @Override
    public final void onCardAction(byte action, final Object data) {
        switch(action) {
            // Action 1 calls bindInstagram and then falls into case 11, which only returns; action
            // 11 on its own has no effect.
            case (byte) 1:
                fragment.bindInstagram();
                // fall through
            case (byte) 11:
                return;
            case (byte) 14:
                fragment.adapter.notifyDataSetChanged();
                return;
            case (byte) 16:
                // data must be a CardDataBO whose data field is a FeedBO, or the casts throw
                // ClassCastException. The dialog is stored on the fragment so that the posted
                // runnables below can dismiss that same instance.
                fragment.dialog = DeleteDialog.createDialog(fragment.activity, (FeedBO) ((CardDataBO) data).data, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultCode, Object result) {
                        // On result code 1 the card is removed from the cached card list and the
                        // list is redrawn. Any other code shows a connection-error toast instead.
                        // Both paths close the dialog on the main thread.
                        if (resultCode == 1) {
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    PersonalPageAdapter adapter = fragment.adapter;
                                    CardDataBO card = (CardDataBO) data;
                                    // The cache key is built from the adapter's userId and
                                    // pageType. List.remove relies on CardDataBO equality to find
                                    // the stored entry, and notifyDataSetChanged must follow so
                                    // the list view reflects the removal.
                                    HomePageDataMgr.getInstance()
                                            .getCards(HomePageDataMgr.DataType.HOME_PAGE,
                                            HomePageDataMgr.getAnchorPageKey(adapter.userId, adapter.pageType)).remove(card);
                                    adapter.notifyDataSetChanged();
                                    fragment.dialog.dismiss();
                                }
                            });
                            return;
                        }
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_connection_error, 0);
                                fragment.dialog.dismiss();
                            }
                        });
                    }
                });
                // Shows the stored dialog; the runnables above later dismiss this same instance.
                fragment.dialog.show();
                return;
            case (byte) 18:
                SnsBindPresenter.getInstance();
                // The local account list is kept on the fragment. Only its first entry goes to the
                // settings dialog, and an empty list opens nothing.
                fragment.snsAccounts = SnsBindPresenter.getLocalSnsAccounts();
                if (!fragment.snsAccounts.isEmpty()) {
                    // The Instagram bind presenter receives a callback that ignores every result.
                    // Progress and refresh handling come from the second callback, and the final
                    // true argument is passed to SnsSettingDialog as is.
                    new SnsSettingDialog(fragment.activity, (SnsAccountBO) fragment.snsAccounts.get(0), new InstagramBindPresenter(fragment.activity, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int resultCode, Object result) {
                        }
                    }), new AsyncActionCallback() {
                        @Override
                        public final void onResult(int resultCode, Object result) {
                            // Result 1 also refreshes the home page; result 3 passes true to
                            // setBindProgressShown, every other result passes false.
                            if (resultCode == 1) {
                                // Clears the bind progress indicator and then reloads the home
                                // page, both on the main thread.
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        MyAttributeFragment.setBindProgressShown(fragment, false);
                                        fragment.refreshHomePage();
                                    }
                                });
                            } else if (resultCode == 3) {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        MyAttributeFragment.setBindProgressShown(fragment, true);
                                    }
                                });
                            } else {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        MyAttributeFragment.setBindProgressShown(fragment, false);
                                    }
                                });
                            }
                        }
                    }, true);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
