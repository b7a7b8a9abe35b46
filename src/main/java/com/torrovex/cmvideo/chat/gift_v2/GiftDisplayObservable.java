/*
 * Broadcasts gift-selection changes to Observable observers as DataHolder events. It remembers the
 * last shown display and its tab tag so that display can be deselected later. State 0 marks a
 * dismissal, 1 a show with a visibility flag, 2 a bag gift, and 3 an update on the current tab.
 * setChanged precedes every notifyObservers because Observable notifies only while its changed
 * flag is set.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftGrade;

import java.util.Observable;

public class GiftDisplayObservable extends Observable {
    private IGiftDisplay display;
    private String displayTag;

    public GiftDisplayObservable() {
    }

    public final void clear() {
        this.dismissCurrent();
    }

    /**
     * When visible is false, the previous display is first deselected, zeroed and announced with
     * state 0. When visible is true, the previous display is left untouched.
     */
    public final void show(IGiftDisplay iGiftDisplay, String openTab, boolean visible) {
        if (!visible) {
            this.dismissCurrent();
        }

        iGiftDisplay.setSelected(true);
        DataHolder holder = new DataHolder(visible, openTab, iGiftDisplay);
        this.setChanged();
        this.notifyObservers(holder);
        this.display = iGiftDisplay;
        this.displayTag = openTab;
    }

    public final void showBagGift(GiftBagV2 gift, String openTab) {
        // Passes the bag item as the display, so GiftBagV2 must implement IGiftDisplay. The
        // current display and tag do not change.
        DataHolder holder = new DataHolder(2, openTab, gift);
        this.setChanged();
        this.notifyObservers(holder);
    }

    /**
     * display is not cleared afterward, so each later clear deselects and announces the same
     * display again.
     */
    private void dismissCurrent() {
        if (this.display != null) {
            this.display.setSelected(false);
            this.display.setCount(0);
            this.display.setGrade(null);
            DataHolder holder = new DataHolder(0, displayTag, this.display);
            this.setChanged();
            this.notifyObservers(holder);
        }
    }

    public final void updateDisplay(IGiftDisplay iGiftDisplay) {
        // Uses the tag from the last show, not one passed in.
        DataHolder holder = new DataHolder(3, displayTag, iGiftDisplay);
        this.setChanged();
        this.notifyObservers(holder);
    }

    public interface IGiftDisplay {
        int getCount();

        String getLabel();

        void setCount(int i);

        void setGrade(GiftGrade giftGrade);

        void setSelected(boolean z);
    }

    public static class DataHolder {
        public String tag;
        public int state;
        public IGiftDisplay display;
        public boolean visible;

        /**
         * visible stays false with this constructor.
         */
        public DataHolder(int state, String openTab, IGiftDisplay display) {
            this.state = state;
            this.display = display;
            this.tag = openTab;
        }

        public DataHolder(boolean visible, String openTab, IGiftDisplay display) {
            this.visible = visible;
            this.state = 1;
            this.display = display;
            this.tag = openTab;
        }
    }
}
