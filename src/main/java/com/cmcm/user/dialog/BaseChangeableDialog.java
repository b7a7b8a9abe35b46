/*
 * Base for skinnable popup dialogs whose content comes from a DialogViewBean. onCreate first asks
 * the subclass for a skin through initViewType, inflates the matching layout and binds every view.
 * It then hides all optional views, routes every click here and calls applyLtrLayout. When the
 * dialog appears, onShow reveals only the parts the bean marks as set and fills in their text or
 * image; a button click runs the bean's matching listener, if any, and dismisses. The bean must be
 * assigned to viewBean before show.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;

/**
 * 可换肤组件，基类
 */
public abstract class BaseChangeableDialog extends MemoryDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    public enum ViewType {
        WHITE, VIOLET
    }

    /**
     * Skin chosen by subclasses in initViewType; WHITE selects dialog_changeble_info and any other
     * value selects dialog_base_active_guide.
     */
    ViewType viewType = ViewType.WHITE;

    private LowMemImageView closeView;
    private TextView titleView;
    private TextView subtitleView;
    private LowMemImageView imageView;
    private TextView contentView;
    private TextView okView;
    private TextView gotItView;
    private TextView ignoreView;
    private View horButtonLayout;
    private TextView okHorView;
    private TextView cancelHorView;
    private TextView linkView;
    /**
     * Content and listeners read in onShow and onClick; when null, the dialog shows with every
     * optional part hidden and each button just dismisses.
     */
    DialogViewBean viewBean;

    public BaseChangeableDialog(Context context) {
        super(context, R.style.christmasResultDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since both the layout resource and the image's hidden
        // state below depend on viewType.
        initViewType();
        this.setContentView(ViewType.WHITE.equals(viewType)?R.layout.dialog_changeble_info:R.layout.dialog_base_active_guide);
        this.setOnShowListener(this);

        closeView = (LowMemImageView) findViewById(R.id.close);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.title2);
        imageView = (LowMemImageView) findViewById(R.id.img);
        contentView = (TextView) findViewById(R.id.content);
        okView = (TextView) findViewById(R.id.ok);
        ignoreView = (TextView) findViewById(R.id.ignore);
        gotItView = (TextView) findViewById(R.id.got_it);
        horButtonLayout = findViewById(R.id.btn_layout_hor);
        okHorView = (TextView) findViewById(R.id.ok_hor);
        cancelHorView = (TextView) findViewById(R.id.cancel_hor);
        linkView = (TextView) findViewById(R.id.link);

        // Starts with every optional element hidden so that onShow, which only makes views
        // visible, decides what appears; INVISIBLE keeps the close button's space in the layout,
        // GONE collapses it.
        closeView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        // The WHITE layout collapses a missing image, while the other skin keeps its space.
        imageView.setVisibility(ViewType.WHITE.equals(viewType)?View.GONE:View.INVISIBLE);
        contentView.setVisibility(View.GONE);
        okView.setVisibility(View.GONE);
        ignoreView.setVisibility(View.GONE);
        gotItView.setVisibility(View.GONE);
        horButtonLayout.setVisibility(View.GONE);
        linkView.setVisibility(View.GONE);

        closeView.setOnClickListener(this);
        okView.setOnClickListener(this);
        gotItView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
        okHorView.setOnClickListener(this);
        cancelHorView.setOnClickListener(this);
        linkView.setOnClickListener(this);

        // Called last so subclasses can adjust views that are already bound and hidden.
        applyLtrLayout();
    }

    @Override
    public void onClick(View v) {
        // Close only dismisses; every other button first calls its bean listener while the dialog
        // is still showing, then dismisses whether or not a listener was set.
        int i = v.getId();
        if (i == R.id.close) {
            // close dialog
            dismiss();
        } else if (i == R.id.ok) {
            if (viewBean != null && viewBean.okListener != null) {
                viewBean.okListener.onClick(v);
            }
            dismiss();

        } else if (i == R.id.ignore) {
            if (viewBean != null && viewBean.ignoreListener != null) {
                viewBean.ignoreListener.onClick(v);
            }
            dismiss();

        } else if (i == R.id.got_it) {
            if (viewBean != null && viewBean.gotItListener != null) {
                viewBean.gotItListener.onClick(v);
            }
            dismiss();

        } else if (i == R.id.link) {
            if (viewBean != null && viewBean.h5Callback != null) {
                // The link has no View listener in the bean and reports through the H5 button
                // callback instead.
                viewBean.h5Callback.onButtonClick("");
            }
            dismiss();

        } else if (i == R.id.ok_hor) {
            if (viewBean != null && viewBean.okHorListener != null) {
                viewBean.okHorListener.onClick(v);
            }
            dismiss();

        } else if (i == R.id.cancel_hor) {
            if (viewBean != null && viewBean.cancelHorListener != null) {
                viewBean.cancelHorListener.onClick(v);
            }
            dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Apart from the close button, views here only go from hidden to visible, so a bean with
        // nothing set leaves the dialog as onCreate left it.
        if (viewBean != null) {
            if (viewBean.closeVisible) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.INVISIBLE);
            }

            // UNSET (-1) marks a field nobody set; any other value is passed on as a resource id.
            if (viewBean.titleRes != DialogViewBean.UNSET) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(viewBean.titleRes);
            }

            if (viewBean.subtitleRes != DialogViewBean.UNSET) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(viewBean.subtitleRes);
            }

            if (viewBean.imageRes != DialogViewBean.UNSET) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(viewBean.imageRes);
            }
            // A null or empty URL is ignored; when both imageRes and imageUrl are set, the
            // resource is applied first and loadImage is called after it.
            if (!TextUtils.isEmpty(viewBean.imageUrl)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.loadImage(viewBean.imageUrl, 0);
            }

            if (viewBean.contentRes != DialogViewBean.UNSET) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(viewBean.contentRes);
            }

            if (viewBean.okTextRes != DialogViewBean.UNSET) {
                okView.setVisibility(View.VISIBLE);
                okView.setText(viewBean.okTextRes);
            }

            if (viewBean.gotItTextRes != DialogViewBean.UNSET) {
                gotItView.setVisibility(View.VISIBLE);
                gotItView.setText(viewBean.gotItTextRes);
            }

            if (viewBean.ignoreTextRes != DialogViewBean.UNSET) {
                ignoreView.setVisibility(View.VISIBLE);
                ignoreView.setText(viewBean.ignoreTextRes);
            }

            // The horizontal button pair appears only when both texts are set; with just one of
            // them, neither button shows.
            if (viewBean.okHorTextRes != DialogViewBean.UNSET && viewBean.cancelHorTextRes != DialogViewBean.UNSET) {
                horButtonLayout.setVisibility(View.VISIBLE);
                okHorView.setText(viewBean.okHorTextRes);
                cancelHorView.setText(viewBean.cancelHorTextRes);
            }

            // The link needs both its text and a callback, since clicking it does nothing else.
            boolean h5VisibleCondition = viewBean.linkTextRes != DialogViewBean.UNSET && viewBean.h5Callback != null;
            if (h5VisibleCondition) {
                linkView.setVisibility(View.VISIBLE);
                linkView.setText(viewBean.linkTextRes);
                // setFlags replaces all paint flags, which clears anti-aliasing, so it is switched
                // back on next.
                linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                linkView.getPaint().setAntiAlias(true);
            }
        }
    }

    /**
     * Holder for what the dialog shows; every resource field starts at UNSET and closeVisible at
     * true, so an untouched bean yields only a close button.
     */
    public static class DialogViewBean {
        /**
         * Sentinel for an unset resource id, compared by value in onShow.
         */
        public static int UNSET = -1;
        private boolean closeVisible = true;
        int titleRes = UNSET;
        public int subtitleRes = UNSET;
        public int imageRes = UNSET;
        /**
         * An empty string counts as no URL in onShow.
         */
        String imageUrl = "";
        public int contentRes = UNSET;

        int okTextRes = UNSET;
        int gotItTextRes = UNSET;
        public int okHorTextRes = UNSET;
        public int cancelHorTextRes = UNSET;
        int ignoreTextRes = UNSET;
        int linkTextRes = UNSET;

        MemoryDialog.OpenH5BtnCallBack h5Callback;

        View.OnClickListener okListener = null;
        View.OnClickListener gotItListener = null;
        View.OnClickListener ignoreListener = null;
        public View.OnClickListener okHorListener = null;
        public View.OnClickListener cancelHorListener = null;

        public DialogViewBean() {
        }

        /**
         * 设置SubTitle
         */
        public final void setSubtitleRes(int subtitleRes) {
            this.subtitleRes = subtitleRes;
        }

        /**
         * 设置图片资源
         */
        public final void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        /**
         * 设置Content
         */
        public final void setContentRes(int contentRes) {
            this.contentRes = contentRes;
        }

        /**
         * 设置OK按钮文案
         */
        public final void setOkButtonRes(int okTextRes) {
            // Sets the text and also replaces any earlier okListener with null.
            setOkButton(okTextRes, null);
        }

        /**
         * 设置OK按钮文案和点击事件
         */
        public final void setOkButton(int okTextRes, View.OnClickListener okListener) {
            this.okTextRes = okTextRes;
            this.okListener = okListener;
        }
    }

    /**
     * 确定皮肤类型，在设置布局之前调用
     */
    public abstract void initViewType();

    /**
     * 视图初始化完成后调用
     */
    public abstract void applyLtrLayout();
}
