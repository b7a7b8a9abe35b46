/*
 * Shows a full-screen dialog that the user cannot cancel, telling them their account is banned,
 * and lets them close it or open an appeal. onCreate binds the views and fills a two-column grid
 * of four fixed tips. It also fills a horizontal image list from forbidInfo's tags and takes the
 * name, ID and avatar either from the current account or from forbidInfo, depending on type.
 * onCreate also computes repeatForbid, which onClick later passes to UserAppealActivity. Tracer
 * events go out with act 1 from onShow and act 2 from the appeal click, both tagged with the type
 * from getForbidType and with forbidInfo.duration.
 */
package com.cmcm.user.login.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.UserForbidBO;
import com.cmcm.user.login.view.activity.UserAppealActivity;
import com.cmcm.user.login.view.adapter.ForbidImgAdapter;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.ServerImageUtils;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个人被封禁了
 */
public class ForbidUserDialog extends MemoryDialog implements DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * Parallel to tipTexts: index i of each array makes one TipItem. The fill loop counts by this
     * array's length, so tipTexts must be at least as long.
     */
    private static final String[] tipImageNames = {
            ServerImageUtils.getImageUrl("ic_forbid_porno.png"),
            ServerImageUtils.getImageUrl("ic_forbid_violence.png"),
            ServerImageUtils.getImageUrl("ic_forbid_18.png"),
            ServerImageUtils.getImageUrl("ic_forbid_abuse.png")
    };
    /**
     * Resolved once when the class loads, so ApplicationDelegate's context must already be set by
     * then.
     */
    private static final String[] tipTexts = {
            ApplicationDelegate.getContext()
                    .getString(R.string.forbid_tips_1),
            ApplicationDelegate.getContext()
                    .getString(R.string.forbid_tips_2),
            ApplicationDelegate.getContext()
                    .getString(R.string.forbid_tips_3),
            ApplicationDelegate.getContext()
                    .getString(R.string.forbid_tips_4)
    };
    private RecyclerView tipsList;
    private TextView idView;
    private TextView nameView;
    private TextView descView;
    private TextView titleView;
    private TextView subtitleView;
    private RoundImageView avatarImage;
    private Button appealButton;
    private ImageView closeImage;
    private UserForbidBO forbidInfo;
    /**
     * Filled in onCreate and handed by reference to TipAdapter, so the adapter reads this same
     * list.
     */
    private List<TipItem> tipItems;
    private Activity activity;
    private RecyclerView imageList;
    private int type;
    /**
     * Gap in pixels added to the left of every image item except the first; 12dp becomes 36px on a
     * 3x-density screen.
     */
    int itemSpacing = DimenUtils.dpToPx(12.0F);
    private ForbidImgAdapter imageAdapter;
    private boolean repeatForbid = false;

    private ForbidUserDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        tipItems = new ArrayList<>();
    }

    /**
     * The type values checked below are 1, 2 and 3. Types 2 and 3 show the logged-in account, type
     * 3 also hides the appeal button, and types 2 and 3 also finish the activity on close.
     */
    public ForbidUserDialog(@NonNull Activity activity, UserForbidBO userForbidBO, int type) {
        this(activity, R.style.userNewForbidDiaStyle);
        this.activity = activity;
        this.forbidInfo = userForbidBO;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_forbids);
        // With cancel disabled, only the close image and the appeal button in onClick dismiss the
        // dialog.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;
            // MATCH_PARENT in both directions with zero offsets makes the window fill the screen,
            // so the centre gravity only matters if the style limits the size.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // onShow reports the "shown" event (act 1). That report is skipped when forbidInfo is
        // null.
        setOnShowListener(this);
        closeImage = (ImageView) findViewById(R.id.appeal_close_img);
        titleView = (TextView) findViewById(R.id.forbid_title);
        avatarImage = (RoundImageView) findViewById(R.id.roundImageView);
        nameView = (TextView) findViewById(R.id.forbid_name);
        idView = (TextView) findViewById(R.id.forbid_id);
        descView = (TextView) findViewById(R.id.forbid_desc);
        imageList = (RecyclerView) findViewById(R.id.forbid_img_list);
        subtitleView = (TextView) findViewById(R.id.forbid_subtitle);
        tipsList = (RecyclerView) findViewById(R.id.forbid_tips_list);
        appealButton = (Button) findViewById(R.id.forbid_appeal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(layoutManager);
        tipsList.setLayoutManager(new GridLayoutManager(activity, 2));
        appealButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        imageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                final int position = parent.getChildAdapterPosition(view);
                if (position > 0) {
                    outRect.left = itemSpacing;
                }
            }
        });
        tipsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
                    return;
                }
                int position = parent.getChildAdapterPosition(view);
                // In a two-span grid, positions 1 and 3 are the right column and get a 9dp gap
                // from the left column. Positions 2 and 3 form the second row and get an 18dp gap
                // on top, which fits the fixed list of four tips.
                if (position == 1 || position == 3) {
                    outRect.left = DimenUtils.dpToPx(9.0F);
                }
                if (position > 1) {
                    outRect.top = DimenUtils.dpToPx(18.0F);
                }
            }
        });
        // When forbidInfo is null, neither list gets an adapter, the text views keep their layout
        // defaults and repeatForbid stays false.
        if (forbidInfo != null) {
            tipItems.clear();
            for (int i = 0; i < tipImageNames.length; i++) {
                TipItem tipItem = new TipItem(tipImageNames[i], tipTexts[i]);
                tipItems.add(tipItem);
            }
            TipAdapter adapter = new TipAdapter(activity, tipItems);
            tipsList.setAdapter(adapter);
            imageAdapter = new ForbidImgAdapter(activity, forbidInfo.getTags());
            imageList.setAdapter(imageAdapter);
            if (this.type == 3) {
                appealButton.setVisibility(View.GONE);
            } else {
                appealButton.setVisibility(View.VISIBLE);
            }
            descView.setText(forbidInfo.reason);
            // For types 2 and 3 the header comes from the current account. For other types it
            // comes from forbidInfo's accountName, appeal and forbidDesc fields, in that order.
            if (this.type == 2 || this.type == 3) {
                nameView.setText(AccountManager.getInstance().getCurrentAccount().nickname);
                idView.setText("ID:" + AccountManager.getInstance().getCurrentAccount().userId);
                avatarImage.loadImage(AccountManager.getInstance().getCurrentAccount().face,
                        R.drawable.default_icon);
            } else {
                nameView.setText(forbidInfo.accountName);
                idView.setText("ID:" + forbidInfo.appeal);
                avatarImage.loadImage(forbidInfo.forbidDesc,
                        R.drawable.default_icon);
            }

            // Only two exact pairs set the flag: status 2 with duration 9, or status 1 with
            // duration 1. For example, status 2 with duration 1 leaves it false.
            if ((forbidInfo.status == 2 && forbidInfo.duration == 9)
                    || (forbidInfo.status == 1 && forbidInfo.duration == 1)) {
                repeatForbid = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.appeal_close_img) {
            dismiss();
            // Besides closing the dialog, types 2 and 3 also finish the host activity, unless it
            // is already finishing.
            if (type == 3 || type == 2) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } else if (id == R.id.forbid_appeal) {
            if (activity != null && !activity.isFinishing()) {
                TextUtils.isEmpty(forbidInfo.getUserId());
                // The appeal screen receives forbidInfo, type and repeatForbid. The transition set
                // just after applies to this start call.
                UserAppealActivity.start(activity, forbidInfo, type, repeatForbid);
                BaseTracer tracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setReportServer(false)
                        .setForceReport(true).putString("uid", forbidInfo.getUserId());
                tracer.put("types", getForbidType());
                tracer.put("act", 2);
                tracer.put("reasons", forbidInfo.duration);
                tracer.report();
                activity.overridePendingTransition(R.anim.act_appeal_show, 0);
            }
            // Runs whether or not the appeal screen was started, so a finishing activity still
            // loses the dialog.
            dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Without ban data there is no uid or duration to report, so the shown event is skipped.
        if (forbidInfo == null) {
            return;
        }
        BaseTracer tracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setReportServer(false)
                .setForceReport(true).putString("uid", forbidInfo.getUserId());
        tracer.put("types", getForbidType());
        tracer.put("act", 1);
        tracer.put("reasons", forbidInfo.duration);
        tracer.report();
    }

    /**
     * Maps the dialog type to the tracer's "types" value: 2 gives 2 and 1 gives 3. Every other
     * type, including 3, gives 1.
     */
    private int getForbidType() {
        int ret = 1;
        if (type == 2) {
            ret = 2;
        } else if (type == 1) {
            ret = 3;
        }
        return ret;
    }

    final class TipItem {
        public String imageUrl;
        public String text;

        public TipItem(String url, String msg) {
            imageUrl = url;
            text = msg;
        }
    }

    final class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TipItem> tips;
        private Context context;

        /**
         * A null list leaves an empty list, so getItemCount returns 0.
         */
        public TipAdapter(Context context, List<TipItem> tips) {
            this.tips = new ArrayList<>();
            this.context = context;
            if (tips != null) {
                this.tips = tips;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_forbid_tips, parent, false);
            TipViewHolder viewHolder = new TipViewHolder(view);
            return viewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Guards the bind against a position outside the list and against a holder this
            // adapter did not create.
            if (position < 0 || position >= tips.size()) {
                return;
            }
            if (!(holder instanceof TipViewHolder)) {
                return;
            }
            TipViewHolder tipHolder = (TipViewHolder) holder;
            TipItem tipItem = tips.get(position);
            tipHolder.tipImage.loadImage(tipItem.imageUrl, R.drawable.live_banner_default);
            tipHolder.tipDesc.setText(tipItem.text);
        }

        @Override
        public final int getItemCount() {
            return tips.size();
        }

        final class TipViewHolder extends RecyclerView.ViewHolder {
            private final ServerImageView tipImage;
            private final TextView tipDesc;

            public TipViewHolder(View itemView) {
                super(itemView);
                tipImage = (ServerImageView) itemView.findViewById(R.id.forbid_tips_img);
                tipDesc = (TextView) itemView.findViewById(R.id.forbid_tips_desc);
            }
        }
    }
}
