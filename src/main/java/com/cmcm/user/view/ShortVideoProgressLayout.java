/*
 * Shows the upload status of a short video beside the current user's avatar. setViewForType
 * switches between three states by toggling child views: uploading with a progress bar, failed
 * with retry and close controls, and a rule-violation warning with close. setProgress feeds the
 * bar while uploading, and a click on the retry area returns the view to the uploading state.
 */
package com.cmcm.user.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cmcm.user.account.AccountManager;
import com.cmcm.view.RoundRectImageView;
import com.live.royal.R;

public class ShortVideoProgressLayout extends FrameLayout implements View.OnClickListener{

    private RoundRectImageView avatarImage;   // 头像控件
    private LinearLayout  progressLayout;  // 上传时显示的进度
    private LinearLayout warningLayout, uploadingLayout, errorLayout, retryLayout; // 预警显示, 不良显示， 重试显示

    private ProgressBar progressBar;      // 进度条控件
    private ImageView closeImage; // 关闭控件

    private OnclickInterface onclickInterface;

    public interface OnclickInterface {

    }

    protected ShortVideoProgressLayout() {
        super(null);
    }

    // 根据类型显示入口的状态
    private void setViewForType(int type) {
        avatarImage.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.chat_msg_head_default);
        switch (type) {
            case 1: // 正在上传
                progressLayout.setVisibility(View.VISIBLE);
                warningLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                progressBar.setVisibility(VISIBLE);
                retryLayout.setVisibility(View.GONE);

                // Each new upload starts the bar back at 0.
                progressBar.setProgress(0);
                break;
            case 2: // 上传失败
                progressLayout.setVisibility(View.GONE);
                warningLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(GONE);
                uploadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                break;
            case 3: // 违规
                progressLayout.setVisibility(View.GONE);
                warningLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                closeImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_layout: // 重试
                // Shows the uploading state again, which also resets the bar to 0.
                setViewForType(1);
                break;
            case R.id.close_image: // 关闭
                break;
            case R.id.click_area: // 整个区域的点击事件
                if (onclickInterface != null) {
                }
                break;
        }
    }

    // 根据上传的进度刷新进度条，显示的最大仅是98%
    public void setProgress(final int progress) {
        // Values outside 0 to 100 are ignored, and anything from 98 up is shown as 98, so the bar
        // never reads complete. Example: 50 shows 50, 99 and 100 show 98, while 101 and -1 change
        // nothing.
        if (progress >= 0 && progress <= 100) {
            if (progress >= 98) {
                progressBar.setProgress(98);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

    public void setOnclickInterface(OnclickInterface onclickInterface) {
        this.onclickInterface = onclickInterface;
    }
}
