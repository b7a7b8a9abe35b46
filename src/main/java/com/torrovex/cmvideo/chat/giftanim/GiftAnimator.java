package com.torrovex.cmvideo.chat.giftanim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.torrovex.cmvideo.chat.gift.webp.FullGiftAnimContoller;

import java.util.Iterator;
import java.util.LinkedList;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import com.torrovex.cmvideo.chat.R;

/**
 * Plays the gifts of a live room, ordinary gifts in two combo
 * slots and expensive (animated) gifts one at a time in the full-screen layer (slot 0).
 */
public class GiftAnimator {
    private static final String TAG = "GiftAnimator";
    /** How long a combo slot stays up after its last hit. */
    private static final long COMBO_SHOW_MS = 3000L;
    /** An expensive gift whose player reports no result within this time is taken down. */
    private static final long EXPENSIVE_TIMEOUT_MS = 10000L;

    public interface GiftAnimatorInterface {
        int getMode();

        void onGiftShow(GiftShowItemBean bean);

        void onGiftHide(GiftShowItemBean bean);
    }

    /** Shows who sent the current expensive gift in a popup that slides in and back out. */
    public static class SendInfoManager {
        private final View anchor;
        private final PopupWindow popup;
        boolean showing;

        SendInfoManager(View anchor) {
            this.anchor = anchor;
            this.popup = new PopupWindow(new TextView(anchor.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popup.setOnDismissListener(new SendInfoDismissListener(this));
        }

        final void show(GiftShowItemBean item) {
            if (anchor.getWindowToken() == null) {
                return;
            }
            View content = popup.getContentView();
            ((TextView) content).setText(item.userName + " " + item.giftName);
            popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
            showing = true;
            float width = anchor.getWidth();
            ValueAnimator slideIn = ValueAnimator.ofFloat(-width, 0f);
            slideIn.setDuration(300L);
            slideIn.addUpdateListener(new SendInfoSlideInUpdateListener(this, content));
            ValueAnimator slideOut = ValueAnimator.ofFloat(0f, width);
            slideOut.setStartDelay(3000L);
            slideOut.setDuration(300L);
            slideOut.addUpdateListener(new SendInfoSlideOutUpdateListener(this, content));
            slideOut.addListener(new SendInfoSlideOutEndListener(this));
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(slideIn, slideOut);
            set.start();
        }

        public final void dismiss() {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }

        final void onDismissed() {
            showing = false;
        }
    }

    private final Context context;
    private final GiftAnimatorInterface callback;
    public boolean isLiveShow;
    private boolean fullScreenMode;

    final ViewGroup fullGiftContainer;
    View slot1Layout;
    View slot2Layout;
    private final FrameLayout expensiveLayer;
    View teachFirstView;
    private boolean teachShowing;
    private boolean teachShown;

    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** Pending combo hits of each slot; the slot fades out when its count drops to zero. */
    int slot1Index;
    int slot2Index;
    private GiftShowItemBean slot1Gift;
    private GiftShowItemBean slot2Gift;
    private final LinkedList<GiftShowItemBean> waitingGifts = new LinkedList<>();
    private final LinkedList<GiftShowItemBean> expensiveGifts = new LinkedList<>();

    GiftShowItemBean expensiveGift;
    public GiftShowItemBean currentGift;
    private Runnable expensiveTimeout;
    private final SendInfoManager sendInfoManager;
    /** Plays the expensive gifts whose download holds a full-screen webp. */
    private final FullGiftAnimContoller fullGiftAnimContoller;

    public GiftAnimator(Context context, ViewGroup fullGiftContainer, GiftAnimatorInterface callback) {
        this.context = context;
        this.fullGiftContainer = fullGiftContainer;
        this.callback = callback;
        this.expensiveLayer = new FrameLayout(context);
        this.sendInfoManager = new SendInfoManager(fullGiftContainer);
        this.fullGiftAnimContoller = new FullGiftAnimContoller(fullGiftContainer);
        this.fullGiftAnimContoller.setAnimListener(new FullGiftAnimContoller.AnimListener() {
            @Override
            public void onAnimStart(GiftShowItemBean bean) {
            }

            @Override
            public void onAnimError(GiftShowItemBean bean, int errorCode) {
                // Only the end of a play is a result; a gift the controller could not start (no
                // webp, no config) has already fallen back to the name animation.
                if (errorCode == 0 || errorCode == FullGiftAnimContoller.ERR_CODE_GIFT_PLAY_FAILED) {
                    onGiftAnimResult(bean, new GiftAnimResult(errorCode, errorCode, 0, 0));
                }
            }
        });
    }

    /** Entry of every gift: slot 0 or an animated gift goes to the full-screen layer, the rest to a combo slot. */
    public final void showGift(GiftShowItemBean item, int slot) {
        if (item == null) {
            return;
        }
        if (slot == 0 || !TextUtils.isEmpty(item.zipUrl)) {
            expensiveGifts.add(item);
            if (expensiveGift == null && !teachShowing) {
                showNextExpensive();
            }
            return;
        }
        if (slot1Gift != null && TextUtils.equals(slot1Gift.userItemKey, item.userItemKey)) {
            addComboHit(1, item);
        } else if (slot2Gift != null && TextUtils.equals(slot2Gift.userItemKey, item.userItemKey)) {
            addComboHit(2, item);
        } else if (slot1Gift == null && !teachShowing) {
            placeInSlot(1, item);
        } else if (slot2Gift == null && !teachShowing) {
            placeInSlot(2, item);
        } else {
            waitingGifts.add(item);
        }
    }

    private void placeInSlot(int slot, GiftShowItemBean item) {
        TextView view = new TextView(context);
        view.setText(slotText(item));
        view.setVisibility(fullScreenMode ? View.GONE : View.VISIBLE);
        item.slot = slot;
        if (slot == 1) {
            slot1Gift = item;
            slot1Layout = view;
        } else {
            slot2Gift = item;
            slot2Layout = view;
        }
        fullGiftContainer.addView(view);
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -fullGiftContainer.getWidth(), 0f).setDuration(300L).start();
        if (callback != null) {
            callback.onGiftShow(item);
        }
        if (item.mine && !teachShown && teachFirstView != null) {
            teachShown = true;
            teachShowing = true;
            teachFirstView.setVisibility(View.VISIBLE);
        }
        countComboHit(slot);
    }

    private void addComboHit(int slot, GiftShowItemBean item) {
        GiftShowItemBean shown = slot == 1 ? slot1Gift : slot2Gift;
        shown.comboStep = item.comboStep;
        View layout = slot == 1 ? slot1Layout : slot2Layout;
        ((TextView) layout).setText(slotText(shown));
        countComboHit(slot);
    }

    private void countComboHit(int slot) {
        uiHandler.post(new RaisePendingCountRunnable(this, slot));
        uiHandler.postDelayed(new LowerPendingCountRunnable(this, slot), COMBO_SHOW_MS);
    }

    private static String slotText(GiftShowItemBean item) {
        return item.userName + " " + item.giftName + " x" + item.comboStep;
    }

    /** The last combo hit of the slot has run out: the slot fades out and is freed at the end. */
    final void hideSlot(int slot) {
        View layout = slot == 1 ? slot1Layout : slot2Layout;
        if (layout == null) {
            return;
        }
        ObjectAnimator fade = ObjectAnimator.ofFloat(layout, View.ALPHA, 1.0f, 0.0f);
        fade.setDuration(300L);
        fade.addListener(new SlotFadeEndListener(this, slot));
        fade.start();
    }

    /** The gift of the slot is gone from screen. */
    final void clearSlot(int slot) {
        GiftShowItemBean gift = slot == 1 ? slot1Gift : slot2Gift;
        if (slot == 1) {
            slot1Gift = null;
            slot1Layout = null;
            slot1Index = 0;
        } else {
            slot2Gift = null;
            slot2Layout = null;
            slot2Index = 0;
        }
        if (gift != null) {
            gift.slot = -1;
            if (callback != null) {
                callback.onGiftHide(gift);
            }
        }
    }

    /** Puts the next waiting gift into the freed slot. */
    final void playNext(int slot) {
        if (teachShowing || waitingGifts.isEmpty()) {
            return;
        }
        if ((slot == 1 && slot1Gift == null) || (slot == 2 && slot2Gift == null)) {
            placeInSlot(slot, waitingGifts.removeFirst());
        }
    }

    final void onGiftDone(int slot) {
        if (slot == 0) {
            expensiveGift = null;
            currentGift = null;
            showNextExpensive();
            return;
        }
        clearSlot(slot);
        playNext(slot);
    }

    /** After the teaching overlay: the paused queues go on. */
    final void resumeQueue() {
        playNext(1);
        playNext(2);
        if (expensiveGift == null) {
            showNextExpensive();
        }
    }

    private void showNextExpensive() {
        if (expensiveGifts.isEmpty()) {
            return;
        }
        GiftShowItemBean item = expensiveGifts.removeFirst();
        expensiveGift = item;
        currentGift = item;
        item.slot = 0;
        // A gift whose download holds gift.webp plays it full screen once; the others show their
        // name scaling in.
        if (!fullGiftAnimContoller.show(item, 1)) {
            // No player reports on the name, so the timeout ends it, without a retry.
            item.giftOnFailed = false;
            TextView view = new TextView(context);
            view.setText(item.giftName);
            view.setGravity(Gravity.CENTER);
            expensiveLayer.addView(view);
            expensiveLayer.setAlpha(1.0f);
            if (expensiveLayer.getParent() == null) {
                fullGiftContainer.addView(expensiveLayer);
            }
            AnimatorSet scaleIn = new AnimatorSet();
            scaleIn.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1.0f),
                    ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1.0f));
            scaleIn.setDuration(500L);
            scaleIn.start();
        }
        if (callback != null) {
            callback.onGiftShow(item);
        }
        sendInfoManager.show(item);
        expensiveTimeout = new ExpensiveTimeoutRunnable(this);
        uiHandler.postDelayed(expensiveTimeout, EXPENSIVE_TIMEOUT_MS);
    }

    /** Plays a gift again whose animation failed; it is retried once. */
    final void retryGift(GiftShowItemBean item, int slot) {
        item.giftOnFailed = false;
        showGift(item, slot);
    }

    /** The big-gift player reports how the current expensive gift ended. */
    public final void onGiftAnimResult(GiftShowItemBean item, GiftAnimResult result) {
        if (item == null || item != expensiveGift) {
            return;
        }
        if (result != null && result.state != 0 && item.giftOnFailed) {
            if (result.retryAnimationType != 0) {
                item.animationType = result.retryAnimationType;
            }
            retryGift(item, 0);
        }
        onExpensiveGiftDisappear(result == null ? 0 : result.errCode);
    }

    /** Takes the expensive gift down; code tells why (the player's result, or 6 for the timeout). */
    final void onExpensiveGiftDisappear(int code) {
        if (expensiveGift == null) {
            return;
        }
        KewlLiveLogger.log(TAG, "expensive gift " + expensiveGift.giftId + " gone, code " + code);
        if (expensiveTimeout != null) {
            uiHandler.removeCallbacks(expensiveTimeout);
            expensiveTimeout = null;
        }
        if (callback != null) {
            callback.onGiftHide(expensiveGift);
        }
        sendInfoManager.dismiss();
        expensiveGift.slot = -1;
        ObjectAnimator fade = ObjectAnimator.ofFloat(expensiveLayer, View.ALPHA, 1.0f, 0.0f);
        fade.setDuration(300L);
        fade.addListener(new ClearContainerEndListener(this, expensiveLayer, 0));
        fade.start();
    }

    public final void setFullScreenMode(boolean fullScreen) {
        this.fullScreenMode = fullScreen;
        int visibility = fullScreen ? View.GONE : View.VISIBLE;
        if (slot1Layout != null) {
            slot1Layout.setVisibility(visibility);
        }
        if (slot2Layout != null) {
            slot2Layout.setVisibility(visibility);
        }
    }

    /** Drops the waiting gifts sent by the user who left. */
    public final void removeLeaveUserGifts(String userId) {
        removeUserGifts(waitingGifts, userId);
        removeUserGifts(expensiveGifts, userId);
    }

    private static void removeUserGifts(LinkedList<GiftShowItemBean> gifts, String userId) {
        Iterator<GiftShowItemBean> it = gifts.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().userId, userId)) {
                it.remove();
            }
        }
    }

    /** The combo counts shown in slot 1 and slot 2 (1 for an empty slot). */
    public final Pair<Integer, Integer> getCounts() {
        return new Pair<>(slot1Gift != null ? slot1Gift.comboStep : 1, slot2Gift != null ? slot2Gift.comboStep : 1);
    }

    public final boolean isTeachShowing() {
        return teachShowing;
    }

    /** Closes the teaching overlay; the queues go on when it has faded out. */
    public final void onTeachClick() {
        if (!teachShowing || teachFirstView == null) {
            return;
        }
        teachShowing = false;
        ObjectAnimator fade = ObjectAnimator.ofFloat(teachFirstView, View.ALPHA, 1.0f, 0.0f);
        fade.setDuration(300L);
        fade.addListener(new TeachingAnimEndListener(this));
        fade.start();
    }

    public final void release() {
        uiHandler.removeCallbacksAndMessages(null);
        waitingGifts.clear();
        expensiveGifts.clear();
        sendInfoManager.dismiss();
        if (slot1Layout != null) {
            fullGiftContainer.removeView(slot1Layout);
        }
        if (slot2Layout != null) {
            fullGiftContainer.removeView(slot2Layout);
        }
        expensiveLayer.removeAllViews();
        fullGiftContainer.removeView(expensiveLayer);
        slot1Gift = null;
        slot2Gift = null;
        slot1Layout = null;
        slot2Layout = null;
        expensiveGift = null;
        currentGift = null;
    }

    /**
     * End listener for a slot animation; slot 1 maps to slot1Layout and any other value maps to
     * slot2Layout.
     */
    static final class SlotFadeEndListener extends AnimatorListenerAdapter {

        final int slot;
        final GiftAnimator animator;

        SlotFadeEndListener(GiftAnimator animator, int slot) {
            this.animator = animator;
            this.slot = slot;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removal errors are swallowed so that onGiftDone still runs and the slot is released.
            try {
                this.animator.fullGiftContainer.removeView(slot == 1 ? this.animator.slot1Layout : this.animator.slot2Layout);
            } catch (Exception ignored) {

            }
            this.animator.onGiftDone(slot);
        }
    }

    /**
     * When the slot animation ends, runs two follow-up steps for the same slot, in order.
     */
    static final class ClearSlotPlayNextListener extends AnimatorListenerAdapter {

        final int slot;
        final GiftAnimator animator;

        ClearSlotPlayNextListener(GiftAnimator animator, int slot) {
            this.animator = animator;
            this.slot = slot;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            this.animator.clearSlot(this.slot);
            this.animator.playNext(this.slot);
        }
    }

    /**
     * When the animation ends, empties the given container and then frees the slot.
     */
    static final class ClearContainerEndListener extends AnimatorListenerAdapter {

        final int slot;
        final GiftAnimator animator;
        final ViewGroup group;

        ClearContainerEndListener(GiftAnimator animator, ViewGroup group, int slot) {
            this.animator = animator;
            this.group = group;
            this.slot = slot;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Views are cleared before onGiftDone, so the next gift in this slot starts with an empty
            // group.
            this.group.removeAllViews();
            this.animator.onGiftDone(this.slot);
        }
    }

    /**
     * Runs when the teaching animation ends; hides the teaching view, then continues the flow.
     */
    static final class TeachingAnimEndListener extends AnimatorListenerAdapter {
        final GiftAnimator animator;

        TeachingAnimEndListener(GiftAnimator animator) {
            super();
            this.animator = animator;
        }

        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // 8 is View.GONE, so the hidden view also takes up no layout space.
            this.animator.teachFirstView.setVisibility(View.GONE);
            this.animator.resumeQueue();
        }
    }

    /**
     * When the animation ends, resets the background and schedules message 1001 on the UI handler.
     */
    static final class DiamondBackgroundEndListener extends AnimatorListenerAdapter {
        final View view;
        final GiftAnimator animator;

        DiamondBackgroundEndListener(GiftAnimator animator, View view) {
            super();
            this.animator = animator;
            this.view = view;
        }

        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            this.view.setBackgroundResource(R.drawable.diamonds_background);
            // 10000 ms, so the follow-up message arrives ten seconds after the animation ends.
            this.animator.uiHandler.sendEmptyMessageDelayed(1001, 10000L);
        }
    }

    /**
     * Raises the pending count of slot 1 or slot 2; any other slot value does nothing.
     */
    static final class RaisePendingCountRunnable implements Runnable {
        final int slot;
        final GiftAnimator animator;

        RaisePendingCountRunnable(GiftAnimator animator, int slot) {
            this.animator = animator;
            this.slot = slot;
        }

        public final void run() {
            if (this.slot == 1) {
                ++this.animator.slot1Index;
            } else if (this.slot == 2) {
                ++this.animator.slot2Index;
            }

        }
    }

    /**
     * Lowers the pending count of the slot and triggers the slot step once the count reaches zero or
     * less.
     */
    static final class LowerPendingCountRunnable implements Runnable {
        final int slot;
        final GiftAnimator animator;

        LowerPendingCountRunnable(GiftAnimator animator, int slot) {
            this.animator = animator;
            this.slot = slot;
        }

        public final void run() {
            if (this.slot == 1) {
                --this.animator.slot1Index;
                // The check uses <= 0 rather than == 0, so a count that has gone negative still
                // triggers the step.
                if (this.animator.slot1Index <= 0) {
                    this.animator.hideSlot(this.slot);
                }
            } else if (this.slot == 2) {
                --this.animator.slot2Index;
                if (this.animator.slot2Index <= 0) {
                    this.animator.hideSlot(this.slot);
                }
            }

        }
    }

    /**
     * Retries the expensive gift only if it is flagged giftOnFailed, then reports it gone with code
     * 10.
     */
    static final class SlotExpensiveRetryRunnable implements Runnable {
        final int slot;
        final GiftAnimator animator;

        SlotExpensiveRetryRunnable(GiftAnimator animator, int slot) {
            this.animator = animator;
            this.slot = slot;
        }

        public final void run() {
            if (this.animator.expensiveGift.giftOnFailed) {
                this.animator.retryGift(this.animator.expensiveGift, this.slot);
            }

            this.animator.onExpensiveGiftDisappear(10);
        }
    }

    /**
     * Same as the slot version, but retries with slot 0 and reports code 6.
     */
    static final class ExpensiveTimeoutRunnable implements Runnable {
        final GiftAnimator animator;

        ExpensiveTimeoutRunnable(GiftAnimator animator) {
            this.animator = animator;
        }

        public final void run() {
            if (this.animator.expensiveGift.giftOnFailed) {
                this.animator.retryGift(this.animator.expensiveGift, 0);
            }

            this.animator.onExpensiveGiftDisappear(6);
        }
    }

    /**
     * Forwards the popup's dismiss event to the manager's own handler.
     */
    static final class SendInfoDismissListener implements PopupWindow.OnDismissListener {
        final GiftAnimator.SendInfoManager manager;

        SendInfoDismissListener(SendInfoManager manager) {
            this.manager = manager;
        }

        public final void onDismiss() {
            this.manager.onDismissed();
        }
    }

    /**
     * Dismisses the manager whether the animation is cancelled or ends normally, so the popup is never
     * left showing.
     */
    static final class SendInfoSlideOutEndListener extends AnimatorListenerAdapter {
        final SendInfoManager manager;

        SendInfoSlideOutEndListener(SendInfoManager manager) {
            super();
            this.manager = manager;
        }

        public final void onAnimationCancel(Animator animation) {
            this.manager.dismiss();
        }

        public final void onAnimationEnd(Animator animation) {
            this.manager.dismiss();
        }
    }

    /**
     * Moves the view horizontally by the animated float value; a null view is skipped.
     */
    static final class SendInfoSlideInUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        final SendInfoManager manager;
        final View view;

        SendInfoSlideInUpdateListener(SendInfoManager manager, View view) {
            this.manager = manager;
            this.view = view;
        }

        public final void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            if (this.view != null) {
                this.view.setTranslationX(value);
            }

        }
    }

    /**
     * Same as the other translation listener: the animated value becomes translationX, and a null view
     * is ignored.
     */
    static final class SendInfoSlideOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        final SendInfoManager manager;
        final View view;

        SendInfoSlideOutUpdateListener(SendInfoManager manager, View view) {
            this.manager = manager;
            this.view = view;
        }

        public final void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            if (this.view != null) {
                this.view.setTranslationX(value);
            }

        }
    }
}
