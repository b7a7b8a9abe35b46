/*
 * Shows the current account's profile card with its QR code and an embedded share panel.
 * Construction starts QR generation through QRCodeUtil at once. onCreateView inflates the page and
 * the card and reads the current account. onViewCreated then mounts the card, adds a
 * UserShareFragment and fills the card fields from that account. The QR bitmap can arrive before
 * or after the card views are found, so both the posted callback and the end of onViewCreated
 * apply it, whichever one sees both the bitmap and the views.
 */
package com.cmcm.user.lib_zxing.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.UserShareFragment;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.UserUtils;
import com.cmcm.view.RoundRectImageView;
import com.live.royal.R;

public class QRCodeImageFrg extends BaseFra {
    private View contentView = null;

    private View userCardView = null;
    private FrameLayout qrCardContainer = null;

    private AccountInfo accountInfo;


    private RoundRectImageView avatarView;
    private TextView userNameView;
    private ImageView genderAgeView;
    private ImageView levelView;
    private TextView userIdView;
    private TextView followingView;
    private TextView followersView;
    private TextView locationView;
    private ImageView qrImageView;
    private ProgressBar loadingView;
    private UserShareFragment shareFragment = null;

    private boolean autoRefresh = true;
    private Bitmap logoBitmap = null;

    public QRCodeImageFrg() {
        // The logo drawable is turned into a bitmap so QRCodeUtil can scale it to the code size
        // and use it for the pixels between modules.
        Bitmap logo = QRCardCreateUtil.toBitmap(BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.live_code_logo_img));
        // Generation is requested once per instance with a 120 dp code. Because QRCodeUtil caches
        // its first result, a later instance receives that same bitmap whatever URL or size it
        // passes.
        QRCodeUtil.generateQrCode("http://www.qrcard.example/user/index.html?s=" + AccountManager.getInstance().getUserId(), DimenUtils.dpToPx(120), logo, QRCardCreateUtil.QRCardType.NORMAL, new AsyncActionCallback() {
            @Override
            public void onResult(int errCode, final Object result) {
                // 1 means the QR code was generated
                if (errCode == 1 && result != null) {
                    // The callback runs on QRCodeUtil's background thread, so the field and view
                    // updates are posted through mainHandler instead of being done in place.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            QRCodeImageFrg.this.qrBitmap = (Bitmap) result;
                            // The views stay null until onViewCreated has run; in that case only
                            // qrBitmap is stored, and onViewCreated shows it.
                            if (QRCodeImageFrg.this.qrImageView != null && QRCodeImageFrg.this.loadingView != null) {
                                QRCodeImageFrg.this.qrImageView.setImageBitmap(qrBitmap);
                                QRCodeImageFrg.this.loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not applied.
        // onViewCreated reads its views from this field rather than from its argument.
        contentView = inflater.inflate(R.layout.qr_image, null);
        // The card is inflated with the application context and is attached to qr_usercard_img
        // later, in onViewCreated.
        userCardView = View.inflate(BloodEyeApplication.getInstance().getApplicationContext(), R.layout.qr_mypage_user_card, null);
        // onViewCreated reads every card field from this account, so it depends on this assignment
        // having happened first.
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        return contentView;
    }

    /**
     * Written only from the runnable posted to mainHandler and read at the end of onViewCreated.
     */
    private Bitmap qrBitmap;

    @Override
    public void onResume() {
        super.onResume();
        dismissLoadingDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        qrCardContainer = (FrameLayout) contentView.findViewById(R.id.qr_usercard_img);
        // The card has a fixed width of 315 dp; its height follows the card's content.
        int w = DimenUtils.dpToPx(315);
        ViewGroup.LayoutParams cardParams = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        userCardView.setLayoutParams(cardParams);
        qrCardContainer.addView(userCardView);

        UserShareFragment fragment = new UserShareFragment();
        fragment.fromType = UserShareFragment.FromType.FROM_QR;
        // commitAllowingStateLoss lets the share panel be added even after the state has been
        // saved, at the cost of that transaction not being restored.
        getChildFragmentManager().beginTransaction().replace(R.id.share_content, fragment).commitAllowingStateLoss();

        // set data to the UserCard
        avatarView = (RoundRectImageView) userCardView.findViewById(R.id.user_face);
        userNameView = (TextView) userCardView.findViewById(R.id.user_name);
        genderAgeView = (ImageView) userCardView.findViewById(R.id.gender_and_old);
        levelView = (ImageView) userCardView.findViewById(R.id.user_level);
        userIdView = (TextView) userCardView.findViewById(R.id.user_id);
        locationView = (TextView) userCardView.findViewById(R.id.user_location);
        followingView = (TextView) userCardView.findViewById(R.id.user_following);
        followersView = (TextView) userCardView.findViewById(R.id.user_followers);
        qrImageView = (ImageView) userCardView.findViewById(R.id.user_qr_img);
        loadingView = (ProgressBar) userCardView.findViewById(R.id.qr_loading);

        // The default avatar shows until loadImage at the end fetches bigFace, which uses the same
        // drawable as its placeholder.
        avatarView.setImageResource(R.drawable.recommend_card_default_avatar);
        userNameView.setText(accountInfo.nickname);


        int genderAgeWidth = DimenUtils.dpToPx(43);
        int genderAgeHeight = DimenUtils.dpToPx(16);
        // Existing params from the card layout are kept and only resized; a fresh
        // ViewGroup.LayoutParams is built only when the view has none.
        ViewGroup.LayoutParams genderAgeParams = genderAgeView.getLayoutParams();
        if (genderAgeParams == null) {
            genderAgeParams = new ViewGroup.LayoutParams(genderAgeWidth, genderAgeHeight);
        }
        genderAgeParams.width = genderAgeWidth;
        genderAgeParams.height = genderAgeHeight;
        genderAgeView.setLayoutParams(genderAgeParams);
        // The bitmap is drawn at the same 43 by 16 dp as the view, so it is not rescaled.
        Bitmap gab = Commons.createGenderAgeBitmapSized(accountInfo.sex, accountInfo.age, genderAgeWidth, genderAgeHeight);
        genderAgeView.setImageBitmap(gab);
        levelView.setImageBitmap(UserUtils.getLevelBitmap((int) accountInfo.createTime));
        userIdView.setText("ID: " + accountInfo.shortId);
        // With showDistance set, the text is always the "unknown" string. city and district must
        // be non-null. A district alone or a city alone shows just that one. Otherwise it shows
        // "district,city".
        if (accountInfo.showDistance) {
            locationView.setText(R.string.nearby_header_location_unknown);
        } else if (!accountInfo.city.isEmpty() || !accountInfo.district.isEmpty()) {
            if (accountInfo.city.isEmpty() && !accountInfo.district.isEmpty()) {
                locationView.setText(accountInfo.district);
            } else {
                locationView.setText(accountInfo.district.isEmpty() ? accountInfo.city : accountInfo.district + "," + accountInfo.city);
            }
        } else {
            locationView.setText(R.string.nearby_header_location_unknown);
        }


        followingView.setText(UserUtils.formatCount(accountInfo.followingCount));
        followersView.setText(UserUtils.formatCount(accountInfo.followerCount));
        avatarView.loadImage(accountInfo.bigFace, R.drawable.recommend_card_default_avatar);

        // This covers a bitmap that arrived before the views existed; the visibility check skips
        // it once the spinner is already hidden.
        if (qrBitmap != null && loadingView.getVisibility() == View.VISIBLE) {
            qrImageView.setImageBitmap(qrBitmap);
            loadingView.setVisibility(View.GONE);
        }
    }
}
