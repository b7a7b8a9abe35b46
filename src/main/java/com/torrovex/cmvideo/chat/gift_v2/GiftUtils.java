/*
 * Static helpers for the gift panel: why a gift is locked, the preview and grade popups, posted
 * view animations, and panel sizes by screen orientation. createPreviewWindow is called from
 * GiftPopupWindowManager.showPreview and only shows its window once the image loads, reading that
 * manager's currentKey and canShow at that moment. Cell sizes come from screen width in portrait
 * and screen height in landscape, scaled by 24/27. getGiftSize, getGiftHeight and adjustLayout all
 * share that rule, and GiftVersionGuideAnimation sizes its guide from getGiftSize.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.RTLPopupWindow;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftGrade;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.view.GiftPreviewPopupWindow;

import java.util.List;

public class GiftUtils {
	/**
	 * Returns the reason text for a blocked gift, or null when nothing blocks it. Only the first
	 * matching flag is checked, in the order isLocked2, isLocked5, isLocked3, isLocked4, then
	 * level. A flagged gift whose condition is met returns null even when its level is too low.
	 * Example: isLocked3 true with isGuardian false and isSuperGuardian true leaves resId at 0, so
	 * the result is null.
	 */
	public static String getLockReason(final GiftV2 gift, boolean hasFansGoup,
									   boolean isGuardian, boolean isSuperGuardian, long level) {
		int resId = 0;
		if (gift.isLocked2()) {
			if (!AccountManager.getInstance().getCurrentAccount().isVip()) {
				resId = R.string.vip_required;
			}
		} else if (gift.isLocked5()) {
			if (!hasFansGoup) {
				resId = R.string.buy_fansgourp_required;
			}
		} else if (gift.isLocked3()) {
			if (!isGuardian && !isSuperGuardian) {
				resId = R.string.buy_guardian_required;
			}
		} else if (gift.isLocked4()) {
			if (!isSuperGuardian) {
				resId = R.string.buy_guardian_required;
			}
		} else if (level < gift.levelRequired || gift.levelRequired == 120) {
			if (gift.levelRequired != 120) {
				return ApplicationDelegate.getContext().getResources().getString(R.string.level_no_reach,
						gift.levelRequired);
			} else {
				resId = level == 120 ? R.string.level_reach_120 : R.string.level_no_reach_120;
			}
		}
		if (resId > 0) {
			return ApplicationDelegate.getContext().getResources().getString(resId);
		}
		return null;
	}

	/**
	 * Builds a 150 x 153 dp window and returns it before it is shown, or returns null for a null
	 * anchor. Showing happens only in the load callback, so the caller can dismiss the window
	 * before it appears. A failed load leaves it unshown.
	 */
	public static GiftPreviewPopupWindow createPreviewWindow(final View anchor, final String url,
															 final String key, final GiftPopupWindowManager popupManager) {
		if (anchor == null) {
			return null;
		}
		View view = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.gift_preview_popup, null);
		final FrescoImageWarpper imageView = (FrescoImageWarpper) view.findViewById(R.id.gift_preview_img);
		final GiftPreviewPopupWindow previewWindow =
				new GiftPreviewPopupWindow(view, DimenUtils.dpToPx(150.0F), DimenUtils.dpToPx(153.0F));
		previewWindow.setOutsideTouchable(true);
		previewWindow.setTouchable(true);
		previewWindow.setFocusable(false);
		previewWindow.update();
		previewWindow.setBackgroundDrawable(new BitmapDrawable());
		CommonsSDK.loadImage(url, new ImageUtils.LoadImageCallback() {
			@Override
			public void onLoadFailed(String imageUri, View loadedView, FailReason reason) {

			}

			@Override
			public void onLoaded(String imageUri, View loadedView, Bitmap bitmap) {
				// The show is skipped if any of these hold: the window is already showing or
				// dismissed, the manager now holds a different non-empty key, canShow is false, or
				// the anchor's Activity is destroyed or finishing. An empty currentKey skips the
				// key comparison.
				if (previewWindow == null || anchor == null || previewWindow.isShowing() || previewWindow.dismissed) {
					return;
				}
				if (popupManager != null && !TextUtils.isEmpty(popupManager.currentKey)) {
					if (!TextUtils.equals(popupManager.currentKey, key)) {
						return;
					}
				}
				if (popupManager != null && !popupManager.canShow) {
					return;
				}
				if (anchor.getContext() == null) {
					return;
				}
				if (anchor.getContext() instanceof Activity) {
					Activity activity = (Activity) anchor.getContext();
					if (activity.isDestroyed() || activity.isFinishing()) {
						return;
					}
				}
				imageView.displayImage(url, 0, null);
				int[] location = new int[2];
				anchor.getLocationInWindow(location);

				// Centers the popup over the anchor and puts its bottom edge at the anchor's top,
				// in window coordinates. Example: anchor width 100 px and popup width 150 px give
				// x = -25. The offset y is minus the popup height.
				int width = anchor.getWidth();
				final int x = (width - previewWindow.getWidth()) / 2;
				final int y = -previewWindow.getHeight();
				try {
					previewWindow.showAtLocation(anchor, 0, location[0] + x, location[1] + y);
				} catch (Exception exception) {
				}
			}
		});
		return previewWindow;
    }

	public interface OnGradeItemClickListener {
		void onGradeClick(GiftGrade giftGrade, PopupWindow popupWindow);
	}

	/**
	 * Builds, but does not show, a popup with one 40 dp row per grade and 1 dp dividers between
	 * rows. It returns the popup paired with x/y offsets for placing it above value, or null when
	 * any input is null or the list is empty. Each row's text is the grade's color field, and a
	 * click hands that grade and this popup to the listener.
	 */
	public static Pair<PopupWindow, int[]> createGradePopup(
	        View value
            , List<GiftGrade> gradeList
            , final Context context
            , final OnGradeItemClickListener onGradeItemClickListener
    ) {
        if (value == null || gradeList == null || gradeList.isEmpty() || context == null) {
            return null;
        }
        View view = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.gift_grade_popup, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.grade_container);
        int numWidth = DimenUtils.dpToPx(90.0F);
        // The height is 41 dp per row, minus the divider that the last row lacks, plus 68
        // unconverted pixels. Example: 3 grades at density 2 give 246 - 2 + 68 = 312 px.
        int numHeight = DeviceUtils.dpToPx(context, 41.0F) * gradeList.size() - DeviceUtils.dpToPx(context, 1.0F) + 68;
        final PopupWindow popup = new RTLPopupWindow(view, numWidth, numHeight);
        for (int i = 0; i < gradeList.size(); i++) {
            final GiftGrade grade = gradeList.get(i);
            TextView num = new TextView(context);
            num.setText(String.valueOf(grade.color));
            num.setTextColor(0xFF3B3B40);
            num.setTextSize(12);
            num.setGravity(Gravity.CENTER);
            num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGradeItemClickListener != null) {
                        onGradeItemClickListener.onGradeClick(grade, popup);
                    }
                }
            });
            int nHeight = DeviceUtils.dpToPx(context, 40.0F);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nHeight);
            container.addView(num, lp);

            if (i != gradeList.size() - 1) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFD3D3D3);
                int dHeight = DeviceUtils.dpToPx(context, 1.0F);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dHeight);
                container.addView(divider, lp);
            }
        }
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(false);
        popup.update();
        popup.setBackgroundDrawable(new BitmapDrawable());
        int width = value.getWidth();
        int height = value.getHeight();
        int popupWdith = popup.getWidth();
        int popupHeight = popup.getHeight();
        // Centers the popup over value and lifts it by value's height plus its own height.
        // Example: value 60 x 40 and popup 180 x 312 give {-60, -352}.
        int twidth = width - popupWdith;
        int result[] = new int[]{twidth / 2, -height - popupHeight};
        return new Pair<>(popup, result);
    }

	/**
	 * Posting runs the animation on the handler's thread. A null handler does nothing, while a
	 * null target or context is only checked when the runnable runs.
	 */
	public static void playScaleAnimation(final View target, Handler handler) {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (target == null || target.getContext() == null) {
					return;
				}
				Animation anim = AnimationUtils.loadAnimation(target.getContext(), R.anim.gift_scale_anim);
				target.startAnimation(anim);
			}
		});
	}

	/**
	 * A repeat count of 1 plays the loaded animation twice in total.
	 */
	public static void playAnimation(final View target, Handler handler, final int animResId) {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (target == null || target.getContext() == null) {
					return;
				}
				Animation anim = AnimationUtils.loadAnimation(target.getContext(), animResId);
				anim.setRepeatCount(1);
				target.startAnimation(anim);
			}
		});
	}

	public interface OnResetLayoutParams {
		void onResetLayout(int orientation);
	}

	/**
	 * Sets dotLayout to full width and an orientation-based height. A non-null newConfig decides
	 * the orientation; otherwise the current resources configuration is read. The callback fires
	 * after the height is computed but before setLayoutParams applies it.
	 */
	public static void adjustLayout(Configuration newConfig, final View dotLayout, OnResetLayoutParams onResetLayoutParams) {
		if (dotLayout == null) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = dotLayout.getLayoutParams();
		if (layoutParams == null) {
			return;
		}
		int height = (int) ApplicationDelegate.getContext().getResources().getDimension(R.dimen.gift_dot_layout_height);
		int screenWidth = DimenUtils.getScreenWidth();
		int screenHeight = DeviceUtils.getScreenHeight(ApplicationDelegate.getContext());
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (newConfig != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setLandscapeHeight(layoutParams, screenHeight, height, onResetLayoutParams);
			} else {
				setPortraitHeight(layoutParams, screenWidth, height, onResetLayoutParams);
			}
		} else {
			Configuration configuration = ApplicationDelegate.getContext().getResources().getConfiguration();
			if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setLandscapeHeight(layoutParams, screenHeight, height, onResetLayoutParams);
			} else {
				setPortraitHeight(layoutParams, screenWidth, height, onResetLayoutParams);
			}
		}
		dotLayout.setLayoutParams(layoutParams);
	}

	private static void setLandscapeHeight(ViewGroup.LayoutParams layoutParams, int screenHeight, int height, OnResetLayoutParams onResetLayoutParams) {
		// The landscape cell width, screenHeight / 7, is scaled by 24/27, then height is added and
		// the sum truncated. Example: screenHeight 1080 and height 60 give about 137.14 + 60,
		// which truncates to 197.
		layoutParams.height = (int) (((float) screenHeight / 7 * 24f / 27) + height);
		if (onResetLayoutParams != null) {
			onResetLayoutParams.onResetLayout(Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	private static void setPortraitHeight(ViewGroup.LayoutParams layoutParams, int screenWidth, int height, OnResetLayoutParams onResetLayoutParams) {
		// Twice the portrait cell height from getGiftHeight is truncated, then height is added.
		// Example: width 1080 and height 60 give 540 * 24 / 27 = 480, plus 60 = 540.
		layoutParams.height = (int) (((float) screenWidth / 4 * 2 * 24f / 27)) + height;
		if (onResetLayoutParams != null) {
			onResetLayoutParams.onResetLayout(Configuration.ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * The cell height is 24/27 of the cell width: screenHeight / 7 in landscape, otherwise
	 * screenWidth / 4. Example: width 1080 gives 270 * 24 / 27 = 240.
	 */
	public static int getGiftHeight() {
		Configuration configuration = ApplicationDelegate.getContext().getResources().getConfiguration();
		int orientation = configuration.orientation;
		int screenWidth = DimenUtils.getScreenWidth();
		int screenHeight = DeviceUtils.getScreenHeight(ApplicationDelegate.getContext());
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return (int) ((float) screenHeight / 7f * 24 / 27);
		}
		return (int) ((float) screenWidth / 4f * 24 / 27);
	}

	public static int getColumnCount() {
		Configuration configuration = ApplicationDelegate.getContext().getResources().getConfiguration();
		int orientation = configuration.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 7;
		}
		return 8;
	}

	/**
	 * Returns {cellWidth, cellHeight}. The width uses the same orientation divisors as
	 * getGiftHeight, and the height is taken directly from getGiftHeight.
	 */
	public final static int[] getGiftSize() {
		int[] result = new int[2];
		if (isLandscape()) {
			result[0] = DimenUtils.getScreenHeight() / 7;
		} else {
			result[0] = DimenUtils.getScreenWidth() / 4;
		}
		result[1] = getGiftHeight();
		return result;
	}

	public static boolean isLandscape() {
		Configuration configuration = ApplicationDelegate.getContext().getResources().getConfiguration();
		if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	public static boolean isBatchEligible(GiftV2 gift) {
		if (gift == null) {
			return false;
		}
		Integer value = 2;
        // The cloud value defaults to 1 when unset, so the stricter rule applies unless the config
        // returns 0.
        int batchShow = CloudConfigExtra.getInt("batch_gift", "show", 1);
        int animType = gift.animationType;
        // With the cloud switch off, only listed flags and animation types are excluded; otherwise
        // only plain gifts (animationType 0, isType22 unset) qualify.
        if (batchShow == 0) {
            if (gift.isType22 || gift.lockType == 6 || animType == 1000 || animType==1001 || animType == 7700 ) {
				return false;
			}
		} else {
            if (!(animType == 0 && !gift.isType22)) {
				return false;
			}
		}
		return true;
	}
}
