/*
 * Drives a text-overlay editor screen: the user types limited-length text, picks one of seven
 * colors, and a preview TextView mirrors the input so it can be rendered into a bitmap.
 * onCreateView hands view creation to an analytics aspect, which calls back into createContentView
 * through CreateViewClosure; onClick and onResume are likewise wrapped so their join points are
 * reported. onResume loads a WrapText from the arguments or resets the editor, then reapplies any
 * text saved by onStop. On publish, onDestroyView builds or updates the WrapText, reports it with
 * an update type to OnTextUpdateListener, and clears the editor state.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.live.utils.DimenUtils;
import com.ralviria.recordlib.service.model.base.WrapText;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.UnsupportedEncodingException;

public class TextCharletFragment extends EditBaseFra implements View.OnClickListener {
    /**
     * Join point descriptors for the three wrapped methods, built once in the static block and
     * passed to Factory.makeJP on every call.
     */
    private static final JoinPoint.StaticPart CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart CLICK_PART;
    private static final JoinPoint.StaticPart RESUME_PART;
    EditText editText;
    private View backButton;
    private View publishButton;
    TextView finalTextView;
    /**
     * Palette in the same order as the colorViews and colorIndicators arrays, so one index selects
     * all three; filled in createContentView.
     */
    int[] colors;
    /**
     * Index into colors, expected to stay within 0..6; reset to 0 when the view is destroyed.
     */
    int colorIndex;
    /**
     * Text before the latest edit, captured in beforeTextChanged so afterTextChanged can roll back
     * an edit that breaks the limits.
     */
    String lastText;
    private View rootView;
    private View[] colorIndicators;
    private View[] colorViews;
    /**
     * Passed to TextView.setTextSize(float), which treats it as sp, and converted to px with
     * spToPx when an existing overlay is updated.
     */
    float defaultTextSize = 40.005f;
    /**
     * Overlay being edited: set in onResume from the arguments, created on publish in
     * onDestroyView when null, and cleared after the listener is told.
     */
    private WrapText textData;
    /**
     * Result kind sent to the listener: 0 when nothing is published, 1 when an existing overlay is
     * updated, 2 when a new one is created.
     */
    private int updateType;
    public OnTextUpdateListener textUpdateListener;
    /**
     * Set only by the publish button and cleared on every onResume, so leaving by back or any
     * other route reports type 0.
     */
    private boolean publishRequested;
    /**
     * Editor text and color saved in onStop and reapplied at the end of onResume, so a stopped and
     * restarted screen keeps its input.
     */
    private String pendingText;
    private int pendingColorIndex;

    static {
        Factory factory = new Factory("TextCharletFragment.java", TextCharletFragment.class);
        CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.TextCharletFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 66);
        CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.TextCharletFragment",
                "android.view.View", "v", "", "void"), 212);
        RESUME_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.TextCharletFragment",
                "", "", "", "void"), 253);
    }

    /**
     * The arguments bundle starts empty; onResume only loads an overlay if a caller later stores a
     * WrapText under the key data.
     */
    public static TextCharletFragment newInstance() {
        final TextCharletFragment fragment = new TextCharletFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the view tree that onCreateView returns through the aspect; colors is filled here,
     * before the watcher or selectColor can read colors[colorIndex].
     */
    View createContentView(final LayoutInflater inflater, @Nullable final ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_text, container, false);

        colors = new int[] {
                Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FFFF2B00"),
                Color.parseColor("#FFFFC900"),
                Color.parseColor("#FF22CF84"),
                Color.parseColor("#FF0A9BEB"),
                Color.parseColor("#FF7D21D9"),
                Color.parseColor("#FFFE3F8A")
        };

        editText = (EditText) rootView.findViewById(R.id.et_text);
        backButton = rootView.findViewById(R.id.img_back);
        publishButton = rootView.findViewById(R.id.img_publish);
        finalTextView = (TextView) rootView.findViewById(R.id.tv_final_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                lastText = s.toString();
            }

            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override public void afterTextChanged(final Editable s) {
                // Restore the previous text when the input exceeds the length or line limits
                try {
                    // Either rule can reject: 61 ASCII characters fail the length check, while 31
                    // characters of three UTF-8 bytes each give 93 bytes, 93/3*2 = 62 > 60, so 30
                    // such characters (exactly 60) is the most accepted. Exceeding the layout's
                    // max lines also rolls back.
                    if (s.length() > 60 || (s.toString().getBytes("UTF-8").length / 3) * 2 > 60
                        || editText.getLineCount() > editText.getMaxLines()) {
                        // setText re-enters this watcher with the earlier text, and the cursor is
                        // then moved to the end of it.
                        editText.setText(lastText);
                        editText.setSelection(editText.length());
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    e.printStackTrace();
                }
                // Mirrors the trimmed text, default size and current color into the preview, which
                // captureTextBitmap later renders.
                finalTextView.setText(editText.getText().toString().trim());
                finalTextView.setTextSize(defaultTextSize);
                finalTextView.setTextColor(colors[colorIndex]);
            }
        });
        // Index i of both arrays pairs a swatch with its selection marker, matching colors[i] and
        // the selectColor argument used in onClick.
        colorViews = new View[7];
        colorIndicators = new View[7];
        colorViews[0] = rootView.findViewById(R.id.color_white);
        colorIndicators[0] = rootView.findViewById(R.id.v_color_white);
        colorViews[1] = rootView.findViewById(R.id.color_red);
        colorIndicators[1] = rootView.findViewById(R.id.v_color_red);
        colorViews[2] = rootView.findViewById(R.id.color_yellow);
        colorIndicators[2] = rootView.findViewById(R.id.v_color_yellow);
        colorViews[3] = rootView.findViewById(R.id.color_green);
        colorIndicators[3] = rootView.findViewById(R.id.v_color_green);
        colorViews[4] = rootView.findViewById(R.id.color_blue);
        colorIndicators[4] = rootView.findViewById(R.id.v_color_blue);
        colorViews[5] = rootView.findViewById(R.id.color_purple);
        colorIndicators[5] = rootView.findViewById(R.id.v_color_purple);
        colorViews[6] = rootView.findViewById(R.id.color_pink);
        colorIndicators[6] = rootView.findViewById(R.id.v_color_pink);

        // Every click target routes to this fragment's onClick, which dispatches on the view id.
        rootView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        rootView.findViewById(R.id.rl_white).setOnClickListener(this);
        rootView.findViewById(R.id.rl_red).setOnClickListener(this);
        rootView.findViewById(R.id.rl_yellow).setOnClickListener(this);
        rootView.findViewById(R.id.rl_green).setOnClickListener(this);
        rootView.findViewById(R.id.rl_blue).setOnClickListener(this);
        rootView.findViewById(R.id.rl_purple).setOnClickListener(this);
        rootView.findViewById(R.id.rl_pink).setOnClickListener(this);
        rootView.addOnLayoutChangeListener(new RootViewChangeListener());
        return rootView;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            // The closure holds this, the three arguments and the join point; its run calls
            // createContentView, so the View returned here comes from that method through the
            // aspect.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CreateViewClosure(new Object[]{this, inflater, container, savedInstanceState, point}).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            // Rethrows whatever the aspect throws, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Shows only the marker at index and recolors both the editor and the preview; an index
     * outside 0..6 makes the array access throw.
     */
    private void selectColor(final int index) {
        colorIndex = index;
        colorIndex = index;
        for (int i = 0; i < colorIndicators.length; i++) {
            if (i == colorIndex) {
                colorIndicators[i].setVisibility(View.VISIBLE);
            } else {
                colorIndicators[i].setVisibility(View.INVISIBLE);
            }
        }
        editText.setTextColor(colors[colorIndex]);
        finalTextView.setTextColor(colors[colorIndex]);
    }

    @Override
    public final void finishEdit() {
        super.finishEdit();
        hideKeyboard();
    }

    @Override
    public void onClick(final View v) {
        try {
            JoinPoint point = Factory.makeJP(CLICK_PART, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.rl_root:
                        // Toggles rather than hides, so a tap on this area shows the keyboard when
                        // hidden and hides it when shown.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    case R.id.rl_white:
                        selectColor(0);
                        break;
                    case R.id.rl_red:
                        selectColor(1);
                        break;
                    case R.id.rl_yellow:
                        selectColor(2);
                        break;
                    case R.id.rl_green:
                        selectColor(3);
                        break;
                    case R.id.rl_blue:
                        selectColor(4);
                        break;
                    case R.id.rl_purple:
                        selectColor(5);
                        break;
                    case R.id.rl_pink:
                        selectColor(6);
                        break;
                    case R.id.img_back:
                        finishEdit();
                        break;
                    case R.id.img_publish:
                        // onDestroyView reads this flag to decide whether to publish, so it is set
                        // before finishEdit runs.
                        publishRequested = true;
                        finishEdit();
                        break;
                }
            } finally {
                // Runs in finally so the click is reported to the analytics aspect even if a
                // handler throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(RESUME_PART, this, this);
            try {
                super.onResume();
                // Focus is requested so the soft keyboard shown below attaches to the editor.
                editText.setFocusable(true);
                editText.requestFocus();
                publishRequested = false;
                Bundle dt = getArguments();
                // getArguments may be null, in which case no overlay is loaded and the editor is
                // reset.
                WrapText data = dt != null ? (WrapText) dt.getParcelable("data") : null;
                if (data != null && !TextUtils.isEmpty(data.getText())) {
                    editText.setText(data.getText());
                    // The stored size is in px, so it is converted back to sp for setTextSize.
                    editText.setTextSize(DimenUtils.pxToSp(data.getSize()));
                    editText.setSelection(editText.getText().length());
                    // Finds the palette index whose color equals the stored value exactly, e.g. a
                    // value equal to colors[3] selects the fourth swatch; with no match ci stays
                    // -1 and the current selection is kept.
                    int ci = -1;
                    for (int i = 0; i < colors.length; i++) {
                        if (data.getColor() == colors[i]) {
                            ci = i;
                            break;
                        }
                    }
                    if (ci != -1) {
                        selectColor(ci);
                    }
                    textData = data;

                } else {
                    // No overlay to edit: the text is cleared and the editor starts from the first
                    // color at the default size.
                    editText.setText("");
                    colorIndex = 0;
                    editText.setTextColor(colors[colorIndex]);
                    finalTextView.setTextColor(colors[colorIndex]);
                    editText.setTextSize(defaultTextSize);
                    selectColor(0);
                }

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                editText.performClick();
                // Applied last, so text saved in onStop overrides both the loaded overlay and the
                // reset above; onDestroyView clears it so it is not reused.
                if (pendingText != null) {
                    editText.setText(pendingText);
                    editText.setSelection(editText.getText().length());
                    selectColor(pendingColorIndex);
                }
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Read before the editor is cleared further down, so it still holds the last input.
        String content = editText.getText().toString().trim();
        if (publishRequested && !TextUtils.isEmpty(content)) {
            // New overlay: its size comes from the editor's current text size in px, and it is
            // reported as type 2.
            if (textData == null) {
                Bitmap bitmap = captureTextBitmap();
                textData = new WrapText(content, colors[colorIndex], (int) editText.getTextSize(),
                        bitmap);
                updateType = 2;
            } else {
                // Existing overlay: updated in place with the current text, color and default
                // size, and reported as type 1.
                updateType = 1;
                textData.setUpdate(true);
                textData.setText(content);
                textData.setColor(colors[colorIndex]);
                textData.setSize(DimenUtils.spToPx(defaultTextSize));
                // captureTextBitmap runs before setBitmap, so it still sees the previous bitmap
                // when recording the old center.
                Bitmap bitmap = captureTextBitmap();
                textData.setBitmap(bitmap);
            }
        } else {
            updateType = 0;
        }

        // With type 0 the listener still receives textData, which is null when no overlay was
        // loaded.
        if (textUpdateListener != null) {
            textUpdateListener.onTextUpdated(textData, updateType);
        }
        // Reset so the next view starts fresh; clearing pendingText keeps onResume from restoring
        // this input.
        colorIndex = 0;
        textData = null;
        pendingText = null;
        editText.setText("");
        ((VideoEditActivity) getActivity()).showAllContainer();
    }

    private Bitmap captureTextBitmap() {
        // A bitmap is made from the preview's drawing cache, and the cache is then destroyed and
        // disabled again.
        finalTextView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(finalTextView.getDrawingCache());
        finalTextView.destroyDrawingCache();
        finalTextView.setDrawingCacheEnabled(false);
        // The old center is the previous bitmap's midpoint at its stored location: left 100 with a
        // 240 px wide bitmap gives oldCenterX 100 + 240/2 = 220. Skipped for a new overlay, where
        // textData is null.
        if (textData != null && textData.getLoc() != null && textData.getBitmap() != null) {
            textData.setOldCenterX(textData.getLoc().left + textData.getBitmap().getWidth() / 2);
            textData.setOldCenterY(textData.getLoc().top + textData.getBitmap().getHeight() / 2);
            StringBuilder sb = new StringBuilder("  ").append("oldCenterX:").append(textData.getLoc().left +
                    textData.getBitmap().getWidth() / 2).append("   ").append("oldCenterY:").append(textData.getLoc().top +
                    textData.getBitmap().getHeight() / 2).append("   ").append("left:").append(textData.getLoc().left).
                    append("   ").append("width:").append(textData.getBitmap().getWidth());
        }
        return bitmap;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the decor view's window token rather than the editor's.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public interface OnTextUpdateListener {
        /**
         * wd may be null, and updateType is 0, 1 or 2 as set in onDestroyView.
         */
        void onTextUpdated(WrapText wd, int updateType);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the keyboard from staying up while the fragment is not in the foreground.
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        // editText is null when the view was never created, and nothing is saved then.
        if (editText != null) {
            pendingText = editText.getText().toString();
            pendingColorIndex = colorIndex;
        }
    }

    /**
     * The cast to T is erased, so any Throwable is rethrown unchanged; the RuntimeException return
     * type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Shows the cursor while the soft keyboard is up and hides it once the keyboard goes away
    public class RootViewChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right,
                                   final int bottom, final int oldLeft, final int oldTop,
                                   final int oldRight, final int oldBottom) {
            // A bottom edge that rises by more than 100 px is taken as the keyboard opening, e.g.
            // oldBottom 1800 to bottom 1100 is a 700 px change; zero bottoms, as on a first
            // layout, are ignored.
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {
                if (editText != null) {
                    editText.setCursorVisible(true);
                }
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 100)) {
                // The reverse case, a bottom growing by more than 100 px, hides the cursor;
                // changes of 100 px or less do nothing.
                if (editText != null) {
                    editText.setCursorVisible(false);
                }
            }
        }
    }
}
