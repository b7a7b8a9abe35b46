/*
 * Scrolls chat items from right to left across a stack of rows, and sends paid or free danmaku
 * requests to the server. start() runs a worker thread whose message 1 makes the UI thread inflate
 * the rows. enqueue() queues content and sends message 2, which claims a free row under lock and
 * posts the item's inflation, styling and animation to the UI thread. Animation listeners free the
 * row once the item leaves enough room and send message 2 again; at the end they send message 3 to
 * remove the view. Row state and the queue are shared by both threads through lock.
 */
package com.torrovex.cmvideo.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ServerImageUtils;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.money.util.FreeDanmakuMessage;
import com.torrovex.money.util.SpendDanmakuMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DanmakuManager {

    /**
     * Guards rows, rowsReady and each row's busy and content fields across the worker and UI
     * threads, and ties the queue's add and poll to the row claim.
     */
    final Object lock = new Object();

    /**
     * Created in start() and set to null in stop(); its looper drives DanmakuHandler.
     */
    private HandlerThread handlerThread;

    /**
     * The Handler of child thread
     */
    Handler handler;

    /**
     * The Handler of UI thread
     */
    private Handler uiHandler;

    /**
     * Danmaku rows; a row is busy until its current item has moved far enough for the next one to start.
     */
    List<DanmakuRow> rows = new ArrayList<>();

    /**
     * Set true only after every row has been inflated and added; until then findFreeRow returns
     * null, so no item is started.
     */
    private boolean rowsReady = false;

    /**
     * Items waiting for a free row, taken one per message 2 in arrival order.
     */
    private Queue<DanmakuMsgContent> pendingContents = new ConcurrentLinkedQueue<>();


    private ViewGroup container;

    Context context;

    /**
     * Attached to each item view as its tag, so the animation and click listeners can find the
     * item's row and content.
     */
    static final class ItemTag {

        public DanmakuRow row;

        public DanmakuMsgContent content;

        /**
         * Animated fraction at which the row is released for the next item; chosen so the gap
         * behind the item equals getWidthFactor() of the screen width, capped at 1.
         */
        public float triggerFraction;
    }

    /**
     * One horizontal lane; its container can hold several moving item views, while content records
     * only the latest one.
     */
    static final class DanmakuRow {

        public ViewGroup container;

        /**
         * True from the worker's claim until the current item reaches its trigger fraction or
         * ends; findFreeRow skips busy rows.
         */
        public boolean busy;

        /**
         * The latest item started on this row; the listeners compare against it to tell whether a
         * newer item has taken the row.
         */
        public DanmakuMsgContent content;
    }

    /**
     * Tuning: row count, gap between items as a fraction of screen width, base speed in screen
     * widths per second, and relative random speed spread.
     */
    public static interface IDanmakuConfig {
        int getMaxRows();
        double getWidthFactor();
        double getBaseSpeed();
        double getSpeedJitter();
    }

    IDanmakuConfig config;

    /**
     * Read once at construction and used as every item's start X and as the unit for travel and
     * speed, so a later change in width is not picked up.
     */
    int screenWidth;

    /**
     * Elapsed-realtime of the latest scheduled start, read and written only on the UI thread, used
     * to keep item starts at least 300 ms apart.
     */
    long nextShowTime;

    /**
     * No rows are built here; start() must be called before anything shows.
     */
    public DanmakuManager(Context context, ViewGroup container, IDanmakuConfig config,
                          Handler uiHandler) {
        this.config = config;
        this.context = context;
        this.container = container;
        this.uiHandler = uiHandler;
        this.screenWidth = (int) ApplicationDelegate.screenWidth;
    }

    /**
     * Uses DanmakuDefaultConfig's shared instance for the tuning values.
     */
    public DanmakuManager(Context context, ViewGroup container, Handler uiHandler) {
        this(context, container, DanmakuDefaultConfig.getInstance(), uiHandler);
    }

    /**
     * Message 1 hands row creation to the UI thread. Items enqueued before the rows are ready stay
     * queued until the next message 2 from enqueue or a row release.
     */
    public final void start() {
        handlerThread = new HandlerThread("DanmakuHandlerThread");
        handlerThread.start();
        handler = new DanmakuHandler(handlerThread.getLooper());
        handler.sendEmptyMessage(1);
    }

    /**
     * quitSafely lets messages that are already due run and then ends the thread. With handler
     * null, enqueue and the animation listeners stop sending messages, while rows and views
     * already on screen remain.
     */
    public final void stop() {
        if (handler != null && handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
            handler = null;
        }
    }

    /**
     * Null content is ignored. Before start() or after stop() the item is still queued but no
     * message is sent, so it waits for a later trigger.
     */
    public final void enqueue(DanmakuMsgContent content) {
        if (content != null) {
            new StringBuilder("add:").append(content.getMessage());
            synchronized (lock) {
                pendingContents.add(content);
            }

            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Find a danmaku row that can be started now
     * @return nullable
     */
    private DanmakuRow findFreeRow() {
        // Returns the first non-busy row in insertion order, so earlier rows are reused first;
        // gives null while rows are not ready or all are busy.
        synchronized (lock) {
            if (rowsReady) {
                for (DanmakuRow i : rows) {
                    if (!i.busy) {
                        return i;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs on the worker thread: message 1 builds rows, 2 starts the next queued item, and 3
     * removes a finished item view. The view work in each case is posted to uiHandler.
     */
    final class DanmakuHandler extends Handler {

        public DanmakuHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            int maxRowCount = config.getMaxRows();
                            // With no container, no inflater or no positive row count, rowsReady
                            // stays false and queued items never start.
                            if (container == null || maxRowCount <= 0 || inflater == null) {
                                return;
                            }

                            // Rows are appended under lock so that findFreeRow's loop on the
                            // worker thread never runs while the list is changing.
                            synchronized (lock) {
                                for (int i = 0; i < maxRowCount; i++) {
                                    // inflate
                                    ViewGroup view = (ViewGroup)inflater.inflate(R.layout
                                            .danmaku_row_layout, container, false);
                                    // Rows under the pay config get a 100 px top margin and no
                                    // side margins, which spaces the rows apart vertically.
                                    if (config instanceof DanmakuPayConfig) {
                                        LinearLayout.LayoutParams lp = new LinearLayout
                                                .LayoutParams(view.getLayoutParams());
                                        lp.setMargins(0,100,0,0);
                                        lp.setMarginStart(0);
                                        lp.setMarginEnd(0);
                                        view.setLayoutParams(lp);
                                    }

                                    // insert into parent
                                    container.addView(view);

                                    // Each row starts free and empty.
                                    DanmakuRow row = new DanmakuRow();
                                    row.container = view;
                                    row.content = null;
                                    row.busy = false;

                                    rows.add(row);
                                }

                                rowsReady = true;
                            }
                        }
                    });
                    break;

                case 2:
                    // Only one item starts per message. Each enqueue and each row release sends
                    // another message, so the queue drains as rows free up.
                    DanmakuRow row = findFreeRow();
                    if (row == null) {
                        break;
                    }

                    if (row == null || pendingContents.size() <= 0) {
                        break;
                    }

                    final DanmakuRow rRow = row;
                    DanmakuMsgContent content = null;

                    // Poll and claim happen under the same lock the end listener uses to clear the
                    // row, so a release cannot interleave with a new claim. If the queue is empty,
                    // the row stays free.
                    synchronized (lock) {
                        content = pendingContents.poll();
                        if (content != null) {
                            rRow.content = content;
                            rRow.busy = true;
                        }
                    }

                    if (content == null) {
                        break;
                    }

                    final DanmakuMsgContent rContent = content;
                    // Everything below touches views and so runs on the UI thread; rRow stays busy
                    // until this item's listeners release it.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            // inflate item
                            ViewGroup itemView = (ViewGroup)inflater.inflate(R.layout
                                    .danmaku_item_layout, rRow.container, false);

                            // set item view attributes
                            itemView.setOnClickListener(rowClickListener);

                            rRow.container.addView(itemView);

                            RoundImageView headImg = (RoundImageView) itemView.findViewById(R.id
                                    .danmaku_headimg);
                            headImg.loadImage(rContent.getUserLogoUrl(), R.drawable
                                    .default_icon);
                            TextView nickname = (TextView)itemView.findViewById(R.id
                                    .danmaku_nickname);
                            ImageView leaf = (ImageView) itemView.findViewById(R.id.danmaku_leaf);
                            FrescoImageWarpper star = (FrescoImageWarpper) itemView.findViewById(R.id
                                    .danmaku_star);
                            ImageView vipTag = (ImageView) itemView.findViewById(R.id
                                    .danmaku_vip_icon);
                            nickname.setText(rContent.getUserNickname());

                            TextView msgEdit = (TextView)itemView.findViewById(R.id.danmaku_msg);
                            msgEdit.setTextColor(Color.WHITE);
                            String msgStr = rContent.getMessage();
                            // Messages over 70 characters are cut to 67 plus "...", so a
                            // 100-character message shows as exactly 70 characters.
                            if (!TextUtils.isEmpty(msgStr)) {
                                if (msgStr.length() > 70) {
                                    msgStr = msgStr.substring(0, 67) + "...";
                                }
                            }
                            msgEdit.setText(msgStr);
                            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            // Items start just past the right edge and move left. The width for
                            // the travel is measured again below, once the style is set.
                            itemView.setX(screenWidth);

                            // For a level of 0 or more, the level badge background comes from
                            // UserUtils and its number text is set empty; negative levels leave
                            // the layout as inflated.
                            long level = rContent.getCommonData().mUserLevel;
                            if (level >= 0) {
                                ImageView levelBgImg = (ImageView) itemView.findViewById(R.id.user_level_bg);
                                if (levelBgImg != null) {
                                    Bitmap bitmap = UserUtils.getLevelBitmap((int) level);
                                    levelBgImg.setImageBitmap(bitmap);
                                }
                                TextView levelNum = (TextView) itemView.findViewById(R.id.user_level_number);
                                if (levelNum != null) {
                                    levelNum.setText("");
                                }

                            }
                            // Shown or hidden per type in the switch below; the layout may lack
                            // it, hence the null checks.
                            View userLevel = itemView.findViewById(R.id.user_level);

                            // The content type picks the nickname and message colors, the message
                            // background, which of leaf, star and badge icon show, and whether the
                            // level shows. Only type 2 hides the level, and unknown types get the
                            // same look as type 1.
                            switch (rContent.getType()) {
                                case 175: {
                                    nickname.setTextColor(Color.WHITE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_valentine1_msg);
                                    leaf.setVisibility(View.GONE);
                                    star.displayResource(R.drawable.danmaku_star_valentine1);
                                    star.setVisibility(View.VISIBLE);
                                    vipTag.setVisibility(View.GONE);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                case 176: {
                                    nickname.setTextColor(0xFFFF67EE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_valentine2_msg);
                                    msgEdit.setTextColor(0xFFFF67EE);
                                    leaf.setVisibility(View.GONE);
                                    // Type 176 loads its star as a webp from the server image URL,
                                    // whereas 175 uses a bundled drawable.
                                    String starWebp = ServerImageUtils.getImageUrl("danmaku_star_valentine2.webp");
                                    star.displayImage(starWebp, 0, null);
                                    star.setVisibility(View.VISIBLE);
                                    vipTag.setVisibility(View.GONE);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                case 3: {
                                    nickname.setTextColor(0xFFEEE79F);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_thinks_msg);
                                    leaf.setVisibility(View.VISIBLE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }

                                case 2: {
                                    nickname.setTextColor(0xFFEEE79F);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_sys_msg);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                                case 1: {
                                    nickname.setTextColor(Color.WHITE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_msg);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                case 4:
                                    nickname.setTextColor(Color.WHITE);
                                    msgEdit.setBackgroundResource(R.drawable
                                            .bg_danmaku_voice_msg);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 3050: {
                                    nickname.setTextColor(0xFFFFE868);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_level115);
                                    msgEdit.setTextColor(0xFFFFE868);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                case 3030: {
                                    nickname.setTextColor(0xFFFFEE4C);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_level100);
                                    msgEdit.setTextColor(0xFFFFE570);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                case 3020: {
                                    nickname.setTextColor(Color.WHITE);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_level_one);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                case 3040: {
                                    nickname.setTextColor(Color.WHITE);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    // The badge shows the fan group icon here and the VIP icon for
                                    // type 3003.
                                    vipTag.setImageResource(R.drawable.fansgroup_entry);
                                    vipTag.setVisibility(View.VISIBLE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_fans);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                case 3003: {
                                    nickname.setTextColor(0xFF0BEFFF);
                                    leaf.setVisibility(View.GONE);
                                    star.displayResource(R.drawable.vip_danmaku_star);
                                    star.setVisibility(View.VISIBLE);
                                    vipTag.setImageResource(R.drawable.vip_icon_s);
                                    vipTag.setVisibility(View.VISIBLE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_vip_msg);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                                default:
                                    nickname.setTextColor(Color.WHITE);
                                    msgEdit.setBackgroundResource(R.drawable.bg_danmaku_msg);
                                    leaf.setVisibility(View.GONE);
                                    star.setVisibility(View.GONE);
                                    vipTag.setVisibility(View.GONE);
                                    if (userLevel != null) {
                                        userLevel.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }

                            // animate
                            // Measured after the style above, as its background padding and the
                            // leaf, star and badge visibility change the width.
                            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            int width = itemView.getMeasuredWidth();
                            // The item ends fully left of the screen, with its right edge at
                            // screenWidth × (1 − max(1, factor)) ≤ 0. Example: screen 1080, width
                            // 400 and factor 0.5 give travel 400 + 1080 = 1480, an end X of −400,
                            // and a right edge at 0.
                            int travel = width + (int)(1.0f *
                                    screenWidth * Math.max(1.0f, config.getWidthFactor()));
                            Random r = new Random();
                            // Uniform in [−1, 1), so speed varies by up to ±getSpeedJitter() of
                            // the base; base 0.2 with jitter 0.1 gives 0.18 up to just under 0.22.
                            double jitter = (r.nextDouble() - 0.5) * 2.0f;
                            // The 0.01 floor keeps the duration finite and positive.
                            double speed = Math.max(config.getBaseSpeed() *
                                            (1.0 + config.getSpeedJitter() * jitter),
                            0.01);
                            // Milliseconds equal travel in screen widths divided by speed: 1480 /
                            // 1080 ≈ 1.370 widths at speed 0.2 gives about 6851 ms.
                            long duration = (long) (1000 * (1.0 * travel / screenWidth) / speed);

                            final ItemTag tag = new ItemTag();
                            tag.content = rContent;
                            tag.row = rRow;
                            // With width 400, factor 0.5 and travel 1480, this is (400 + 540) /
                            // 1480 ≈ 0.635. By then the item has moved 940 px, so its right edge
                            // sits at 540, leaving a 540 px gap. A factor of 1 or more gives 1, so
                            // the row is released only at the end.
                            tag.triggerFraction = Math.min(1.0f, 1.0f *
                                    (width + (int)(1.0f * screenWidth * config.getWidthFactor())) / travel);
                            itemView.setTag(tag);

                            // Linear motion from x = screenWidth to screenWidth − travel.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, View.X,
                                    screenWidth, screenWidth - travel);
                            animator.setDuration(duration);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    View view = (View) ((ObjectAnimator) animation).getTarget();
                                    if (view == null) {
                                        return;
                                    }

                                    ItemTag tag = (ItemTag) view.getTag();
                                    float fraction = animation.getAnimatedFraction();

                                    // Fires once per item: after busy is cleared, or once a newer
                                    // item has replaced row.content, later updates skip.
                                    boolean needNewAnimation = tag != null &&
                                            tag.content.equals(tag.row.content) && tag.row.busy &&
                                            fraction >= tag.triggerFraction;
                                    if (needNewAnimation) {
                                        // Only busy is cleared; content is kept so the end
                                        // listener can still tell this item apart from a newer
                                        // one.
                                        synchronized (lock) {
                                            tag.row.busy = false;
                                        }

                                        // handler is null once stop() has run, so no further items
                                        // start.
                                        if (handler != null) {
                                            handler.sendEmptyMessage(2);
                                        }
                                    }
                                }
                            });
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    View view = (View) ((ObjectAnimator) animator).getTarget();
                                    if (view == null) {
                                        return;
                                    }

                                    ItemTag tag = (ItemTag) view.getTag();

                                    if (tag != null) {
                                        // Only clear the row if no newer item has taken it;
                                        // otherwise the newer item keeps the row busy. The check
                                        // and the clear share the lock with the worker's claim.
                                        boolean cleared = false;
                                        synchronized (lock) {
                                            if (tag.content.equals(tag.row.content)) {
                                                tag.row.content = null;
                                                tag.row.busy = false;
                                                cleared = true;
                                            }
                                        }

                                        // Only an actual clear can newly free the row, so only
                                        // then is another start requested.
                                        if (cleared && handler != null) {
                                            handler.sendEmptyMessage(2);
                                        }

                                        // Removal goes to the worker thread as message 3, which
                                        // posts it back to the UI thread; it is skipped when
                                        // handler is null.
                                        if (tag.row.container != null && handler != null) {
                                            handler.sendMessage(Message.obtain(handler, 3, view));
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                            // first check no overlay with the last one
                            long now = SystemClock.elapsedRealtime();
                            long overlayFreePeriod = 300;   // milliseconds
                            boolean noOverlay = now >= nextShowTime + overlayFreePeriod;

                            // Starts are kept at least 300 ms apart. With nextShowTime 1000 and
                            // now 1100, the delay is 200 ms and nextShowTime becomes 1300. With
                            // now 1400, the item starts at once and nextShowTime becomes 1400.
                            if (!noOverlay) {
                                // The earlier setX keeps the item just past the right edge during
                                // the delay.
                                animator.setStartDelay(nextShowTime + overlayFreePeriod - now);
                                nextShowTime += overlayFreePeriod;
                            } else {
                                nextShowTime = now;
                            }

                            animator.start();
                        }
                    });
                    break;

                case 3:
                    View v = (View)msg.obj;
                    if (v != null) {
                        // The tag is read here on the worker thread; then the UI thread clears it
                        // and removes the view, so rowClickListener ignores the view from then on.
                        ItemTag itemTag = (ItemTag) v.getTag();
                        if (itemTag != null && itemTag.row != null && itemTag.row.container != null) {
                            CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                                @Override
                                public void run() {
                                    v.setTag(null);
                                    itemTag.row.container.removeView(v);
                                }
                            });
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Forwards a click on an item to clickListener with that item's content. It does nothing if
     * clickListener is unset or the view carries no ItemTag.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            if (clickListener == null) {
                return;
            }

            Object tag = view.getTag();
            if (tag == null || !(tag instanceof ItemTag)) {
                return;
            }

            ItemTag itemTag = (ItemTag) tag;

            if (itemTag.content != null) {
                clickListener.onDanmakuClick(itemTag.content);
            }
        }
    };

    public static interface IDanmakuOnClickListener {
        public void onDanmakuClick(DanmakuMsgContent content);
    }

    /**
     * Set by the owner; while null, clicks are ignored.
     */
    public IDanmakuOnClickListener clickListener;

    /**
     * Returns style 3020 when AccountInfo.isFlagChar reports flag 2 in data; otherwise returns the
     * plain style 1.
     */
    public static int getUserDanmakuType(String data) {
        if (AccountInfo.isFlagChar(data, 2)) {
            return 3020;
        }
        else return 1;
    }


    // callback the danmaku send result
    public static interface IDanmakuPayCallback {
        /**
         * Called with the built content and the server's danmakuStyle value when spending
         * succeeds.
         */
        public void onSuccess(final DanmakuMsgContent content, int rankLevel);
        /**
         * Called when no result arrives or the action state is not 1.
         */
        public void onError();
        /**
         * Called instead of any request when isPartyThink is true.
         */
        public void onNoPayRequired();
        /**
         * Called when the server answers but its status is not 1.
         */
        public void onSpendFailed();
    }

    /**
     * Returns without any callback if approverID, name, leftId, showId or appID is empty. A null
     * txt becomes empty text.
     */
    public final void sendPayDanmaku(String approverID, final String name, String leftId, final String txt,
                               final String showId, final String appID, final int type, final boolean isPartyThink,
                               final IDanmakuPayCallback callback) {
        if (TextUtils.isEmpty(approverID) || TextUtils.isEmpty(name) || TextUtils.isEmpty(leftId)
                || TextUtils.isEmpty(showId) ||TextUtils.isEmpty(appID)) {
            return;
        }

        if (isPartyThink) {
            callback.onNoPayRequired();     // no money spend required
            return;
        }

        final String text = txt != null ? txt : "";

        // Only action state 1 with a non-null result reaches the status check; anything else
        // reports onError.
        AsyncActionCallback cb = new AsyncActionCallback() {
            @Override
            public void onResult(int actionState, Object param) {
                switch (actionState) {
                    case 1: {
                        SpendDanmakuMessage.Result result = (SpendDanmakuMessage.Result)param;
                        if (result != null) {
                            if (result.status == 1) {
                                // succeed to spend
                                int gold = result.preGold != -1 ? result.preGold - result.remainGold : 0;
                                // Types 175 and 176 keep their own style. Otherwise the effect for
                                // "1" maps directly when it is 3003, 3020, 3040, 3030 or 3050, and
                                // 0 or 3010 gives plain 1. Any other effect keeps 3003 for VIP
                                // accounts, while non-VIP accounts get 3 when result.extra is 1
                                // and otherwise the level-based type.
                                int itemType = 3003;
                                if (type == 175 || type == 176) {
                                    itemType = type;
                                } else {
                                    int effectType = EffectListManager.getInstance().getEffectByType("1");
                                    if (effectType == 3003) {
                                        itemType = 3003;
                                    }else if (effectType == 3020){
                                        itemType = 3020;
                                    }
                                    else if (effectType == 3040) {
                                        itemType = 3040;
                                    } else if (effectType == 3030) {
                                        itemType = 3030;
                                    } else if (effectType == 3050) {
                                        itemType = 3050;
                                    } else if (effectType != 0 && effectType != 3010) {
                                        if (!AccountManager.getInstance().getCurrentAccount().isVip()) {
                                            // Style 3 also calls ConfigManager.setDanmakuThink,
                                            // but only while the per-user think key still reads
                                            // false.
                                            if (result.extra == 1) {
                                                boolean isTHink = ConfigManager.getInstance().getBoolean("config_danmaku_isthink" + AccountManager.getInstance().getUserId(), false);
                                                if (!isTHink) {
                                                    ConfigManager.getInstance();
                                                    ConfigManager.setDanmakuThink();
                                                }
                                                itemType = 3;
                                            } else {
                                                itemType = getUserDanmakuType(AccountManager.getInstance()
                                                        .getCurrentAccount().levelRight);
                                            }
                                        }
                                    } else {
                                        itemType = 1;
                                    }
                                }

                                // show the danmaku
                                DanmakuMsgContent content = new DanmakuMsgContent(approverID, name, leftId,
                                        text, gold, itemType);

                                // For zero or negative types, the spent gold is stored on
                                // GiftsListManagerV2.
                                if (type <= 0) {
                                    GiftsListManagerV2.getInstance().danmakuGold = gold;
                                }


                                // update balance info
                                if (result.remainGold != -1) {
                                    AccountManager.getInstance().updateGold(result.remainGold);
                                }

                                // callback
                                callback.onSuccess(content, result.danmakuStyle);

                                // Reports op 1 on success and op 2 on failed spending under the
                                // same event name.
                                BaseTracer tracer = new BaseTracerImpl("kewl_stream_scrolling");
                                tracer.set("op", 1);
                                tracer.report();
                            } else {
                                // spending failed
                                callback.onSpendFailed();

                                BaseTracer tracer = new BaseTracerImpl("kewl_stream_scrolling");
                                tracer.set("op", 2);
                                tracer.report();
                            }
                        } else {
                            callback.onError();
                        }
                        break;
                    }

                    default: {
                        callback.onError();
                        break;
                    }
                }
            }
        };

        SessionManager.BaseSessionHttpMsg2 msg = null;

        // Types 175 and 176 go as free requests carrying the type and IDs, and type 1 as a free
        // request with no arguments. Every other type goes as a paid SpendDanmakuMessage for
        // showId. All of them share cb.
        if (type == 175 || type == 176) {
            msg = new FreeDanmakuMessage(type, approverID, appID, cb);
        } else if (type == 1) {
            msg = new FreeDanmakuMessage(cb);
        } else {
            msg = new SpendDanmakuMessage(showId, cb);
        }
        HttpManager.getInstance().send(msg);
    }


}
