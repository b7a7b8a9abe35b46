/*
 * Shows a praise heart button in the bottom-right corner, floats animated heart icons up from it,
 * and keeps a displayed praise total. Taps on the heart go through performPraise. It draws a heart
 * at once and batches taps in pendingCount, then posts one PraiseMsgEvent on the EventBus after 10
 * or 20 seconds. Holding the heart repeats this through the handler. Counts passed to sendPraise
 * are drawn as at most eleven hearts, one every 200 ms. Both paths raise praiseCount through
 * addHeart, and finished heart views are reused through weak references.
 */
package com.torrovex.cmvideo.chat.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.LogUtils;
import com.cmcm.view.PraiseAnimation;
import com.torrovex.cmvideo.chat.event.PraiseMsgEvent;
import com.torrovex.cmvideo.chat.msgcontent.PraiseMsgContent;
import com.torrovex.cmvideo.chat.util.CRLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PraiseView extends RelativeLayout {
    public String userId;
    public String liveId;
    public String praiseTag;
    /**
     * Must be true both for held-down repeats to continue and for a batched praise event to be
     * posted when its delay runs out.
     */
    public boolean active;
    /**
     * Checked inside onTouch, so it takes effect at any time; false makes the heart ignore touches
     * after the login check.
     */
    public boolean touchEnabled;
    public FragmentCallback fragmentCallback;
    /**
     * init runs from the constructor while this is still false, so the touch listener is always
     * installed; setting it later blocks touches through the check inside onTouch.
     */
    public boolean touchBlocked;
    private boolean heartPressed;
    private long pressedTime;
    private LinearLayout clickLayout;
    private View rootView;
    private TextView countText;
    private View heartIconView = null;
    /**
     * Taps not yet posted in a PraiseMsgEvent. It becomes 0 again only when the delayed runnable
     * posts the event.
     */
    int pendingCount = 0;
    /**
     * Style id used for this view's own hearts. 0 means not yet picked; getIconResId then fills it
     * with a value from 1 upward.
     */
    protected int iconIndex = 0;
    private Context context = null;
    private LayoutInflater inflater = null;
    private boolean gameStatus = false;
    private int praiseCount = 0;
    private int heartBaseHeight = 0;
    int isFirstIn = 0;
    /**
     * Alpha the heart icon has in the layout, restored after the pressed look of 0.6.
     */
    private float heartAlpha = 0.0f;
    /**
     * Hearts whose animation is still running. addHeart raises it and onAnimationEnd lowers it; it
     * is compared with the on-screen cap.
     */
    private int activeHeartCount = 0;
    private int allPraiseCount = 0;
    public boolean enabled = true;
    private PraiseCallBack praiseCallBack;

    // While the heart is held down, keeps sending praises every 200 ms.
    private Handler handler = new Handler() {
        @Override
        public final synchronized void handleMessage(Message msg) {
            // Also returns without rescheduling, so the repeat chain stops here.
            if (context == null) {
                return;
            }
            boolean attached;
            if (context instanceof BaseActivity) {
                attached = ((BaseActivity) context).isForeground;
            } else {
                attached = true;
            }
            // If any condition fails, no new message is queued and the loop ends. startAutoPraise
            // cannot restart it later unless heartPressed and active are true.
            if (active && heartPressed && attached) {

                long currentTimeMillis = System.currentTimeMillis();

                // ACTION_DOWN praises and then queues message 7 right away. That first message
                // arrives within a few ms of pressedTime, fails this 60 ms test, and so does not
                // double the tap's praise.
                if (currentTimeMillis - pressedTime > 60) {
                    performPraise();
                }

                handler.sendEmptyMessageDelayed(7, 200);
            }
        }
    };

    public void setGameStatus(boolean flag) {
        gameStatus = flag;
    }

    public void setActive(boolean isActive) {
        active = isActive;
    }

    public void setIsHeartPressed(boolean isHeartPressed) {
        heartPressed = isHeartPressed;
    }

    public void setPressedTime(long time) {
        pressedTime = time;
    }

    /**
     * Starts the handler loop by hand. It keeps running only while active and heartPressed are
     * both true.
     */
    public final void startAutoPraise() {
        if (!enabled) {
            return;
        }
        handler.sendEmptyMessage(7);
    }

    public final void stopAutoPraise() {
        handler.removeMessages(7);
    }

    public PraiseView(Context context) {
        super(context);
        init();
    }

    public PraiseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        context = getContext();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root view gets a fixed 60x60 dp size pinned to this layout's bottom-right corner,
        // and hearts are later positioned relative to clickLayout inside it.
        rootView = inflate(getContext(), R.layout.chat_praise_ui_layout, null);
        addView(rootView);

        RelativeLayout.LayoutParams rootViewLayoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        rootViewLayoutParams.width = DimenUtils.dpToPx(60f);
        rootViewLayoutParams.height = DimenUtils.dpToPx(60f);
        rootViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        rootViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        clickLayout = (LinearLayout) rootView.findViewById(R.id.chat_praise_click_layout);
        countText = (TextView) clickLayout.findViewById(R.id.chat_praise_count_tv);
        heartIconView = clickLayout.findViewById(R.id.icon_heart_view);
        heartAlpha = heartIconView.getAlpha();
        clickLayout = (LinearLayout) clickLayout
                .findViewById(R.id.chat_praise_click_layout);

        if (!touchBlocked) {
            heartIconView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent clickev) {
                    if (clickev.getAction() == MotionEvent.ACTION_DOWN) {
                        // The pressed look is applied before the login and enabled checks, so it
                        // shows even when the touch is then refused.
                        heartIconView.setAlpha(0.6f);
                    } else {
                        heartIconView.setAlpha(heartAlpha);
                    }
                    new StringBuilder("praise 2 heart on focus change listener has focus onTouch = ")
                            .append(clickev.getAction());
                    CRLog.init();
                    boolean logined = AccountManager.getInstance().isLoggedIn();
                    // Returning false here, and in the checks below, means the view receives no
                    // further events of this gesture, so no UP is seen.
                    if (!logined) {
                        ApplicationDelegate.getInstance().openLogin(ApplicationDelegate.getContext(), 2, 5);
                        return false;
                    }

                    if (!touchEnabled) {
                        return false;
                    }

                    if (touchBlocked) {
                        return false;
                    }

                    int action = clickev.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            heartPressed = true;
                            pressedTime = System.currentTimeMillis();
                            // Praises once at once on press; the handler then repeats every 200 ms
                            // until UP, CANCEL or OUTSIDE clears heartPressed and removes the
                            // pending message.
                            performPraise();
                            handler.sendEmptyMessage(7);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            heartPressed = false;
                            handler.removeMessages(7);
                            break;
                    }
                    // Consuming the event keeps later MOVE and UP events coming to this listener.
                    return true;
                }
            });
        }

        // Return value unused; called only so that iconIndex is picked now. For example, a clock
        // of 1234567 ms outside game mode gives 1234567 % 8 = 7, so iconIndex becomes 8.
        getIconResId(iconIndex);
    }

    public void setHeartClickedState(boolean clicked) {
        if (clicked) {
            heartIconView.setAlpha(0.6f);
        } else {
            heartIconView.setAlpha(heartAlpha);
        }
    }

    /**
     * Heart views whose animation has ended, kept weakly so they can be reused without holding
     * them in memory.
     */
    private ArrayList<WeakReference<ImageView>> recycledHearts = new ArrayList<WeakReference<ImageView>>();

    /**
     * Returns and removes the first entry whose view is still alive. Returns null when none is,
     * and the caller then inflates a new view.
     */
    private ImageView getPraiseHeart() {
        ImageView ret = null;
        ImageView tmpIm = null;
        for (int i = 0; i < recycledHearts.size(); i++) {
            WeakReference<ImageView> heartRef = recycledHearts.get(i);
            if (heartRef != null) {
                tmpIm = heartRef.get();
                if (tmpIm != null) {
                    ret = tmpIm;
                    recycledHearts.remove(heartRef);
                    return ret;
                }
            }
        }
        return ret;
    }

    private void addHeart(LayoutInflater inflater, int currIndex, boolean addCount) {
        // Counted before the cap check, so a praise still adds 1 to the total even when its heart
        // is not drawn.
        addCount(1);
        // The cap is 20 hearts on screen at once. It drops to 10 when there are more than 100
        // viewers, and to 5 whenever EventBus.getDefault().b() returns true.
        int maxHeart = 20;

        if (fragmentCallback != null
                && fragmentCallback.getViewerCount() > 100) {
            maxHeart = 10;
        }
        if (EventBus.getDefault().b()) {
            maxHeart = 5;
        }
        // addCount is true only for this view's own taps, which bypass the cap; hearts from
        // sendPraise are dropped once the cap is reached.
        if (!addCount && activeHeartCount >= maxHeart) {
            return;
        }
        activeHeartCount++;

        ImageView imageView = null;

        imageView = getPraiseHeart();

        if (imageView == null) {
            imageView = (ImageView) inflater.inflate(R.layout.chat_praise_heart_layout, null);
        }
        imageView.setImageResource(getIconResId(currIndex));
        addView(imageView);
        // Starts at the click layout's top; if heartBaseHeight exceeds this view's height, the
        // start moves down by the difference.
        float fromY = clickLayout.getY();
        int width = clickLayout.getWidth();
        if (heartBaseHeight > getHeight()) {
            fromY += heartBaseHeight - getHeight();
        }
        imageView.setTag(addCount);
        imageView.setY(fromY);
        // Centres the heart on the click layout, taking 12 dp off its half width.
        imageView.setX(clickLayout.getX() + width / 2 - DimenUtils.dpToPx(12f));
        ViewGroup.LayoutParams lip = imageView.getLayoutParams();
        // Style sizes are in dp; every style here is 30x30, so each heart is 30x30 dp.
        lip.width = DimenUtils.dpToPx(getIconInfo(currIndex).width);
        lip.height = DimenUtils.dpToPx(getIconInfo(currIndex).height);
        new StringBuilder(" lip.width = ").append(lip.width).append(" lip.height = ")
                .append(lip.height);
        LogUtils.log();
        imageView.setLayoutParams(lip);
        PraiseAnimation praiseAnimation = new PraiseAnimation();
        // Runs a linear value from 0 to 3000 over 2.2 s; the frame listener from PraiseAnimation
        // moves the heart on each update.
        final ValueAnimator animator = ValueAnimator
                .ofFloat(0, 3000f);

        final ImageView heart = imageView;
        animator.addUpdateListener(praiseAnimation.onFrameAnimation(imageView, currIndex));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2200);
        animator.setTarget(imageView);
        animator.start();

        // Added after start, so onAnimationStart is not delivered to it; only end matters.
        // ValueAnimator also calls onAnimationEnd after a cancel, so cancelled hearts are recycled
        // too.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator arg0) {
            }

            @Override
            public final void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public final void onAnimationEnd(Animator arg0) {
                removeView(heart);
                // The view is removed before it is queued for reuse, so a reused view can be added
                // again without a parent clash.
                recycledHearts.add(new WeakReference<ImageView>(heart));
                activeHeartCount--;

            }

            @Override
            public final void onAnimationCancel(Animator arg0) {

            }
        });
    }

    /**
     * Draws a count of praises without posting any event. Anything above 11 goes straight to the
     * total, and the rest become one heart every 200 ms. For fcount 15: addCount(4), one heart,
     * then calls with 10, 9 and so on down to 1. That gives 11 hearts over about 2 s and adds 15
     * to praiseCount.
     */
    public final void sendPraise(final int fcount, final int myIndex) {
        if (!enabled) {
            return;
        }
        int count = fcount;
        if (count > 11) {
            if (context != null && inflater != null) {
                addCount(count - 11);
            }
            count = 11;
        }

        if (context != null && inflater != null) {
            addHeart(inflater, myIndex, false);
        }

        if (count > 1) {
            final int newCount = count;
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    new StringBuilder("the count=").append(newCount);
                    CRLog.init();
                    // Caps each step at 10; because count was clamped to 11 above, newCount - 1 is
                    // already at most 10.
                    int accCount = (newCount - 1 > 10 ? 10 : newCount - 1);
                    sendPraise(accCount, myIndex);
                }
            }, 200);
        }
    }

    private void addCount(int count) {
        praiseCount += (count);
        refreshCount();
    }

    /**
     * One own praise: draws a heart that ignores the cap and adds one to the batch. For example,
     * five taps within the delay start one timer, and the timer then posts a single event with a
     * count of 5.
     */
    public final void performPraise() {
        if (!enabled) {
            return;
        }

        if (context != null && inflater != null) {
            addHeart(inflater, iconIndex, true);
        }

        if (pendingCount == 0) {
            pendingCount++;
            final String tag = praiseTag;
            // Flush delay of 10 s, doubled to 20 s when the fragment reports more than 100
            // viewers.
            long delayTime = 10000;
            if (fragmentCallback != null
                    && fragmentCallback.getViewerCount() > 100) {
                delayTime = 20000;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    CRLog.init();
                    if (active) {
                        // Posts only when praiseTag is unchanged since the tap or was empty then.
                        // Otherwise, or if the view is inactive, the batch is kept and
                        // pendingCount stays above zero.
                        if (TextUtils.isEmpty(tag)
                                || tag.equals(praiseTag)) {
                            PraiseMsgContent content = new PraiseMsgContent(
                                    userId, liveId, pendingCount, iconIndex, 0, AccountManager.getInstance().getUserId());
                            content.setFirst(isFirstIn);
                            // The first-in flag goes out with one event only and is then reset to
                            // 0.
                            setIsFirstIn(0);
                            content.setIsMine(true);
                            PraiseMsgEvent event = new PraiseMsgEvent("", content);
                            EventBus.getDefault().post(event);

                            pendingCount = 0;
                        }
                    }
                }
            }, delayTime);
        } else {
            pendingCount++;
        }

        // Counts every call that passes the enabled check, even when no heart could be drawn.
        allPraiseCount++;
    }

    /**
     * Formats praiseCount into the count label and reports the new total to the callback, if one
     * is set.
     */
    private void refreshCount() {
        countText.setText(CommonsSDK.formatCount(praiseCount));
        if (praiseCallBack != null) {
            praiseCallBack.onPraiseCountChanged(praiseCount);
        }
    }

    public static String formatCount(long count) {
        return CommonsSDK.formatCount(count);
    }

    /**
     * Replaces the total outright instead of adding to it.
     */
    public void setPraiseCount(int count) {
        praiseCount = count;
        refreshCount();
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * An index of 0 or less means use this view's own style, picking it from the clock if still
     * unset. The range is 1 to 8 normally and 1 to 14 in game mode.
     */
    private int getIconResId(int currIndex) {
        if (currIndex <= 0) {
            if (iconIndex == 0) {
                if (gameStatus) {
                    iconIndex = (int) (System.currentTimeMillis() % GameHeartStyle.values().length) + 1;
                } else {
                    iconIndex = (int) (System.currentTimeMillis() % HeartStyle.values().length) + 1;
                }
            }
            currIndex = iconIndex;
        }
        return getIconInfo(currIndex).iconRes;
    }

    /**
     * Returns a fresh copy of the matching style's size and icon. An id with no match in the
     * current mode, such as 9 outside game mode, falls back to HeartStyle.icon_like_4.
     */
    private PraiseIconInfo getIconInfo(int currIndex) {
        PraiseIconInfo info = new PraiseIconInfo(HeartStyle.icon_like_4);
        if (gameStatus) {
            GameHeartStyle[] styles = GameHeartStyle.values();
            if (styles == null) {
                return info;
            }
            for (int i = 0; i < styles.length; i++) {
                if (styles[i].id == currIndex) {
                    info.height = styles[i].height;
                    info.width = styles[i].width;
                    info.iconRes = styles[i].iconRes;
                    info.id = styles[i].id;

                    return info;
                }
            }
            return info;
        } else {
            HeartStyle[] styles = HeartStyle.values();
            if (styles == null) {
                return info;
            }
            for (int i = 0; i < styles.length; i++) {
                if (styles[i].id == currIndex) {
                    info.height = styles[i].height;
                    info.width = styles[i].width;
                    info.iconRes = styles[i].iconRes;
                    info.id = styles[i].id;
                    return info;
                }
            }
            return info;
        }

    }

    /**
     * Heart styles used outside game mode, ids 1 to 8, each 30x30 dp.
     */
    enum HeartStyle {
        icon_like_1(1, R.mipmap.icon_like_1),
        icon_like_2(2, R.mipmap.icon_like_2),
        icon_like_3(3, R.mipmap.icon_like_3),
        icon_like_4(4, R.mipmap.icon_like_4),
        icon_like_5(5, R.mipmap.icon_like_5),
        icon_like_6(6, R.mipmap.icon_like_6),
        icon_like_7(7, R.mipmap.icon_like_7),
        icon_like_8(8, R.mipmap.icon_like_8);
        private int height, width, iconRes, id;

        HeartStyle(int id, int icon) {
            this.iconRes = icon;
            this.height = 30;
            this.width = 30;
            this.id = id;
        }
    }

    /**
     * Styles used when gameStatus is true, ids 1 to 14, each 30x30 dp.
     */
    enum GameHeartStyle {
        icon_like_1(1, R.mipmap.card_praise_1),
        icon_like_2(2, R.mipmap.card_praise_2),
        icon_like_3(3, R.mipmap.card_praise_3),
        icon_like_4(4, R.mipmap.card_praise_4),
        icon_like_5(5, R.mipmap.card_praise_5),
        icon_like_6(6, R.mipmap.card_praise_6),
        icon_like_7(7, R.mipmap.card_praise_7),
        icon_like_8(8, R.mipmap.card_praise_8),
        icon_like_9(9, R.mipmap.card_praise_9),
        icon_like_10(10, R.mipmap.card_praise_10),
        icon_like_11(11, R.mipmap.card_praise_11),
        icon_like_12(12, R.mipmap.card_praise_12),
        icon_like_13(13, R.mipmap.card_praise_13),
        icon_like_14(14, R.mipmap.card_praise_14);
        private int height = 30, width = 30, iconRes, id;

        GameHeartStyle(int id, int icon) {
            this.iconRes = icon;
            this.width = 30;
            this.id = id;
        }
    }

    /**
     * Mutable copy of one style's size in dp, drawable and id, so callers can fill it from either
     * enum.
     */
    static final class PraiseIconInfo {
        int height, width;
        int iconRes;
        int id;

        public PraiseIconInfo(HeartStyle style) {
            this.height = style.height;
            this.width = style.width;
            this.iconRes = style.iconRes;
            this.id = style.id;
        }

    }

    public int getIsFirstIn() {
        return isFirstIn;
    }

    public void setIsFirstIn(int isFirstIn) {
        this.isFirstIn = isFirstIn;
    }

    public void setPraiseCallBack(PraiseCallBack praiseCallBack) {
        this.praiseCallBack = praiseCallBack;
    }

    /**
     * 获取点赞总数，无论该数字是否同步到服务端
     */
    public int getmAllPraseCount() {
        return allPraiseCount;
    }

    /**
     * Told the new total every time praiseCount changes, by adding or by setPraiseCount.
     */
    public static interface PraiseCallBack {
        public void onPraiseCountChanged(long count);
    }

    public void setFragmentCallback(FragmentCallback callback) {
        this.fragmentCallback = callback;
    }

    /**
     * Supplies the viewer count. Above 100, own praises are posted every 20 s instead of 10, and
     * at most 10 hearts stay on screen instead of 20.
     */
    public static interface FragmentCallback {
        public int getViewerCount();
    }
}
