package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.live.royal.R;
import android.view.MotionEvent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class IdentifyingCodeView extends FrameLayout {
    /**
     * Boxes in display order; setText and the watcher treat the first box with blank trimmed text
     * as the next one to fill.
     */
    TextView[] textViews;
    /**
     * Hidden field that receives the keyboard input; it only ever holds a transient character or
     * the placeholder space.
     */
    EditText editText;
    Drawable normalBackground;
    Drawable focusBackground;
    /**
     * Number of boxes, also used as the length limit on editText; it is 1 when the attribute is
     * absent.
     */
    int textCount;

    private ImageView statusView;
    private LinearLayout container;

    private int itemSize;
    private float textSize;
    private int textColor;
    private Drawable divider;

    /**
     * Indexed by getStatusIcon: 0 is the failure icon and 1 the success icon.
     */
    private static final int[] statusIcons = new int[]{
            R.drawable.vcode_fault, R.drawable.vcode_correct };
    /**
     * 1 after showStatus(true), 2 after showStatus(false), and 0 until showStatus is first called.
     */
    private int status;

    private InputCompleteListener inputCompleteListener;
    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void onInputComplete();
    }

    public IdentifyingCodeView(Context context) {
        this(context, null);
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_identifying_code, this);

        container = (LinearLayout) findViewById(R.id.layout_container);
        editText = (EditText) findViewById(R.id.view_edit);
        statusView = (ImageView) findViewById(R.id.img_status);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IdentifyingCodeView,
                defStyleAttr,0);
        // Styleable indices: 3 box count, 6 box size, 2 divider, 5 text size, 4 text colour, 0
        // focused background, 1 normal background; sizes fall back to 48dp and 18dp, and the
        // colour to opaque white.
        textCount = a.getInteger(3,1);
        itemSize = a.getDimensionPixelSize(6,
                DimenUtils.dpToPx(48.0F));
        divider = a.getDrawable(2);
        textSize = a.getDimensionPixelSize(5,
                DimenUtils.dpToPx(18.0F));
        textColor = a.getColor(4, 0xffffffff);
        focusBackground = a.getDrawable(0);
        normalBackground = a.getDrawable(1);
        // recycle hands the TypedArray back to the framework pool, so it must not be read after
        // this point.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final Context context = getContext();
        final int itemCount = textCount;
        final int itemSize = this.itemSize;
        final Drawable divider = this.divider;
        // textSize holds pixels while TextView.setTextSize(float) expects sp, hence the
        // conversion.
        final float itemTextSize = DimenUtils.pxToSp(textSize);
        final int itemTextColor = textColor;

        // The hidden field's own caret is hidden because the "|" hint on the next box plays that
        // role.
        editText.setCursorVisible(false);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        if (divider != null) {
            // A drawable without bounds draws nothing; its minimum size becomes the gap between
            // boxes.
            divider.setBounds(0, 0, divider.getMinimumWidth(), divider.getMinimumHeight());
            container.setDividerDrawable(divider);
        }

        textViews = new TextView[itemCount];
        for (int i = 0; i < textViews.length; i++) {
            EditText etItem = new EditText(context);
            etItem.setGravity(Gravity.CENTER);
            etItem.setTextSize(itemTextSize);
            etItem.setTextColor(itemTextColor);
            etItem.setHintTextColor(Color.parseColor("#FF42FF"));
            etItem.setWidth(itemSize);
            etItem.setMinHeight(itemSize);
            // Only the first box starts highlighted, which is the same state clear restores.
            if(i==0){
                etItem.setBackground(focusBackground);
                etItem.setHint("|");
            }else {
                etItem.setBackground(normalBackground);
                etItem.setHint("");
            }
            etItem.setGravity(Gravity.CENTER);
            // Boxes only display text; keeping them unfocusable lets every key event reach
            // editText.
            etItem.setFocusable(false);
            textViews[i] = etItem;
        }
        addViews(textViews);

        // Both listeners hold this view and read its package-private fields directly.
        editText.setOnTouchListener(new CursorToEndTouchListener(this));
        editText.addTextChangedListener(new CodeInputWatcher(this));
    }

    public void setEtSize(int size){
        itemSize = size;
        for (int i = 0; i < textViews.length; i++) {
            TextView etItem = textViews[i];
            etItem.setWidth(itemSize);
            etItem.setMinHeight(itemSize);
        }
        // Re-measures the container so the new width and minimum height take effect.
        requestLayout();
    }

    private void addViews(TextView[] textViews) {
        for (int i = 0; i < textViews.length; i++) {
            View child = textViews[i];
            container.addView(child);
        }
    }

    /**
     * Puts the whole string into the first box whose trimmed text is empty and moves the highlight
     * to the box after it; if every box is filled nothing changes. Example with 4 boxes holding
     * "1","2","","": setText("7") fills box 2 and highlights box 3; the next call fills box 3 and,
     * as it is the last, calls onInputComplete.
     */
    public void setText(String text) {
        for (int i = 0; i < textViews.length; i++) {
            TextView child = textViews[i];
            if(child.getText().toString().trim().equals("")){
                child.setText(text);
                // The listener fires while the last box is being filled, before its background is
                // reset and before the method returns.
                if(i==textViews.length-1){
                    if(inputCompleteListener!=null)
                        inputCompleteListener.onInputComplete();
                }
                child.setBackground(normalBackground);
                child.setHint("");
                // There is no box after the last one, so the highlight simply goes away.
                if(i<textCount-1){
                    textViews[i+1].setBackground(focusBackground);
                    textViews[i+1].setHint("|");
                }
                return;
            }
        }
    }

    /**
     * Joins the trimmed box texts in order, so blank boxes add nothing: "1","2","","" gives "12".
     */
    public String getTextContent(){
        StringBuffer buffer = new StringBuffer();
        for(TextView textView:textViews){
            buffer.append(textView.getText().toString().trim());
        }
        return buffer.toString();
    }

    /**
     * Empties every box and puts the highlight back on the first; editText itself is left
     * unchanged.
     */
    public final void clear() {
        for (int i = 0; i < textViews.length; i++) {
            if(i==0){
                textViews[i].setBackground(focusBackground);
                textViews[i].setHint("|");
            }else {
                textViews[i].setBackground(normalBackground);
                textViews[i].setHint("");
            }
            textViews[i].setText("");
        }
    }

    /**
     * true maps to status 1 and the success icon, false to status 2 and the failure icon; the icon
     * view is made visible before the icon is chosen.
     */
    public final void showStatus(boolean visible) {
        status = visible ? 1 : 2;
        statusView.setVisibility(View.VISIBLE);

        int res = getStatusIcon(status);
        if (res == -1) {
            statusView.setVisibility(View.INVISIBLE);
        } else {
            statusView.setImageResource(res);
        }
    }

    /**
     * Any status other than 1 or 2 yields -1, which showStatus treats as hiding the icon.
     */
    private static int getStatusIcon(int status) {
        if (status == 2) {
            return statusIcons[0];
        } else if (status == 1) {
            return statusIcons[1];
        } else {
            return -1;
        }
    }

    /**
     * When the view has a handler on the main looper, focus and the keyboard request wait 200 ms.
     * Otherwise, including when getHandler returns null because the view is not attached, they run
     * at once on the calling thread.
     */
    public final void showSoftKeyboard() {
        final Handler handler = getHandler();
        if (handler != null && handler.getLooper() == Looper.getMainLooper()) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    editText.requestFocus();
                    final InputMethodManager inputMethodManager =
                            (InputMethodManager) BloodEyeApplication.getInstance()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText,
                            InputMethodManager.SHOW_FORCED);
                }
            }, 200L);
        } else {
            editText.requestFocus();
            final InputMethodManager inputMethodManager =
                    (InputMethodManager) BloodEyeApplication.getInstance()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public int getTextCount() {
        return textCount;
    }

    static final class CursorToEndTouchListener implements View.OnTouchListener {
        final IdentifyingCodeView codeView;

        CursorToEndTouchListener(IdentifyingCodeView codeView) {
            this.codeView = codeView;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Moves the caret behind the placeholder space on every touch so that a backspace
            // deletes it; returning false lets the EditText still handle the touch.
            String editValue = codeView.editText.getText().toString();
            codeView.editText.setSelection(editValue.length());
            return false;
        }
    }

    static final class CodeInputWatcher implements TextWatcher {
        final IdentifyingCodeView codeView;
        /**
         * Text of editText just before the current change; together with after it tells a deletion
         * of the placeholder apart from other edits.
         */
        String before;
        String after;

        CodeInputWatcher(IdentifyingCodeView codeView) {
            this.codeView = codeView;
            before = "";
            after = "";
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = codeView.editText.getText().toString();
        }

        @Override
        public final void afterTextChanged(Editable s) {
            after = codeView.editText.getText().toString();
            // Non-blank trimmed text means a character was typed; it is moved into a box and the
            // field is reset to the placeholder.
            String str = codeView.editText.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                codeView.setText(str);
                // This setText re-enters the watcher. On that pass the trimmed text is blank and
                // before holds the typed text rather than a lone space, so neither branch runs
                // again.
                codeView.editText.setText(" ");
                codeView.editText.setSelection(1);
            }
            // Deleting the placeholder space clears the last filled box
            if (" ".equals(before) && "".equals(after)) {
                // Scans from the end for the last filled box, clears it, makes it the highlighted
                // next box and removes the highlight from the box after it. Example with
                // "1","2","","": box 1 is cleared and highlighted, and box 2 goes back to normal.
                // If no box is filled, nothing changes.
                for (int i = codeView.textViews.length - 1; i >= 0; i--) {
                    TextView child = codeView.textViews[i];
                    if (!child.getText().toString().trim().equals("")) {
                        child.setText("");
                        child.setBackground(codeView.focusBackground);
                        child.setHint("|");
                        if (i < codeView.textCount - 1) {
                            codeView.textViews[i + 1].setBackground(codeView.normalBackground);
                            codeView.textViews[i + 1].setHint("");
                        }
                        break;
                    }
                }
                // Restores the placeholder so the next backspace is detected the same way; the
                // re-entrant pass sees before "" and after " " and does nothing.
                codeView.editText.setText(" ");
                codeView.editText.setSelection(1);
            }
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
