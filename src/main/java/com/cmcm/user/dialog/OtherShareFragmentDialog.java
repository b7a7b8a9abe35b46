/*
 * Shows a full-screen dialog fragment with an account's profile card (avatar, name, ID, follower
 * and diamond counts, coloured tags) and an embedded OtherShareFragment. onCreateView does not
 * build the views itself. It wraps the call in a join point and an OnCreateViewAroundClosure and
 * passes both to FragmentAspectj, and the closure's run calls the static createView. createView
 * inflates the layout, reads the "account" argument, attaches the child share fragment and fills
 * the views through bindViews. After the view exists, onActivityCreated and onStart configure the
 * dialog and its window. onResume and the close click do their normal work first and then notify
 * the matching aspect in a finally block.
 */
package com.cmcm.user.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.OtherShareFragment;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.view.RadioTextView;
import com.cmcm.util.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class OtherShareFragmentDialog extends DialogFragment {
    private View rootView;

    SimpleDraweeView iconView;
    private TextView idView;
    private TextView nameView;
    private TextView fansNumView;
    private TextView diamondNumView;
    private LinearLayout tagLayout;
    private TextView descView;
    /**
     * Set by createView only when an account is present, so it stays null when the dialog
     * dismisses itself for missing arguments.
     */
    private OtherShareFragment shareFragment;

    /**
     * Describe the three intercepted method signatures. They are built once in the static block
     * and reused for each call's join point.
     */
    private static final JoinPoint.StaticPart onCreateViewPoint;
    private static final JoinPoint.StaticPart onResumePoint;
    private static final JoinPoint.StaticPart closeClickPoint;
    static {
        Factory factory = new Factory("OtherShareFragmentDialog.java", OtherShareFragmentDialog.class);
        onCreateViewPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.user.dialog.OtherShareFragmentDialog", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 56);
        onResumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.cmcm.user.dialog.OtherShareFragmentDialog", "", "", "", "void"), 152);
        closeClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.dialog.OtherShareFragmentDialog$1", "android.view.View", "v", "", "void"), 110);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the framework creates the Dialog, so that the style applies
        // to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OtherShareDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The join point records this dialog as both this and target, plus the three original
            // arguments.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // The closure's state array is ordered {this, inflater, container, savedInstanceState,
            // joinPoint}. OnCreateViewAroundClosure.run reads indexes 0 to 2 by position, so the
            // two must stay in sync.
            ProceedingJoinPoint linkClosureAndJoinPoint = new OnCreateViewAroundClosure(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint();

            // The aspect receives the linked closure, and the value it returns is used as the
            // fragment's view.
            return (View)aspectj.fragmentOnCreateViewMethod(linkClosureAndJoinPoint);
        } catch (Throwable thrown) {
            // Lets any throwable from the aspect, checked or not, escape a method that declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static and takes the dialog explicitly so the closure can call it. This is the real body of
     * onCreateView.
     */
    static final View createView(OtherShareFragmentDialog dialog, LayoutInflater inflater, ViewGroup container) {
        dialog.rootView = inflater.inflate(R.layout.other_share_layout, container, false);
        // Requires arguments to have been set on the fragment. A null Bundle makes
        // getArguments().getParcelable throw NullPointerException.
        AccountInfo accountInfo = dialog.getArguments().getParcelable("account");
        if (accountInfo == null) {
            dialog.dismiss();
            // With no account, the dialog is dismissed but the inflated, unfilled view is still
            // returned, so the framework never receives null.
            return dialog.rootView;
        }
        dialog.shareFragment = new OtherShareFragment();
        Bundle bundle = new Bundle();
        // bigFace serves both as the share capture here and as the avatar image in bindViews.
        bundle.putString("share_url", accountInfo.shareUrl);
        bundle.putString("share_capture", accountInfo.bigFace);
        dialog.shareFragment.setArguments(bundle);
        // replace, rather than add, keeps a single child in R.id.other_share.
        // commitAllowingStateLoss lets the commit go through even after the host's state has been
        // saved.
        dialog.getChildFragmentManager().beginTransaction().replace(R.id.other_share, dialog.shareFragment).commitAllowingStateLoss();
        // Must come after rootView is assigned, because bindViews looks up every view through
        // rootView.
        dialog.bindViews(accountInfo);
        return dialog.rootView;
    }
    private void bindViews(final AccountInfo accountInfo) {
        iconView = rootView.findViewById(R.id.other_share_icon);
        idView = rootView.findViewById(R.id.other_share_id);
        nameView = rootView.findViewById(R.id.other_share_name);
        diamondNumView = rootView.findViewById(R.id.other_share_diamond_num);
        fansNumView = rootView.findViewById(R.id.other_share_fans_num);
        tagLayout = rootView.findViewById(R.id.other_share_tag_layout);
        descView = rootView.findViewById(R.id.other_share_desc);
        ImageView closeView = rootView.findViewById(R.id.other_share_close);

        // The avatar and the share capture come from the same bigFace value.
        iconView.setImageURI(accountInfo.bigFace);
        nameView.setText(accountInfo.nickname);
        fansNumView.setText(UserUtils.formatCount(accountInfo.followerCount));
        diamondNumView.setText(UserUtils.formatCount(accountInfo.diamond));
        // The ID is shown as the literal prefix "ID: " followed by shortId, with no formatting.
        idView.setText("ID: "+accountInfo.shortId);

        List<AccountInfo.Tag> tags = accountInfo.tags;

        // A null or empty tag list adds no chips and leaves tagLayout as inflated.
        if (tags != null && tags.size() > 0) {
            for (int i=0; i<tags.size(); i++) {
                RadioTextView tagTv = new RadioTextView(getContext());
                tagTv.setText(accountInfo.tags.get(i).tagName);
                // tagColor is expected as hex digits without the '#'. For example, "FF8800"
                // becomes "#FF8800". Color.parseColor throws IllegalArgumentException for text it
                // cannot parse.
                int color = Color.parseColor("#"+accountInfo.tags.get(i).tagColor);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(color);
                // The radius is in raw pixels, not converted from dp like the padding and margins.
                bg.setCornerRadius(0x5A);
                tagTv.setBackground(bg);
                // Padding values are converted from dp. The bottom padding (4dp) is larger than
                // the top (2dp).
                tagTv.setPaddingRelative(DimenUtils.dp2px(8), DimenUtils.dp2px(2), DimenUtils.dp2px(8), DimenUtils.dp2px(4));


                tagTv.setTextSize(12);
                tagTv.setTextColor(Color.WHITE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 6dp side margins are set both as left/right and as start/end, so the gap
                // holds in either layout direction.
                lp.setMargins(DimenUtils.dp2px(6), 0, DimenUtils.dp2px(6), 0);
                lp.setMarginStart(DimenUtils.dp2px(6));
                lp.setMarginEnd(DimenUtils.dp2px(6));
                tagTv.setLayoutParams(lp);
                // Chips are appended in list order, after anything tagLayout already holds.
                tagLayout.addView(tagTv);
            }
        }


        // Back also dismisses the dialog, through the key listener set in onActivityCreated.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Here this is the anonymous listener, so the join point's target is the
                    // listener rather than the dialog.
                    JoinPoint joinPoint = Factory.makeJP(closeClickPoint, this, this, v);
                    try {
                        dismiss();
                    } finally {
                        // Runs even if dismiss throws, so the aspect is notified for every click.
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cancelable but not on an outside touch, so only Back or the close button ends the
        // dialog.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
                // Only Back dismisses the dialog; returning false leaves the event for the
                // dialog's default handling as well.
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // getWindow can return null, which is why the window attributes below are guarded.
        Window window = getDialog().getWindow();
        if (window != null) {
            // Sets a fixed ARGB colour behind the content, replacing the style's window
            // background.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E6000000")));
            window.setGravity(Gravity.CENTER);
            // Removes the decor view's default padding so the layout reaches the window edges.
            window.getDecorView().setPaddingRelative(0, 0, 0, 0);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            layoutParams.width = -1;
            layoutParams.height = -1;
            // The attributes object is changed in place, and the changes take effect only when it
            // is passed back through setAttributes.
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onResume() {
        try {
            JoinPoint joinPoint = Factory.makeJP(onResumePoint, this, this);
            try {
                // super.onResume runs first, and the aspect is notified in the finally block even
                // if it throws.
                super.onResume();
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable from the aspect unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The state array holds the constructor's arguments. run ignores its own args parameter and
     * reads this.state instead.
     */
    public static class OnCreateViewAroundClosure extends AroundClosure {
        public OnCreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            Object[] state = this.state;
            return OtherShareFragmentDialog.createView((OtherShareFragmentDialog) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
        }
    }
}
