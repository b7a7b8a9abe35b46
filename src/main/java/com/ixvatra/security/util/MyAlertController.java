/*
 * Holds the state and views of a custom alert dialog and turns button clicks into handler
 * messages. setButton stores one template Message per button, either the caller's or a
 * ButtonHandler message carrying an OnClickListener. On each click, buttonListener sends a copy;
 * if that button dismisses, it queues a dismiss behind the copy and recycles the templates, while
 * a dismissing flag drops clicks in between. AlertParams gathers builder settings, which the
 * nested adapters and item listeners keep in step with the list's check state. WindowHeightHandler
 * and ScrollHeightLayoutListener cap the window and scroll-area heights.
 */
package com.ixvatra.security.util;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;

import java.lang.ref.WeakReference;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ArrayAdapter;
import android.view.ViewTreeObserver;

public class MyAlertController {

    /**
     * Six dp converted to pixels once per instance.
     */
    private final int cornerRadius = com.cmcm.live.utils.DimenUtils.dpToPx(6.0F);
    final Context context;
    final DialogInterface dialogInterface;
    /**
     * Dialog window; setSingleButton reads display metrics through its window manager.
     */
    final Window window;
    boolean titleShown;
    View iconView;
    TextView titleView;
    LinearLayout topPanel;
    View titleDividerView;
    TextView messageView;
    View customPanel;
    Button negativeButton;
    Button positiveButton;
    Button neutralButton;
    /**
     * Template click messages, one per button, assigned by setButton. Each click sends a copy, so
     * a template survives clicks that leave the dialog open; a dismissing click recycles all
     * three.
     */
    private Message positiveMessage;

    private Message negativeMessage;

    private Message neutralMessage;
    CharSequence title;
    ListView listView;
    TextView subTitleView;
    public boolean keepOpen;
    public int windowAnimations = -1;
    boolean showTitle;

    CharSequence negativeText;
    CharSequence positiveText;
    CharSequence neutralText;
    int listLayoutId;
    int gravity = Gravity.CENTER;

    View customView;
    HorizontalScrollView horizontalScrollView;
    boolean hasCustomView = false;

    ScrollView scrollView;
    CharSequence subMessage;
    boolean showListDivider;

    CharSequence customTitle;
    boolean isSingleChoice;
    /**
     * Per-button choice of whether a click also dismisses; buttonListener reads the one matching
     * the clicked view.
     */
    boolean dismissOnPositive = true;
    boolean dismissOnNegative = true;
    boolean dismissOnNeutral = true;
    int iconResId;

    int titleResId;

    int messageResId;

    boolean forceFlag = false;

    ListAdapter listAdapter;
    int checkedItem = -1;
    boolean scrollable = true;
    boolean forceCenter = false;
    boolean hasTitleBar = false;
    public boolean fullScreen = false;

    int layoutGravity = -1;
    /**
     * 按钮点击后置为true, 之后的点击不再处理; 若对话框不关闭则重置为false.
     */
    private boolean dismissing = false;
    /**
     * 事件处理
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {

        // Example: with dismissOnNegative false, a negative click sends a copy of the negative
        // message and resets dismissing, so the next click is handled. A positive click with
        // default settings sends its copy, queues a dismiss behind it and recycles all three
        // templates. A click on a button whose template is null, or on any other view using this
        // listener, sends nothing but still dismisses, because shouldDismiss keeps its default of
        // true.
        @Override
        public void onClick(View v) {

            if (dismissing) {
                // 防止点击监听者的过程中, 去点击其他事件.
                return;
            }
            dismissing = true;

            Message m = null;
            boolean shouldDismiss = true;
            if ((v == positiveButton) && (positiveMessage != null)) {
                // Message.obtain copies the template, because a sent message is recycled by the
                // queue after delivery.
                m = Message.obtain(positiveMessage);
                shouldDismiss = dismissOnPositive;
            } else if ((v == negativeButton) && (negativeMessage != null)) {
                m = Message.obtain(negativeMessage);
                shouldDismiss = dismissOnNegative;
            } else if ((v == neutralButton) && (neutralMessage != null)) {
                m = Message.obtain(neutralMessage);
                shouldDismiss = dismissOnNeutral;
            }

            if (m != null) {
                m.sendToTarget();
            }
            // dialog dismiss 事件发送
            if (shouldDismiss) {
                // Post a message so we dismiss after the above handlers are executed
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialogInterface).sendToTarget();
                // Recycling the templates does not affect the copy already queued, since obtain
                // made a separate object. The fields are nulled only when CommonConflict.a is
                // false, and dismissing stays true, so this listener handles no further clicks.
                if (positiveMessage != null) {
                    positiveMessage.recycle();
                }
                if (negativeMessage != null) {
                    negativeMessage.recycle();
                }
                if (neutralMessage != null) {
                    neutralMessage.recycle();
                }

                if (!CommonConflict.a) {
                    positiveMessage = null;
                    negativeMessage = null;
                    neutralMessage = null;
                }
            } else {
                dismissing = false;
            }
        }
    };

    static boolean clearScrollable(MyAlertController controller) {
        controller.scrollable = false;
        return false;
    }

    public MyAlertController(Context context, DialogInterface di, Window window) {
        this.context = context;
        this.dialogInterface = di;
        this.window = window;
        // Handler's no-argument constructor binds the handler to the calling thread's Looper. The
        // controller must therefore be built on a thread that has one, and every button message is
        // delivered on that thread.
        handler = new ButtonHandler(di);
    }

    /**
     * Depth-first search for any view that reports itself as a text editor; it returns true at the
     * first hit.
     */
    static boolean hasEditText(View v) {
        // if v is EditText, obviously it has
        if (v.onCheckIsTextEditor())
            return true;
        // if it is not even a ViewGroup, such as ImageView, it cannot have EditTexts as decendents
        if (!(v instanceof ViewGroup))
            return false;
        ViewGroup g = (ViewGroup)v;
        int count = g.getChildCount();
        // Children are visited from the last index down to the first; an empty group falls through
        // to false.
        while (count > 0)
            if (hasEditText(g.getChildAt(--count)))
                return true;
        return false;
    }

    /**
     * ListView subtype that only adds a recycleEnabled flag, true by default; its three
     * constructors just forward to ListView.
     */
    public static class RecycleListView extends ListView {
        boolean recycleEnabled = true;


        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

    }

    /**
     * Handler base whose only usable constructor takes an ignored byte. Both constructors use
     * Handler's no-argument constructor, so each subclass binds to the creating thread's Looper.
     */
    static class GuardHandler extends Handler {
        private GuardHandler() {}

        GuardHandler(byte unused) { this(); }
    }

    /**
     * Handler to handle button click dis action
     */
    static final class ButtonHandler extends Handler {
        // 不要在此处持有此接口的强引用
        private WeakReference<DialogInterface> dialogRef;

        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * If the dialog has been collected by the time a click message is handled, the listener is
         * not called.
         */
        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        /**
         * DialogInterface button constants are negative (-1, -2, -3), so they never collide with
         * MSG_DISMISS_DIALOG = 1. For a button what, obj must be a
         * DialogInterface.OnClickListener, as setButton builds it; for a dismiss, obj is the
         * dialog itself. A message without obj is dropped, and any other what is ignored.
         */
        @Override
        public final void handleMessage(Message msg) {
            if (msg == null || msg.obj == null) {
                return;
            }
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    if (dialogRef == null) {
                        return;
                    }
                    DialogInterface dialog = dialogRef.get();
                    if (dialog != null) {
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                    }
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    /**
     * Assigned once in the constructor. setButton builds listener messages on it and
     * buttonListener posts dismissals to it, so both land on one queue in posting order.
     */
    private Handler handler;

    /**
     * Before the title view is bound, only the field changes; afterwards the view is updated at
     * once.
     */
    public final void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }


    /**
     * Either way the top panel's background is cleared, and views not yet bound are skipped. true
     * shows the icon and divider and leaves the title view as it is. false shows the title and
     * message views and hides the icon and divider.
     */
    public final void setShowTitle(boolean show) {
        this.titleShown = show;
        if (show) {
            if (topPanel != null) {
                topPanel.setBackgroundDrawable(null);
            }
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
            }
            if (titleDividerView != null) {
                titleDividerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (topPanel != null) {
                topPanel.setBackgroundDrawable(null);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
            }
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            if (titleDividerView != null) {
                titleDividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets a click listener or a message to be sent when the button is clicked. You only need to pass one of {@code listener} or {@code msg}.
     *
     * @param whichButton Which button, can be one of {@link DialogInterface#BUTTON_POSITIVE}, {@link DialogInterface#BUTTON_NEGATIVE}, or {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text        The text to display in the button.
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     */
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {

        // A listener takes precedence: msg is replaced by a message whose what is the button
        // constant and whose obj is the listener, which ButtonHandler dispatches. With both null,
        // the button's template becomes null, and a click on that button then only dismisses.
        if (listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                this.positiveText = text;
                this.positiveMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                this.negativeText = text;
                this.negativeMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                this.neutralText = text;
                this.neutralMessage = msg;
                break;

            // An unknown constant throws, and no button's text or template is changed.
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Returns null for an unknown constant, and also while the button views are not yet bound.
     */
    public final Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }

    /**
     * 只显示一个按钮: 隐藏另一个按钮, 并让此按钮占满宽度.
     */
    final void setSingleButton(Button button) {
        // The button's current layout params must be LinearLayout.LayoutParams, or this cast
        // throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        button.setLayoutParams(layoutParams);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For the positive or negative button, the other of the two is hidden, and fresh
        // MATCH_PARENT params with 37-pixel side margins replace those adjusted above. The neutral
        // button is never hidden here. For any other button, only the first adjustment applies.
        if (button == positiveButton) {
            negativeButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(37, 0, 37, 0);
            params.setMarginStart(37);
            params.setMarginEnd(37);
            button.setLayoutParams(params);
            button.setBackgroundResource(R.drawable.dialog_single_button_bg);
            return;
        }
        if (button == negativeButton) {
            positiveButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(37, 0, 37, 0);
            params.setMarginStart(37);
            params.setMarginEnd(37);
            button.setLayoutParams(params);
            button.setBackgroundResource(R.drawable.dialog_single_button_bg);
        }
    }

    /**
     * Holder of public builder settings. Defaults: cancel on touch outside and on back, dimmed
     * background, positive and negative buttons visible, autoDismiss true and checkedItemPosition
     * -1.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        public int themeResId = 0;
        public boolean canceledOnTouchOutside = true;
        public boolean dimBackground = true;
        public boolean cancelOnBack = true;
        public boolean inverseBackground = false;

        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener keyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemClickListener;

        public View view;

        public boolean[] checkedItems;
        public boolean isSingleChoiceMode;
        public boolean isMultiChoiceMode;
        public int checkedItemPosition = -1;

        public boolean recycleOnDetach;
        public boolean checkable;
        public boolean positiveVisible = true;
        public boolean negativeVisible = true;
        public View customView;
        public boolean useCustomView;
        public int singleChoiceItem;

        public CharSequence customTitle;
        public boolean hasCustomTitle;

        public int listLayout;
        public int listItemLayout;
        public int layoutResId;
        public boolean forceFullScreen = false;
        public boolean hasAnimation = false;
        public boolean scrollableList = false;

        public boolean checked;
        public boolean autoDismiss = true;
        public boolean horizontalList = false;

        public Cursor cursor;
        public String isCheckedColumn;
        public String labelColumn;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public AdapterView.OnItemSelectedListener itemSelectedListener;

        public interface OnPrepareListViewListener {
        }

        /**
         * context must be non-null, because the inflater that CursorMultiChoiceAdapter.newView
         * uses is fetched from it here; recycleOnDetach starts true.
         */
        public AlertParams(Context context) {
            this.context = context;
            this.recycleOnDetach = true;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Binds multi-choice rows from a cursor: labelColumn gives each row's text and isCheckedColumn
     * its check state.
     */
    static final class CursorMultiChoiceAdapter extends CursorAdapter {
        private final int isCheckedColumnIndex;

        final MyAlertController.AlertParams params;

        final MyAlertController.RecycleListView listView;
        private final int labelColumnIndex;

        CursorMultiChoiceAdapter(AlertParams params,
                                             Context context, Cursor cursor,
                                             MyAlertController.RecycleListView listView) {

            // The false argument turns off automatic requery.
            super(context, cursor, false);

            this.params = params;
            this.listView = listView;
            final Cursor cursor1 = getCursor();
            // Column indexes are resolved once, from the column names in params. A missing column
            // makes getColumnIndexOrThrow throw IllegalArgumentException, and the cursor must be
            // non-null.
            labelColumnIndex = cursor1.getColumnIndexOrThrow(this.params.labelColumn);

            isCheckedColumnIndex = cursor1.getColumnIndexOrThrow(this.params.isCheckedColumn);
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {

            ((CheckedTextView) view.findViewById(R.id.text1)).setText(cursor
                    .getString(labelColumnIndex));
            // Only the integer 1 counts as checked, so 0, 2 or any other value leaves the row
            // unchecked. The state is set on the list view by cursor position, not on the row
            // view.
            listView.setItemChecked(cursor.getPosition(),
                    cursor.getInt(isCheckedColumnIndex) == 1);
        }

        @Override
        public final View newView(Context context, Cursor cursor,
                                  ViewGroup parent) {

            // Each new row is inflated from select_dialog_multichoice without attaching it to
            // parent; bindView then fills it.
            return params.inflater.inflate(
                    R.layout.select_dialog_multichoice, parent, false);
        }
    }

    static final class ListItemClickListener implements AdapterView.OnItemClickListener {
        final AlertParams params;
        final MyAlertController controller;

        ListItemClickListener(AlertParams params,
                                             MyAlertController controller) {

            this.params = params;
            this.controller = controller;
        }

        @Override
        public final void onItemClick(AdapterView parent, View v,
                                      int position, long id) {

            // itemClickListener must be set, and it receives the clicked position. In
            // single-choice mode the dialog stays open after the callback; otherwise it is
            // dismissed right after.
            params.itemClickListener.onClick(controller.dialogInterface, position);
            if (!params.isSingleChoiceMode) {
                controller.dialogInterface.dismiss();
            }
        }
    }

    static final class MultiChoiceItemClickListener implements AdapterView.OnItemClickListener {

        final AlertParams params;

        final RecycleListView listView;
        final MyAlertController controller;

        MultiChoiceItemClickListener(AlertParams params,
                                             MyAlertController.RecycleListView listView,
                                             MyAlertController controller) {

            this.params = params;
            this.listView = listView;
            this.controller = controller;
        }

        @Override
        public final void onItemClick(AdapterView parent, View v,
                                      int position, long id) {

            // Copies the list's new check state into checkedItems when that array exists, so the
            // array must be at least as long as the list. multiChoiceListener must be non-null.
            if (params.checkedItems != null) {
                params.checkedItems[position] = listView.isItemChecked(position);
            }

            params.multiChoiceListener.onClick(
                    controller.dialogInterface, position, listView.isItemChecked(position));
        }
    }

    /**
     * Array adapter over the item texts that applies checked entries from params.checkedItems each
     * time a row is fetched.
     */
    static final class CheckedItemsAdapter extends ArrayAdapter<CharSequence> {

        final AlertParams params;
        final RecycleListView listView;

        CheckedItemsAdapter(AlertParams params, Context context,
                                            int resource, int textViewResourceId, CharSequence[] objects,
                                            RecycleListView listView) {

            super(context, resource, textViewResourceId, objects);
            this.params = params;
            this.listView = listView;
        }

        @Override
        public final View getView(int position, View convertView,
                                  ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            // Only ever marks rows as checked: a false entry leaves whatever state the list
            // already has for that position.
            if (params.checkedItems != null && params.checkedItems[position]) {
                listView.setItemChecked(position, true);
            }
            return view;
        }
    }

    static final class WindowHeightHandler extends GuardHandler {
        final MyAlertController controller;

        WindowHeightHandler(MyAlertController controller) {
            // Goes through GuardHandler, so this handler also binds to the creating thread's
            // Looper.
            super((byte) 0);
            this.controller = controller;
        }

        @Override
        public final void handleMessage(Message msg) {
            // obj must be the dialog's Window and arg1 the maximum height in pixels; nothing
            // happens if obj is null or parentPanel is not found. Example: with arg1 = 1200 and
            // the panel 1500 high, the height becomes 1200; with the panel 800 high, the panel's
            // measured height is used. The width always follows the panel's current width.
            if (msg.obj != null) {
                Window window = (Window) msg.obj;
                View rootView = window.findViewById(R.id.parentPanel);
                if (rootView != null) {
                    // 窗口高度不超过 msg.arg1
                    if (rootView.getHeight() > msg.arg1) {
                        window.setLayout(rootView.getWidth(), msg.arg1);
                    } else {
                        window.setLayout(
                                rootView.getWidth(), rootView.getMeasuredHeight());
                    }
                }
            }
        }
    }

    static final class ScrollHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final MyAlertController controller;

        ScrollHeightLayoutListener(MyAlertController controller) {
            this.controller = controller;
        }

        @Override
        public final void onGlobalLayout() {
            // scrollView must be set before layout runs. Only its first child is measured, and an
            // empty scroll view is left alone.
            View childView = controller.scrollView.getChildAt(0);
            if (childView != null) {
                int lh = childView.getHeight();
                final float d = com.cmcm.live.utils.DimenUtils.getScreenHeight();
                final float r = (float) 0.60;
                // 不能超过屏幕60%
                float max = (d * r) - com.cmcm.live.utils.DimenUtils.dpToPx(140.0F);
                if (lh > max) {
                    lh = (int) max;
                }
                // Runs on every global layout, so the cap is applied again whenever the child's
                // height changes.
                com.cmcm.live.utils.DimenUtils.setViewHeight(controller.scrollView, lh);
            }

        }
    }
}
