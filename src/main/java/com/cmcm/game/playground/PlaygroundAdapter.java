/*
 * Feeds a RecyclerView with playground cards taken from the shared HomePageDataMgr list for one
 * fixed category. It picks a card type for each item from the card's selected flag and index, and
 * gives each bound card the listener its type needs. Every count, type and id query reads the list
 * again from the manager singleton, and onDataChanged redraws all items when that list changes.
 * Game clicks go through GameClickListener. Depending on the game type, it opens a page directly,
 * loads trivia configuration and launches through triviaCallback, or shows a confirm dialog whose
 * buttons start a stream setup or cancel, with tracking reports at each step.
 */
package com.cmcm.game.playground;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.view.PersonlTriviaActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.PlaygroundGameHeightCard;
import com.cmcm.homepage.view.card.PlaygroundGameNormalCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.homepage.view.card.VideoPlaygroundCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;
import android.content.DialogInterface;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.game.match.GameCenterActivity;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MyAlertDialog;

public class PlaygroundAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    /**
     * Only onVideoClick does anything: it forwards the click to the adapter's listener when one is
     * set. The other two callbacks are empty here.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo info, Bitmap preview, int position) {
            if (listener != null) {
                listener.onVideoSelected(info, preview, position);
            }
        }

        @Override
        public void onCardVideoClick(CardDataBO info, int position) {

        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData bfInfoData) {

        }
    };
    /**
     * Copied into each VideoLastCard's loadState during binding, so a change shows only when that
     * card is bound again, for example after notifyDataSetChanged.
     */
    public int selectedIndex = 0;
    /**
     * One instance serves every game card. It keeps a reference back to this adapter so it can
     * reach activity and triviaCallback.
     */
    PlaygroundAdapterListener playgroundListener = new GameClickListener(this);

    TriviaConfigureController.OnQueryDataCallBack triviaCallback = new TriviaConfigureController.OnQueryDataCallBack() {
        @Override
        public void onConfigLoaded(final TriviaConfigureBo config) {
            // The result is posted to the activity's handler, so the UI work below runs on that
            // handler's thread whatever thread delivers the configuration.
            Commons.getHandler(activity).post(new Runnable() {
                @Override
                public void run() {
                    // The activity can finish while the configuration loads. In that case the
                    // callback stops here, and hideLoading and the launch are both skipped.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // Hides the loading indicator that onGameClick showed before the query.
                    activity.hideLoading();
                    if (config != null) {
                        final String videoId = config.videoId;
                        // With no video id, the trivia activity opens with entry value 7.
                        // Otherwise a placeholder VideoDataInfo is given the id and played through
                        // the player fragment.
                        if (TextUtils.isEmpty(videoId)) {
                            PersonlTriviaActivity.start(activity, 7);
                        } else {
                            VideoDataInfo dataInfo = new VideoDataInfo("");
                            dataInfo.infoProxy.access_vid(videoId, 2);
                            CMVideoPlayerFragment.launch(activity, null, dataInfo, null, null, 55, null, -1, null, null, (byte) 0, (byte) 0);
                        }
                    } else {
                        // A null config is treated as a failed load and shows an error toast
                        // through the application context.
                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_get_error, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    };

    public HomePageDataMgr dataManager;
    BaseActivity activity;
    public String categoryId;

    /**
     * The category is fixed to "42". Stable ids are on, so getItemId must return the same id for
     * the same card across refreshes.
     */
    public PlaygroundAdapter(BaseActivity activity) {
        this.activity = activity;
        this.categoryId = "42";
        dataManager = HomePageDataMgr.getInstance();
        setHasStableIds(true);
    }

    /**
     * Returns the same list that the count, type and id lookups read.
     */
    public final ArrayList<CardDataBO> getCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, ""+categoryId);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so an unloaded category shows an empty grid.
        ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, ""+categoryId);
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the CardType ordinal returned by getItemViewType, so values()[viewType]
        // recovers the enum and the factory builds the matching card.
        return CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]).createViewHolder(parent, activity, categoryId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (null == holder || null == holder.itemView) {
            return;
        }
        // The card object is read from the itemView tag under R.id.card_id. A view without such a
        // tag skips binding but still gets the span handling below.
        Object obj = holder.itemView.getTag(R.id.card_id);
        if (null != obj && obj instanceof BaseCard) {
            BaseCard card = (BaseCard) obj;
            // The subtype-specific fields are set before bindViewHolder, so the card already has
            // its listener or load state while it binds.
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = this.selectedIndex;
            } else if (card instanceof VideoPlaygroundCard) {
                card.videoCardListener = videoCardListener;
            } else if (card instanceof PlaygroundGameNormalCard) {
                ((PlaygroundGameNormalCard) card).listener = playgroundListener;
            } else if (card instanceof PlaygroundGameHeightCard) {
                ((PlaygroundGameHeightCard) card).listener = playgroundListener;
            }
            // Every tagged card gets the activity's handler, whatever its subtype.
            card.handler = Commons.getHandler(activity);
            ((BaseCard) obj).bindViewHolder(holder, position, activity, categoryId);
        }
        int type = getItemViewType(position);
        // Last-video and title cards span every column of a staggered grid. Other types keep their
        // single column.
        if (type == BaseCard.CardType.CARD_VIDEO_LAST.ordinal() || type == BaseCard.CardType.CARD_PLAYGROUND_GAME_TITLE_CARD.ordinal()) {
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                params.setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A selected card always maps to CARD_VIDEO_LAST, whatever its index. Otherwise index 1
        // maps to PLAYGROUND_VIDEO, 1055 to GAME_NORMAL, 1056 to GAME_HEIGHT and 1057 to
        // GAME_TITLE. For example, an unselected card with index 1056 becomes GAME_HEIGHT, and any
        // other index, a position past the end or a null list gives CARD_UNDEFINED_TYPE_CARD.
        ArrayList<CardDataBO> list = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, categoryId);
        if (list == null) return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        if (position < list.size()) {
            CardDataBO card = list.get(position);
            if (card.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else {
                if (1 == card.index) {
                    return BaseCard.CardType.CARD_PLAYGROUND_VIDEO.ordinal();
                } else if (1055 == card.index) {
                    return BaseCard.CardType.CARD_PLAYGROUND_GAME_NORMAL_CARD.ordinal();
                } else if (1056 == card.index) {
                    return BaseCard.CardType.CARD_PLAYGROUND_GAME_HEIGHT_CARD.ordinal();
                } else if (1057 == card.index) {
                    return BaseCard.CardType.CARD_PLAYGROUND_GAME_TITLE_CARD.ordinal();
                }
                return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
            }
        } else {
            return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
        }
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the card's hashCode, so ids are only as stable and distinct as
        // CardDataBO's hashCode. This reads the list and the position without checks, unlike
        // getItemCount.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "" + categoryId).get(position).hashCode();
    }

    @Override
    public void onDataChanged() {
        // A full refresh, since the shared list can change in size as well as content.
        notifyDataSetChanged();
    }

    /**
     * Implemented by GameClickListener, which is handed to both game card types in
     * onBindViewHolder.
     */
    public interface PlaygroundAdapterListener {
        void onGameClick(PlaygroundGameBo bo, int pos);
    }

    /**
     * Positive dialog button: it opens UpLiveActivity with the chosen game type, dismisses the
     * dialog, then reports the account status and popup log 2.
     */
    static class PlayButtonListener implements DialogInterface.OnClickListener {
        final GameClickListener gameClickListener;
        final int gameType;
        final PlaygroundGameBo gameBo;

        PlayButtonListener(GameClickListener gameClickListener, int i, PlaygroundGameBo bo) {
            this.gameClickListener = gameClickListener;
            this.gameType = i;
            this.gameBo = bo;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            UpLiveActivity.launch(this.gameClickListener.adapter.activity, null, 12, 1, false, this.gameType);
            dialog.dismiss();
            SensorsTracerUtils.trackAccountReport((short) 3, SensorsTracerUtils.toStatusCode(this.gameType, true), (byte) 1, "", (byte) 0, "");
            GameClickListener.reportPopupShown(2, GameClickListener.getPageButton(this.gameType));
        }
    }

    /**
     * Negative dialog button: it only dismisses the dialog and reports, using code 100 and popup
     * log 3.
     */
    static class CancelButtonListener implements DialogInterface.OnClickListener {
        final GameClickListener gameClickListener;
        final int gameType;
        final PlaygroundGameBo gameBo;

        CancelButtonListener(GameClickListener gameClickListener, int i, PlaygroundGameBo bo) {
            this.gameClickListener = gameClickListener;
            this.gameType = i;
            this.gameBo = bo;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            SensorsTracerUtils.trackAccountReport((short) 100, SensorsTracerUtils.toStatusCode(this.gameType, true), (byte) 1, "", (byte) 0, "");
            GameClickListener.reportPopupShown(3, GameClickListener.getPageButton(this.gameType));
        }
    }

    static final class GameClickListener implements PlaygroundAdapterListener {
        final PlaygroundAdapter adapter;

        GameClickListener(PlaygroundAdapter this$0) {
            this.adapter = this$0;
        }

        @Override
        public final void onGameClick(PlaygroundGameBo bo, int pos) {
            // Nothing happens, not even the reports at the end, when bo is null or the activity is
            // gone or finishing.
            if (bo != null && this.adapter.activity != null && !this.adapter.activity.isFinishing() && !this.adapter.activity.isDestroyed()) {
                int gameType = bo.gameType;
                int h5gameid = -1;
                if (gameType == 1001) {
                    // H5 mini game: open its page and report the launch
                    ActivityAct.launchWithUrl(this.adapter.activity, bo.jumpUrl, true);
                    HttpManager.getInstance().send(new H5GameReportMessage(bo.h5GameId));
                } else if (gameType == 9) {
                    GameMatchReporter.entrance = 101;
                    GameCenterActivity.start(this.adapter.activity);
                } else if (gameType == 999) {
                    // trivia: load the configuration first, the callback opens the game
                    this.adapter.activity.showLoading();
                    // Only the loading indicator appears here. The launch and the hiding of the
                    // indicator happen in triviaCallback once the configuration arrives.
                    TriviaConfigureController.queryConfigCallback(this.adapter.triviaCallback);
                } else {
                    // Every other game type first asks for confirmation. PlayButtonListener and
                    // CancelButtonListener carry the game type so they can launch and report.
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this.adapter.activity);
                    builder.setMessage(R.string.playground_dialog_msg);
                    builder.setPositiveButton(R.string.playground_dialog_play, new PlayButtonListener(this, gameType, bo));
                    builder.setNegativeButton(R.string.playground_dialog_cancel, new CancelButtonListener(this, gameType, bo));
                    MyAlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    // Logs the dialog as shown (1). The play and cancel buttons log 2 and 3
                    // through the same method.
                    GameClickListener.reportPopupShown(1, GameClickListener.getPageButton(gameType));
                    int gameNum = GameClickListener.getPageButton(gameType);
                    // Player and guess counts are sent only for type 2. For example, type 2 with
                    // 30 players sends mealtimes 30 and guess 999999999, while type 5 sends -1 for
                    // both and pagebutton -1.
                    int pockCount = gameType == 2 ? bo.playerCount : -1;
                    int guessCount = gameType == 2 ? 999999999 : -1;
                    BaseTracer tracer = new BaseTracerImpl("kewl_palygroup_page").putString("userid2", AccountManager.getInstance().getUserId());
                    tracer.put("logs", 2);
                    tracer.put("pagebutton", gameNum);
                    tracer.put("trivias", 999999999);
                    tracer.put("mealtimes", pockCount);
                    tracer.put("guess", guessCount);
                    tracer.report();
                    SensorsTracerUtils.trackAccountReport((short) 2, SensorsTracerUtils.toStatusCode(gameType, false), (byte) 1, "", (byte) 0, "");
                }
                // H5 games are reported as type 4
                int sensorGameType = bo.gameType == 1001 ? 4 : bo.gameType;
                // h5gameid stays -1 unless the game is type 1001.
                if (bo.gameType == 1001) {
                    h5gameid = bo.h5GameId;
                }
                // This click report runs after every branch, including trivia before its
                // configuration loads. For example, an H5 game with h5GameId 12 at position 3
                // reports gametype 4, h5gameid 12 and position 3.
                BaseTracer tracer = new BaseTracerImpl("kewl_palygroup_page_1").putString("userid2", AccountManager.getInstance().getUserId());
                tracer.put("gametype", sensorGameType);
                tracer.put("h5gameid", h5gameid);
                tracer.put("position", pos);
                tracer.report();
            }
        }

        /**
         * logs is the popup stage from the call sites: 1 shown, 2 play, 3 cancel. gamename is the
         * getPageButton value.
         */
        static void reportPopupShown(int logs, int gameName) {
            BaseTracer tracer = new BaseTracerImpl("kewl_palygroup_pop").putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("logs", logs);
            tracer.put("gamename", gameName);
            tracer.report();
        }

        /**
         * Only game type 2 maps to 2. Every other type maps to -1.
         */
        static int getPageButton(int rawGameType) {
            if (rawGameType == 2) {
                return 2;
            }
            return -1;
        }
    }
}
