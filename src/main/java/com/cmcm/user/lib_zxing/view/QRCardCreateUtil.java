/*
 * Renders the current account's profile card into a bitmap. createCard inflates one of three
 * layouts chosen by cardType, measures and lays it out offscreen at a fixed dp size, and binds its
 * child views. It then starts loading the avatar. Whether the avatar loads or fails, a QR code for
 * a profile URL is generated with a logo. Once QR generation reports success, a post to the main
 * thread sets the QR image, fills in the profile fields and either the avatar or a default avatar,
 * and passes the card's drawing cache to the listener. If QR generation does not report success,
 * the listener is never called.
 */
package com.cmcm.user.lib_zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.UserUtils;
import com.cmcm.view.RoundRectImageView;
import com.live.royal.R;

public class QRCardCreateUtil {
    /**
     * Null until createCard inflates it.
     */
    private View cardView;
    /**
     * Set only for NORMAL cards; squareUserFace is used for the other two types.
     */
    private RoundRectImageView normalUserFace;
    private ImageView squareUserFace;
    private TextView nameView;
    private ImageView genderAgeView;
    private ImageView levelView;
    private TextView idView;
    private TextView locationView;
    private TextView followingView;
    private TextView followersView;
    ImageView qrImage;
    /**
     * Holds the last QR bitmap generated, set on the main thread.
     */
    Bitmap qrBitmap;
    public QRCardType cardType;

    /**
     * Read once in the constructor; every field on the card comes from this object.
     */
    private AccountInfo accountInfo;

    public QRCardCreateUtil(QRCardType type) {
        cardType = type;
        accountInfo = AccountManager.getInstance().getCurrentAccount();
    }

    /**
     * Chooses both the layout and the card size in createCard; the constant names are used as they
     * stand.
     */
    public enum QRCardType {
        NORMAL,
        SQUEAR,
        OBLATE;

        QRCardType() {
        }
    }

    /**
     * Sizes are {width, height} in dp, converted to pixels in createCard. These are public,
     * non-final static arrays, so changing them changes every card created afterwards.
     */
    public static int[] NORMAL_CARD_SIZE = {332, 456};
    public static int[] SQUARE_CARD_SIZE = {332, 332};
    public static int[] OBLATE_CARD_SIZE = {390, 204};

    public final void createCard(UserFaceLoadLis lis) {
        faceLoadListener = lis;
        Context context = BloodEyeApplication.getInstance().getApplicationContext();
        int width = 0;
        int height = 0;
        // The switch covers every constant, so cardView is always set; a null cardType throws
        // NullPointerException here.
        switch (cardType) {
            case NORMAL:
                cardView = View.inflate(context, R.layout.qr_normal_user_card, null);
                width = NORMAL_CARD_SIZE[0];
                height = NORMAL_CARD_SIZE[1];
                break;
            case SQUEAR:
                cardView = View.inflate(context, R.layout.qr_square_user_card, null);
                width = SQUARE_CARD_SIZE[0];
                height = SQUARE_CARD_SIZE[1];
                break;
            case OBLATE:
                cardView = View.inflate(context, R.layout.qr_oblate_user_card, null);
                width = OBLATE_CARD_SIZE[0];
                height = OBLATE_CARD_SIZE[1];
                break;
        }
        width = DimenUtils.dpToPx(width);
        height = DimenUtils.dpToPx(height);
        // The view has no parent, so an EXACTLY measure and a manual layout give it and its
        // children real bounds. This has to happen before loadUserFace, which sizes the QR code
        // from qrImage.getWidth(), and that is 0 on a view that has not been laid out.
        cardView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        cardView.layout(0, 0, width, height);
        // Views are bound before the load starts because both load callbacks use them.
        bindViews();
        loadUserFace();
    }

    /**
     * Replaced on each createCard call; it receives the whole rendered card, not just the face.
     */
    private UserFaceLoadLis faceLoadListener;

    public interface UserFaceLoadLis {
        /**
         * Receives the card's drawing cache after the QR code and the profile fields are in place.
         */
        void onFaceLoaded(Bitmap bitmap);
    }

    private void bindViews() {
        // Both layouts use the user_face id, but only the NORMAL layout's view is assigned as a
        // RoundRectImageView.
        if (cardType.equals(QRCardType.NORMAL)) {
            normalUserFace = cardView.findViewById(R.id.user_face);
        } else {
            squareUserFace = cardView.findViewById(R.id.user_face);
        }
        nameView = cardView.findViewById(R.id.user_name);
        genderAgeView = cardView.findViewById(R.id.gender_and_old);
        levelView = cardView.findViewById(R.id.user_level);
        idView = cardView.findViewById(R.id.user_id);
        locationView = cardView.findViewById(R.id.user_location);
        followingView = cardView.findViewById(R.id.user_following);
        followersView = cardView.findViewById(R.id.user_followers);
        qrImage = cardView.findViewById(R.id.user_qr_img);
    }


    private void loadUserFace() {

        // The two callbacks do the same work, except that a failed load shows a default avatar
        // instead of the loaded bitmap.
        Commons.loadImage(accountInfo.face, new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoaded(String imageUri, View view, final Bitmap bitmap) {

                // Defined here but run only after the QR bitmap has been set, so the snapshot it
                // takes includes the QR code.
                final AsyncActionCallback callback = new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object obj) {
                        nameView.setText(accountInfo.nickname);
                        genderAgeView.setImageBitmap(Commons.createGenderAgeBitmap(accountInfo.sex, accountInfo.age, genderAgeView));
                        levelView.setImageBitmap(UserUtils.getLevelBitmap((int) accountInfo.createTime));
                        idView.setText("ID: " + accountInfo.shortId);
                        // With showDistance set, or both city and district empty, the location is
                        // shown as unknown. With only a district or only a city, that one alone is
                        // shown. Otherwise district and city are joined by a comma. city and district
                        // must be non-null.
                        if (accountInfo.showDistance) {
                            locationView.setText(R.string.nearby_header_location_unknown);
                        } else {
                            if (accountInfo.city.isEmpty() && accountInfo.district.isEmpty()) {
                                locationView.setText(R.string.nearby_header_location_unknown);
                            } else {
                                if (accountInfo.city.isEmpty() && !accountInfo.district.isEmpty()) {
                                    locationView.setText(accountInfo.district);
                                } else {
                                    locationView.setText(accountInfo.district.isEmpty() ? accountInfo.city : accountInfo.district + "," + accountInfo.city);
                                }
                            }
                        }
                        followingView.setText(UserUtils.formatCount(accountInfo.followingCount));
                        followersView.setText(UserUtils.formatCount(accountInfo.followerCount));

                        if (cardType.equals(QRCardType.NORMAL)) {
                            normalUserFace.setImageBitmap(bitmap);
                        } else {
                            squareUserFace.setImageBitmap(bitmap);
                        }

                        // The bitmap is the view's own drawing cache, drawn at the pixel size set
                        // in createCard.
                        cardView.buildDrawingCache();
                        Bitmap res = cardView.getDrawingCache();

                        if (faceLoadListener != null) {
                            faceLoadListener.onFaceLoaded(res);
                        }
                    }
                };
                // The logo drawable is turned into a bitmap and passed to the QR generator
                // together with the card type.
                Drawable icon = BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.live_code_logo_img);
                Bitmap logoBitmap = toBitmap(icon);
                // The encoded URL ends with the account's userId, and the QR size is the width
                // qrImage received at layout.
                QRCodeUtil.generateQrCode("http://www.qrcard.example/user/index.html?s=" + accountInfo.userId,
                        qrImage.getWidth(), logoBitmap, cardType, new AsyncActionCallback() {
                            @Override
                            public void onResult(int result, Object obj) {
                                // Any result other than 1, or a null bitmap, ends the chain
                                // silently and the listener is not called.
                                if (result == 1 && obj != null && qrImage != null) {
                                    final Object mObj = obj;
                                    // Views are touched only inside a post to the main thread, so
                                    // this callback may arrive on any thread.
                                    MainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            qrBitmap = (Bitmap) mObj;
                                            qrImage.setImageBitmap(qrBitmap);
                                            callback.onResult(1, null);
                                        }
                                    });
                                }
                            }
                        });
            }

            @Override
            public void onLoadFailed(String url, View view, FailReason reason) {
                // Same steps as the success path, but the avatar falls back to a default drawable.
                final AsyncActionCallback callback = new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object obj) {
                        nameView.setText(accountInfo.nickname);
                        genderAgeView.setImageBitmap(Commons.createGenderAgeBitmap(accountInfo.sex, accountInfo.age, genderAgeView));
                        levelView.setImageBitmap(UserUtils.getLevelBitmap((int) accountInfo.createTime));
                        idView.setText("ID: " + accountInfo.shortId);
                        if (accountInfo.showDistance) {
                            locationView.setText(R.string.nearby_header_location_unknown);
                        } else {
                            if (accountInfo.city.isEmpty() && accountInfo.district.isEmpty()) {
                                locationView.setText(R.string.nearby_header_location_unknown);
                            } else {
                                if (accountInfo.city.isEmpty() && !accountInfo.district.isEmpty()) {
                                    locationView.setText(accountInfo.district);
                                } else {
                                    locationView.setText(accountInfo.district.isEmpty() ? accountInfo.city : accountInfo.district + "," + accountInfo.city);
                                }
                            }
                        }
                        followingView.setText(UserUtils.formatCount(accountInfo.followingCount));
                        followersView.setText(UserUtils.formatCount(accountInfo.followerCount));

                        if (cardType.equals(QRCardType.NORMAL)) {
                            // A default image stands in for the avatar that could not be loaded.
                            normalUserFace.setImageResource(R.drawable.recommend_card_default_avatar);
                        } else {
                            squareUserFace.setImageResource(R.drawable.recommend_card_default_avatar);
                        }

                        cardView.buildDrawingCache();
                        Bitmap res = cardView.getDrawingCache();

                        if (faceLoadListener != null) {
                            faceLoadListener.onFaceLoaded(res);
                        }
                    }
                };
                Drawable icon = BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.live_code_logo_img);
                Bitmap logoBitmap = toBitmap(icon);
                // The QR code is generated even though the avatar failed, so the card is still
                // produced.
                QRCodeUtil.generateQrCode("http://www.qrcard.example/user/index.html?s=" + accountInfo.userId,
                        qrImage.getWidth(), logoBitmap, cardType, new AsyncActionCallback() {
                            @Override
                            public void onResult(int result, Object obj) {
                                if (result == 1 && obj != null && qrImage != null) {
                                    final Object mObj = obj;
                                    MainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            qrBitmap = (Bitmap) mObj;
                                            qrImage.setImageBitmap(qrBitmap);
                                            callback.onResult(1, null);
                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }

    /**
     * A BitmapDrawable returns its own backing bitmap. Any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic size. A drawable with no intrinsic size reports -1, which
     * makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would draw at its old bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
