/*
 * Shows a bottom-anchored dialog with a three-column grid of live games, built from the game
 * states held by a LiveGameStateManager, and starts the game the user taps. The adapter turns each
 * state's code, progress and red-point flag into a cell, and GameItemClickListener passes taps to
 * onGameItemClick, which sends EAT, GAMEPK and VOTE through their own checks. The EAT path
 * requests a food list and compares a stored hash. It then either asks the server to start the
 * game or downloads the food zip, and progress flows back through a weakly held listener into
 * updateProgress2 and the grid. Network callbacks are posted to a main-thread handler and dropped
 * once the activity is gone, and the requireGameStart flag is shared with the caller. Views exist
 * only after onCreate, so setProgressVisible, updateTitle and updateProgress2 check isShowing
 * before touching them.
 */
package com.cmcm.game.eat.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.MD5Util;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.game.LiveGame;
import com.cmcm.game.LiveGameState;
import com.cmcm.game.LiveGameStateManager;
import com.cmcm.game.eat.EatDataController;
import com.cmcm.game.eat.FoodDownloadListener;
import com.cmcm.game.eat.message.EatGameFoodListMessage;
import com.cmcm.game.eat.message.EatGameStartMessage;
import com.cmcm.livesdk.R;
import com.cmcm.sticker.view.StickersDownloadProgressBar;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.view.ServerFrescoImage;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.grouplive.GroupLiveController;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import android.widget.AdapterView;
import android.content.DialogInterface;

/**
 * Most fields and helpers are package-private so that the static nested listeners, which receive
 * the dialog as a parameter, can read and change them. The dialog also acts as the click listener
 * for the rank row and the progress overlay through onClick.
 */
public class GameChooseDialog extends MemoryDialog implements View.OnClickListener {

    /**
     * Created in onCreate and null before then, which is why the callbacks check it before calling
     * notifyDataSetChanged.
     */
    GameChooseAdapter adapter;

    /**
     * Caches the child views of one grid cell. It is stored as the cell's tag, so a recycled cell
     * skips the findViewById lookups.
     */
    static final class ItemViewHolder {
        LinearLayout root;
        ImageView redIcon;
        ServerFrescoImage gameIcon;
        TextView tipText;
        TextView nameText;
        StickersDownloadProgressBar progressBar;
    }

    /**
     * Renders one cell per LiveGameState from the list it was given. The dialog calls
     * notifyDataSetChanged after each change to game state so that the visible cells are bound
     * again.
     */
    final class GameChooseAdapter extends BaseAdapter {

        private final Context context;
        private LayoutInflater inflater;

        /**
         * Null until setGameStates runs. While it is null, getCount reports zero and the grid
         * shows no cells.
         */
        private List<LiveGameState> gameStates = null;

        public GameChooseAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return gameStates != null ? gameStates.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when the list is unset or the position is past its
            // end. GameItemClickListener treats that null as a click to ignore.
            return (gameStates != null && gameStates.size() > position) ? gameStates.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a cell in three passes: the download progress, then the code-driven tip text and
         * enabled state, then the red dot. Cells are recycled, so a value set for one row stays on
         * the view until a later bind changes it. That is why most branches set visibility and
         * enabled state explicitly instead of relying on layout defaults.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;

            if (convertView == null) {

                // Passing null as the parent means the root's layout attributes from XML are not
                // turned into layout params at inflate time. The GridView then supplies its own.
                convertView = inflater.inflate(R.layout.item_game_choose_layoyt, null);

                holder = new ItemViewHolder();
                holder.root = (LinearLayout) convertView.findViewById(R.id.item_root);
                holder.redIcon = (ImageView) convertView.findViewById(R.id.item_red_icon);
                holder.gameIcon = (ServerFrescoImage) convertView.findViewById(R.id.item_game_iv);
                holder.tipText = (TextView) convertView.findViewById(R.id.item_game_tip_tv);
                holder.progressBar = (StickersDownloadProgressBar) convertView.findViewById(R.id.item_progress);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_name_tv);

                convertView.setTag(holder);
            } else
                holder = (ItemViewHolder) convertView.getTag();

            // A position beyond the list leaves the cell as it was and returns it unchanged.
            if (gameStates != null && position < gameStates.size()) {
                LiveGameState gameState = gameStates.get(position);
                if (gameState != null) {
                    holder.gameIcon.setSelected(true); //判断状态,如果不是正常状态,取消选中
                    // A progress of zero or more means a download is shown for this row: the icon
                    // is deselected and the bar shows the value. Negative values take the else
                    // branch, which hides the bar. updateProgress2 passes -1 to the manager for
                    // every status other than 1.
                    if (gameState.progress >= 0) {
                        holder.gameIcon.setSelected(false);
                        holder.nameText.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_download_zip));
                        if (holder.progressBar.getVisibility() != View.VISIBLE) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                        holder.progressBar.setProgress(gameState.progress);
                    } else {
                        holder.nameText.setText(gameState.title);
                        if (holder.progressBar.getVisibility() != View.GONE) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }

                    // For EAT this overrides the bar made visible just above. The default branch
                    // of the switch below shows it again while the controller reports a running
                    // download.
                    if (TextUtils.equals(gameState.name, LiveGame.EAT.key)) {
                        // hide progress bar for EAT game
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    holder.gameIcon.displayImage(gameState.icon, 3);
                    holder.nameText.setText(gameState.title);

                    // Deselects the icon for any non-zero code. The EAT default branch below can
                    // still select it again when no download is running.
                    if (gameState.code != 0) {
                        holder.gameIcon.setSelected(false);
                    }

                    // Codes 9, 5 and 4 lock the cell and show a reason in the tip text. Every
                    // other code, zero included, falls to default, which enables the cell. For
                    // example, a state with code 5 and level 10 shows the unlock-level text filled
                    // with "10", and its root is disabled so it looks locked.
                    switch (gameState.code) {
                        default:
                            // For EAT, a running download registers the dialog's listener so that
                            // progress keeps reaching the grid, and the tip shows the download
                            // text. With no download, the icon is selected and the tip is hidden.
                            if (TextUtils.equals(gameState.name, LiveGame.EAT.key)) {
                                if (EatDataController.getInstance().hasDownloadingTasks()) {
                                    // download in process: show progress bar
                                    EatDataController.getInstance().addDownloadListener2(downloadListener);
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.tipText.setVisibility(View.VISIBLE);
                                    holder.tipText.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_download_zip));
                                } else {
                                    holder.gameIcon.setSelected(true);
                                    holder.tipText.setVisibility(View.GONE);
                                }
                            } else {
                                holder.tipText.setVisibility(View.GONE);
                            }
                            // Turns both views back on, because a recycled cell may still be
                            // disabled from a locked row.
                            holder.nameText.setEnabled(true);
                            holder.root.setEnabled(true);
                            break;
                        case 9: //区域未开放
                            holder.tipText.setVisibility(View.VISIBLE);
                            holder.tipText.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_area_not_open));
                            holder.root.setEnabled(false);
                            break;
                        case 5: //等级不足
                            holder.tipText.setVisibility(View.VISIBLE);
                            holder.tipText.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_unlock_level, String.valueOf(gameState.level)));
                            holder.root.setEnabled(false);
                            break;
                        // Uses the same unlock-level text as case 5, but fills it from anchorLevel
                        // instead of level.
                        case 4: //主播等级不足
                            holder.gameIcon.setSelected(false);
                            holder.tipText.setVisibility(View.VISIBLE);
                            holder.tipText.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_unlock_level, String.valueOf(gameState.anchorLevel)));
                            // Only this case disables the name text, and the default branch turns
                            // it back on for a recycled row.
                            holder.nameText.setEnabled(false);
                            holder.root.setEnabled(false);
                            break;
                    }

                    // Bound on every pass from redPointShow. A click hides the dot by calling
                    // clearRedPoint on the manager and then redrawing with notifyDataSetChanged.
                    holder.redIcon.setVisibility(gameState.redPointShow ? View.VISIBLE : View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Keeps a reference to the given list, not a copy, and the removal changes that list
         * itself. After this runs, the grid shows the PK game only when its code is non-zero.
         */
        public void setGameStates(List<LiveGameState> gameState) {
            this.gameStates = gameState;
            Iterator<LiveGameState> iterator = this.gameStates.iterator(); //去除code为0的pk
            while (iterator.hasNext()) {
                LiveGameState state = iterator.next();
                if (state != null && state.name.equalsIgnoreCase(LiveGame.GAMEPK.key) && state.code == 0) {
                    iterator.remove();
                }
            }
        }
    }

    private GridView gridView;
    /**
     * Overlay shown while a request is running. It is given this dialog as its click listener, so
     * taps on it reach only the alive and network checks in onClick.
     */
    private View progressLayout;
    /**
     * Rank entry. Its visibility comes from the cloud switch in onCreate, and it is enabled only
     * when updateTitle runs.
     */
    private View rankLayout;
    /**
     * The context passed to the public constructor, used by isActivityAlive. Any context that is
     * not an Activity makes every alive check return false, so posted results are then dropped.
     */
    private Context context;

    /**
     * Never null after the public constructor, which creates a new manager when none is passed in.
     */
    LiveGameStateManager gameStateManager;
    /**
     * The end-game confirmation alert. It stays non-null from when it is built until one of its
     * listeners clears it, which stops onEatGameClicked2 from opening a second one.
     */
    MyAlertDialog alertDialog;

    String liveId;

    /**
     * Replaced in the constructor by the caller's instance, so both sides see the same value. It
     * is set to true when an EAT start begins and reset to false once that attempt either starts a
     * download or receives the start result.
     */
    private AtomicBoolean requireGameStart = new AtomicBoolean(false);

    private GroupLiveController groupLiveController;
    boolean autoOpenGame;
    int initialGameType;

    /**
     * Bound to the main looper. Every network callback posts through it before touching views or
     * the adapter.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One listener for the dialog's whole life, so each add and remove call on the controller
     * refers to the same object. dismiss unregisters it.
     */
    private FoodDownloadListener downloadListener = new FoodDownloadListenerImpl(this);

    /**
     * Host callbacks. Each use checks for null, so a dialog without a listener still works but
     * only updates its own state.
     */
    GameClickListener clickListener;

    /**
     * Implemented by the host. onGameStarted is called when a game is chosen, and also for EAT
     * from the alert's finish button. isAnotherGameStarted blocks EAT and VOTE, and onRankClicked
     * handles the rank row.
     */
    public interface GameClickListener {
        void onGameStarted(LiveGame liveGame);

        void onGameEnded(LiveGame liveGame);

        boolean isAnotherGameStarted();
        void onRankClicked();
    }

    /**
     * Static entry point that lets nested helpers hide the overlay. Like setProgressVisible, it
     * does nothing while the dialog is not showing.
     */
    static void hideProgress(GameChooseDialog dialog) {
        dialog.setProgressVisible(false);
    }

    /**
     * Drops the stored alert so that the next EAT tap can build a new one. Both alert buttons and
     * the alert's dismiss listener call this. The returned value is always null.
     */
    static MyAlertDialog clearAlertDialog(GameChooseDialog dialog) {
        dialog.alertDialog = null;
        return null;
    }

    /**
     * Reached only through the public constructor, which fills in the collaborators this dialog
     * needs.
     */
    private GameChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

    }

    /**
     * Stores the collaborators only; no views exist until onCreate. The flag passed as
     * requestGameStartIng replaces the default AtomicBoolean, so the caller and this dialog share
     * one value.
     */
    public GameChooseDialog(@NonNull Context context, String liveId
            , LiveGameStateManager gameStateManager
            , AtomicBoolean requestGameStartIng
            , GroupLiveController groupLiveController
            , boolean autoOpenGame
            , GameClickListener clickListener
            , int initialGameType) {
        this(context, R.style.dialog_game_choose);
        if (gameStateManager != null) {
            this.gameStateManager = gameStateManager;
        } else {
            this.gameStateManager = new LiveGameStateManager();
        }
        this.context = context;
        this.clickListener = clickListener;
        this.requireGameStart = requestGameStartIng;
        this.liveId = liveId;
        this.groupLiveController = groupLiveController;
        this.autoOpenGame = autoOpenGame;
        this.initialGameType = initialGameType;
    }

    /**
     * Builds the content view and makes the window a full-width bottom sheet with its own
     * animation. It then binds the adapter to the manager's state list. Last, it asks the
     * controller to check the games for this live, and CheckGameCallback posts the result back to
     * the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_choose);

        gridView = (GridView) findViewById(R.id.game_grid_view);
        progressLayout = findViewById(R.id.layout_progress);

        rankLayout = findViewById(R.id.game_rank_layout);
        // The rank row follows the cloud switch for visibility. It stays disabled until
        // updateTitle is called while the dialog is showing.
        if(CloudConfigDefine.isGameRankListEnabled()){
            rankLayout.setVisibility(View.VISIBLE);
        }else{
            rankLayout.setVisibility(View.GONE);
        }
        rankLayout.setOnClickListener(this);
        // Disabled until updateTitle enables it, so the rank row does nothing on a tap before
        // then.
        rankLayout.setEnabled(false);

        progressLayout.setOnClickListener(this);
        setCancelable(true);
        // The user can close the sheet with back or by tapping outside it.
        setCanceledOnTouchOutside(true);

        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(mLayoutParams);
        mWindow.setWindowAnimations(R.style.bonus_dialog_anim);

        gridView.setNumColumns(3);

        adapter = new GameChooseAdapter(getContext());
        // Runs the PK filtering of setGameStates on the list the manager returns.
        adapter.setGameStates(gameStateManager.getStateList());
        gridView.setAdapter(adapter);
        // Taps are routed through the adapter's filtered list, not the manager's states by index.
        gridView.setOnItemClickListener(new GameItemClickListener(this));

        setProgressVisible(true);
        EatDataController.getInstance().checkGame(new CheckGameCallback(this), liveId, null);
    }

    /**
     * Called from outside the dialog. It enables the rank row and redraws the grid, but only while
     * the dialog is showing, because rankLayout is assigned in onCreate.
     */
    public final void updateTitle() {
        if (isShowing()) {
            rankLayout.setEnabled(true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the download listener after the window closes, so progress updates stop reaching
     * this dialog. The listener also checks the activity on its own.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EatDataController.getInstance().removeDownloadListener2(downloadListener);
    }

    /**
     * Taps are ignored while the dialog is hidden or its activity is gone. When offline, a
     * network-error toast is shown before the view is even checked. Only the rank row has an
     * action: it calls the host and reports the click with 4 as the last argument.
     */
    @Override
    public void onClick(View v) {
        if (null == v) return;
        if (!isShowing() || !isActivityAlive()) {
            return;
        } else if (!NetworkUtil.isNetworkAvailable(ApplicationDelegate.getContext())) {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.message_for_network_error, Toast.LENGTH_SHORT);
            return;
        }
        if (v == rankLayout) {
            if(clickListener != null){
                clickListener.onRankClicked();
            }
            LiveCommonReport.reportSingleClick(1, 1, liveId, 4);
        }
    }

    /**
     * Handles a tap on EAT. Status 1 opens an alert asking whether to finish the game. Otherwise
     * it checks, in order, that no other game is active or started by the host, that no food
     * download is running and that group live is not applying. Then, with code 0, it requests the
     * food list, and that result decides between starting the game and downloading the food zip.
     */
    void onEatGameClicked2() {
        LiveGameState gameState = gameStateManager.getState(LiveGame.EAT);
        LogHelper.d("EatGame", "GameChooseDialog :: onEatGameClicked() gameState = " + gameState);
        if (null == gameState) {
            return;
        }

        // The alert is opened only when the activity is alive and no alert is stored already, so
        // repeated taps do not stack alerts.
        if (gameState.status == 1) {
            if (isActivityAlive() && alertDialog == null) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                builder.setMessage(ApplicationDelegate.getContext().getString(R.string.eatgame_over_tip));
                builder.setPositiveButton(R.string.finish, new EatConfirmClickListener(this));
                builder.setNegativeButton(R.string.continue_x, new ContinueClickListener(this));
                alertDialog = builder.create();
                alertDialog.setOnDismissListener(new AlertDismissListener(this));
                alertDialog.show();
            }
        } else {
            LiveGame activeGame = gameStateManager.getActiveGame();
            // EAT may proceed when no game is active or when EAT itself is the active game.
            if (activeGame == null || activeGame == LiveGame.EAT) {
                if ((clickListener != null && clickListener.isAnotherGameStarted())) {
                    ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_have_start_game), Toast.LENGTH_SHORT);
                } else {
                    // While a food download is running, a tap only registers the listener for
                    // progress and tells the user to wait.
                    if (EatDataController.getInstance().hasDownloadingTasks()) {
                        EatDataController.getInstance().addDownloadListener2(downloadListener);
                        ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_download_zip), Toast.LENGTH_SHORT);
                    } else if (groupLiveController != null && groupLiveController.isApplying()) {
                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.eatgame_disabled_when_beam, Toast.LENGTH_SHORT);
                    } else {
                        // Only code 0 may start the game. Any other code returns here with no
                        // toast.
                        if (gameState.code != 0) return;

                        // Uses compareAndSet, so a flag that is already true is left alone. Each
                        // branch of the result below that ends this attempt clears it again.
                        requireGameStart.compareAndSet(false, true);
                        // The last argument is 2 on the EAT path, 3 for PK, 4 for the rank row and
                        // 5 for vote.
                        LiveCommonReport.reportSingleClick(1, 1, liveId, 2);

                        // The controller may call back on any thread. The body is posted to the
                        // main handler and abandoned if the activity has gone by the time it runs.
                        AsyncActionCallback callback = new AsyncActionCallback() {
                            @Override
                            public void onResult(final int errorCode, final Object objParam) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isActivityAlive()) {
                                            return;
                                        }
                                        setProgressVisible(false);
                                        // Only errorCode 1 with a non-null result goes further.
                                        // Any other outcome just hides the overlay and leaves the
                                        // flag as it was.
                                        if (errorCode == 1) {
                                            if (objParam != null) {
                                                EatGameFoodListMessage.Result result = (EatGameFoodListMessage.Result) objParam;
                                                // create data repository
                                                EatDataController.getInstance().updateFoodList(result);

                                                // compare current zip md5 with server zip md5
                                                String localMd5 = ServiceConfigManager
                                                        .getInstance(ApplicationDelegate.getContext())
                                                        .getString("eat_res_md5", "");
                                                // Equal hashes mean no new zip is needed, so only
                                                // the food files on disk are checked next. A
                                                // different hash goes to the download branch, which
                                                // saves a new hash.
                                                String serverMD5 = MD5Util.encryptString(result.zipUrl);
                                                if (TextUtils.equals(localMd5, serverMD5)) {
                                                    boolean foodExisted = EatDataController.getInstance().isFoodExisted2();
                                                    LogHelper.d("EatGame", "GameChooseDialog :: foodExisted = " + foodExisted);
                                                    // With the food on disk, the overlay stays up while
                                                    // the start request runs.
                                                    if (foodExisted) {
                                                        setProgressVisible(true);

                                                        // request game start
                                                        EatDataController.getInstance().startGame(new AsyncActionCallback() {
                                                            @Override
                                                            public void onResult(int result, final Object objParam) {
                                                                // Clears the flag on every start result, success or
                                                                // failure, before the result is examined.
                                                                requireGameStart.compareAndSet(true, false);
                                                                if (result == 1 && objParam != null) {
                                                                    final EatGameStartMessage.Result res = (EatGameStartMessage.Result) objParam;
                                                                    LogHelper.d("EatGame", "GameChooseDialog :: requestGameStart() code = " + res.value);
                                                                    // Value 1 means the game started. The food folder is
                                                                    // scanned on the callback's thread, and then the
                                                                    // main thread activates EAT in the manager, tells
                                                                    // the host, saves the red-point preference, clears
                                                                    // the dot and redraws the grid.
                                                                    if (res.value == 1) {
                                                                        EatDataController.getInstance().traversalFoodFolder2();
                                                                        handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (!isActivityAlive()) {
                                                                                    return;
                                                                                }
                                                                                setProgressVisible(false);
                                                                                if (gameStateManager != null) {
                                                                                    gameStateManager.activate(LiveGame.EAT);
                                                                                }
                                                                                if (clickListener != null) {
                                                                                    clickListener.onGameStarted(LiveGame.EAT);
                                                                                }
                                                                                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("eat_game_red_point_show", true);
                                                                                gameStateManager.clearRedPoint(LiveGame.EAT);
                                                                                if (adapter != null) {
                                                                                    adapter.notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (!isActivityAlive()) {
                                                                                    return;
                                                                                }
                                                                                setProgressVisible(false);
                                                                                // Value 6 gets the toast about group live; every
                                                                                // other value gets the unknown-error toast.
                                                                                if (res.value == 6) {
                                                                                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.eatgame_disabled_when_beam, Toast.LENGTH_SHORT);
                                                                                } else {
                                                                                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.eatgame_unknown_error, Toast.LENGTH_SHORT);
                                                                                }
                                                                            }
                                                                        });
                                                                    }

                                                                    // Reported for every start response with result 1
                                                                    // and a payload, whatever its value.
                                                                    new BaseTracerImpl("kewl_cdyq_start").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", liveId).report();
                                                                } else {
                                                                    handler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (!isActivityAlive()) {
                                                                                return;
                                                                            }
                                                                            setProgressVisible(false);
                                                                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.operate_failed, Toast.LENGTH_SHORT);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }, liveId);
                                                    } else {
                                                        // The files are missing even though the hash
                                                        // matched. The flag is cleared, and either a running
                                                        // download of the same URL is joined or the zip is
                                                        // fetched again.
                                                        requireGameStart.compareAndSet(true, false);
                                                        boolean downloading = EatDataController.getInstance()
                                                                .isFoodDownloading(result.zipUrl);
                                                        if (downloading) {
                                                            EatDataController.getInstance().addDownloadListener2(downloadListener);
                                                        } else {
                                                            EatDataController.getInstance().downloadFoodZip(result.zipUrl, downloadListener);
                                                        }
                                                        ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_download_zip), Toast.LENGTH_SHORT);
                                                        // Shows the EAT row at zero at once, before the
                                                        // first progress callback arrives: 0f divided by 100
                                                        // stores 0.
                                                        updateProgress2(1, 0f, result.zipUrl);
                                                    }
                                                } else {
                                                    // download zip
                                                    requireGameStart.compareAndSet(true, false);
                                                    ServiceConfigManager cfgMng = ServiceConfigManager
                                                            .getInstance(ApplicationDelegate.getContext());
                                                    // The value saved here is what the next tap compares
                                                    // against at the start of this flow.
                                                    cfgMng.saveString("eat_res_md5",
                                                            MD5Util.encryptString(EatDataController.getInstance().dataUrl));
                                                    // Joining a running download of the same URL avoids
                                                    // starting a second download of that zip.
                                                    boolean downloading = EatDataController.getInstance()
                                                            .isFoodDownloading(result.zipUrl);
                                                    if (downloading) {
                                                        EatDataController.getInstance().addDownloadListener2(downloadListener);
                                                    } else {
                                                        EatDataController.getInstance().downloadFoodZip(result.zipUrl, downloadListener);
                                                    }
                                                    ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_download_zip), Toast.LENGTH_SHORT);
                                                    updateProgress2(1, 0f, result.zipUrl);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        };
                        // The overlay is shown before the list request and hidden at the start of
                        // its posted result.
                        setProgressVisible(true);
                        EatDataController.getInstance().requestFoodList(callback);
                    }
                }
            } else {
                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_have_start_game), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Handles a tap on the PK game. The checks run in order: another game active, code 10, code
     * 14, then group live applying, and each shows its own toast. For example, with EAT active, a
     * PK state with code 10 shows the already-started toast, not the code 10 one. Only code 0
     * reaches the start branch, which makes no network request.
     */
    void onLivePKGameClicked2() {
        LiveGameState gameState = gameStateManager.getState(LiveGame.GAMEPK);

        if (null == gameState) {
            return;
        }
        LiveGame activeGame = gameStateManager.getActiveGame();
        if (activeGame != null && activeGame != LiveGame.GAMEPK) {
            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_have_start_game), Toast.LENGTH_SHORT);
        } else if (gameState.code == 10) {
            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.pk_game_click_error_sdk), Toast.LENGTH_SHORT);
        } else if (gameState.code == 14) {
            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.pk_game_click_error_pay), Toast.LENGTH_SHORT);
        } else if (groupLiveController != null && groupLiveController.isApplying()) {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.eatgame_disabled_when_beam, Toast.LENGTH_SHORT);
        } else {
            if (gameState.code != 0) return;
            LiveCommonReport.reportSingleClick(1, 1, liveId, 3);
            if (this.clickListener != null) {
                this.clickListener.onGameStarted(LiveGame.GAMEPK);
            }
            // Cleared before the redraw below so that the rebound cell drops its dot.
            gameStateManager.clearRedPoint(LiveGame.GAMEPK);//取消红点
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Saved after the host has been told, matching what the EAT start path stores under
            // its own key.
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("pk_game_red_point_show", true);
        }
    }

    /**
     * Does nothing while the dialog is hidden. The null check covers calls made before onCreate
     * has found the view.
     */
    final void setProgressVisible(boolean visible) {
        if (!isShowing()) {
            return;
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns a download status into the EAT row's progress. Status 1 stores progress divided by
     * 100, so 45 becomes 0.45. Status 0 and every other status store -1. The alive check runs
     * twice, before posting and again inside the task, because the dialog can close while the task
     * waits in the queue.
     */
    private void updateProgress2(final int errorCode, final float progress, final String foodId) {
        if (!isShowing() || !isActivityAlive()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() || !isActivityAlive()) {
                    return;
                }
                if (errorCode == 0) {
                    gameStateManager.setProgress(LiveGame.EAT, -1f);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (errorCode == 1) {
                    gameStateManager.setProgress(LiveGame.EAT, progress * 1f / 100);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    gameStateManager.setProgress(LiveGame.EAT, -1f);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // Handles a click on a game item of the grid.
    static void onGameItemClick(GameChooseDialog dialog, LiveGameState gameState) {
        // Routes by the state's name: EAT and GAMEPK go to their own handlers, VOTE is handled
        // here, and any other name does nothing.
        if (gameState == null) {
            return;
        }
        if (TextUtils.equals(gameState.name, LiveGame.EAT.key)) {
            dialog.onEatGameClicked2();
        } else if (TextUtils.equals(gameState.name, LiveGame.GAMEPK.key)) {
            dialog.onLivePKGameClicked2();
        } else if (TextUtils.equals(gameState.name, LiveGame.VOTE.key)) {
            // The vote state used is the manager's own, not the state object from the clicked
            // cell.
            LiveGameState voteState = dialog.gameStateManager.getState(LiveGame.VOTE);
            if (null == voteState) {
                return;
            }
            LiveGame activeGame = dialog.gameStateManager.getActiveGame();
            // Vote starts only when no other game is active, the host reports none started and the
            // code is 0. The blocked cases show a toast, and other codes return silently.
            if (activeGame != null && activeGame != LiveGame.VOTE) {
                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_have_start_game), Toast.LENGTH_SHORT);
            } else if (dialog.clickListener != null && dialog.clickListener.isAnotherGameStarted()) {
                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.eatgame_have_start_game), Toast.LENGTH_SHORT);
            } else if (voteState.code == 0) {
                LiveCommonReport.reportSingleClick(1, 1, dialog.liveId, 5);
                if (dialog.clickListener != null) {
                    dialog.clickListener.onGameStarted(LiveGame.VOTE);
                }
                if (dialog.adapter != null) {
                    dialog.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Opens the game requested at creation when auto open is set.
    static void autoOpenInitialGame(GameChooseDialog dialog) {
        // Compares initialGameType with the enum codes. With auto open off, or a type that matches
        // neither EAT nor GAMEPK, nothing happens. Both paths run the same checks as a tap.
        if (dialog.autoOpenGame && dialog.initialGameType == LiveGame.EAT.code) {
            dialog.onEatGameClicked2();
        } else if (dialog.autoOpenGame && dialog.initialGameType == LiveGame.GAMEPK.code) {
            dialog.onLivePKGameClicked2();
        }
    }

    /**
     * Holds the dialog through a WeakReference, so a registration left in the shared controller
     * does not keep a closed dialog in memory. Progress is dropped once the dialog is collected or
     * its activity ends.
     */
    public static class FoodDownloadListenerImpl implements FoodDownloadListener {

        public WeakReference<GameChooseDialog> dialogRef;

        public FoodDownloadListenerImpl(GameChooseDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onDownloadProgress(int status, float progress, String foodId) {
            // Checks the reference, then the dialog, then its activity, so updateProgress2 is
            // reached only with a live dialog. updateProgress2 checks again before posting.
            if (dialogRef == null || dialogRef.get() == null || !dialogRef.get().isActivityAlive()) {
                return;
            }
            dialogRef.get().updateProgress2(status, progress, foodId);
        }
    }

    /**
     * Closes the alert only when it is on screen. A built alert that is not showing keeps its
     * reference.
     */
    public final void dismissAlertDialog() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * True only for an Activity context that is neither finishing nor destroyed. A null context,
     * or any other kind of context, gives false.
     */
    private boolean isActivityAlive() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds a strong reference to the dialog; the grid owns this listener, so both live as long as
     * the view.
     */
    static final class GameItemClickListener implements AdapterView.OnItemClickListener {
        final GameChooseDialog dialog;

        GameItemClickListener(GameChooseDialog dialog) {
            this.dialog = dialog;
        }

        @Override public final void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
            // Looks the state up through the adapter, so positions map to the filtered list the
            // grid shows, and a null item ends the click.
            final LiveGameState state = (LiveGameState) dialog.adapter.getItem(position);
            if(state != null) {
                GameChooseDialog.onGameItemClick(dialog, state);
            }
        }
    }

    /**
     * Carries the check result to the main thread. The code and data are handed unchanged to a
     * GameChooseDialogResultTask posted on the dialog's handler.
     */
    static final class CheckGameCallback implements AsyncActionCallback {
        final GameChooseDialog dialog;

        CheckGameCallback(GameChooseDialog dialog) {
            this.dialog = dialog;
        }

        @Override public final void onResult(final int resultCode, final Object data) {
            dialog.handler.post(new GameChooseDialogResultTask(this, resultCode, data));
        }
    }

    /**
     * The alert's positive button. It calls onGameStarted with EAT and closes this dialog if it is
     * showing. Clearing the field here and in the dismiss listener leaves it null whichever of
     * them runs first.
     */
    static final class EatConfirmClickListener implements DialogInterface.OnClickListener {
        final GameChooseDialog dialog;

        EatConfirmClickListener(GameChooseDialog dialog) {
            this.dialog = dialog;
        }

        @Override public final void onClick(final DialogInterface dialogInterface, final int which) {
            if(dialog.clickListener != null) {
                dialog.clickListener.onGameStarted(LiveGame.EAT);
            }

            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            GameChooseDialog.clearAlertDialog(dialog);
        }
    }

    /**
     * The negative button only clears the field, leaving this dialog open so the user can pick
     * again.
     */
    static final class ContinueClickListener implements DialogInterface.OnClickListener {
        final GameChooseDialog dialog;

        ContinueClickListener(GameChooseDialog dialog) {
            this.dialog = dialog;
        }

        @Override public final void onClick(final DialogInterface dialogInterface, final int which) {
            GameChooseDialog.clearAlertDialog(dialog);
        }
    }

    /**
     * Covers every way the alert can close, not only its two buttons, so a later EAT tap is always
     * able to build a new alert.
     */
    static final class AlertDismissListener implements DialogInterface.OnDismissListener {
        final GameChooseDialog dialog;

        AlertDismissListener(GameChooseDialog dialog) {
            this.dialog = dialog;
        }

        @Override public final void onDismiss(final DialogInterface dialogInterface) {
            GameChooseDialog.clearAlertDialog(dialog);
        }
    }
}
