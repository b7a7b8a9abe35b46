/*
 * Lays out the live-room entry views supplied by an IEntryManager. They go into left, center and
 * right rows, and a fold panel opens in a popup above an arrow entry. setEntryManager must be
 * called after construction: it wires clicks to entryManager.showOnly, buckets enabled entries by
 * group, sorts each bucket and adds the views to the inflated rows or the fold container. The fold
 * container is a grid RecyclerView host or a vertical LinearLayout, chosen once from a styled
 * boolean attribute. togglePopup and showPopup then show that container in a popup sized from the
 * visible fold entries. A one-shot global layout listener asks the manager to refresh visibility
 * after the first layout.
 */
package com.torrovex.cmvideo.chat.manager.entry;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cm.common.adapter.BaseRecyclerAdapter;
import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.PressAlphaImageView;
import com.cmcm.view.RTLPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveBottomEntryLayout extends FrameLayout {

    private LinearLayout leftLayout;
    private LinearLayout leftMatchLayout;
    private LinearLayout rightLayout;
    /**
     * Inflated detached from any parent in initView and later used as the popup's content view; in
     * fold style it is a FrameLayout that holds the R.id.button_list RecyclerView.
     */
    private ViewGroup foldLayout;
    /**
     * Buckets filled by setEntryManager from entry.group values 0 to 4; topEntries is only checked
     * for emptiness and its views are never added here.
     */
    private List<ConfigEntry> topEntries = new ArrayList<>();
    private List<ConfigEntry> leftEntries = new ArrayList<>();
    private List<ConfigEntry> centerEntries = new ArrayList<>();
    private List<ConfigEntry> rightEntries = new ArrayList<>();
    private List<ConfigEntry> foldEntries = new ArrayList<>();
    /**
     * true: 折叠区使用网格列表布局
     * false: 折叠区使用纵向线性布局
     */
    private boolean isFoldStyle = false;
    /**
     * Handed to entryManager.setPanel so the manager can reach the whole entry panel.
     */
    private View rootView;
    /**
     * togglePopup treats non-null as showing; it is cleared only by dismissPopup or by the next
     * showPopup call.
     */
    private PopupWindow popupWindow;
    private IEntryManager entryManager;
    /**
     * The last enabled entry whose type is 1 or 101; its view anchors the popup, and type 101
     * selects the narrow list sizing.
     */
    private ConfigEntry arrowEntry;
    /**
     * Set only in fold style; showPopup replaces its data with the visible fold entries.
     */
    private BaseRecyclerAdapter buttonAdapter;
    private Context context;

    public LiveBottomEntryLayout(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public LiveBottomEntryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public LiveBottomEntryLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        final TypedArray a = this.context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.liveBottomEntry, defStyle, 0);

        isFoldStyle = false;
        // Every attribute present in the liveBottomEntry styleable is read as a boolean, so when
        // several are set the last index read decides the fold style.
        for (int i = 0; i < a.getIndexCount(); i++) {
            isFoldStyle = a.getBoolean(a.getIndex(i), false);
        }
        a.recycle();

        // Inflating with this as root attaches the layout, which the findViewById calls below
        // depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_anchor_bottom_entry, this);

        rootView = findViewById(R.id.layout_root);
        leftLayout = findViewById(R.id.layout_left);
        leftMatchLayout = findViewById(R.id.layout_left_match);
        rightLayout = findViewById(R.id.layout_right);

        // The fold layout is chosen here once; setEntryManager and showPopup branch on the same
        // flag and expect the matching container type.
        if (isFoldStyle) {
            foldLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_anchor_fold_host, null);
        } else {
            foldLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_anchor_fold, null);
        }
    }

    /**
     * Meant to be called once: the buckets are never cleared, so a second call would add the same
     * views again, which Android rejects for views that already have a parent. A null manager
     * leaves the layout empty.
     */
    public final void setEntryManager(IEntryManager manger) {
        entryManager = manger;
        if (entryManager == null) {
            return;
        }

        entryManager.setPanel(rootView);

        final List<ConfigEntry> configEntries = entryManager.getEntries();
        for (int i = 0; i < configEntries.size(); i++) {
            final ConfigEntry entry = configEntries.get(i);
            if (!entry.enabled) {
                continue;
            }

            if (entry.type == 1 || entry.type == 101) {
                arrowEntry = entry;
            }

            final View view = entry.view;
            if (view != null) {
                // lastClickTime is shared by all entries, so for a keepVisible entry a click is
                // ignored while CommonsSDK.isRecentTime reports the last click on any entry as
                // recent.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entry.keepVisible && CommonsSDK.isRecentTime(lastClickTime)) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        entryManager.showOnly(entry.type);
                    }
                });

                // 设置嵌套view的点击事件
                if (view instanceof ViewGroup) {
                    setClickListenerRecursively((ViewGroup) view, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entry.keepVisible && CommonsSDK.isRecentTime(lastClickTime)) {
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();
                            entryManager.showOnly(entry.type);
                        }
                    });
                }
            }

            // Entries with a group outside 0 to 4 keep their click listener but are not placed
            // anywhere.
            switch (entry.group) {
                case 0:
                    topEntries.add(entry);
                    break;
                case 1:
                    leftEntries.add(entry);
                    break;
                case 2:
                    centerEntries.add(entry);
                    break;
                case 3:
                    rightEntries.add(entry);
                    break;
                case 4:
                    foldEntries.add(entry);
                    break;
                default:
                    break;
            }
        }

        // Sorting relies on ConfigEntry's natural ordering to fix the left-to-right and
        // top-to-bottom order of each region.
        Collections.sort(topEntries);
        Collections.sort(leftEntries);
        Collections.sort(centerEntries);
        Collections.sort(rightEntries);
        Collections.sort(foldEntries);

        // Debug builds fail fast when any entry is configured for group 0; release builds silently
        // skip those entries.
        if (topEntries.size() != 0) {
            if (CommonConflict.isDebug) {
                throw new IllegalArgumentException("entry config region should not be none!");
            }
        }

        for (int i = 0; i < leftEntries.size(); i++) {
            final ConfigEntry entry = leftEntries.get(i);
            leftLayout.addView(entry.view);
        }

        for (int i = 0; i < centerEntries.size(); i++) {
            final ConfigEntry entry = centerEntries.get(i);
            leftMatchLayout.addView(entry.view);
            // Center entries are stretched to the full width of leftMatchLayout.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            entry.view.setLayoutParams(param);
        }

        for (int i = 0; i < rightEntries.size(); i++) {
            final ConfigEntry entry = rightEntries.get(i);
            rightLayout.addView(entry.view);
        }

        if (isFoldStyle) {

            // Grid cells get a minimum of 70dp high and a quarter of the screen width after a 30dp
            // margin. For example, a 1080px screen at density 3 gives (1080 - 90) / 4 = 247px. The
            // views are not added to foldLayout; the adapter hosts them.
            for (int i = 0; i < foldEntries.size(); i++) {
                final ConfigEntry entry = foldEntries.get(i);
                View view = entry.view;
                view.setMinimumHeight(DimenUtils.dpToPx(70.0F));
                int width = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(30.0F)) / 4;
                view.setMinimumWidth(width);
            }

            initFoldRecycler(foldEntries);
        } else {

            // In list style each fold view is added directly to the vertical LinearLayout with a
            // 56dp minimum height.
            for (int i = 0; i < foldEntries.size(); i++) {
                final ConfigEntry entry = foldEntries.get(i);
                View view = entry.view;
                view.setMinimumHeight(DimenUtils.dpToPx(56.0F));
                foldLayout.addView(view);
            }
        }

        // Deferred until the first layout so refreshVisibility runs once the added views are
        // measured.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Builds a 4-column vertical grid whose EntryHolder rows are inflated from layout_entry_root.
     * The adapter starts with all fold entries, and showPopup later narrows them to the visible
     * ones.
     */
    private void initFoldRecycler(List<ConfigEntry> foldEntries) {

        RecyclerView buttonList = foldLayout.findViewById(R.id.button_list);
        buttonList.setNestedScrollingEnabled(false);
        buttonList.addItemDecoration(new EntryItemDecoration());
        GridLayoutManager lm = new GridLayoutManager(getContext(), 4);
        buttonList.setLayoutManager(lm);
        lm.setOrientation(OrientationHelper.VERTICAL);
        buttonAdapter = new BaseRecyclerAdapter(getContext()) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createViewHolder(parent);
            }

            @Override
            public final BaseRecyclerViewHolder createViewHolder(ViewGroup parent) {
                return new EntryHolder(inflater.inflate(R.layout.layout_entry_root, parent, false),
                        LiveBottomEntryLayout.this.getContext());
            }
        };
        buttonAdapter.useViewClick = false;
        buttonList.setAdapter(buttonAdapter);
        buttonAdapter.setData(foldEntries);
    }

    /**
     * Does nothing until setEntryManager has found an arrow entry; otherwise it opens the popup
     * when none is held and closes it when one is.
     */
    public final void togglePopup() {
        if (arrowEntry != null) {
            boolean isShowing = popupWindow != null;
            showPopup(arrowEntry.view, !isShowing, arrowEntry.type);
        }
    }

    /**
     * 判斷 foldEntries 是否可顯示
     */
    public final boolean canShowFoldEntries() {
        // Returns true when no manager is set. It returns false as soon as the manager's callback
        // refuses any non-null fold entry's type.
        IEntryManager configManager = this.entryManager;
        if (configManager == null) {
            return true;
        }
        for (int i = 0; i < foldEntries.size(); i++) {
            final ConfigEntry entry = foldEntries.get(i);
            if (entry != null) {
                if (!configManager.getCallback().canShow(entry.type)) {
                    return false;
                }
            }
        }
        return true;
    }

    private long lastClickTime;

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Any existing popup is always dismissed first, so show false only closes it. show true builds
     * a new popup anchored at the arrow entry's view.
     */
    private void showPopup(final View anchor, boolean show, final int type) {
        final PressAlphaImageView arrowButton;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (show) {
            arrowButton = anchor.findViewById(R.id.arrow_button);
            popupWindow = new RTLPopupWindow(foldLayout);
            if (entryManager != null) {
                // Refreshed before counting so the visibility checks below reflect the manager's
                // current rules.
                entryManager.refreshVisibility();
            }

            int heightTemp = foldEntries.size();
            List<ConfigEntry> showEntry = new ArrayList<>();
            for (int i = 0; i < foldEntries.size(); i++) {
                final ConfigEntry entry = foldEntries.get(i);
                View view = entry.view;
                // An entry with a null view still counts as shown; only views that are present and
                // not VISIBLE shrink the count.
                if (view == null || view.getVisibility() == VISIBLE) {
                    showEntry.add(entry);
                } else {
                    heightTemp = heightTemp - 1;
                }
            }
            if (buttonAdapter != null) {
                buttonAdapter.setData(showEntry);
            }

            int height;
            // Type 101 gives a list 138dp wide with 56dp per row, so 5 entries make 280dp. Other
            // types give 4 per row at 91dp each, so 5 entries make ceil(5 / 4) * 91 = 182dp, with
            // width equal to the screen minus 16dp.
            if (type == 101) {
                height = heightTemp * 56;
                popupWindow.setHeight(DimenUtils.dpToPx(height));
                popupWindow.setWidth(DimenUtils.dpToPx(138.0F));
            } else {
                height = (int) (Math.ceil(heightTemp / 4d) * 91);
                popupWindow.setHeight(DimenUtils.dpToPx(height));
                popupWindow.setWidth(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(16.0F));
            }

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.update();
            // Restores the up-arrow icon whenever the popup closes, however it was dismissed.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (arrowButton != null) {
                        if (type == 101) {
                            arrowButton.setImageResource(R.drawable.live_audience_up);
                        } else {
                            arrowButton.setImageResource(R.drawable.liveup_arrow_up);
                        }
                    }
                }
            });

            foldLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A menu key press closes the popup while its view is attached; menu key-down
                    // events are consumed, and other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (isViewAttached(v) && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // A tracking event with click type 8 and action 1 is reported each time show is
            // requested, even when the checks below stop the popup from appearing.
            trackForbiddenClick("", 8, 1, "");

            // The popup is shown only for an unfinished Activity and an attached anchor; otherwise
            // popupWindow stays non-null but unshown.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                if (isViewAttached(anchor)) {
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);

                    // Places the popup's top edge above the anchor by the popup height plus a 12dp
                    // gap. For example, at density 3 with the anchor at y 1800px and a height of
                    // 182dp, y = 1800 - 546 - 36 = 1218px.
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - DimenUtils.dpToPx(height) - DimenUtils.dpToPx(12.0F));
                    if (arrowButton != null) {
                        if (type == 101) {
                            arrowButton.setImageResource(R.drawable.live_audience_down);
                        } else {
                            arrowButton.setImageResource(R.drawable.liveup_arrow_down);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one kewl_liveroom_forbbiden event tagged with the current account's user id and role
     * 1, plus the given live id, click type, action and target user id.
     */
    public static void trackForbiddenClick(String liveid, int clickType, int act, String fuserid) {
        BaseTracer tracer = DualTracerImpl.create("kewl_liveroom_forbbiden")
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("role", 1);
        BaseTracer liveTracer = tracer.putString("liveid2", liveid);
        liveTracer.put("clicktype", clickType);
        liveTracer.put("act", act);
        liveTracer.putString("f_userid", fuserid).report();
    }

    /**
     * 递归地给所有嵌套ViewGroup中的clickable view设置监听器
     *
     * @param vg       嵌套的ViewGroup
     * @param listener 监听器
     */
    private static void setClickListenerRecursively(ViewGroup vg, View.OnClickListener listener) {
        if (vg == null) {
            return;
        }

        // Depth first: nested groups are handled before the child's own clickable check, so a
        // clickable ViewGroup gets the listener as well as its clickable descendants, and
        // non-clickable views are left alone.
        for (int i = 0, l = vg.getChildCount(); i < l; i++) {
            View comp = vg.getChildAt(i);
            if (comp instanceof ViewGroup) {
                setClickListenerRecursively((ViewGroup) comp, listener);
            }

            if (comp.isClickable()) {
                comp.setOnClickListener(listener);
            }
        }
    }

    /**
     * 检测view是否已附加到窗口
     */
    public static boolean isViewAttached(View anchor) {
        // A view has a window token only while attached to a window, which showAtLocation needs.
        return anchor != null && anchor.getWindowToken() != null;
    }

    /**
     * Removes itself on its first callback, so refreshVisibility runs once per setEntryManager
     * call.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            if (entryManager != null) {
                entryManager.refreshVisibility();
            }
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    };

    public ViewGroup getFoldLayout() {
        return foldLayout;
    }

}
